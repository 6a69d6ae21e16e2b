/*
 * Click handler that keeps one fixed index and passes it, with the clicked view, to
 * NotepadAdapter.openNote.
 */
package com.solraNex.CalcKit;

import android.view.View;

public final class IndexClickListener implements View.OnClickListener {
    /**
     * Set once in the constructor, so every click sends the same index.
     */
    public final int index;
    
    
    public IndexClickListener(int i) {
        this.index = i;
    }

    @Override
    public final void onClick(View view) {
        NotepadAdapter.openNote(this.index, view);
    }
}
