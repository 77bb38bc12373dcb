package com.soltalor.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Slides the app drawer up over the home screen and back down (the drawer's default animation;
 * "circle" uses the reveal instead). The dock's upward swipe and the all-apps button both end
 * here.
 */
public class AllAppsTransitionController {
    /**
     * Tracks a finger pulling the drawer. The dock reports a finished upward swipe (a fling), so
     * no pull is ever in progress when an animation is built.
     */
    public static class PullDetector {
        public void finishedScrolling() {
        }
    }

    final PullDetector detector = new PullDetector();
    private final Launcher launcher;

    public AllAppsTransitionController(Launcher launcher) {
        this.launcher = launcher;
    }

    /** How far the drawer slides: the height of the screen. */
    private float getShiftRange() {
        return launcher.getDragLayer().getHeight();
    }

    /**
     * Adds the drawer's slide up to animation. Returns true: the set starts on the next frame,
     * once the drawer made visible here is laid out.
     */
    public boolean animateToAllApps(AnimatorSet animation, long duration) {
        View appsView = launcher.getAppsView();
        if (appsView.getVisibility() != View.VISIBLE) {
            appsView.setTranslationY(getShiftRange());
            appsView.setVisibility(View.VISIBLE);
        }
        ObjectAnimator slide = ObjectAnimator.ofFloat(appsView, View.TRANSLATION_Y,
                appsView.getTranslationY(), 0f);
        slide.setDuration(duration);
        slide.setInterpolator(new DecelerateInterpolator(1.5f));
        slide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                finishPullUp();
            }
        });
        animation.play(slide);
        return true;
    }

    /** Adds the drawer's slide down to animation; see animateToAllApps for the result. */
    public boolean animateToWorkspace(AnimatorSet animation, long duration) {
        View appsView = launcher.getAppsView();
        // The home screen comes back under the drawer as it slides away.
        launcher.onAppsViewVisibilityChanged(false, true, false);
        ObjectAnimator slide = ObjectAnimator.ofFloat(appsView, View.TRANSLATION_Y,
                appsView.getTranslationY(), getShiftRange());
        slide.setDuration(duration);
        slide.setInterpolator(new DecelerateInterpolator(1.5f));
        slide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                finishPullDown();
            }
        });
        animation.play(slide);
        return true;
    }

    /** The drawer is fully open: nothing of the home screen shows through or over it. */
    public void finishPullUp() {
        View appsView = launcher.getAppsView();
        appsView.setTranslationY(0f);
        appsView.setVisibility(View.VISIBLE);
        launcher.onAppsViewVisibilityChanged(true, true, false);
    }

    /**
     * The drawer is fully closed: the home screen shows alone (shown again when the slide down
     * began, or by the state animation's instant path).
     */
    public void finishPullDown() {
        View appsView = launcher.getAppsView();
        appsView.setVisibility(View.GONE);
        appsView.setTranslationY(0f);
    }
}
