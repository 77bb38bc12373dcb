/*
 * Draws one bitmap, which may be null, into the drawable's bounds through a single Paint. The
 * Paint's alpha and color filter hold all the visual state. updateColorFilter rebuilds the filter
 * from the brightness and grayscale state each time setBrightness changes the value. setPressed
 * drives brightness with an ObjectAnimator, which reaches the getBrightness/setBrightness pair
 * through the property name "brightness". Plain brightness filters are cached per value in a
 * static map that every instance shares.
 */
package com.midelor;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

/**
 * A {@link Drawable} that draws a bitmap with adjustable alpha and brightness.
 * The brightness can be animated through the "brightness" property, e.g.
 * <code>ObjectAnimator.ofInt(drawable, "brightness", 255)</code>.
 */
public class FastBitmapDrawable extends Drawable {
    private static boolean showOutline;

    /**
     * Rises from 0 to 1 over the first 5% of the run, holds at 1 until 30%, then falls linearly to
     * 0 at the end. For example, t = 0.65 gives (1 - 0.65) / 0.7 = 0.5, so a press animation
     * toward 100 that starts from 0 sits at brightness 50.
     */
    static final TimeInterpolator brightnessInterpolator = new TimeInterpolator() {
        public float getInterpolation(float t) {
            if (t < 0.05f) {
                return t / 0.05f;
            } else if (t < 0.3f){
                return 1f;
            } else {
                return (1f - t) / (1f - 0.3f);
            }
        }
    };

    /**
     * Static scratch matrix used by updateColorFilter for both the contrast step and the
     * brightness step. Its contents are overwritten on each use.
     */
    private static final ColorMatrix scaleMatrix = new ColorMatrix();
    /**
     * Keyed by brightness value. Entries are never removed, so one filter is kept for each
     * distinct nonzero value ever used.
     */
    private static final SparseArray<ColorFilter> filterCache = new SparseArray<ColorFilter>();
    /**
     * Built on the first grayscale use, then kept for all instances.
     */
    private static ColorMatrix grayscaleMatrix;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private int brightness = 0;
    private boolean grayscale = false;
    private boolean pressed = false;

    private int alpha = 0xFF;
    private final Bitmap bitmap;

    private ObjectAnimator brightnessAnimator;

    public FastBitmapDrawable(Bitmap b) {
        bitmap = b;
        if (b != null) {
            setBounds(0, 0, b.getWidth(), b.getHeight());
        }
    }

    /**
     * Scales each RGB channel by 1 - brightness/255 and adds brightness, which blends toward white
     * while alpha is left alone. With brightness 100 the scale is about 0.608, so a channel of 0
     * becomes 100 and a channel of 255 stays about 255.
     */
    private static void buildBrightnessMatrix(ColorMatrix f, int brightness) {
        float scale = 1.0f - (brightness / 255f);
        f.setScale(scale, scale, scale, 1);

        final float[] array = f.getArray();
        // Indices 4, 9 and 14 are the offset column of the red, green and blue rows in the
        // row-major 4x5 array.
        array[4] = brightness;
        array[9] = brightness;
        array[14] = brightness;
    }

    private void updateColorFilter() {
        if (grayscale) {
            if (grayscaleMatrix == null) {
                grayscaleMatrix = new ColorMatrix();
                grayscaleMatrix.setSaturation(0);

                // Map all RGB components into the range 130..255.
                float v = 130f;
                ColorMatrix contrastMatrix = scaleMatrix;
                // 0.49019608 is 125/255, so a channel of 0 maps to 130 and a channel of 255 maps
                // to 125 + 130 = 255.
                contrastMatrix.set(new float[] {
                        0.49019608f, 0, 0, 0, v,
                        0, 0.49019608f, 0, 0, v,
                        0, 0, 0.49019608f, 0, v,
                        0, 0, 0, 1, 0,
                });

                // preConcat makes the contrast step act on a color before desaturation does.
                grayscaleMatrix.preConcat(contrastMatrix);
            }

            if (brightness != 0) {
                ColorMatrix brightnessMatrix = scaleMatrix;
                buildBrightnessMatrix(brightnessMatrix, brightness);
                // postConcat applies the brightness blend first, then desaturation and contrast.
                // Only the scratch matrix is changed, so the cached grayscaleMatrix stays intact
                // for later calls.
                brightnessMatrix.postConcat(grayscaleMatrix);
                paint.setColorFilter(new ColorMatrixColorFilter(brightnessMatrix));
            } else {
                paint.setColorFilter(new ColorMatrixColorFilter(grayscaleMatrix));
            }
        } else if (brightness != 0) {
            final SparseArray<ColorFilter> cache = filterCache;
            ColorFilter filter = cache.get(brightness);
            if (filter == null) {
                // SRC_ATOP with white at alpha = brightness lightens only where the bitmap has
                // pixels, so transparent areas stay transparent.
                filter = new PorterDuffColorFilter(
                        Color.argb(brightness, 255, 255, 255),
                        PorterDuff.Mode.SRC_ATOP);
                cache.put(brightness, filter);
            }
            paint.setColorFilter(filter);
        } else {
            paint.setColorFilter(null);
        }
    }

    /**
     * A press starts a new 2000 ms flash toward 100 using the interpolator above. A release
     * cancels it and sets brightness back to 0. A call with the unchanged state only invalidates.
     */
    public void setPressed(boolean pressed) {
        if (this.pressed != pressed) {
            this.pressed = pressed;
            if (pressed) {
                brightnessAnimator = ObjectAnimator.ofInt(this, "brightness", 100);
                brightnessAnimator.setDuration(2000);
                brightnessAnimator.setInterpolator(brightnessInterpolator);
                brightnessAnimator.start();
            } else {
                if (brightnessAnimator != null) {
                    brightnessAnimator.cancel();
                    // cancel() leaves the last animated value in place, so brightness has to be
                    // reset here.
                    setBrightness(0);
                }
            }
        }
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();

        if (bitmap != null) {
            // setColor also changes the paint's alpha, which drawBitmap applies, so the old color
            // must be restored before the bitmap is drawn.
            if (showOutline) {
                final Paint p = paint;
                final int oldColor = p.getColor();
                p.setColor(0x55000000);
                canvas.drawRect(bounds, p);
                p.setColor(oldColor);
            }
            canvas.drawBitmap(bitmap, null, bounds, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Kept separately for getAlpha and also applied to the paint that draw uses.
        this.alpha = alpha;
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        // The same flag also turns antialiasing on or off.
        paint.setFilterBitmap(filter);
        paint.setAntiAlias(filter);
    }

    public int getBrightness() {
        return brightness;
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    public void setBrightness(int brightness) {
        // Skipping equal values avoids rebuilding the filter and redrawing on animator frames that
        // repeat a value.
        if (this.brightness != brightness) {
            this.brightness = brightness;
            updateColorFilter();
            invalidateSelf();
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap != null ? bitmap.getWidth() : 0;
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap != null ? bitmap.getHeight() : 0;
    }

    @Override
    public int getMinimumWidth() {
        // The minimum size follows the bounds, which the constructor sets to the bitmap's size.
        return getBounds().width();
    }

    @Override
    public int getMinimumHeight() {
        return getBounds().height();
    }
}
