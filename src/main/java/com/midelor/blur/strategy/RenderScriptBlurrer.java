/*
 * Blurs a bitmap with RenderScript's intrinsic blur on a downscaled copy, then scales the result
 * back to the original size with filtering. Each call creates its own RenderScript context and two
 * allocations, and the finally block destroys them whatever happens. Null is returned when the
 * input is null, when Utilities.q is false, or when any step throws.
 */
package com.midelor.blur.strategy;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;

import com.midelor.util.Utilities;

/**
 * Blurrer implementation using RenderScript.
 *
 */
@SuppressWarnings("deprecation")
public class RenderScriptBlurrer implements IBlurrer {

    /**
     * Keeps the application context rather than the one passed in, so a long-lived blurrer does
     * not hold on to an Activity.
     */
    private final Context appContext;

    public RenderScriptBlurrer(Context context) {
        this.appContext = context.getApplicationContext();
    }

    @Override
    public Bitmap blur(Bitmap bitmap, float radius) {
        if (bitmap == null) return null;
        if (!isAvailable()) return null;

        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;

        try {
            // Downscale before blurring
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // The downscale factor grows with the radius.
            int downScale = Math.max(1, (int) radius / 4);

            // At factor 5, a 1000x800 bitmap becomes 200x160; the max keeps tiny bitmaps at least
            // 1 pixel in each dimension.
            int scaledWidth = Math.max(1, width / downScale);
            int scaledHeight = Math.max(1, height / downScale);

            Bitmap inputBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
            Bitmap outputBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);

            //noinspection deprecation
            rs = RenderScript.create(appContext);
            //noinspection deprecation
            input = Allocation.createFromBitmap(rs, inputBitmap);
            //noinspection deprecation
            output = Allocation.createTyped(rs, input.getType());

            if (Utilities.q) {
                //noinspection deprecation
                ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                // The radius acts on downscaled pixels, so on the final image the blur spans about
                // downScale times as many pixels. setRadius rejects values outside 0 to 25, and
                // that error lands in the catch below and yields null.
                script.setRadius(radius);
                script.setInput(input);
                script.forEach(output);
                script.destroy();
            }

            output.copyTo(outputBitmap);

            // Scale back up
            Bitmap result = Bitmap.createScaledBitmap(outputBitmap, width, height, true);

            // Cleanup intermediate bitmaps if they are different and no longer needed
            if (outputBitmap != result) {
                outputBitmap.recycle();
            }
            // The scaled input may be the caller's own bitmap, which must not be recycled.
            if (inputBitmap != bitmap) {
                inputBitmap.recycle();
            }

            return result;

        } catch (Throwable e) {
            // The failure is logged and turned into null, so callers must handle a null result.
            Log.e("RenderScriptBlurrer", "RenderScript blur failed", e);
            return null;
        } finally {
            // Allocations are destroyed before the RenderScript context that created them, the
            // reverse of their creation order.
            if (output != null) output.destroy();
            if (input != null) input.destroy();
            if (rs != null) rs.destroy();
        }
    }

    public boolean isAvailable() {
        return Utilities.q;
    }
}
