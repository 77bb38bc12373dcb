/*
 * Paints the bounds white, then light grey squares of one fixed size on alternate cells, shifting
 * each row by one square. Squares at the right and bottom edges are clipped to the bounds.
 */
package com.extra.preferencelib.preferences.colorpicker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The backdrop of a colour swatch: a grey and white checkerboard of squares the given size in
 * pixels, which shows through a translucent colour drawn over it.
 */
public class ColorSwatchDrawable extends Drawable {

    private final Paint paint = new Paint();
    private final int size;

    public ColorSwatchDrawable(int size) {
        // The size is at least 1, because a size of 0 would never advance x or y and the loops
        // would not end.
        this.size = Math.max(1, size);
        paint.setColor(Color.LTGRAY);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawColor(Color.WHITE);
        for (int y = bounds.top, row = 0; y < bounds.bottom; y += size, row++) {
            // Odd rows start one square in. With size 10 and left 0, row 0 fills x = 0, 20, 40…
            // and row 1 fills x = 10, 30, 50….
            for (int x = bounds.left + (row % 2) * size; x < bounds.right; x += 2 * size) {
                canvas.drawRect(x, y, Math.min(x + size, bounds.right), Math.min(y + size, bounds.bottom), paint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // This fades only the grey squares; the white fill from drawColor is not affected.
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
        // Opaque, because the white fill covers every pixel before any square is drawn.
        return PixelFormat.OPAQUE;
    }
}
