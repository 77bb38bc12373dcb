/*
 * A ViewGroup that lays its children out as equal-width pages in a horizontal row and scrolls
 * itself so one page fills the view. onInterceptTouchEvent claims a gesture once the finger moves
 * past the paging slop, and onTouchEvent then drags the scroll. On lift it picks the neighbouring
 * page by fling velocity or by more than half a width of travel, and snapToPage starts a Scroller
 * animation that computeScroll advances frame by frame. currentPage is set when a snap starts, not
 * when it ends, and subclasses follow motion through onPageChanged, onPageScroll, onPageFling and
 * onPageScrollSettled.
 */
package com.soltalor.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/** Pages side by side; a horizontal swipe or fling moves to the next or previous one. */
public class PagedView extends ViewGroup {
    /**
     * Length of a snap animation in milliseconds.
     */
    private static final int SNAP_DURATION = 300;
    /**
     * In pixels per second, because the velocity is computed with units of 1000 (per second).
     */
    private static final int MIN_FLING_VELOCITY = 500;

    private final Scroller scroller;
    private final int touchSlop;
    /**
     * Gap between pages, used by both onLayout and getScrollForPage so that each page's left edge
     * and its scroll position stay in step.
     */
    private int pageSpacing;
    /**
     * Subclasses that write this field directly skip the scroll and the onPageChanged call that
     * setCurrentPage makes.
     */
    protected int currentPage;
    private VelocityTracker velocityTracker;
    /**
     * The x where the gesture began, used for the slop test and the half-width test.
     */
    private float downX;
    /**
     * The last x already applied, so each move scrolls only by the change since the previous
     * event.
     */
    private float lastX;
    /**
     * While true, onInterceptTouchEvent claims the gesture from the children.
     */
    private boolean dragging;

    public PagedView(Context context) {
        this(context, null);
    }

    public PagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
    }

    public void setPageSpacing(int pageSpacing) {
        this.pageSpacing = pageSpacing;
        requestLayout();
    }

    public int getPageCount() {
        return getChildCount();
    }

    public View getPageAt(int index) {
        return getChildAt(index);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** Shows page at once, without animation. */
    public void setCurrentPage(int page) {
        if (getChildCount() == 0) {
            return;
        }
        // Stops a running snap, which would otherwise keep moving the scroll away from the page
        // shown here. onPageChanged runs even when the page is the same.
        scroller.forceFinished(true);
        // Clamped to the pages present, e.g. with 5 pages, 9 becomes 4 and -1 becomes 0.
        currentPage = Math.max(0, Math.min(page, getChildCount() - 1));
        scrollTo(getScrollForPage(currentPage), 0);
        onPageChanged();
        invalidate();
    }

    /** Scrolls to page. */
    public void snapToPage(int page) {
        if (getChildCount() == 0) {
            return;
        }
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        // Measured from the current scroll, so a snap starts where a drag left off. Example: width
        // 1080 with no spacing, target page 2 at 2160 and scroll at 1500 gives 660 px over 300 ms.
        int delta = getScrollForPage(page) - getScrollX();
        scroller.startScroll(getScrollX(), 0, delta, 0, SNAP_DURATION);
        boolean changed = page != currentPage;
        // Set as the animation starts, so isPageMoving stays true until the scroll actually
        // reaches this page.
        currentPage = page;
        if (changed) {
            onPageChanged();
        }
        invalidate();
    }

    /** Called when the current page changes. */
    protected void onPageChanged() {
    }

    /** The pages are dragged or still moving to a page (not resting on the current one). */
    public boolean isPageMoving() {
        // Also true after a drag and before the lift, when no animation runs but the scroll is off
        // the page's resting position.
        return !scroller.isFinished() || getScrollX() != getScrollForPage(currentPage);
    }

    /** The pages moved by dx pixels, to the right when dx > 0, under the finger or snapping. */
    protected void onPageScroll(int dx) {
    }

    /** The pages came to rest after snapping to a page. */
    protected void onPageScrollSettled() {
    }

    /** The pages were flung at velocity pixels per second, to the right when > 0. */
    protected void onPageFling(int velocity) {
    }

    private void scrollPagesTo(int x) {
        int oldScrollX = getScrollX();
        scrollTo(x, 0);
        // Reports only real movement; dx is old minus new, e.g. a scroll from 1080 to 1000 reports
        // dx 80.
        if (getScrollX() != oldScrollX) {
            onPageScroll(oldScrollX - getScrollX());
        }
    }

    protected int getScrollForPage(int page) {
        // Uses the view's own measured width, not the child's (which is smaller by the padding).
        // Example: width 1080 and spacing 24 put page 2 at 2208.
        return page * (getMeasuredWidth() + pageSpacing);
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset still returns true on the step that finishes the animation, so
        // onPageScrollSettled runs once per completed snap. A snap stopped with forceFinished
        // never reaches it.
        if (scroller.computeScrollOffset()) {
            scrollPagesTo(scroller.getCurrX());
            if (scroller.isFinished()) {
                onPageScrollSettled();
            }
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Every page is forced to exactly the view's size minus its padding.
        int childWidth = width - getPaddingLeft() - getPaddingRight();
        int childHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
            // Steps by the full view width plus spacing, matching getScrollForPage, so each page
            // keeps the padding around it as a margin.
            left += getMeasuredWidth() + pageSpacing;
        }
        // Realigns to the current page after a layout pass, such as a size change, unless a snap
        // is running, which would be cut short.
        if (scroller.isFinished()) {
            scrollTo(getScrollForPage(currentPage), 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                // A touch that lands during a snap is taken at once, so the finger catches the
                // moving pages.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Once past the slop, lastX is reset here so the drag starts from this point
                // instead of jumping by the slop distance.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    lastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent instead of the children.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Obtained on the first event of a gesture and recycled on up or cancel, so each gesture
        // starts with a fresh tracker.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops any snap so the finger holds the pages where they are.
                scroller.forceFinished(true);
                downX = lastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left makes lastX - x positive, which raises the scroll toward
                // the next page.
                scrollPagesTo(getScrollX() + (int) (lastX - ev.getX()));
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP: {
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                if (Math.abs(velocity) > MIN_FLING_VELOCITY) {
                    onPageFling((int) velocity);
                }
                int page = currentPage;
                float moved = downX - ev.getX();
                // A leftward fling (negative velocity) or a drag of more than half a width goes
                // forward. Example: width 1080 and a slow 600 px drag to the left gives 600 > 540,
                // so the next page. A result past either end is clamped by snapToPage.
                if (velocity < -MIN_FLING_VELOCITY || moved > getMeasuredWidth() / 2f) {
                    page++;
                } else if (velocity > MIN_FLING_VELOCITY || moved < -getMeasuredWidth() / 2f) {
                    page--;
                }
                snapToPage(page);
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture returns to the current page and reports no fling.
                snapToPage(currentPage);
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                break;
        }
        return true;
    }
}
