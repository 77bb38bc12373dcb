/*
 * Draws the whole bitmap stretched into the current bounds with bitmap filtering. setBounds(Rect)
 * moves the bounds to the origin while keeping their width and height, and records that size as
 * the intrinsic size. Until that overload has been called with a non-empty rectangle, the
 * intrinsic width and height fall back to BitmapDrawable's own values.
 */
package app.sidebar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

public class ScaledBitmapDrawable extends BitmapDrawable {
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int mWidth, mHeight;
    private Bitmap mBitmap;

    public ScaledBitmapDrawable(Bitmap b) {
        super(b);
        mBitmap = b;
    }

    @Override
    public void draw(Canvas canvas) {
        // A null source rectangle draws the entire bitmap, which is scaled into the destination
        // bounds.
        Rect src = null;
        Rect dst = getBounds();

        try {
            canvas.drawBitmap(mBitmap, src, dst, mPaint);
        } catch (Exception ignored) {
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return (mHeight > 0) ? mHeight : super.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return (mWidth > 0) ? mWidth : super.getIntrinsicWidth();
    }

    @Override
    public void setBounds(Rect bounds) {
        // Only this Rect overload updates the stored size. Calls to setBounds with four ints
        // bypass it.
        mWidth = bounds.width();
        mHeight = bounds.height();
        super.setBounds(new Rect(0, 0, mWidth, mHeight));
    }

}
