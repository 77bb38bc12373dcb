package iconshape;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Renders icons into a shape. An icon that fills its square is scaled to cover the shape; any
 * other icon is drawn smaller, inside the shape's safe area, over a background colour taken from
 * its edge. Results of applyEffect are cached per component until reset or clearCache.
 */
public class IconEffectProcessor {
    /**
     * Share of the shape a non-filling icon's content may take, centred.
     */
    private static final float INNER_SCALE = 0.68f;
    private static final int MIN_ALPHA = 16;

    private final Context context;
    private final int iconSize;
    private final HashMap<String, Bitmap> cache = new HashMap<>();

    /**
     * @param iconDpi  density the icons were loaded at; rendering works in pixels and needs none.
     * @param iconSize side of the rendered icons in pixels; 0 or less keeps each source's width.
     */
    public IconEffectProcessor(Context context, int iconDpi, int iconSize) {
        this.context = context;
        this.iconSize = iconSize;
    }

    /**
     * Like renderIcon, but keeps the result per package and class when they are given. Null when
     * no shape applies or the icon is empty.
     */
    public Bitmap applyEffect(Context context, String pkg, String cls, Bitmap icon, RenderOptions options) {
        String key = TextUtils.isEmpty(pkg) && TextUtils.isEmpty(cls) ? null : pkg + "/" + cls;
        if (key != null) {
            synchronized (cache) {
                Bitmap cached = cache.get(key);
                if (cached != null) {
                    return cached;
                }
            }
        }
        Bitmap result = render(context, pkg, cls, icon, options, 1f, 0);
        if (key != null && result != null) {
            synchronized (cache) {
                cache.put(key, result);
            }
        }
        return result;
    }

    public Bitmap renderIcon(Context context, String pkg, String cls, Bitmap icon, RenderOptions options) {
        return render(context, pkg, cls, icon, options, 1f, 0);
    }

    public Bitmap renderIcon(Context context, String pkg, String cls, Bitmap icon, RenderOptions options,
                             ShapeConfig shape) {
        RenderOptions shaped = new RenderOptions();
        shaped.shape = shape;
        return render(context, pkg, cls, icon, shaped, 1f, 0);
    }

    /**
     * Shapes the icon with the stored shape; null when there is none.
     */
    public Bitmap processIcon(Bitmap icon) {
        return render(context, "", "", icon, new RenderOptions(), 1f, 0);
    }

    /**
     * Trims the transparent margin and scales the content, keeping its aspect, to fill a bitmap of
     * the same size. Null when the icon is empty or already fills its bitmap.
     */
    public Bitmap transformBitmap(Bitmap icon) {
        if (icon == null || icon.isRecycled()) {
            return null;
        }
        Rect bounds = contentBounds(icon);
        if (bounds == null || (bounds.width() == icon.getWidth() && bounds.height() == icon.getHeight())) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(icon, bounds, fitCentered(bounds, icon.getWidth(), icon.getHeight(), 1f), paint);
        return result;
    }

    /**
     * @param scale   extra scale of the icon inside the shape, 1 for none.
     * @param bgColor colour behind the icon; 0 takes it from the icon's edge.
     */
    public Bitmap render(Context context, String pkg, String cls, Bitmap icon, RenderOptions options,
                         float scale, int bgColor) {
        if (icon == null || icon.isRecycled()) {
            return null;
        }
        Path shape = resolveShape(context, options);
        if (shape == null) {
            return null;
        }
        Rect bounds = contentBounds(icon);
        if (bounds == null) {
            return null;
        }
        int size = iconSize > 0 ? iconSize : icon.getWidth();

        Matrix matrix = new Matrix();
        matrix.setScale(size / 100f, size / 100f);
        Path scaledShape = new Path();
        scaledShape.addPath(shape, matrix);

        boolean fills = fillsSquare(icon, bounds);
        int background = bgColor != 0 ? bgColor : edgeColor(icon, bounds, fills);

        Bitmap content = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas contentCanvas = new Canvas(content);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        contentCanvas.drawColor(background);
        RectF target;
        if (fills) {
            // Covers the whole shape, so the icon's own corners are cut away.
            float side = size * scale;
            float offset = (size - side) / 2f;
            target = new RectF(offset, offset, offset + side, offset + side);
        } else {
            target = fitCentered(bounds, size, size, INNER_SCALE * scale);
        }
        contentCanvas.drawBitmap(icon, bounds, target, paint);

        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(Color.BLACK);
        canvas.drawPath(scaledShape, maskPaint);
        Paint contentPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        contentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(content, 0, 0, contentPaint);
        content.recycle();
        return result;
    }

    public void reset() {
        clearCache();
    }

    public void clearCache() {
        synchronized (cache) {
            cache.clear();
        }
    }

    private static Path resolveShape(Context context, RenderOptions options) {
        if (options != null && options.shapePath != null) {
            return options.shapePath;
        }
        if (options != null && options.shape != null) {
            return options.shape.getPath();
        }
        return IconShapePrefs.getShapePath(context);
    }

    /**
     * Bounds of the pixels with alpha of at least MIN_ALPHA, or null when there are none.
     */
    private static Rect contentBounds(Bitmap icon) {
        int w = icon.getWidth();
        int h = icon.getHeight();
        int[] pixels = new int[w * h];
        icon.getPixels(pixels, 0, w, 0, 0, w, h);
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (Color.alpha(pixels[y * w + x]) >= MIN_ALPHA) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    if (y > bottom) bottom = y;
                }
            }
        }
        return right < 0 ? null : new Rect(left, top, right + 1, bottom + 1);
    }

    /**
     * True when the content spans at least 90% of each side and is mostly opaque, as a full-bleed
     * square or rounded-square icon is.
     */
    private static boolean fillsSquare(Bitmap icon, Rect bounds) {
        if (bounds.width() < icon.getWidth() * 0.9f || bounds.height() < icon.getHeight() * 0.9f) {
            return false;
        }
        int w = bounds.width();
        int h = bounds.height();
        int[] pixels = new int[w * h];
        icon.getPixels(pixels, 0, w, bounds.left, bounds.top, w, h);
        int opaque = 0;
        for (int p : pixels) {
            if (Color.alpha(p) > 200) {
                opaque++;
            }
        }
        return opaque >= pixels.length * 0.8f;
    }

    /**
     * Average of the opaque pixels on a ring just inside the content edge (a few pixels in, past
     * any anti-aliased border). A glyph with a transparent edge gets white.
     */
    private static int edgeColor(Bitmap icon, Rect bounds, boolean fills) {
        if (fills) {
            return Color.WHITE;
        }
        int inset = Math.max(1, Math.min(bounds.width(), bounds.height()) / 16);
        Rect ring = new Rect(bounds);
        ring.inset(inset, inset);
        if (ring.width() <= 0 || ring.height() <= 0) {
            return Color.WHITE;
        }
        long r = 0, g = 0, b = 0;
        int count = 0;
        for (int x = ring.left; x < ring.right; x++) {
            int[] ys = {ring.top, ring.bottom - 1};
            for (int y : ys) {
                int p = icon.getPixel(x, y);
                if (Color.alpha(p) > 200) {
                    r += Color.red(p);
                    g += Color.green(p);
                    b += Color.blue(p);
                    count++;
                }
            }
        }
        for (int y = ring.top; y < ring.bottom; y++) {
            int[] xs = {ring.left, ring.right - 1};
            for (int x : xs) {
                int p = icon.getPixel(x, y);
                if (Color.alpha(p) > 200) {
                    r += Color.red(p);
                    g += Color.green(p);
                    b += Color.blue(p);
                    count++;
                }
            }
        }
        if (count == 0) {
            return Color.WHITE;
        }
        return Color.rgb((int) (r / count), (int) (g / count), (int) (b / count));
    }

    /**
     * The source rectangle scaled, keeping its aspect, to fit fraction of a width x height box,
     * centred in it.
     */
    private static RectF fitCentered(Rect src, int width, int height, float fraction) {
        float scale = Math.min(width * fraction / src.width(), height * fraction / src.height());
        float w = src.width() * scale;
        float h = src.height() * scale;
        float left = (width - w) / 2f;
        float top = (height - h) / 2f;
        return new RectF(left, top, left + w, top + h);
    }
}
