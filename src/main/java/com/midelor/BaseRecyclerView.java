package com.midelor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView with a fast-scroll thumb at its edge: subclasses tell where their rows are
 * (sections, scroll state) and the thumb follows the scroll.
 */
public abstract class BaseRecyclerView extends RecyclerView implements RecyclerView.OnItemTouchListener {

    /** The first visible row: its index, how far its top is scrolled and its height. */
    public static class ScrollPositionState {
        public int rowIndex;
        public int rowTopOffset;
        public int rowHeight;
    }

    public BaseRecyclerViewFastScrollBar scrollbar;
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

    public BaseRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scrollbar = new BaseRecyclerViewFastScrollBar(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                onUpdateScrollbar(dy);
            }
        });
    }

    public void setBackgroundPadding(Rect padding) {
        backgroundPadding.set(padding);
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
        return Math.max(0, visibleHeight - scrollbar.getThumbHeight());
    }

    /** Puts the thumb where the scroll position scrollPosState is, of rowCount rows. */
    protected void synchronizeScrollBarThumbOffsetToViewScroll(ScrollPositionState scrollPosState,
            int rowCount) {
        int availableScrollHeight = getAvailableScrollHeight(rowCount, scrollPosState.rowHeight);
        int availableScrollBarHeight = getAvailableScrollBarHeight();
        if (availableScrollHeight <= 0) {
            scrollbar.setThumbOffset(-1, -1);
            return;
        }
        int scrollY = getPaddingTop() + scrollPosState.rowIndex * scrollPosState.rowHeight
                - scrollPosState.rowTopOffset;
        int scrollBarY = backgroundPadding.top
                + (int) (((float) scrollY / availableScrollHeight) * availableScrollBarHeight);
        int scrollBarX = getWidth() - backgroundPadding.right - scrollbar.getThumbWidth();
        scrollbar.setThumbOffset(scrollBarX, scrollBarY);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (scrollbarVisible) {
            scrollbar.draw(canvas);
        }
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

    /** The section names the fast scroller offers. */
    public abstract String[] getSectionNames();

    /** Scrolls to the row at touchFraction (0..1) of the list; its section name. */
    public abstract String scrollToPositionAtProgress(float touchFraction);

    /** Scrolls to the first row of section; its name, or null when no row has it. */
    public abstract String scrollToSection(String section);

    /** How far row position is scrolled, or NO_POSITION when not known. */
    public abstract int getRowScrollOffset(int position);

    /** The list scrolled (by duration pixels): the thumb follows. */
    public abstract void onUpdateScrollbar(int duration);
}
