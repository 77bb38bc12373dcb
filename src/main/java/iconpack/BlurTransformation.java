/*
 * Glide transformation that shrinks a bitmap by an integer factor and blurs the small copy with
 * FastBlur. transform draws the source into a pooled or newly created ARGB_8888 bitmap through a
 * canvas scaled down by sampleSize, then passes that bitmap and the radius to FastBlur. The disk
 * cache key is a fixed identifier followed by radius and sampleSize.
 */
package iconpack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.Glide;
import com.midelor.util.FastBlur;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * equals, hashCode and updateDigest all include radius and sampleSize, so instances count as
 * the same transformation and share one cache key only when both match.
 */
public class BlurTransformation extends BitmapTransformation {
    private static Charset charset;
    private static final byte[] idBytes;
    private static int defaultRadius = 25;
    private static int defaultSampling = 16;

    static {
        charset = Charset.forName("UTF-8");
        idBytes = "com.example.glidetest.BlurTransformation".getBytes(charset);
    }

    private Context appContext;
    private BitmapPool bitmapPool;
    private int radius;
    private int sampleSize;

    public BlurTransformation(Context context, int radius, int sampleSize) {
        // Takes its target bitmaps from Glide's shared bitmap pool.
        this(context, Glide.get(context).getBitmapPool(), radius, sampleSize);
    }

    public BlurTransformation(Context context, BitmapPool mPool, int radius, int sampleSize) {
        // Keeps the application context rather than the caller's context.
        this.appContext = context.getApplicationContext();
        this.bitmapPool = mPool;
        this.radius = radius;
        this.sampleSize = sampleSize;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest mDigest) {
        mDigest.update(idBytes);
        // Appends radius and then sampleSize as two big-endian 4-byte ints, so 25 and 16 give 00
        // 00 00 19 00 00 00 10.
        mDigest.update(ByteBuffer.allocate(8).putInt(this.radius).putInt(this.sampleSize).array());
    }

    @Override
    protected Bitmap transform(BitmapPool mPool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // Output size depends only on the source and sampleSize, not on outWidth or outHeight. For
        // example, 400x300 with sampleSize 16 gives 25x18 because integer division drops
        // remainders. sampleSize must be at least 1 and small enough to leave both sides above
        // zero.
        int scaledWidth = width / this.sampleSize;
        int scaledHeight = height / this.sampleSize;
        Bitmap bitmap = this.bitmapPool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        }
        Canvas c = new Canvas(bitmap);
        // Scaling the canvas by 1/sampleSize makes the full-size source, drawn at the origin, fill
        // the smaller bitmap.
        c.scale(1.0f / this.sampleSize, 1.0f / this.sampleSize);
        Paint paint = new Paint();
        // FILTER_BITMAP_FLAG smooths the downscale.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        c.drawBitmap(toTransform, 0.0f, 0.0f, paint);
        return FastBlur.blur(bitmap, this.radius, true);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BlurTransformation)) {
            return false;
        }
        BlurTransformation other = (BlurTransformation) obj;
        // Context and pool take no part in equality.
        return other.radius == this.radius && other.sampleSize == this.sampleSize;
    }

    @Override
    public int hashCode() {
        return 31 * (31 * -1101041951 + this.radius) + this.sampleSize;
    }
}
