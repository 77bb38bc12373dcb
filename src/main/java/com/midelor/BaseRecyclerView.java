package com.midelor;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** A RecyclerView with a fast-scroll thumb (BaseRecyclerViewFastScrollBar) at its right edge. */
public class BaseRecyclerView extends RecyclerView {
    public BaseRecyclerViewFastScrollBar fastScrollBar;

    public BaseRecyclerView(Context context) {
        this(context, null);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        fastScrollBar = new BaseRecyclerViewFastScrollBar(this, getResources());
    }

    public int getMaxScrollbarWidth() {
        return fastScrollBar.getThumbMaxWidth();
    }

    /** Scrolls so that the item at fraction (0 to 1) of the list is at the top. */
    public void scrollToPositionAtProgress(float fraction) {
        Adapter adapter = getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        int position = Math.min(adapter.getItemCount() - 1, (int) (fraction * adapter.getItemCount()));
        stopScroll();
        if (getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
        } else {
            scrollToPosition(position);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (fastScrollBar.handleTouchEvent(e)) {
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (fastScrollBar.isDraggingThumb()) {
            fastScrollBar.handleTouchEvent(e);
            return true;
        }
        return super.onTouchEvent(e);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        fastScrollBar.draw(canvas);
    }
}
