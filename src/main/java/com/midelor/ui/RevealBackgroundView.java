package com.midelor.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * The drawer's background panel. It draws the background drawable (colour or blurred wallpaper)
 * with a fill colour over it, and can grow or shrink as a circle from a point (the reveal used
 * where the platform's circular reveal is missing).
 */
public class RevealBackgroundView extends View {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable background;
    private int delay;
    private int duration = 300;
    private float centerX = -1;
    private float centerY = -1;
    /** Radius of the visible circle; negative means the whole view shows. */
    private float radius = -1;

    public RevealBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        background = drawable;
        invalidate();
    }

    public Drawable getBackgroundDrawable() {
        return background;
    }

    public void setFillPaintColor(int color) {
        int alpha = fillPaint.getAlpha();
        fillPaint.setColor(color);
        fillPaint.setAlpha(alpha);
        invalidate();
    }

    public int getFillPaintColor() {
        return fillPaint.getColor();
    }

    public void setFillPaintAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
        invalidate();
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** Grows the circle from startRadius at touchXY to cover the view. */
    public ValueAnimator[] startFromLocation(int[] touchXY, int startRadius) {
        return animateRadius(touchXY, startRadius, (float) Math.hypot(getWidth(), getHeight()));
    }

    /** Shrinks the circle towards touchXY down to endRadius. */
    public ValueAnimator[] hideFromLocation(int[] touchXY, int endRadius) {
        return animateRadius(touchXY, (float) Math.hypot(getWidth(), getHeight()), endRadius);
    }

    private ValueAnimator[] animateRadius(int[] touchXY, float from, float to) {
        centerX = touchXY[0];
        centerY = touchXY[1];
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setStartDelay(delay);
        animator.setDuration(duration);
        animator.addUpdateListener(a -> {
            radius = (float) a.getAnimatedValue();
            invalidate();
        });
        return new ValueAnimator[]{animator};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean clip = radius >= 0 && centerX >= 0;
        if (clip) {
            canvas.save();
            android.graphics.Path path = new android.graphics.Path();
            path.addCircle(centerX, centerY, radius, android.graphics.Path.Direction.CW);
            canvas.clipPath(path);
        }
        if (background != null) {
            background.setBounds(0, 0, getWidth(), getHeight());
            background.draw(canvas);
        }
        canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
        if (clip) {
            canvas.restore();
        }
    }
}
