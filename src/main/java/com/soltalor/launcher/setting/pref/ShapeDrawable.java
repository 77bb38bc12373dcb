package com.soltalor.launcher.setting.pref;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The dock's background: a filled shape in the dock colour. Shape 1 is a flat bar across the
 * whole width, 2 a rounded card, 3 a capsule and 4 a sheet with rounded top corners. Unless the
 * navigation-bar option is on (flipped), the shape stops above the navigation bar inset.
 */
public class ShapeDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final RectF rect = new RectF();
    private int shapeType;
    private boolean flipped;
    private boolean hidden;
    private int inset;

    public ShapeDrawable(Context context, int shapeType, int color, int alpha, boolean navBarEnabled) {
        density = context.getResources().getDisplayMetrics().density;
        this.shapeType = shapeType;
        flipped = navBarEnabled;
        paint.setColor(color);
        paint.setAlpha(alpha);
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
        invalidateSelf();
    }

    public void setColor(int color) {
        int alpha = paint.getAlpha();
        paint.setColor(color);
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    /** Whether the shape runs on under the navigation bar. */
    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
        invalidateSelf();
    }

    /** A hidden background draws nothing. */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        invalidateSelf();
    }

    /** The height kept free at the bottom (the navigation bar) while not flipped. */
    public void setInset(int inset) {
        this.inset = inset;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (hidden) {
            return;
        }
        Rect b = getBounds();
        float margin = 8 * density;
        float bottom = b.bottom - (flipped || shapeType == 1 ? 0 : inset);
        switch (shapeType) {
            case 1:
                canvas.drawRect(b.left, b.top, b.right, b.bottom, paint);
                break;
            case 3:
                rect.set(b.left + margin, b.top + margin, b.right - margin, bottom - margin);
                canvas.drawRoundRect(rect, rect.height() / 2, rect.height() / 2, paint);
                break;
            case 4: {
                float radius = 24 * density;
                rect.set(b.left, b.top, b.right, bottom + radius);
                canvas.save();
                canvas.clipRect(b.left, b.top, b.right, bottom);
                canvas.drawRoundRect(rect, radius, radius, paint);
                canvas.restore();
                break;
            }
            default: {
                float radius = 16 * density;
                rect.set(b.left + margin, b.top + margin, b.right - margin, bottom - margin);
                canvas.drawRoundRect(rect, radius, radius, paint);
                break;
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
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
