package com.soltalor.launcher.setting.pref;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The dock background. Shapes: 1 a flat full-width bar, 2 a rounded card, 3 a pill, 4 a sheet
 * with rounded top corners. The inset is the navigation bar's height at the bottom of the dock:
 * the background stops above it unless it is set to extend behind the navigation bar (flipped).
 * The flat bar always reaches the bottom edge. A hidden navigation bar part (the settings preview
 * has none) leaves the background its full bounds.
 */
public class ShapeDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int shapeType;
    private int color;
    private int alpha;
    private boolean navBarEnabled;
    private boolean hidden;
    private int inset;

    public ShapeDrawable(Context context, int shapeType, int color, int alpha, boolean navBarEnabled) {
        density = context.getResources().getDisplayMetrics().density;
        this.shapeType = shapeType;
        this.color = color;
        this.alpha = alpha;
        this.navBarEnabled = navBarEnabled;
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
        invalidateSelf();
    }

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    /**
     * True extends the background behind the navigation bar.
     */
    public void setNavBarEnabled(boolean navBarEnabled) {
        this.navBarEnabled = navBarEnabled;
        invalidateSelf();
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        invalidateSelf();
    }

    public void setInset(int inset) {
        this.inset = inset;
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float bottom = bounds.bottom;
        if (!hidden && shapeType != 1 && !navBarEnabled) {
            bottom -= inset;
        }
        paint.setColor(color);
        paint.setAlpha(alpha);
        float margin = 8 * density;
        RectF rect;
        switch (shapeType) {
            case 2:
                rect = new RectF(bounds.left + margin, bounds.top + margin, bounds.right - margin, bottom - margin);
                canvas.drawRoundRect(rect, 16 * density, 16 * density, paint);
                break;
            case 3:
                rect = new RectF(bounds.left + margin, bounds.top + margin, bounds.right - margin, bottom - margin);
                float radius = rect.height() / 2f;
                canvas.drawRoundRect(rect, radius, radius, paint);
                break;
            case 4:
                float r = 24 * density;
                Path path = new Path();
                path.addRoundRect(new RectF(bounds.left, bounds.top, bounds.right, bottom),
                        new float[]{r, r, r, r, 0, 0, 0, 0}, Path.Direction.CW);
                canvas.drawPath(path, paint);
                break;
            default:
                canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.bottom, paint);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
