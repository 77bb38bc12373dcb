package com.midelor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An extension of PagedView that allows pages to have draggable and clickable items
 */
public abstract class PagedViewWithDraggableItems extends PagedView
        implements View.OnLongClickListener, View.OnTouchListener {

    private boolean dragStarted;
    private View touchedView;
    private boolean pressActive;
    private float dragSlopeThreshold;
    private Context context;

    public PagedViewWithDraggableItems(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedViewWithDraggableItems(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    // This handles the state for itemPressed (click), dragstarted (drag)
    private void handleTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture clears any drag or touched view left from the previous one.
                resetDragState();
                pressActive = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // touch state 1: the pages are scrolling
                if (touchState != 1 && !dragStarted) {
                    if (pressActive) {
                        cancelLongPressOnDrag(ev);
                    }
                }
                break;

        }
    }

    /**
     * Returns true only on the first call after resetDragState, so each gesture starts at most one
     * drag.
     */
    protected boolean beginDrag(View v) {
        boolean wasDragStarted = dragStarted;
        dragStarted = true;
        return !wasDragStarted;
    }

    protected void resetDragState() {
        dragStarted = false;
        touchedView = null;
        pressActive = false;
    }

    protected void cancelLongPressOnDrag(MotionEvent ev) {
        // Watch for any motion in the Y axis that is steeper than
        // the drag slope threshold, and remove any pending longclick callback
        final int pointerIndex = ev.findPointerIndex(activePointerId);
        final float x = ev.getX(pointerIndex);
        final float y = ev.getY(pointerIndex);
        final int deltaX = (int) Math.abs(x - downMotionX);
        final int deltaY = (int) Math.abs(y - downMotionY);

        boolean moveInYAxis = deltaY > touchSlop;

        // Float division. When deltaX is 0 and deltaY exceeds touchSlop, the ratio is infinite and
        // always passes the threshold.
        float ratioY = (float) deltaY / deltaX;
        if (ratioY > dragSlopeThreshold && moveInYAxis) {
            if (touchedView != null) {
                // If we are dragging, cancel any pending longpress on the touched view
                beginDrag(touchedView);
                if (allowLongPress) {
                    allowLongPress = false;
                    final View v = getPageAt(currentPage);
                    if (v != null) v.cancelLongPress();
                }
            }
        }
    }

    @Override
    protected void determineScrollingStart(MotionEvent ev) {
        // Once an item drag has begun, the pages must not start scrolling.
        if (!dragStarted) {
            super.determineScrollingStart(ev);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        resetDragState();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Runs on both the intercept and the touch path, so drag state is tracked whichever one
        // receives the event.
        handleTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onLongClick(View v) {
        // Return early if this is not initiated from a touch
        if (!v.isInTouchMode()) return false;
        // When a page is scrolling, we already provide some feedback to the user
        if (nextPage != -1) return false;
        return beginDrag(v);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Records the item under the finger. Returning false lets the event continue to the item
        // and this view.
        touchedView = v;
        pressActive = true;
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handleTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    public void setDragSlopeThreshold(float dragSlopeThreshold) {
        this.dragSlopeThreshold = dragSlopeThreshold;
    }
}
