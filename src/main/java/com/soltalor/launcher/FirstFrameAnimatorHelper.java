/*
 * Counts frames drawn through one static OnDrawListener and uses that count to keep an animation
 * from skipping its start when the first frames are slow. Each helper watches one animator: while
 * no frame has been drawn since its first update it rewinds play time to 0 and invalidates the
 * root view, once the first frame is drawn it clamps play time to 16 ms a single time, and after
 * more than one frame it removes itself. It only acts while drawListenerAttached is true.
 */
package com.soltalor.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;

public class FirstFrameAnimatorHelper extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {
    static long drawFrameCount = 0;
    private static ViewTreeObserver.OnDrawListener drawListener = null;
    private static boolean drawListenerAttached = false;
    private boolean frameClamped;
    private long startFrameCount;
    /**
     * -1 marks that no update has been seen yet.
     */
    private long startTime = -1;
    private View view;
    /**
     * Guards against re-entry, since setCurrentPlayTime calls this same update listener again.
     */
    private boolean updating;

    public FirstFrameAnimatorHelper(ValueAnimator tanim, View target) {
        this.view = target;
        tanim.addUpdateListener(this);
    }

    public FirstFrameAnimatorHelper(ViewPropertyAnimator vpa, View target) {
        this.view = target;
        vpa.setListener(this);
    }

    /**
     * Replaces any earlier listener on this view's observer, so frames are counted once.
     */
    public static void attachDrawListener(View view) {
        if (drawListener != null) {
			view.getViewTreeObserver().removeOnDrawListener(drawListener);
        }
        drawListener = new ViewTreeObserver.OnDrawListener() {
            private long createdTime = System.currentTimeMillis();

            @Override
            public void onDraw() {
                FirstFrameAnimatorHelper.drawFrameCount++;
            }
        };
		view.getViewTreeObserver().addOnDrawListener(drawListener);
        drawListenerAttached = true;
    }

    public static void setDrawListenerAttached(boolean attached) {
        drawListenerAttached = attached;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // The cast assumes the started animator is a ValueAnimator.
        ValueAnimator anim = (ValueAnimator) animation;
        anim.addUpdateListener(this);
        this.onAnimationUpdate(anim);
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {
        long now = System.currentTimeMillis();
		if (this.startTime == -1) {
			this.startFrameCount = drawFrameCount;
            this.startTime = now;
        }
        long currentPlayTime = animation.getCurrentPlayTime();
		boolean isDone = (Float.compare(1, animation.getAnimatedFraction()) == 0);
		if (!updating && drawListenerAttached && currentPlayTime < animation.getDuration()
                && !isDone) {
			updating = true;
			long framesElapsed = drawFrameCount - startFrameCount;
			// Example: an update at 40 ms of play time with no frame drawn yet, within a second of
			// the first update, rewinds to 0 and forces a redraw.
			if (framesElapsed == 0 && (now < startTime + 1000) && currentPlayTime > 0) {
				View rootView = this.view.getRootView();
				rootView.invalidate();
                animation.setCurrentPlayTime(0);
			} else if (framesElapsed == 1 && now < startTime + 1000 && this.frameClamped == false
					&& now > startTime + 16 && currentPlayTime > 16) {
				// With exactly one frame drawn and more than 16 ms passed, play time is pulled
				// back to 16 ms, only once per helper.
				animation.setCurrentPlayTime(16);
				frameClamped = true;
			} else if (framesElapsed > 1) {
				// Removal is posted so it runs after this update callback has returned.
				this.view.post(new Runnable() {
					@Override
					public void run() {
						animation.removeUpdateListener(FirstFrameAnimatorHelper.this);
					}
				});
			}
			updating = false;
		}
    }
}
