// Stand-in for the MaterialScrollBar library (com.turingtechnologies.materialscrollbar), which is
// not served: only the members CalcKit calls. Not the library's code.
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** The bubble beside a DragScrollBar that shows the letter of the item the bar points at. */
public class AlphabetIndicator extends TextView {

    public AlphabetIndicator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int size = Math.round(64 * density);
        setMinimumWidth(size);
        setMinimumHeight(size);
        setGravity(Gravity.CENTER);
        setTextSize(32);
        setTextColor(0xFFFFFFFF);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setShape(GradientDrawable.OVAL);
        bubble.setColor(0xFF546E7A);
        setBackground(bubble);
        setVisibility(View.GONE);
    }

    /** Shows the upper-cased character the adapter gives for the position. */
    void show(RecyclerView.Adapter<?> adapter, int position) {
        Character letter = ((INameableAdapter) adapter).getCharacterForElement(position);
        setText(String.valueOf(Character.toUpperCase(letter)));
        setVisibility(View.VISIBLE);
    }
}
