/*
 * Draws a colour as a filled circle within the bounds, over a white and light-grey checkerboard
 * clipped to the same circle, and then outlines it. All sizes scale with the screen density read
 * once in the constructor. setAlpha and setColorFilter affect only the colour fill, never the
 * checkerboard or the ring.
 */
package colorpicker;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A round swatch of one colour. A checkerboard under it shows how transparent the colour is, and
 * a thin ring keeps a white or clear swatch visible.
 */
public class ColorPreviewDrawable extends Drawable {

    private final Paint colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint checkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int color;

    public ColorPreviewDrawable(Resources res, int color) {
        this.color = color;
        density = res.getDisplayMetrics().density;
        colorPaint.setColor(color);
        checkerPaint.setColor(Color.LTGRAY);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(density);
        // A semi-transparent black ring, one density pixel wide.
        ringPaint.setColor(0x61000000);
    }

    public int getColor() {
        return color;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        // Inset by one density pixel so the stroke, which is centred on the circle, is not cut off
        // by the bounds. For 64x64 at density 2 the radius is 32 - 2 = 30.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f - density;
        // Bounds whose shorter side is at most two density pixels leave no circle to draw.
        if (radius <= 0) {
            return;
        }
        canvas.save();
        Path clip = new Path();
        clip.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.clipPath(clip);
        // White fills the cells that the grey squares skip, which forms the checkerboard.
        canvas.drawColor(Color.WHITE);
        float cell = 4 * density;
        // Cells are 4 dp, and odd rows start one cell in so the squares alternate. At density 2 a
        // cell is 8 px and odd rows start 8 px from the left. The loops cover the whole bounds and
        // the circle clip trims them.
        for (float y = bounds.top, row = 0; y < bounds.bottom; y += cell, row++) {
            for (float x = bounds.left + (row % 2) * cell; x < bounds.right; x += 2 * cell) {
                canvas.drawRect(x, y, x + cell, y + cell, checkerPaint);
            }
        }
        canvas.drawCircle(cx, cy, radius, colorPaint);
        // The ring is drawn after restore so the clip does not cut off its outer half.
        canvas.restore();
        canvas.drawCircle(cx, cy, radius, ringPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        colorPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        colorPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // A 32 dp square, for example 96 px at density 3.
        return (int) (32 * density);
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) (32 * density);
    }
}
