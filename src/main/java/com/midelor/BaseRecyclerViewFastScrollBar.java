package com.midelor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * The fast-scroll thumb drawn at a list's edge: where the thumb sits (x, y; -1 hides it) as the
 * list sets it from its scroll position.
 */
public class BaseRecyclerViewFastScrollBar {
    private final BaseRecyclerView rv;
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int thumbWidth;
    private final int thumbHeight;
    private final Rect thumbBounds = new Rect();
    private int thumbOffsetX = -1;
    private int thumbOffsetY = -1;

    public BaseRecyclerViewFastScrollBar(BaseRecyclerView rv) {
        this.rv = rv;
        float density = rv.getResources().getDisplayMetrics().density;
        thumbWidth = Math.round(4 * density);
        thumbHeight = Math.round(48 * density);
        thumbPaint.setColor(Color.argb(0x99, 0x80, 0x80, 0x80));
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    public int getThumbHeight() {
        return thumbHeight;
    }

    /** Moves the thumb's top-left to (x, y); -1, -1 hides it. */
    public void setThumbOffset(int x, int y) {
        if (thumbOffsetX == x && thumbOffsetY == y) {
            return;
        }
        thumbOffsetX = x;
        thumbOffsetY = y;
        rv.invalidate();
    }

    public int getThumbOffsetY() {
        return thumbOffsetY;
    }

    public void draw(Canvas canvas) {
        if (thumbOffsetX < 0 || thumbOffsetY < 0) {
            return;
        }
        thumbBounds.set(thumbOffsetX, thumbOffsetY, thumbOffsetX + thumbWidth, thumbOffsetY + thumbHeight);
        canvas.drawRect(thumbBounds, thumbPaint);
    }
}
