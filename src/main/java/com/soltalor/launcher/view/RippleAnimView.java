/*
 * Draws a repeating ripple centered in the view: an outer circle and an inner one ringWidth
 * smaller grow from 0 to maxRadius while both fade from alpha 42 to 0 over 1500 ms. The animators
 * are created on the first measure that yields a nonzero width and height. Only the alpha animator
 * calls invalidate, so redraws follow its updates while the radius animator only sets the field.
 * stopAnimations cancels and strips listeners; resumeAnimations then builds fresh animators.
 */
package com.soltalor.launcher.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import com.soltalor.launcher.Utilities;

public class RippleAnimView extends View {
    private float centerX;
    private float centerY;
    private float radius;
    private float maxRadius;
    private Paint outerPaint, innerPaint;
    private int outerColor = 0xFF65A7F0;
    private int innerColor = 0xFF5A97D6;
    /**
     * Out of 255, so the ripple is at most about one-sixth opaque.
     */
    private final int maxAlpha = 42;
    private final int minAlpha = 0;
    /**
     * In pixels; the inner circle appears only once radius exceeds this.
     */
    private float ringWidth = 100;
    private int currentAlpha;
    private int viewWidth;
    private int viewHeight;
    private int animDuration = 1500;
    private ValueAnimator radiusAnimator;
    private ValueAnimator alphaAnimator;
    private boolean animating;

    public RippleAnimView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleAnimView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints();
    }

    private void initPaints() {
        outerPaint = new Paint();
        outerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        outerPaint.setAntiAlias(true);
        outerPaint.setColor(outerColor);
        outerPaint.setAlpha(maxAlpha);

        innerPaint = new Paint();
        innerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        innerPaint.setAntiAlias(true);
        innerPaint.setColor(innerColor);
        innerPaint.setAlpha(maxAlpha);
    }

    private void startAnimations() {
        // maxRadius is truncated to an int, so radius only takes whole-pixel values.
        radiusAnimator = ValueAnimator.ofInt(0, (int) maxRadius);
        radiusAnimator.setDuration(animDuration);
        radiusAnimator.setInterpolator(new LinearInterpolator());
        radiusAnimator.setRepeatCount(ValueAnimator.INFINITE);
        radiusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // No invalidate here; the repaint comes from the alpha animator, which starts
                // together with this one and has the same duration.
                radius = (int) animation.getAnimatedValue();
            }
        });

        alphaAnimator = ValueAnimator.ofInt(maxAlpha, minAlpha);
        alphaAnimator.setDuration(animDuration);
        alphaAnimator.setInterpolator(new LinearInterpolator());
        alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentAlpha = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        // Same duration and linear timing keep fade and growth in step: at 750 ms radius is half
        // of maxRadius and alpha is 21.
        alphaAnimator.start();
        radiusAnimator.start();
        animating = true;
    }

    /**
     * Listeners are removed so cancelled animators no longer touch radius or alpha; does nothing
     * if animations were never started.
     */
    public void stopAnimations() {
        if (alphaAnimator != null && radiusAnimator != null) {
            alphaAnimator.cancel();
            radiusAnimator.cancel();
            alphaAnimator.removeAllUpdateListeners();
            radiusAnimator.removeAllUpdateListeners();
            animating = false;
        }
    }

    public void resumeAnimations() {
        // Does nothing while running or before the first measure has created the animators.
        if (!animating && alphaAnimator != null && radiusAnimator != null) {
            if (!alphaAnimator.isStarted() && !radiusAnimator.isStarted()) {
                // Stopped animators have no update listeners left, so build them again.
                startAnimations();
                return;
            }
            // If an animator is still started it is resumed on KitKat and later, where pause and
            // resume exist, and restarted from its first value on older versions.
            if (alphaAnimator.isStarted()) {
                if (Utilities.ATLEAST_KITKAT) {
                    alphaAnimator.resume();
                } else {
                    alphaAnimator.cancel();
                    alphaAnimator.start();
                }
            } else {
                alphaAnimator.start();
            }
            if (!radiusAnimator.isStarted()) {
                radiusAnimator.start();
            } else if (Utilities.ATLEAST_KITKAT) {
                radiusAnimator.resume();
            } else {
                radiusAnimator.cancel();
                radiusAnimator.start();
            }
            animating = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Alpha is reapplied on each draw because the paints keep the last value set.
        outerPaint.setAlpha(currentAlpha);
        canvas.drawCircle(centerX, centerY, radius, outerPaint);
        // Example: with radius 250 and ringWidth 100 the inner circle has radius 150; at radius 80
        // only the outer circle is drawn.
        if (radius > ringWidth) {
            innerPaint.setAlpha(currentAlpha);
            canvas.drawCircle(centerX, centerY, radius - ringWidth, innerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // get View's width & height
        if (viewWidth == 0 || viewHeight == 0) {
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();

            centerX = viewWidth / 2f;

            centerY = viewHeight / 2f;
            // Example: width 400 gives centerX 200 and maxRadius 300, so the inner circle grows to
            // 200 and reaches the side edges.
            maxRadius = viewWidth / 2f + ringWidth;
            startAnimations();
        }
    }
}
