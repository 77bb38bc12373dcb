/*
 * Builds a circular reveal as a plain ValueAnimator. Each frame passes the animated fraction, from
 * 0 to 1, to a RevealOutlineProvider and makes the view query its outline again; that outline
 * clips the view while the animation runs. A start listener installs the provider and turns
 * clipping on, and an end listener puts the final provider back. The caller sets the duration and
 * starts the returned animator.
 */
package com.soltalor.launcher.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.soltalor.launcher.Utilities;

/**
 * Circular reveal driven by an animated outline provider.
 */
@TargetApi(21)
public class UiThreadCircularReveal {
    /**
     * Leaves ViewOutlineProvider.BACKGROUND, the outline taken from the view's background, in
     * place after the reveal.
     */
    public static ValueAnimator createCircularReveal(View view, int centerX, int centerY,
                                                     float startRadius, float endRadius) {
        return createCircularRevealWithProvider(view, centerX, centerY,
                startRadius, endRadius, ViewOutlineProvider.BACKGROUND);
    }

    public static ValueAnimator createCircularRevealWithProvider(
            final View view, int centerX, int centerY, float startRadius, float endRadius, final ViewOutlineProvider endProvider) {

        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);

        final RevealOutlineProvider revealProvider =
                new RevealOutlineProvider(centerX, centerY, startRadius, endRadius);

        // Elevation is read when the animator is built, not when it starts. Setting translationZ
        // to its negative brings the view's z to 0, so it casts no shadow while clipped, and the
        // end listener sets translationZ back to 0.
        final float elevation = view.getElevation();
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(final Animator animation) {
                view.setOutlineProvider(revealProvider);
                view.setClipToOutline(true);
                view.setTranslationZ(-elevation);
            }

            // onAnimationEnd also runs after cancel(), so a cancelled reveal still restores
            // endProvider and turns clipping off.
            @Override
            public void onAnimationEnd(final Animator animation) {
                view.setOutlineProvider(endProvider);
                view.setClipToOutline(false);
                view.setTranslationZ(0);
            }
        });
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animator) {
                final float animationValue = animator.getAnimatedFraction();
                revealProvider.setProgress(animationValue);
                view.invalidateOutline();

                if (!Utilities.ATLEAST_LOLLIPOP_MR1) {
                    // Also redraw the view itself.
                    view.invalidate();
                }
            }
        });

        return valueAnimator;
    }


}
