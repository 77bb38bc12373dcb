/*
 * Draws children over a rounded-rectangle backdrop. With no image, the backdrop is a vertical
 * gradient from startColor to endColor, painted in dispatchDraw before the children. A bitmap
 * background is drawn in draw() by filling the rounded path and then drawing the bitmap with
 * SRC_IN on a software layer, which masks it to rounded corners. Any other drawable becomes the
 * ordinary background, and the canvas is clipped to the rounded path before the view draws. The
 * corner radius comes from a dimension resource.
 */
package com.soltalor.launcher.widget.custom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import shape.RoundRectPaths;

import com.soltalor.launcher.R;

public class OSWidgetContainer extends FrameLayout {
    int cornerRadius;
    /**
     * The gradient fill and the bitmap masking share this paint, and draw() resets it.
     */
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    RectF bounds = new RectF();
    Path clipPath = new Path();
    LinearGradient gradient;
    private int startColor = Color.RED;
    private int endColor = Color.YELLOW;

    public OSWidgetContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDrawing();
    }

    public OSWidgetContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawing();
    }

    PaintFlagsDrawFilter drawFilter;
    PorterDuffXfermode xfermode;

    private void initDrawing() {
        Resources res = getResources();
        cornerRadius = res.getDimensionPixelSize(R.dimen.m0);
        // Adds anti-aliasing and bitmap filtering to every draw on the canvas, which smooths the
        // masked edges.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
        // SRC_IN keeps the bitmap's pixels only where the rounded path was already painted.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (backgroundImage == null) {
            // The gradient is built from the size at the first draw, and again after a background
            // image is removed. Colour setters take effect only if called before that draw.
            if (gradient == null) {
                 gradient = new LinearGradient(
                        getWidth() / 2f, 0,
                        getWidth() / 2f, getHeight(),
                        startColor, endColor,
                        Shader.TileMode.CLAMP);
                paint.setShader(gradient);
            }
            // The bounds are recomputed on each draw, so the rounded shape follows size changes
            // even though the gradient keeps the size it was built with.
            bounds.top = 0;
            bounds.left = 0;
            bounds.right = getWidth();
            bounds.bottom = getHeight();
            RoundRectPaths.addRoundRect(clipPath, bounds, cornerRadius);
            canvas.drawPath(clipPath, paint);
        }
        super.dispatchDraw(canvas);
    }

    private Drawable backgroundImage;

    @Override
    public void draw(Canvas canvas) {
        if (backgroundImage != null) {
            bounds.top = 0;
            bounds.left = 0;
            bounds.right = getWidth();
            bounds.bottom = getHeight();
            paint.reset();
            canvas.setDrawFilter(drawFilter);
            RoundRectPaths.addRoundRect(clipPath, bounds, cornerRadius);
            if (backgroundImage instanceof BitmapDrawable) {
                // The path is painted first as the mask and the bitmap is composited into it; the
                // software layer keeps that compositing within this view's own pixels.
                canvas.drawPath(clipPath, paint);
                paint.setXfermode(xfermode);
                canvas.drawBitmap(((BitmapDrawable)backgroundImage).getBitmap(),  null, bounds, paint);
            } else {
                // Clips the ordinary background and the children to the rounded shape.
                canvas.clipPath(clipPath);
            }
        }
        super.draw(canvas);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // Clears any earlier background first, so a bitmap is never also drawn as a plain
        // background.
        super.setBackgroundDrawable(null);
        if (background != null) {
            if (background instanceof BitmapDrawable) {
                // Lets draw() run for the bitmap path even though no background is set.
                setWillNotDraw(false);
                backgroundImage = background;
                setLayerType(LAYER_TYPE_SOFTWARE, null);
            } else {
                backgroundImage = background;
                super.setBackgroundDrawable(background);
            }
        } else {
            backgroundImage = null;
            // draw() reset the paint, so the gradient is rebuilt and set on it again.
            gradient = null;
            // draw() also left its SRC_IN mask mode on the paint; the gradient is drawn normally.
            paint.setXfermode(null);
            setLayerType(LAYER_TYPE_NONE, null);
        }
    }

    public void setEndColor(int endColor) {
        // Read only when the gradient is built, so a change shows only after the gradient is
        // rebuilt.
        this.endColor = endColor;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }
}
