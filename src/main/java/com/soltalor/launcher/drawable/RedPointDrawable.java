/*
 * Paints a wrapped drawable and, when enabled, the ic_red_point resource as a 17 dp square in the
 * top-right corner of the same bounds. Bounds, alpha, colour filter, intrinsic size and opacity
 * all pass through to the wrapped drawable, so the corner badge is the only thing drawn on top of
 * it.
 */
package com.soltalor.launcher.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.soltalor.launcher.R;
import com.soltalor.launcher.Utilities;

public class RedPointDrawable extends Drawable {
    private Context context;
    private Paint paint;
    private Drawable iconDrawable;
    private boolean redPointVisible;

    public RedPointDrawable(Context context, Drawable drawable) {
        this.context = context;
        iconDrawable = drawable;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setColor(Color.RED);
        // Copies the wrapped drawable's current bounds so both start aligned; the two setBounds
        // overrides keep them aligned afterwards.
        setBounds(iconDrawable.getBounds());
    }

    public void setRedPointVisible(boolean visible) {
        redPointVisible = visible;
        // Requests a redraw through the drawable callback so the badge shows or hides at once.
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        iconDrawable.draw(canvas);
        if (redPointVisible) {
            Drawable redPoint = context.getResources().getDrawable(R.drawable.ic_red_point);
            // If pxFromDp yields 51 px for this density, then with bounds right 200 and top 10 the
            // badge covers x 149..200 and y 10..61.
            int iconSize = Utilities.pxFromDp(17, context.getResources().getDisplayMetrics());
            int left = getBounds().right - iconSize;
            int top = getBounds().top;
            int right = getBounds().right;
            int bottom = getBounds().top + iconSize;
            if (redPoint != null) {
                // Writes the corner rectangle straight into the badge's own bounds rect before
                // drawing it.
                redPoint.getBounds().set(left, top, right, bottom);
                redPoint.draw(canvas);
            }
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return iconDrawable.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return iconDrawable.getIntrinsicWidth();
    }

    @Override
    public int getOpacity() {
        return iconDrawable.getOpacity();
    }

    @Override
    public void setAlpha(int alpha) {
        iconDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        iconDrawable.setColorFilter(colorFilter);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // Both overloads forward to the wrapped drawable so it paints in exactly the rectangle
        // this drawable occupies.
        super.setBounds(left, top, right, bottom);
        iconDrawable.setBounds(left, top, right, bottom);

    }

    @Override
    public void setBounds(@NonNull Rect bounds) {
        super.setBounds(bounds);
        iconDrawable.setBounds(bounds);
    }
}
