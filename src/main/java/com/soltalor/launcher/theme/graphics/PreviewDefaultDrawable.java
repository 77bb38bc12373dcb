/*
 * Draws a theme preview as a rounded rectangle filling its bounds, with a bitmap drawn on top in a
 * centered square of a fixed size.
 */
package com.soltalor.launcher.theme.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

public class PreviewDefaultDrawable extends BitmapDrawable {
    private Bitmap bitmap;
    private Rect destRect = new Rect();
    private int size;
    private Paint paint;
    private float radius;
    private RectF bounds = new RectF();

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        // Bounds set through a path that skips the setBounds(Rect) override leave destRect empty,
        // so it is filled in on the first draw that has a nonzero width.
        if (bounds.width() > 0 && destRect.width() == 0) {
            // For bounds of 200 by 120 and size 80, left is 60 and top is 20, giving a square from
            // (60,20) to (140,100); if size exceeds the bounds the offsets go negative.
            int left = (bounds.width() - size) / 2;
            int top = (bounds.height() - size) / 2;
            destRect.set(left, top, left + size, top + size);
            this.bounds.set(bounds);
        }
        canvas.drawRoundRect(this.bounds, radius, radius, paint);
        int fillColor = paint.getColor();
        // Opaque white is used only for the bitmap and the fill color is restored afterwards, so
        // the next rounded-rectangle fill keeps its color.
        paint.setColor(Color.WHITE);
        canvas.drawBitmap(bitmap, null, destRect, paint);
        paint.setColor(fillColor);

    }

    @Override
    public void setBounds(Rect rect) {
        super.setBounds(rect);
        bounds.set(rect);
        int left = (rect.width() - size) / 2;
        int top = (rect.height() - size) / 2;
        destRect.set(left, top, left + size, top + size);
    }
}
