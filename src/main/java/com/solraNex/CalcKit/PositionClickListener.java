/*
 * Click handler that holds a fixed position and forwards it, with the clicked view, to
 * NoteAdapter.openNote.
 */
package com.solraNex.CalcKit;

import android.view.View;

public final class PositionClickListener implements View.OnClickListener
{
    /**
     * Never changes after construction.
     */
    public final int position;

    public PositionClickListener(int position) {
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        NoteAdapter.openNote(position, v);
    }

}
