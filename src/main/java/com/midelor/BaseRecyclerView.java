package com.midelor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView with a fast-scroll thumb (BaseRecyclerViewFastScrollBar) at its right edge. The
 * thumb follows the scroll by itself, or where a subclass puts it from its rows
 * (synchronizeScrollBarThumbOffsetToViewScroll, called from onUpdateScrollbar).
 */
public class BaseRecyclerView extends RecyclerView implements RecyclerView.OnItemTouchListener {

    /** The first visible row: its index, how far its top is scrolled and its height. */
    public static class ScrollPositionState {
        public int rowIndex;
        public int rowTopOffset;
        public int rowHeight;
    }

    public BaseRecyclerViewFastScrollBar fastScrollBar;
    /** Whether the thumb is shown at all. */
    public boolean scrollbarVisible = true;
    /** The padding of the list's background, inside which rows and thumb are drawn. */
    public Rect backgroundPadding = new Rect();

    public BaseRecyclerView(Context context) {
        this(context, null);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        fastScrollBar = new BaseRecyclerViewFastScrollBar(this, getResources());
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                onUpdateScrollbar(dy);
            }
        });
    }

    public int getMaxScrollbarWidth() {
        return fastScrollBar.getThumbMaxWidth();
    }

    /**
     * Scrolls so that the item at fraction (0 to 1) of the list is at the top; the name of its
     * section (none here: subclasses with sections tell it).
     */
    public String scrollToPositionAtProgress(float fraction) {
        Adapter adapter = getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return null;
        }
        int position = Math.min(adapter.getItemCount() - 1, (int) (fraction * adapter.getItemCount()));
        stopScroll();
        if (getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
        } else {
            scrollToPosition(position);
        }
        return null;
    }

    /** The section names the fast scroller offers. */
    public String[] getSectionNames() {
        return new String[0];
    }

    /** Scrolls to the first row of section; its name, or null when no row has it. */
    public String scrollToSection(String section) {
        return null;
    }

    /** How far row position is scrolled, or NO_POSITION when not known. */
    public int getRowScrollOffset(int position) {
        return NO_POSITION;
    }

    /** The list scrolled (by duration pixels): a subclass that places the thumb itself moves it. */
    public void onUpdateScrollbar(int duration) {
    }

    /** How far the list can scroll in all: its rows' height less what is visible. */
    protected int getAvailableScrollHeight(int rowCount, int rowHeight) {
        int visibleHeight = getHeight() - backgroundPadding.top - backgroundPadding.bottom;
        int scrollHeight = getPaddingTop() + rowCount * rowHeight + getPaddingBottom();
        return Math.max(0, scrollHeight - visibleHeight);
    }

    /** How far the thumb can move: the list's height less the thumb's. */
    protected int getAvailableScrollBarHeight() {
        int visibleHeight = getHeight() - backgroundPadding.top - backgroundPadding.bottom;
        return Math.max(0, visibleHeight - fastScrollBar.getThumbHeight());
    }

    /** Puts the thumb where the scroll position scrollPosState is, of rowCount rows. */
    protected void synchronizeScrollBarThumbOffsetToViewScroll(ScrollPositionState scrollPosState,
            int rowCount) {
        int availableScrollHeight = getAvailableScrollHeight(rowCount, scrollPosState.rowHeight);
        int availableScrollBarHeight = getAvailableScrollBarHeight();
        if (availableScrollHeight <= 0) {
            fastScrollBar.setThumbOffset(-1, -1);
            return;
        }
        int scrollY = getPaddingTop() + scrollPosState.rowIndex * scrollPosState.rowHeight
                - scrollPosState.rowTopOffset;
        int scrollBarY = backgroundPadding.top
                + (int) (((float) scrollY / availableScrollHeight) * availableScrollBarHeight);
        int scrollBarX = getWidth() - backgroundPadding.right - fastScrollBar.getThumbMaxWidth();
        fastScrollBar.setThumbOffset(scrollBarX, scrollBarY);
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
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (scrollbarVisible) {
            fastScrollBar.draw(canvas);
        }
    }
}
