/*
 * Draws a circular gauge: a white disc or a decoded dial bitmap, a full light track ring, a
 * colored progress arc whose sweep is currentValue degrees, and a centered percentage label. A
 * ValueAnimator built in init drives currentValue. Each update calls setCurrentValue, which stores
 * the value and invalidates so onDraw repaints. Callers set a target with setCurrentSweepAngle,
 * which makes the animator run from the previously drawn value down to 0 and back up to the
 * target, then call startAnimation. onSizeChanged has to run before the first draw, because it
 * creates arcBounds and the center point that onDraw uses.
 */
package com.soltalor.launcher.widget.afastview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.soltalor.launcher.R;
import com.soltalor.launcher.Utilities;

public class LoadingCircle extends View {
    private Paint paint;
    private float radius;
    private float innerRadius;
    private RectF arcBounds;
    private float centerX;
    private float centerY;
    private ValueAnimator animator;
    /**
     * Sweep in degrees that is currently drawn. It also picks the arc color and the percentage
     * text.
     */
    private float currentValue = 0;
    /**
     * Value of currentValue captured by the last setCurrentSweepAngle call; getOldSweepAngle reads
     * it.
     */
    private float oldSweepAngle = 0F;
    /**
     * Target sweep in degrees. startAnimation derives the duration from it, and the update
     * listener compares against it to stop early.
     */
    private float currentSweepAngle = 0;
    private Context context;
    private float strokeWidth = 10;
    private float textHalfWidth = 0;
    private float textSize = 20;
    private float ringWidth = 3;// 环的宽度
    private float arcRadius = 0; // 设置画弧使用的半径
    private Bitmap dialBitmap;

    public LoadingCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        // 定义画笔
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // In image style the stroke and the ring get separate widths; otherwise both share one
        // dimension.
        if (Utilities.USE_IMAGE_WIDGET_STYLE) {
            strokeWidth = getResources().getDimension(R.dimen.n);
            ringWidth = getResources().getDimension(R.dimen.l);
        } else {
            ringWidth = strokeWidth = getResources().getDimension(R.dimen.m);
        }
        textSize = getResources().getDimension(R.dimen.o);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.SANS_SERIF);
        if (Utilities.BOLD_TEXT_THEME || Utilities.BOLD_LABEL_THEME) {
            paint.setFakeBoldText(true);
            // Bold themes enlarge the text by 10% before it is applied to the paint.
            textSize *= 1.1f;
            paint.setTextSize(textSize);
        }
        // After halving, textSize holds half the paint's text size and is used only as the
        // vertical offset that centers the label.
        textSize /= 2.0f;
        // The 0..270 range applies only until setCurrentSweepAngle replaces the values.
        animator = ValueAnimator.ofFloat(0F, 270F);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                setCurrentValue(value);
                // Uses exact float equality, so the animator is cancelled only on a frame that
                // lands exactly on the target.
                if (value == currentSweepAngle) {
                    animator.cancel();
                }
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        dialBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.Z2);
    }

    public void startAnimation() {
        // A target of zero or below falls back to 180 degrees.
        if (currentSweepAngle <= 0) {
            currentSweepAngle = 180;
        }
        animator.cancel();
        // Duration is 3000 ms per full 360 degrees of target, for example 180 → 1500 ms and 270 →
        // 2250 ms. It covers the whole down-then-up path.
        long timer = ((3000 * ((long) currentSweepAngle)) / 360);
        animator.setDuration(timer);
        animator.start();
    }

    public float getCurrentSweepAngle() {
        return currentSweepAngle;
    }

    public float getOldSweepAngle() {
        // Falls back to the displayed value whenever the recorded old value is 0.
        return oldSweepAngle == 0 ? currentValue : oldSweepAngle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        if (Utilities.USE_IMAGE_WIDGET_STYLE) {
            // The dial bitmap is stretched over the canvas clip bounds with bitmap filtering
            // turned on.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(dialBitmap, null, canvas.getClipBounds(), paint);
        } else {
            canvas.drawCircle(centerX, centerY, innerRadius, paint);
        }

        paint.setColor(0xfff3f3f3);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // -90 degrees is 12 o'clock, so both arcs start at the top and run clockwise.
        canvas.drawArc(arcBounds, -90f, 360f, false, paint);
        // Thresholds in degrees: 280 and above uses 0xffff7366, 180–279 uses 0xfffba400, and below
        // 180 uses 0xff00c176. For example, 200 gives 0xfffba400.
        if (currentValue >= 280) {
            paint.setColor(0xffff7366);
        } else if (currentValue >= 180) {
            paint.setColor(0xfffba400);
        } else {
            paint.setColor(0xff00c176);
        }
        canvas.drawArc(arcBounds, -90f, currentValue, false, paint);
        // Stroke width 0 draws the text with a hairline outline under FILL_AND_STROKE.
        paint.setStrokeWidth(0);

        // Converts degrees to percent with integer math: 180 → 1800/36 = 50, 270 → 75, 100 → 27
        // (27.7 truncated).
        final String text = ((int) currentValue) * 10 / 36 + "%";
        textHalfWidth = paint.measureText(text) / 2.0f;
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawText(text, centerX - textHalfWidth, centerY + textSize
                - context.getResources().getDimensionPixelOffset(
                R.dimen.o0) / 2, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Half of the smaller side, in integer division, minus only the left padding. For example,
        // 300x200 with padding 10 gives 90, and innerRadius becomes 81.
        radius = Math.min(w / 2, h / 2) - getPaddingLeft();
        innerRadius = radius * 0.9f;
        arcRadius = innerRadius - ringWidth - strokeWidth;
        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2;
        // Each edge is inset by its padding plus half the ring and half the stroke, so the stroke
        // stays inside the view. A non-square view yields an oval arc.
        arcBounds = new RectF(getPaddingLeft() + ringWidth / 2 + strokeWidth / 2,
                getPaddingTop() + ringWidth / 2 + strokeWidth / 2, w - getPaddingRight()
                - ringWidth / 2 - strokeWidth / 2, h - getPaddingBottom() - ringWidth / 2
                - strokeWidth / 2);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setCurrentSweepAngle(float currentSweepAngle) {
        // Records the drawn value before changing the target. For example, drawn 120 and new
        // target 200 animate 120 → 0 → 200.
        oldSweepAngle = currentValue;
        this.currentSweepAngle = currentSweepAngle;
        animator.setFloatValues(oldSweepAngle, 0, currentSweepAngle);
    }

    public void setCurrentValue(float currentValue) {
        this.currentValue = currentValue;
        invalidate();
    }

    public void setListener(Animator.AnimatorListener listener) {
        // Listeners accumulate on the shared animator; null is ignored.
        if (listener != null) {
            animator.addListener(listener);
        }
    }
}
