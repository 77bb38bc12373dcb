/*
 * Joins a ViewPropertyAnimator so that every frame update of its running animation passes through
 * onAnimationUpdate. That method compares the static frameCount, which FrameCounter increments on
 * each draw, with the count recorded at the first update. The play time is corrected only within
 * one second of that first update. Once more than one frame has passed, the helper takes itself
 * off the animator's update listeners through the target view's message queue.
 */
package com.midelor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Adjusts the first frames of a ViewPropertyAnimator animation: on the first frame the root
 * view is invalidated and the play time is reset to 0; on the second frame the play time is
 * set to 16ms. After that the helper stops listening for updates.
 */
public class FirstFrameAnimatorHelper extends AnimatorListenerAdapter
        implements ValueAnimator.AnimatorUpdateListener {
    private static boolean frameWorkaroundEnabled = false;
    static long frameCount = 0;

    private View target = null;
    private long startFrame;
    private boolean adjusted = false;
    private boolean updating = false;
    private long startTimeMillis = -1;

    public FirstFrameAnimatorHelper(ViewPropertyAnimator vpa, View target) {
        this.target = target;
        // setListener replaces any listener set on vpa before.
        vpa.setListener(this);
    }

    @Override
    public void onAnimationStart(Animator animator) {
        final ValueAnimator va = (ValueAnimator) animator;
        va.addUpdateListener(this);
        // Runs the update logic at once so the start frame and start time are recorded when the
        // animation starts, before the first frame update.
        onAnimationUpdate(va);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        long updateTimeMillis = System.currentTimeMillis();
        // -1 means no update has run yet. The first call records the frame count and the wall time
        // that later deltas are measured from.
        if (startTimeMillis == -1) {
            startFrame = frameCount;
            startTimeMillis = updateTimeMillis;
        }
        long playtime = valueAnimator.getCurrentPlayTime();
        boolean animationFinished =
                (Float.compare(1.0f, valueAnimator.getAnimatedFraction()) == 0);

        // updating blocks re-entry, because setCurrentPlayTime can call this listener again.
        if (updating || !frameWorkaroundEnabled || playtime >= valueAnimator.getDuration() ||
                animationFinished) {
            return;
        }

        updating = true;
        long currentFrame = frameCount;
        long frameDelta = currentFrame - startFrame;
        // For example, a first-frame update that already has 40 ms of play time is rewound to 0 so
        // the animation starts from its beginning.
        if (frameDelta == 0 && updateTimeMillis < startTimeMillis + 1000 && playtime > 0) {
            target.getRootView().invalidate();
            valueAnimator.setCurrentPlayTime(0);
        } else if (frameDelta == 1 && updateTimeMillis < startTimeMillis + 1000 && !adjusted &&
                updateTimeMillis > startTimeMillis + 16 && playtime > 16) {
            valueAnimator.setCurrentPlayTime(16);
            adjusted = true;
        } else if (frameDelta > 1) {
            // Removal is posted instead of done here, so the animator's listener list is not
            // changed while the animator is calling its listeners.
            target.post(new Runnable() {
                @Override
                public void run() {
                    valueAnimator.removeUpdateListener(FirstFrameAnimatorHelper.this);
                }
            });
        }
        updating = false;
    }
}
