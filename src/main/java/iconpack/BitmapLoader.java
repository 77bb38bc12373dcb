/*
 * Picks a downscale factor from a bitmap's reported size and uses it in a two-pass resource
 * decode, and wraps file decoding so any failure yields null. calculateSampleScale needs options
 * already filled by a bounds-only decode.
 */
package iconpack;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public abstract class BitmapLoader {
    /**
     * Grows scale by 10% per step while both half-dimensions divided by it still exceed their
     * limits. For example, 2000x2000 against 500x500 stops after eight steps at about 2.14, and a
     * source within either limit returns 1.
     */
    public static float calculateSampleScale(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        float scale = 1.0f;
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > maxHeight || width > maxWidth) {
            int halfHeight = height / 2;
            for (int halfWidth = width / 2; (halfHeight / scale) > maxHeight && (halfWidth / scale) > maxWidth; halfWidth = width / 2) {
                scale = (float) (((double) scale) * 1.1d);
                halfHeight = height / 2;
            }
        }
        return scale;
    }

    public static Bitmap decodeSampledResource(Resources resources, int resId, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        // Calculate inSampleSize
        float scale = calculateSampleScale(options, reqWidth, reqHeight);
        // Truncation turns 2.14 into a sample size of 2.
        options.inSampleSize = (int) scale;
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    public static Bitmap decodeFileSafely(String pathfile) {
        Bitmap bitmap = null;
        try {
            // Returns null on out-of-memory or any exception, as well as when decoding itself
            // fails.
            bitmap = BitmapFactory.decodeFile(pathfile);
        } catch (OutOfMemoryError e) {
        } catch (Exception ignored) {
        }
        return bitmap;
    }
}
