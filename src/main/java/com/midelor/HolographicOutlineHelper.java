/*
 * Draws an icon's drawable into a reusable ARGB bitmap at the view's current scale, then returns a
 * blurred copy that holds only alpha. One lazily created instance holds the canvas, paints, blur
 * filters and a cache of scratch bitmaps keyed by size, and all callers share them. createOutline
 * clears and reuses the cached bitmap for a size. extractAlpha gives a new bitmap for each call,
 * so the cached one is never handed out.
 */
package com.midelor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

/**
 * Creates blurred outline bitmaps of icons.
 */
public class HolographicOutlineHelper {
    private static HolographicOutlineHelper instance;

    private final Canvas canvas = new Canvas();
    private final Paint innerPaint = new Paint();
    private final Paint alphaPaint = new Paint();
    private final Paint eraserPaint = new Paint();

    private final SparseArray<Bitmap> bitmapCache = new SparseArray<Bitmap>(4);
    private final BlurMaskFilter outerBlur;
    private final BlurMaskFilter innerBlur;
    private final BlurMaskFilter outerBlurSmall;
    private final BlurMaskFilter innerBlurSmall;

    /**
     * Created from the first context passed in; later contexts are ignored.
     */
    public static HolographicOutlineHelper getInstance(Context c) {
        if (instance == null) {
            instance = new HolographicOutlineHelper(c);
        }
        return instance;
    }

    private HolographicOutlineHelper(Context context) {
        final Resources resources = context.getResources();
        // The blur radii come from dimension resources. The first serves both the outer and normal
        // blur, and the other two serve the small variants.
        float radius = resources.getDimension(R.dimen.q);
        outerBlur = new BlurMaskFilter(radius, BlurMaskFilter.Blur.OUTER);
        innerBlur = new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL);

        radius = resources.getDimension(R.dimen.r);
        outerBlurSmall = new BlurMaskFilter(radius, BlurMaskFilter.Blur.OUTER);

        radius = resources.getDimension(R.dimen.p);
        innerBlurSmall = new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL);

        innerPaint.setFilterBitmap(true);
        innerPaint.setAntiAlias(true);

        alphaPaint.setFilterBitmap(true);
        alphaPaint.setAntiAlias(true);

        // DST_OUT makes this paint erase destination pixels wherever it draws.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        eraserPaint.setFilterBitmap(true);
        eraserPaint.setAntiAlias(true);
    }

    Bitmap createOutline(BubbleTextView v) {
        Drawable shortcutDrawable = v.getIcon();
        if (shortcutDrawable == null) return null;
        Rect bounds = shortcutDrawable.getBounds();
        int w = (int) (v.getScaleX() * bounds.width());
        int h = (int) (v.getScaleY() * bounds.height());
        // Packs the width into the high 16 bits and the height into the low 16. For example, a
        // 48x48 outline gets key 48*65536 + 48 = 3145776.
        int key = (w << 16) | h;

        Bitmap bitmap = bitmapCache.get(key);
        if (bitmap == null) {
            // The scaled bounds must have a positive width and height, because createBitmap
            // rejects zero.
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bitmap) ;
            bitmapCache.put(key, bitmap);
        } else {
            // Reusing a cached bitmap, so clear it before drawing.
            canvas.setBitmap(bitmap) ;
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }
        canvas.save();
        // Scaling and then translating by the negative bounds origin draws the icon at the view's
        // scale, with its top-left corner at the bitmap's origin.
        canvas.scale(v.getScaleX(), v.getScaleY());
        canvas.translate(-bounds.left, -bounds.top);
        shortcutDrawable.draw(canvas);
        canvas.restore();
        // Detaches the bitmap so the shared canvas keeps no reference to it between calls.
        canvas.setBitmap(null);
        alphaPaint.setMaskFilter(innerBlurSmall);
        // Blurs with the small normal blur while extracting, so the result is a softened alpha
        // mask of the icon.
        return bitmap.extractAlpha(alphaPaint, null);
    }
}
