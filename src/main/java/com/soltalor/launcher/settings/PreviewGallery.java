/*
 * A Gallery for previews that moves one item per fling and ignores hardware arrow keys.
 * onInterceptTouchEvent tracks the active pointer and flags a drag once horizontal movement passes
 * half the touch slop; after that, move events are taken from children. The first onScroll after a
 * flagged drag restarts the gallery's down-state at the current event instead of scrolling, and
 * later scrolls go to Gallery normally.
 */
package com.soltalor.launcher.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Gallery;
import android.widget.Scroller;

class PreviewGallery extends Gallery {
    private float lastX;
    private boolean dragging;
    private int activePointerId;
    private Scroller scroller;

    private static final int SCROLLING_STATE_IDLE = 0;
    private static final int SCROLLING_STATE_MOVING = 1;

    private int scrollingState;

    private int touchSlop;

    public PreviewGallery(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        // Unselected alpha is also set in the three-argument constructor, so items keep full
        // opacity whichever constructor runs.
        this.setUnselectedAlpha(1.0f);
    }

    public PreviewGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dragging = false;
        activePointerId = -1;
        scrollingState = SCROLLING_STATE_IDLE;
        this.setUnselectedAlpha(1.0F);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Touch slop comes from ViewConfiguration, so the drag threshold scales with screen
        // density.
        touchSlop = configuration.getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        int keyCode;
        // A positive velocityX means the finger moved right, which maps to DPAD_LEFT (previous
        // item). Calling super.onKeyDown bypasses this class's onKeyDown, which swallows key
        // input, so each fling moves exactly one item.
        if (velocityX > 0) {
            keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        } else {
            keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        return super.onKeyDown(keyCode, null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();

        // Once a drag is flagged, every later move event is intercepted so the gallery scrolls
        // instead of a child view.
        if (action == MotionEvent.ACTION_MOVE
                && scrollingState != SCROLLING_STATE_IDLE) {
            return true;
        }

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                int pointerIndex = event.findPointerIndex(activePointerId);

                if (pointerIndex != -1) {
                    float x = event.getX(pointerIndex);
                    float xDiff = Math.abs(x - lastX);

                    // The threshold is half the scaled slop, using integer division: a slop of 16
                    // px means more than 8 px of horizontal movement from lastX starts a drag.
                    if ((int) xDiff > touchSlop / 2) {
                        dragging = true;
                        scrollingState = SCROLLING_STATE_MOVING;
                        lastX = x;
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                activePointerId = event.getPointerId(0);

                // A press while the scroller is still running is treated as already moving, so the
                // next move is intercepted.
                if (scroller.isFinished()) {
                    scrollingState = SCROLLING_STATE_IDLE;
                } else {
                    scrollingState = SCROLLING_STATE_MOVING;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                scrollingState = SCROLLING_STATE_IDLE;
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
        }

        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // dragging is consumed here, so only one scroll per drag goes to super.onDown(e2). This
        // resets Gallery's touch origin to where the drag was detected and avoids a jump by the
        // pre-slop distance.
        if (dragging) {
            dragging = false;
            return super.onDown(e2);
        }

        return super.onScroll(e1, e2, distanceX, distanceY);
    }
}
