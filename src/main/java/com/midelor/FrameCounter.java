/*
 * Adds one to FirstFrameAnimatorHelper's shared frame counter on every draw pass of the observed
 * view tree.
 */
package com.midelor;

import android.view.ViewTreeObserver;

/**
 * Counts drawn frames for {@link FirstFrameAnimatorHelper}.
 */
class FrameCounter implements ViewTreeObserver.OnDrawListener {
    private long createdTime = System.currentTimeMillis();

    @Override
    public void onDraw() {
        FirstFrameAnimatorHelper.frameCount++;
    }
}
