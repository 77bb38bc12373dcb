package com.soltalor.launcher.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * A menu on the left under the content (CustomViewAbove). A swipe right that starts at the left
 * edge drags the content aside and opens the menu; a swipe left closes it again. The menu is as
 * wide as the view, so open it covers the screen.
 */
public class SlidingMenu extends FrameLayout {
    private static final int ANIMATION_MS = 250;

    /** Told when the menu has opened (settled). */
    public interface OnOpenedListener {
        void onOpened();
    }

    /** Told when the menu has closed (settled). */
    public interface OnClosedListener {
        void onClosed();
    }

    /** Told of each move of the content, with the content's scroll: minus its offset. */
    public interface OnScrollListener {
        void onScrolled(int scrollX);
    }

    private final CustomViewAbove above;
    private View menu;
    private boolean menuShowing;
    private boolean slidingEnabled = true;
    /** Width of the strip at the left edge where a swipe opens the menu. */
    private final int touchMarginThreshold;
    private final int touchSlop;
    private final int minFlingVelocity;

    private float downX, downY, lastX;
    /** The gesture may drag the menu (it started at the edge, or the menu is showing). */
    private boolean canDrag;
    private boolean dragging;
    private VelocityTracker velocityTracker;
    private ValueAnimator animator;

    private OnOpenedListener openedListener;
    private OnClosedListener closedListener;
    private OnScrollListener scrollListener;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity() * 4;
        touchMarginThreshold = (int) (24 * getResources().getDisplayMetrics().density);
        above = new CustomViewAbove(context);
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Sets the menu, shown under the content. */
    public void setMenu(View view) {
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        addView(menu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Sets the content, shown above the menu. */
    public void setContent(View view) {
        above.setContent(view);
    }

    /** Whether a swipe may open the menu. */
    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        openedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        closedListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    public void showMenu(boolean animate) {
        slideTo(getWidth(), animate);
    }

    public void showContent(boolean animate) {
        slideTo(0, animate);
    }

    private void setOffset(int offset) {
        if (offset == above.getOffset()) {
            return;
        }
        above.setOffset(offset);
        if (scrollListener != null) {
            scrollListener.onScrolled(-offset);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // An open menu stays fully open at the new width.
        if (menuShowing) {
            setOffset(w);
        }
    }

    private void slideTo(final int target, boolean animate) {
        if (animator != null) {
            animator.cancel();
        }
        if (!animate || above.getOffset() == target) {
            setOffset(target);
            settle(target);
            return;
        }
        animator = ValueAnimator.ofInt(above.getOffset(), target);
        animator.setDuration(ANIMATION_MS);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(a -> setOffset((Integer) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                if (!cancelled) {
                    settle(target);
                }
            }
        });
        animator.start();
    }

    /** The content came to rest at offset: open when it is aside, closed at 0. */
    private void settle(int offset) {
        boolean open = offset > 0;
        CustomViewAbove.sidebarTouchEnabled = open;
        if (open == menuShowing) {
            return;
        }
        menuShowing = open;
        if (open && openedListener != null) {
            openedListener.onOpened();
        } else if (!open && closedListener != null) {
            closedListener.onClosed();
        }
    }

    private void startDrag() {
        dragging = true;
        CustomViewAbove.sidebarTouchEnabled = false;
        if (animator != null) {
            animator.cancel();
        }
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    /** Starts dragging when the finger moved far enough, mostly sideways, the right way. */
    private void checkStartDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (canDrag && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)
                && (menuShowing ? dx < 0 : dx > 0)) {
            startDrag();
            lastX = ev.getX();
        }
    }

    private void onDown(MotionEvent ev) {
        downX = lastX = ev.getX();
        downY = ev.getY();
        dragging = false;
        canDrag = slidingEnabled && (menuShowing || downX <= touchMarginThreshold);
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                }
                if (!dragging) {
                    checkStartDrag(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                canDrag = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // No child took the touch; keep the gesture if it may drag the menu.
                onDown(ev);
                return canDrag;
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                }
                if (!dragging) {
                    checkStartDrag(ev);
                }
                if (dragging) {
                    int offset = above.getOffset() + (int) (ev.getX() - lastX);
                    lastX = ev.getX();
                    setOffset(Math.max(0, Math.min(getWidth(), offset)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocityTracker.addMovement(ev);
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    boolean open = Math.abs(velocity) > minFlingVelocity
                            ? velocity > 0 : above.getOffset() > getWidth() / 2;
                    slideTo(open ? getWidth() : 0, true);
                } else if (!menuShowing) {
                    CustomViewAbove.sidebarTouchEnabled = false;
                }
                dragging = false;
                canDrag = false;
                return true;
        }
        return true;
    }
}
