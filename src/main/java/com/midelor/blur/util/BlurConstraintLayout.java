package com.midelor.blur.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * A ConstraintLayout on a blurred background (a folder's BlurDrawable), drawn inside the path
 * of getPath(): a rectangle with round corners unless a subclass builds another shape in
 * updatePath().
 */
public class BlurConstraintLayout extends ConstraintLayout {
    private final Path path = new Path();
    private final RectF bounds = new RectF();
    private final BlurDrawable blurDrawable;
    private int roundCorner;

    public BlurConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        blurDrawable = new BlurDrawable(BlurWallpaperProvider.getInstance(context), 0, 2);
        setBackground(blurDrawable);
        setWillNotDraw(false);
    }

    public void setRoundCorner(int radius) {
        roundCorner = radius;
        blurDrawable.setCornerRadius(radius);
        updatePath();
        invalidate();
    }

    public BlurDrawable getBlurDrawable() {
        return blurDrawable;
    }

    /** The outline the view is drawn inside. */
    public Path getPath() {
        return path;
    }

    /** Rebuilds the outline for the current size. */
    public void updatePath() {
        path.reset();
        bounds.set(0, 0, getWidth(), getHeight());
        path.addRoundRect(bounds, roundCorner, roundCorner, Path.Direction.CW);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePath();
    }

    @Override
    public void draw(Canvas canvas) {
        int count = canvas.save();
        if (!path.isEmpty()) {
            canvas.clipPath(path);
        }
        super.draw(canvas);
        canvas.restoreToCount(count);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        blurDrawable.register();
    }

    @Override
    protected void onDetachedFromWindow() {
        blurDrawable.unregister();
        super.onDetachedFromWindow();
    }
}
