/*
 * Moves the dragged view from its release point along a constant-acceleration path toward the
 * target rect while fading it out. The constructor converts the velocity, finds the start rect and
 * calls computeDuration to solve for flight time and accelerations. onAnimationUpdate then places
 * the view each frame of an animator lasting getDuration().
 */
package com.soltalor.launcher.util;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.animation.DecelerateInterpolator;

import com.soltalor.launcher.DragLayer;
import com.soltalor.launcher.DragView;
import com.soltalor.launcher.DropTarget;

public class FlingAnimation implements ValueAnimator.AnimatorUpdateListener {
    protected final TimeInterpolator interpolator = new DecelerateInterpolator(0.75f);

    protected final DropTarget.DragObject dragObject;
    protected final Rect animRect;
    protected final float velocityX;
    protected final float velocityY;
    protected final Rect targetRect;
    protected final DragLayer dragLayer;
    protected final float accelerateFraction;
    protected final int duration;

    protected float accelerationX;
    protected float accelerationY;

    public FlingAnimation(DropTarget.DragObject d, PointF vel, Rect targetRect, DragLayer l) {
        this.dragObject = d;
        // Pixels per second become pixels per millisecond, to match times in milliseconds.
        this.velocityX = vel.x / 1000;
        this.velocityY = vel.y / 1000;
        this.targetRect = targetRect;
        this.dragLayer = l;

        this.animRect = new Rect();
        l.getViewRectRelativeToSelf(d.dragView, animRect);
        // E.g. width 100 and scaleX 1.2 take 0.2 × 100 / 2 = 10 pixels off the left and the right.
        float dragVisScale = dragObject.dragView.getScaleX() - 1f;
        float dropViewScaleX = (dragObject.dragView.getMeasuredWidth() * dragVisScale) / 2f;
        float dropViewScaleY = (dragObject.dragView.getMeasuredHeight() * dragVisScale) / 2f;

        animRect.left += dropViewScaleX;
        animRect.right -= dropViewScaleX;
        animRect.top += dropViewScaleY;
        animRect.bottom -= dropViewScaleY;

        duration = computeDuration();
        // With duration 300, accelerateFraction is 0.5 of a 600 ms run; afterwards the view rests
        // at its end point, fully faded.
        accelerateFraction = duration / (duration + 300f);
    }

    public final int getDuration() {
        return duration + 300;
    }

    protected int computeDuration() {
        // Solves vY·t + aY·t²/2 = d for when the rect's bottom reaches the layer top: bottom 500
        // and vY −30 give discriminant 400 and t = (30 − 20) / 0.5 = 20 ms.
        float d = -animRect.bottom;

        float discriminant = velocityY * velocityY + 2 * d * .5f;

        if (discriminant >= 0) {
            accelerationY = .5f;
        } else {
            // No solution exists, accelerate to compensate (release velocity too small)
            accelerationY = (velocityY * velocityY) / (2 * -d);

            // E.g. bottom 500 and vY −2: aY = 4 / 1000 = 0.004 and t = 500 ms, reaching the top
            // with zero vertical speed.
            discriminant = 0;
        }
        double t2 = (-velocityY - Math.sqrt(discriminant)) / accelerationY;

        // Chosen so vX·t2 + aX·t2²/2 equals the distance from the start centre to the target
        // centre.
        accelerationX = (float) (2 * (-animRect.exactCenterX() + targetRect.exactCenterX() - velocityX * t2) /
                (t2 * t2));

        return (int) Math.round(t2);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float t = duration;
        float p = animation.getAnimatedFraction();
        if (p > accelerateFraction) {
            p = 1f;
        } else {
            p /= accelerateFraction;
        }

        t *= p;
        DragView dragView = (DragView) dragLayer.getAnimatedView();
        dragView.setTranslationX(velocityX * t + animRect.left + accelerationX * t * t / 2f);
        dragView.setTranslationY(velocityY * t + animRect.top + accelerationY * t * t / 2f);
        dragView.setAlpha(1f - interpolator.getInterpolation(p));
    }
}
