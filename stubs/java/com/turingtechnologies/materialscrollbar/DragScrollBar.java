// Stand-in for the MaterialScrollBar library (com.turingtechnologies.materialscrollbar), which is
// not served: only the members CalcKit calls. Not the library's code.
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A scroll bar laid over the RecyclerView that shares its parent: it draws a handle where the
 * list stands, and dragging it scrolls the list to the matching item while the indicator shows
 * that item's letter.
 */
public class DragScrollBar extends View {
    private final Paint track = new Paint();
    private final Paint handle = new Paint();
    private final float density;
    private RecyclerView recyclerView;
    private AlphabetIndicator indicator;
    private boolean addSpace;

    public DragScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        track.setColor(0x22000000);
        handle.setColor(0xFF757575);
    }

    /**
     * Shows the indicator beside the bar while it is dragged; with addSpace the list gets a right
     * padding as wide as the bar, so the bar does not cover its rows.
     */
    public DragScrollBar setIndicator(AlphabetIndicator indicator, boolean addSpace) {
        this.indicator = indicator;
        this.addSpace = addSpace;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).addView(indicator, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        recycler();
        return this;
    }

    /** The RecyclerView beside the bar, found once it is there. */
    private RecyclerView recycler() {
        if (recyclerView == null && getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getParent();
            for (int i = 0; i < parent.getChildCount() && recyclerView == null; i++) {
                if (parent.getChildAt(i) instanceof RecyclerView) recyclerView = (RecyclerView) parent.getChildAt(i);
            }
            if (recyclerView != null) {
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView view, int dx, int dy) {
                        invalidate();
                    }
                });
                if (addSpace) {
                    int width = getLayoutParams() != null && getLayoutParams().width > 0 ? getLayoutParams().width : Math.round(16 * density);
                    recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                            recyclerView.getPaddingRight() + width, recyclerView.getPaddingBottom());
                    recyclerView.setClipToPadding(false);
                }
            }
        }
        return recyclerView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        recycler();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RecyclerView list = recycler();
        if (list == null) return;
        int range = list.computeVerticalScrollRange();
        int extent = list.computeVerticalScrollExtent();
        if (range <= extent) return;
        float width = 4 * density;
        float left = getWidth() - width;
        canvas.drawRect(left, 0, getWidth(), getHeight(), track);
        float length = Math.max(32 * density, getHeight() * (float) extent / range);
        float top = (getHeight() - length) * list.computeVerticalScrollOffset() / (range - extent);
        canvas.drawRect(left, top, getWidth(), top + length, handle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RecyclerView list = recycler();
        if (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() == 0) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                scrollListTo(list, event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (indicator != null) indicator.setVisibility(View.GONE);
                return true;
        }
        return false;
    }

    /** Scrolls the list to the item at the same share of its length as y is of the bar's height. */
    private void scrollListTo(RecyclerView list, float y) {
        int count = list.getAdapter().getItemCount();
        float share = Math.max(0f, Math.min(1f, y / Math.max(1, getHeight())));
        int position = Math.min(count - 1, (int) (share * count));
        if (list.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        } else {
            list.scrollToPosition(position);
        }
        if (indicator != null && list.getAdapter() instanceof INameableAdapter) {
            indicator.show(list.getAdapter(), position);
            indicator.setX(getLeft() - Math.max(indicator.getWidth(), indicator.getMinimumWidth()) - 8 * density);
            indicator.setY(getTop() + Math.max(0, y - indicator.getMinimumHeight() / 2f));
        }
        invalidate();
    }
}
