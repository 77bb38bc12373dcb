package com.soltalor.launcher.folder;

import android.animation.ValueAnimator;

/**
 * Each frame stores the animator's value as the provider's progress and redraws the host view. The
 * animator must produce Float values, or this cast fails.
 */
class FolderPreviewStyleProvider$FolderPreviewStyleGrid3Provider$5 implements ValueAnimator.AnimatorUpdateListener {
    FolderPreviewStyleProvider.FolderPreviewStyleGrid3Provider provider;

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // The value is read once per frame; invalidate makes the next draw use it.
        this.provider.animationProgress = (Float) animator.getAnimatedValue();
        this.provider.hostView.invalidate();
    }
}
