/*
 * Draws a drawable inline in text, scaled to the line's font height and recoloured to the text's
 * paint colour. getSize sets the drawable's bounds before DynamicDrawableSpan measures it through
 * getDrawable, and draw applies the colour filter before the superclass paints that same drawable.
 * The drawable is mutated, so its tint and bounds do not reach other users of the resource.
 */
package com.midelor.allapps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/** An icon in text (the search hint's magnifier), sized and tinted like the text around it. */
class TintedDrawableSpan extends DynamicDrawableSpan {
    private final Drawable drawable;
    private int oldTint;

    TintedDrawableSpan(Context context, int resourceId) {
        super(ALIGN_BOTTOM);
        drawable = context.getResources().getDrawable(resourceId).mutate();
        oldTint = 0;
        drawable.setTint(0);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        fm = fm == null ? paint.getFontMetricsInt() : fm;
        // The icon is a square as tall as the whole line, descent included: top -30 and bottom 8
        // give a 38-pixel icon.
        int iconSize = fm.bottom - fm.top;
        drawable.setBounds(0, 0, iconSize, iconSize);
        return super.getSize(paint, text, start, end, fm);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
            int bottom, Paint paint) {
        int color = paint.getColor();
        // The filter is rebuilt only when the paint colour changes, for example when a grey hint
        // is drawn in white.
        if (oldTint != color) {
            oldTint = color;
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        super.draw(canvas, text, start, end, x, top, y, bottom, paint);
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }
}
