/*
 * Drives a view's reaction to a predictive back swipe on top of BaseBackAnimator, which holds the
 * view, the durations and the gesture state. onBackStarted records the gesture, and each
 * onBackProgressed rescales the view through applyBackProgress. The gesture then ends either with
 * animateDismiss sliding the view off toward its gravity side or with restoreScale animating the
 * scales back to 1. The scale limits come from three dimension resources and are turned into
 * ratios of the view's current size on every progress step. Children of a ViewGroup get
 * counter-scales so each child keeps an equal horizontal and vertical scale.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.BackEventCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import res.DimenIds;
import motion.AnimUtils;

/**
 * Edge-swipe back animation with dynamic scaling and positioning.
 */
public class PredictiveBackAnimator extends BaseBackAnimator {

    private final float leftScaleMargin;
    private final float rightScaleMargin;
    private final float verticalScaleMargin;

    public PredictiveBackAnimator(View targetView) {
        super(targetView);
        // The dimensions are resolved to pixels once here and kept in final fields, so later
        // resource changes do not reach this instance.
        Resources res = targetView.getResources();
        leftScaleMargin = res.getDimension(DimenIds.leftScaleMargin);
        rightScaleMargin = res.getDimension(DimenIds.rightScaleMargin);
        verticalScaleMargin = res.getDimension(DimenIds.verticalScaleMargin);
    }

    /**
     * START and END in gravity are resolved against the view's layout direction before masking, so
     * relative gravity is tested as left or right; the check needs every bit of flag to be set.
     */
    private boolean hasGravityFlag(int gravity, int flag) {
        return (GravityCompat.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(view)) & flag) == flag;
    }

    /**
     * Returns the view's own left or right layout margin, or 0 when its layout params carry no
     * margins.
     */
    private int getEdgeMargin(boolean isLeftEdge) {
        int margin = 0;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            margin = isLeftEdge ? mlp.leftMargin : mlp.rightMargin;
        }
        return margin;
    }

    public void restoreScale() {
        // Nothing is animated when takeBackEvent returns null.
        if (super.takeBackEvent() == null) return;

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, View.SCALE_X, 1.0f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.0f)
        );

        // Each child gets its own pair of animators because applyBackProgress counter-scaled the
        // children; repeated playTogether calls add to the same set, so the view and all its
        // children animate in parallel.
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                animatorSet.playTogether(ObjectAnimator.ofFloat(child, View.SCALE_X, 1.0f),
                        ObjectAnimator.ofFloat(child, View.SCALE_Y, 1.0f));
            }
        }

        animatorSet.setDuration(restoreDuration);
        animatorSet.start();
    }

    public void animateDismiss(final BackEventCompat backEvent, final int gravity,
                               final Animator.AnimatorListener listener,
                               final ValueAnimator.AnimatorUpdateListener updateListener) {

        // Edge 0 is BackEventCompat.EDGE_LEFT.
        boolean isSwipeEdgeLeft = backEvent.getSwipeEdge() == 0;
        boolean isGravityLeft = hasGravityFlag(gravity, 3);

        // The view travels its scaled width plus the margin on its gravity side. Example: width
        // 300, scaleX 0.9 and left margin 16 give 286, which is negated to -286 for left gravity.
        float endTranslateX = view.getWidth() * view.getScaleX() + getEdgeMargin(isGravityLeft);
        if (isGravityLeft) {
            endTranslateX = -endTranslateX;
        }

        ObjectAnimator dismissAnimation = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, endTranslateX);
        if (updateListener != null) {
            dismissAnimation.addUpdateListener(updateListener);
        }

        dismissAnimation.setInterpolator(new FastOutSlowInInterpolator());
        // The duration is interpolated from the inherited dismissDurationFrom toward
        // dismissDurationTo by how far the gesture had progressed.
        dismissAnimation.setDuration(AnimUtils.lerpDuration(dismissDurationFrom, dismissDurationTo, backEvent.getProgress()));

        dismissAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // After the slide, translation is reset and the scales are recomputed for zero
                // progress, so the view returns to its place for reuse.
                view.setTranslationX(0.0f);
                applyBackProgress(0.0f, isSwipeEdgeLeft, gravity);
            }
        });

        if (listener != null) {
            dismissAnimation.addListener(listener);
        }
        dismissAnimation.start();
    }

    public void onBackStarted(BackEventCompat backEvent) {
        super.startBackEvent(backEvent);
    }

    public void applyBackProgress(float progress, boolean isSwipeEdgeLeft, int gravity) {
        // Every value below uses the interpolated progress, not the raw gesture fraction.
        float adjustedProgress = interpolateProgress(progress);

        boolean isGravityLeft = hasGravityFlag(gravity, 3);
        boolean isSameEdge = isSwipeEdgeLeft == isGravityLeft;

        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();

        // A width or height of 0 means the view has no size yet; returning here also keeps the
        // ratio divisions from dividing by zero.
        if (viewWidth <= 0 || viewHeight <= 0) return;

        float horizontalScaleRatio = leftScaleMargin / viewWidth;
        float rightScaleRatio = rightScaleMargin / viewWidth;
        float verticalScaleRatio = verticalScaleMargin / viewHeight;

        // The view scales about its gravity edge, so that edge stays in place.
        view.setPivotX(isGravityLeft ? 0.0f : (float) viewWidth);

        // A swipe from the gravity side widens the view by up to rightScaleMargin, and a swipe
        // from the other side narrows it by up to leftScaleMargin. Example: width 400,
        // rightScaleMargin 20 and adjusted progress 1 give scaleX 1.05 on the same side, while
        // leftScaleMargin 40 gives 0.9 on the other side.
        float scaleOffset = isSameEdge
                ? AnimUtils.lerp(0.0f, rightScaleRatio, adjustedProgress)
                : AnimUtils.lerp(0.0f, -horizontalScaleRatio, adjustedProgress);

        float scaleX = 1.0f + scaleOffset;
        view.setScaleX(scaleX);

        // The height shrinks by up to verticalScaleMargin in both cases; for example, height 800
        // with margin 40 gives scaleY 0.95 at full progress.
        float scaleY = 1.0f - AnimUtils.lerp(0.0f, verticalScaleRatio, adjustedProgress);
        view.setScaleY(scaleY);

        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);

                // In the child's coordinates these pivots sit on the parent's top edge and on the
                // parent edge opposite the parent's own pivot. For left gravity, width - right +
                // childWidth equals width - left, which is the parent's right edge.
                child.setPivotX(isGravityLeft ? (float) (viewWidth - child.getRight() + child.getWidth()) : (float) (-child.getLeft()));
                child.setPivotY((float) (-child.getTop()));

                float childScaleX = isSameEdge ? (float) ((-scaleOffset) + 1.0f) : (float) 1.0f;
                // Multiplying by scaleX / scaleY makes the child's combined scale equal on both
                // axes, namely scaleX * childScaleX. Example: scaleX 1.05, scaleY 0.95 and
                // childScaleX 0.95 give childScaleY 1.05, so both axes end at 0.9975.
                float childScaleY = (scaleY != 0.0f) ? ((scaleX / scaleY) * childScaleX) : (float) 1.0f;

                child.setScaleX(childScaleX);
                child.setScaleY(childScaleY);
            }
        }
    }

    public void onBackProgressed(BackEventCompat backEvent, int gravity) {
        // Progress updates are ignored when updateBackEvent returns null.
        if (super.updateBackEvent(backEvent) == null) return;

        boolean isSwipeEdgeLeft = backEvent.getSwipeEdge() == 0;
        applyBackProgress(backEvent.getProgress(), isSwipeEdgeLeft, gravity);
    }
}
