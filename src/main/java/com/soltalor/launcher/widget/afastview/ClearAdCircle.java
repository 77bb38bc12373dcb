/*
 * Draws a ring gauge: a background (a bitmap in image style, a filled disc otherwise), a full
 * light track, and an arc whose sweep is currentValue in degrees, with the matching percentage
 * drawn in the centre. A single ValueAnimator drives currentValue. setCurrentSweepAngle sets the
 * target and the animated values, and startAnimation then runs them, so calls must come in that
 * order. Whenever the animation is cancelled or ends, oldValue takes the value reached. onDraw
 * uses arcBounds, so the view must have been sized first.
 */
package com.soltalor.launcher.widget.afastview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.soltalor.launcher.R;
import com.soltalor.launcher.Utilities;

public class ClearAdCircle extends View {
    private Paint paint;
    /**
     * currentValue is the drawn sweep in degrees (0–360), sweepAngle is the target, and oldValue
     * is the value before the latest target change or animation stop.
     */
    private float currentValue = 0, oldValue = 0, sweepAngle = 0;
    private float strokeWidth = 20;
    private float centerX, centerY, radius;
    private RectF arcBounds;
    private Bitmap bitmap;
    private float textHalfWidth = 0;
    private ValueAnimator animator;
    private Context context;
    private float baseTextSize = 70;
    private int centerTextColor = 0xFF757575;
    private int circleColor = 0xffffffff;
    private int centerTextSize = 20;
    private float ringWidth = 0;
    private float circleRadius = 0;
    private float innerRadius = 0;

    public ClearAdCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
        this.context = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ClearAdCircle);
        // When the layout does not set centerTextSize, 25px is used.
        centerTextSize = ta.getDimensionPixelSize(R.styleable.ClearAdCircle_centerTextSize, 25);
        ta.recycle();
    }

    private void initPaints() {
        // 创建画笔
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Image style reads stroke and ring widths from separate dimensions; otherwise the ring is
        // as wide as the stroke.
        if (Utilities.USE_IMAGE_WIDGET_STYLE) {
            strokeWidth = getResources().getDimension(R.dimen.clear_circle_stroke_width_image);
            ringWidth = getResources().getDimension(R.dimen.clear_circle_ring_width_image);
        } else {
            strokeWidth = getResources().getDimension(R.dimen.clear_circle_stroke_width);
            ringWidth = strokeWidth;
        }
        baseTextSize = getResources().getDimension(R.dimen.clear_circle_text_size);
        paint.setTextSize(baseTextSize);
        paint.setTypeface(Typeface.SANS_SERIF);
        if (Utilities.BOLD_TEXT_THEME || Utilities.BOLD_LABEL_THEME) {
            paint.setFakeBoldText(true);
            baseTextSize = baseTextSize * 1.1f;
            paint.setTextSize(baseTextSize);
        }
        baseTextSize = baseTextSize / 2;

        // The initial 0 to 270 range is replaced whenever setCurrentSweepAngle is called.
        animator = ValueAnimator.ofFloat(0, 270);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (Float) valueAnimator.getAnimatedValue();
                setCurrentValue(value);
                // Stops the animation as soon as it lands exactly on the target. Cancelling fires
                // onAnimationCancel and then onAnimationEnd, and both store the reached value in
                // oldValue.
                if (value == getSweepAngle(ClearAdCircle.this)) {
                    getAnimator(ClearAdCircle.this).cancel();
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                setOldValue(ClearAdCircle.this, getCurrentValue(ClearAdCircle.this));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setOldValue(ClearAdCircle.this, getCurrentValue(ClearAdCircle.this));
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.clear_circle_background);
    }

    public void startAnimation() {
        animator.cancel();
        // The cast applies to the chosen angle, and the timing is 2000 ms per full circle. For
        // example, a target of 180 runs 180 × 2000 / 360 = 1000 ms, and a target of 0 from an
        // oldValue of 90 runs 500 ms. When animating down to 0 and back up, only the target angle
        // sets the time.
        animator.setDuration((long) (sweepAngle == 0 ? Math.abs(oldValue - sweepAngle) : sweepAngle) * 2000L / 360);
        animator.start();
    }

    /**
     * Reused on every draw, so onDraw allocates no new Rect.
     */
    Rect textBounds = new Rect();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(circleColor);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        if (Utilities.USE_IMAGE_WIDGET_STYLE) {
            // The filter smooths the bitmap while it is scaled to fill the clip bounds.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(bitmap, null, canvas.getClipBounds(), paint);
        } else {
            canvas.drawCircle(centerX, centerY, circleRadius, paint);
        }

        paint.setColor(0xfff3f3f3);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // The full 360° track is drawn first, and the progress arc is painted over it from the 12
        // o'clock position, clockwise.
        canvas.drawArc(arcBounds, -90, 360, false, paint);

        // Three colour bands: 280° (about 78%) or more, 180° (50%) up to 280°, and below 180°.
        if (currentValue >= 280) {
            paint.setColor(0xFFFF7366);
        } else if (currentValue >= 180) {
            paint.setColor(0xFFFBA400);
        } else {
            paint.setColor(0xFF00C176);
        }
        canvas.drawArc(arcBounds, -90, currentValue, false, paint);

        paint.setColor(centerTextColor);
        paint.setStrokeWidth(0);
        paint.setTextSize(centerTextSize);
        // Integer degrees are turned into a whole percentage. For example, 270° gives 2700 / 36 =
        // 75, so "75%", and 359° gives 99.
        String text = ((int) currentValue) * 10 / 36 + "%";
        textHalfWidth = paint.measureText(text) / 2;
        // Bounds are measured without the last character, the "%", and half their height lowers
        // the baseline to centre the digits vertically.
        paint.getTextBounds(text, 0, text.length() - 1, textBounds);

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawText(text, centerX - textHalfWidth, centerY + textBounds.height() / 2, paint);
    }

    private float extraPadding = 0;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The radius is the smaller half-dimension minus the left padding. The background disc
        // uses 90% of it.
        radius = Math.min(w / 2, h / 2) - this.getPaddingLeft() - extraPadding;
        circleRadius = radius * 0.9f;
        innerRadius = circleRadius - ringWidth - strokeWidth;
        centerX = this.getMeasuredWidth() / 2;
        centerY = this.getMeasuredHeight() / 2;
        // The arc rectangle is inset by the padding plus half the ring and stroke widths, so the
        // stroked arc stays inside the view.
        arcBounds = new RectF(getPaddingLeft() + extraPadding + ringWidth / 2 + strokeWidth / 2,
                getPaddingTop() + extraPadding + ringWidth / 2 + strokeWidth / 2,
                w - getPaddingRight() - extraPadding - ringWidth / 2 - strokeWidth / 2,
                h - getPaddingBottom() - extraPadding - ringWidth / 2 - strokeWidth / 2);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * No invalidate here, so the new colour shows on the next draw.
     */
    public void setCenterTextColor(int centerTextColor) {
        this.centerTextColor = centerTextColor;
    }

    /**
     * Colour of the disc inside the ring (white by default).
     */
    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
        invalidate();
    }

    static float getSweepAngle(ClearAdCircle context) {
        return context.sweepAngle;
    }

    static ValueAnimator getAnimator(ClearAdCircle context) {
        return context.animator;
    }

    static float getCurrentValue(ClearAdCircle context) {
        return context.currentValue;
    }

    static void setOldValue(ClearAdCircle context, float value) {
        context.oldValue = value;
    }

    /**
     * When oldValue is 0, the current drawn value is returned instead.
     */
    public float getOldSweepAngle() {
        return oldValue == 0 ? currentValue : oldValue;
    }

    public float getCurrentSweepAngle() {
        return sweepAngle;
    }

    /**
     * Going up from 0 animates 0 to the target. From any other value the arc first sweeps down to
     * 0 and then, unless the target is 0, up to the target. For example, from 200 to a target of
     * 150 it runs 200 → 0 → 150.
     */
    public void setCurrentSweepAngle(float currentSweepAngle) {
        oldValue = currentValue;
        sweepAngle = currentSweepAngle;
        if (currentValue == 0) {
            animator.setFloatValues(0f, sweepAngle);
        } else {
            if (currentSweepAngle == 0) {
                animator.setFloatValues(currentValue, 0);
            } else {
                animator.setFloatValues(currentValue, 0, sweepAngle);
            }
        }
    }

    public void setCurrentValue(float value) {
        currentValue = value;
        invalidate();
    }

    /**
     * Each call adds one more listener to the shared animator; null is ignored.
     */
    public void setListener(Animator.AnimatorListener animatorListener) {
        if (animatorListener != null) {
            animator.addListener(animatorListener);
        }
    }
}
