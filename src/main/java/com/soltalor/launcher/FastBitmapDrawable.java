/*
 * Draws one bitmap, usually a launcher icon, through a shared Paint whose color filter carries a
 * grayscale mode, a brightness level and, for weather icons, a snow overlay or a thunder flash.
 * setGrayscale and setBrightness both lead to updateColorFilter, which rebuilds the paint's filter
 * from the desaturated flag and the brightness together, so the two effects combine instead of
 * overwriting each other. setPressed drives brightness through an ObjectAnimator that reaches
 * setBrightness by the property name. draw picks a path from the attached WeatherIconDrawInfo and
 * the controller's icon theme, and otherwise scales the bitmap into the bounds.
 */
package com.soltalor.launcher;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.soltalor.launcher.weatherIcon.IconSnowEffect;
import com.soltalor.launcher.weatherIcon.SnowIconDrawInfo;
import com.soltalor.launcher.weatherIcon.ThunderAnimation;
import com.soltalor.launcher.weatherIcon.ThunderIconDrawInfo;
import com.soltalor.launcher.weatherIcon.WeatherIconController;
import com.soltalor.launcher.weatherIcon.WeatherIconDrawInfo;

public class FastBitmapDrawable extends Drawable {
    /**
     * Filters for the brightness path without grayscale, keyed by brightness level and shared by
     * all instances, so each level is built once.
     */
    private static final SparseArray brightnessFilterCache = new SparseArray();
    /**
     * Compared by identity in draw: while this exact filter is on the paint, the thunder path
     * leaves the filter in place instead of restoring the original one.
     */
    private static PorterDuffColorFilter dimColorFilter = new PorterDuffColorFilter(Color.argb(100, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
    /**
     * Built on the first grayscale request and then shared by every instance.
     */
    private static ColorMatrix grayscaleMatrix = null;
    /**
     * Scratch matrix that each use overwrites, so its contents only mean something right after
     * they are set.
     */
    private static final ColorMatrix scratchMatrix = new ColorMatrix();
    /**
     * Shapes the press glow: the fraction climbs linearly to 1 over the first 5% of the time,
     * holds at 1 until 30%, then falls linearly to 0 at the end; for example 0.025 gives 0.5, 0.2
     * gives 1 and 0.65 gives 0.5.
     */
    static final TimeInterpolator pressInterpolator = new TimeInterpolator() {
        @Override
        public float getInterpolation(float v) {
            float x = v;
            if (x < 0.05f) {
                return x / 0.05f;
            }
            if (x < 0.3f) {
                return 1.0f;
            }
            return (1.0f - x) / 0.7f;
        }
    };
    private final Bitmap bitmap;
    private ObjectAnimator brightnessAnimator;
    private boolean desaturated;
    private int brightness;
    private boolean pressed;
    private final Paint paint;
    private int width;
    private int height;
    private IconSnowEffect snowEffect;
    private WeatherIconDrawInfo weatherIconDrawInfo;
    /**
     * Flips on every thunder frame drawn during a flash, so consecutive draws alternate between
     * inverted and normal colors.
     */
    private boolean thunderFlashOn;
    /**
     * Only set up by the bitmap constructor; the thunder path loads identityMatrix or invertMatrix
     * into it before each use.
     */
    ColorMatrix colorMatrix;
    /**
     * The filter the new paint carried, put back when a thunder flash ends.
     */
    ColorFilter originalColorFilter;
    /**
     * Row-major 4x5 color matrix mapping each of R, G and B to 255 minus itself and leaving alpha
     * unchanged, so 0 becomes 255 and 200 becomes 55.
     */
    private float[] invertMatrix;
    private float[] identityMatrix;
    /**
     * Mirrors the paint alpha for getAlpha; stays 0 in the size-only constructor until setAlpha is
     * called.
     */
    private int alpha;

    /**
     * Placeholder with no bitmap: intrinsic size comes from the given width and height, draw
     * paints nothing, and the color matrix, original filter and snow effect stay null.
     */
    public FastBitmapDrawable(int width, int height) {
        this.paint = new Paint(2);
        this.brightness = 0;
        this.desaturated = false;
        this.pressed = false;
        this.weatherIconDrawInfo = null;
        this.thunderFlashOn = false;
        this.invertMatrix = new float[]{-1.0f, 0.0f, 0.0f, 0.0f, 255.0f, 0.0f, -1.0f, 0.0f, 0.0f, 255.0f, 0.0f, 0.0f, -1.0f, 0.0f, 255.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
        this.identityMatrix = new float[]{1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
        this.width = width;
        this.height = height;
        this.bitmap = null;
    }

    public FastBitmapDrawable(Bitmap b) {
        this.paint = new Paint(2);
        this.brightness = 0;
        this.desaturated = false;
        this.pressed = false;
        this.weatherIconDrawInfo = null;
        this.thunderFlashOn = false;
        this.invertMatrix = new float[]{-1.0f, 0.0f, 0.0f, 0.0f, 255.0f, 0.0f, -1.0f, 0.0f, 0.0f, 255.0f, 0.0f, 0.0f, -1.0f, 0.0f, 255.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
        this.identityMatrix = new float[]{1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
        this.originalColorFilter = this.paint.getColorFilter();
        this.colorMatrix = new ColorMatrix();
        this.alpha = 255;
        this.bitmap = b;
        this.snowEffect = new IconSnowEffect(LauncherApplication.getInstance());
        // Bounds start at the bitmap's own size, so the default draw path shows it unscaled until
        // the bounds change; b must be non-null.
        setBounds(0, 0, b.getWidth(), b.getHeight());
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public WeatherIconDrawInfo getWeatherIconDrawInfo() {
        return this.weatherIconDrawInfo;
    }

    /**
     * Lifts every color channel toward white: each of R, G and B becomes c*(1 - b/255) + b, alpha
     * untouched. For b = 100 the scale is about 0.608, so 0 maps to 100 and 255 stays 255.
     */
    private static void setBrightnessMatrix(ColorMatrix cm, int brightness) {
        float value = brightness;
        float scale = 1.0f - (value / 255.0f);
        cm.setScale(scale, scale, scale, 1.0f);
        float[] m = cm.getArray();
        // Indexes 4, 9 and 14 are the translation column of the R, G and B rows.
        m[4] = value;
        m[9] = value;
        m[14] = value;
    }

    /**
     * Rebuilds the filter only on a real change and does not invalidate, so the caller must
     * trigger a redraw.
     */
    public void setGrayscale(boolean grayscale) {
        if (this.desaturated != grayscale) {
            this.desaturated = grayscale;
            updateColorFilter();
        }
    }

    private void updateColorFilter() {
        ColorFilter filter;
        ColorFilter cm;
        if (this.desaturated) {
            // preConcat makes the fixed matrix act first and the zero-saturation matrix after it.
            if (grayscaleMatrix == null) {
                grayscaleMatrix = new ColorMatrix();
                grayscaleMatrix.setSaturation(0.0f);
                ColorMatrix mat = scratchMatrix;
                mat.set(new float[]{0.49019608f, 0.0f, 0.0f, 0.0f, 130.0f, 0.0f, 0.49019608f, 0.0f, 0.0f, 130.0f, 0.0f, 0.0f, 0.49019608f, 0.0f, 130.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f});
                grayscaleMatrix.preConcat(mat);
            }
            int brightness = this.brightness;
            if (brightness != 0) {
                ColorMatrix mat2 = scratchMatrix;
                setBrightnessMatrix(mat2, brightness);
                // Composed so the brightness lift acts first and the cached grayscale after it;
                // grayscaleMatrix itself is left unchanged.
                mat2.postConcat(grayscaleMatrix);
                filter = new ColorMatrixColorFilter(mat2);
                cm = filter;
            } else {
                ColorFilter cf = new ColorMatrixColorFilter(grayscaleMatrix);
                cm = cf;
            }
        } else if (this.brightness != 0) {
            new StringBuilder("mBrightness = ").append(this.brightness);
            SparseArray cache = brightnessFilterCache;
            filter = (ColorFilter) cache.get(this.brightness);
            if (filter == null) {
                filter = new PorterDuffColorFilter(Color.argb(this.brightness, 255, 255, 255), PorterDuff.Mode.SRC_ATOP);
                cache.put(this.brightness, filter);
            }
            cm = filter;
        } else {
            // Level 0 without grayscale removes any filter, including one set through
            // setColorFilter.
            cm = null;
        }
        this.paint.setColorFilter(cm);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // A missing or recycled bitmap draws nothing.
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            // Weather effects apply only under icon theme 0; any other theme falls through to the
            // plain draw.
            if (this.weatherIconDrawInfo != null && WeatherIconController.getInstance().getIconTheme() == 0) {
                if (this.weatherIconDrawInfo instanceof SnowIconDrawInfo) {
                    SnowIconDrawInfo snowIconDrawInfo = (SnowIconDrawInfo) this.weatherIconDrawInfo;
                    // The snow effect draws the bitmap itself at the bounds' top-left corner, so
                    // nothing else is drawn for a snow icon.
                    this.snowEffect.drawSnow(canvas, this.bitmap, bounds.left, bounds.top, this.paint, (int) snowIconDrawInfo.getSnowAmount(), snowIconDrawInfo.getSnowProgress(), snowIconDrawInfo.getSnowScale());
                    return;
                }
                if (this.weatherIconDrawInfo instanceof ThunderIconDrawInfo) {
                    // During a flash each frame swaps between the identity and inverted matrix,
                    // replacing whatever filter brightness or grayscale had set.
                    if (ThunderAnimation.flashing) {
                        if (this.thunderFlashOn) {
                            this.colorMatrix.set(this.identityMatrix);
                            this.paint.setColorFilter(new ColorMatrixColorFilter(this.colorMatrix));
                            this.thunderFlashOn = false;
                        } else {
                            this.colorMatrix.set(this.invertMatrix);
                            this.thunderFlashOn = true;
                            this.paint.setColorFilter(new ColorMatrixColorFilter(this.colorMatrix));
                        }
                    } else if (this.brightness == 0 && this.paint.getColorFilter() != dimColorFilter) {
                        this.paint.setColorFilter(this.originalColorFilter);
                    }
                    // Thunder icons are drawn at bitmap size from the bounds' corner, not scaled
                    // into the bounds as on the default path.
                    canvas.drawBitmap(this.bitmap, bounds.left, bounds.top, this.paint);
                    return;
                }
            }
            canvas.drawBitmap(this.bitmap, (Rect) null, bounds, this.paint);
        }
    }

    /**
     * Pressing animates brightness over 2000 ms from its current value toward 100 and back through
     * pressInterpolator; releasing cancels it and snaps brightness to 0. From 0 the glow reaches
     * 100 after about 100 ms, holds until 600 ms and fades out by 2000 ms.
     */
    public void setPressed(boolean value) {
        if (this.pressed != value) {
            this.pressed = value;
            if (this.pressed) {
                new StringBuilder("mPressed = ").append(this.pressed);
                this.brightnessAnimator = ObjectAnimator.ofInt(this, "brightness", 100).setDuration(2000L);
                this.brightnessAnimator.setInterpolator(pressInterpolator);
                this.brightnessAnimator.start();
            } else if (this.brightnessAnimator != null) {
                this.brightnessAnimator.cancel();
                setBrightness(0);
            }
        }
        // Invalidates on every call, even when the pressed state did not change.
        invalidateSelf();
    }

    /**
     * For snow, a copy of the bitmap goes to prepareSnow and is recycled right after, so
     * prepareSnow must take what it needs before returning; any other info, null included, clears
     * the snow state.
     */
    public void setWeatherIconDrawInfo(WeatherIconDrawInfo weatherIconDrawInfo) {
        this.weatherIconDrawInfo = weatherIconDrawInfo;
        if (this.weatherIconDrawInfo instanceof SnowIconDrawInfo) {
            Bitmap newBitmap = this.bitmap.copy(this.bitmap.getConfig(), false);
            this.snowEffect.prepareSnow(newBitmap);
            newBitmap.recycle();
        } else {
            this.snowEffect.clear();
        }
    }

    @Override
    public int getAlpha() {
        return this.alpha;
    }

    public int getBrightness() {
        return this.brightness;
    }

    @Override
    public int getIntrinsicHeight() {
        return this.bitmap != null ? this.bitmap.getHeight() : this.height;
    }

    @Override
    public int getIntrinsicWidth() {
        return this.bitmap != null ? this.bitmap.getWidth() : this.width;
    }

    /**
     * Minimum size follows the current bounds, not the bitmap's intrinsic size.
     */
    @Override
    public int getMinimumHeight() {
        return getBounds().height();
    }

    @Override
    public int getMinimumWidth() {
        return getBounds().width();
    }

    @Override
    public int getOpacity() {
        return -3;
    }

    /**
     * Merges new values into the info already attached; does nothing until setWeatherIconDrawInfo
     * has attached one.
     */
    public void applyWeatherUpdate(WeatherIconDrawInfo weatherIconDrawInfo) {
        if (this.weatherIconDrawInfo != null) {
            this.weatherIconDrawInfo.updateFrom(weatherIconDrawInfo);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        this.paint.setAlpha(alpha);
    }

    /**
     * Reached by the press animator through the "brightness" property; repeated values skip the
     * filter rebuild and redraw.
     */
    public void setBrightness(int brightness) {
        if (this.brightness != brightness) {
            this.brightness = brightness;
            new StringBuilder("setBrightness = ").append(this.brightness);
            updateColorFilter();
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        this.paint.setColorFilter(cf);
    }

    /**
     * One flag toggles both bitmap filtering and anti-aliasing on the paint.
     */
    @Override
    public void setFilterBitmap(boolean value) {
        this.paint.setFilterBitmap(value);
        this.paint.setAntiAlias(value);
    }
}
