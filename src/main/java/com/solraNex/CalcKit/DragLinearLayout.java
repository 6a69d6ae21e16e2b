package com.solraNex.CalcKit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.List;
import java.util.Map;

/**
 * A vertical LinearLayout whose children are reordered by dragging their handle. A touch that
 * lands on a handle (and is not taken by a clickable view inside it, such as an EditText) and
 * then moves past the touch slop drags the child: it follows the finger, and when its centre
 * crosses a neighbour's midpoint the two swap places in the layout and the swap listener is told.
 * Near the edges of the container's ScrollView the ScrollView is scrolled.
 */
public class DragLinearLayout extends LinearLayout {

    /** Told after two children swapped places; positions are child indexes before the swap. */
    public interface OnViewSwapListener {
        void onSwap(View firstView, int firstPosition, View secondView, int secondPosition);
    }

    /**
     * The index in keys of the row at a child position, for rows built in keys' order where a key
     * without an entry in definitions gets no row; -1 past the last row.
     */
    public static int rowIndex(List<String> keys, Map<String, ?> definitions, int position) {
        for (int i = 0; i < keys.size(); i++)
            if (definitions.containsKey(keys.get(i)) && position-- == 0)
                return i;
        return -1;
    }

    private final int touchSlop;
    private final int scrollEdge;
    private ScrollView containerScrollView;
    private OnViewSwapListener swapListener;

    private View dragged;
    private boolean dragging;
    private float downY;
    private int startTop;

    public DragLinearLayout(Context context) {
        this(context, null);
    }

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scrollEdge = (int) (48 * context.getResources().getDisplayMetrics().density);
    }

    /** A touch going down on the handle may start a drag of child (a child of this layout). */
    public void setViewDraggable(View child, View handle) {
        handle.setOnTouchListener((view, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && dragged == null && child.getParent() == this) {
                dragged = child;
                ViewParent parent = containerScrollView != null ? containerScrollView : getParent();
                if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
            }
            return false;
        });
    }

    public void setContainerScrollView(ScrollView scrollView) {
        containerScrollView = scrollView;
    }

    public void setOnViewSwapListener(OnViewSwapListener listener) {
        swapListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                return dragged != null && (dragging || startDrag(event));
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragging = dragging;
                endDrag();
                return wasDragging;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // No child took the touch: keep the gesture if it went down on a handle.
                downY = event.getY();
                return dragged != null;
            case MotionEvent.ACTION_MOVE:
                if (dragged == null) return false;
                if (dragging || startDrag(event)) drag(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                return true;
        }
        return dragged != null;
    }

    private boolean startDrag(MotionEvent event) {
        if (Math.abs(event.getY() - downY) <= touchSlop) return false;
        dragging = true;
        startTop = dragged.getTop();
        // Drawn above its neighbours while it moves over them.
        dragged.setTranslationZ(scrollEdge / 6f);
        return true;
    }

    /** Moves the dragged child to follow the finger, swapping it past neighbours it crosses. */
    private void drag(float y) {
        float visualTop = startTop + (y - downY);
        float centre = visualTop + dragged.getHeight() / 2f;
        int index = indexOfChild(dragged);
        while (true) {
            View next = index + 1 < getChildCount() ? getChildAt(index + 1) : null;
            View previous = index > 0 ? getChildAt(index - 1) : null;
            if (next != null && centre > next.getTop() + next.getHeight() / 2f) {
                swap(index, index + 1, next);
                index++;
            } else if (previous != null && centre < previous.getTop() + previous.getHeight() / 2f) {
                swap(index, index - 1, previous);
                index--;
            } else {
                break;
            }
        }
        dragged.setTranslationY(visualTop - dragged.getTop());
        scrollNearEdges(visualTop);
    }

    private void swap(int from, int to, View other) {
        removeView(dragged);
        addView(dragged, to);
        relayout();
        if (swapListener != null) swapListener.onSwap(dragged, from, other, to);
    }

    /** Lays the children out at once, so their tops are right for the next move. */
    private void relayout() {
        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        layout(getLeft(), getTop(), getRight(), getBottom());
    }

    /** Scrolls the ScrollView when the dragged child comes near its top or bottom edge. */
    private void scrollNearEdges(float visualTop) {
        if (containerScrollView == null) return;
        int offset = 0;
        View view = this;
        while (view != containerScrollView && view.getParent() instanceof View) {
            offset += view.getTop();
            view = (View) view.getParent();
        }
        if (view != containerScrollView) return;
        float top = offset + visualTop - containerScrollView.getScrollY();
        float bottom = top + dragged.getHeight();
        if (top < scrollEdge) {
            containerScrollView.scrollBy(0, -scrollEdge / 4);
        } else if (bottom > containerScrollView.getHeight() - scrollEdge) {
            containerScrollView.scrollBy(0, scrollEdge / 4);
        }
    }

    private void endDrag() {
        if (dragged != null) {
            dragged.setTranslationY(0);
            dragged.setTranslationZ(0);
        }
        dragged = null;
        dragging = false;
        ViewParent parent = containerScrollView != null ? containerScrollView : getParent();
        if (parent != null) parent.requestDisallowInterceptTouchEvent(false);
    }
}
