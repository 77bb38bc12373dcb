/*
 * Draws its bounds as a rounded rectangle filled with one paint colour, with the corner radius
 * fixed at construction. setColor replaces the colour and redraws, and alpha and the colour filter
 * act on the same paint.
 */
package drawable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A rounded card of one colour, shown behind theme icons and while a preview loads.
 */
public class PlaceholderDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final RectF rect = new RectF();

    public PlaceholderDrawable(Context context) {
        // 8 dp in pixels; at density 2.75 the radius is 22 px.
        radius = 8 * context.getResources().getDisplayMetrics().density;
        paint.setColor(0xFFE0E0E0);
    }

    /** A tint list, when given, wins over the plain colour. */
    public void setColor(ColorStateList tint, int color) {
        // The tint is resolved against the current drawable state only here, so a later state
        // change does not pick a new colour.
        paint.setColor(tint != null ? tint.getColorForState(getState(), color) : color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // Reuses one RectF, so draw allocates nothing.
        rect.set(getBounds());
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
