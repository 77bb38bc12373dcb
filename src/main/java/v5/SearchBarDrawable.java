/*
 * Draws a rounded rectangle over its bounds with one Paint, whose colour, fill or stroke mode and
 * 2dp stroke width are set by setStyle. For styles 3 and 4 it also draws a logo from the
 * search_logos array on top. setLogo and setWideLogo replace the logo and choose its width, and
 * every setter calls invalidateSelf so the host redraws.
 */
package v5;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * The desktop search bar's background in one of its styles, filled with the bar colour: 0 square,
 * 1 round, 2 outlined, 3 and 4 a card that shows the logo at its start (4 the logo drawn wide).
 */
public class SearchBarDrawable extends Drawable {
    private final Context context;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;
    private int style;
    private Drawable logo;
    private boolean wideLogo;

    public SearchBarDrawable(Context context, int style, int color, int logo) {
        this.context = context;
        // Read before setStyle, which uses it for the stroke width.
        density = context.getResources().getDisplayMetrics().density;
        setStyle(style, color);
        setLogo(logo);
    }

    public void setStyle(int style, int color) {
        this.style = style;
        paint.setColor(color);
        paint.setStyle(style == 2 ? Paint.Style.STROKE : Paint.Style.FILL);
        // 2dp wide in every style, fill included, so the half-width inset in draw is 1dp per side
        // either way.
        paint.setStrokeWidth(2 * density);
        invalidateSelf();
    }

    /** Shows logo (an index of the search logos) at its size. */
    public void setLogo(int logo) {
        this.logo = loadLogo(logo);
        wideLogo = false;
        invalidateSelf();
    }

    /** Shows logo drawn twice as wide as tall. */
    public void setWideLogo(int logo) {
        this.logo = loadLogo(logo);
        wideLogo = true;
        invalidateSelf();
    }

    private Drawable loadLogo(int index) {
        TypedArray logos = context.getResources().obtainTypedArray(ThemeInfo.search_logos);
        // An index outside the array, or an entry that is not a resource, gives 0 and so no logo;
        // the array is recycled only after it has been read.
        int id = index >= 0 && index < logos.length() ? logos.getResourceId(index, 0) : 0;
        logos.recycle();
        return id == 0 ? null : ContextCompat.getDrawable(context, id);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float inset = paint.getStrokeWidth() / 2;
        rect.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
        // Style 0 is square, 3 and 4 get an 8dp radius, and any other value is a pill: bounds 48px
        // high at density 2 give a rect height of 44 and a radius of 22.
        float radius = style == 0 ? 0 : style == 3 || style == 4 ? 8 * density : rect.height() / 2;
        canvas.drawRoundRect(rect, radius, radius, paint);
        if ((style == 3 || style == 4) && logo != null) {
            // The logo is half the bounds' height and offset by half of that from the left and
            // top: bounds 48 high give a 24px logo from 12 to 36, centred vertically.
            int size = bounds.height() / 2;
            int left = bounds.left + size / 2;
            int top = bounds.top + size / 2;
            logo.setBounds(left, top, left + (wideLogo ? size * 2 : size), top + size);
            logo.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Changes only the background paint, not the logo; a later setStyle calls setColor, which
        // replaces this alpha with the colour's own.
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
