/*
 * Computes the screen and wallpaper sizes, scales a bitmap to cover a size, and hands it to
 * WallpaperManager along with suggested dimensions. setWallpaperResource runs the whole path: it
 * decodes the resource, makes the wallpaper twice the portrait screen width, scales and crops the
 * bitmap to that size, then sets it. saveWallpaperBitmap, setWallpaperSize and the Resources
 * overload of setWallpaper only forward to other methods.
 */
package iconpack;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.IOException;

/**
 * Sizes and sets the system wallpaper for the theme store.
 */
public abstract class WallpaperUtils {

    /** The screen's real size in portrait: width is the short side. */
    public static PointF getScreenSize(Resources resources, WindowManager windowManager) {
        Point size = new Point();
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getRealSize(size);
        }
        // Falls back to the display metrics when there is no window manager or the real size came
        // back empty.
        if (size.x <= 0 || size.y <= 0) {
            DisplayMetrics metrics = resources.getDisplayMetrics();
            size.set(metrics.widthPixels, metrics.heightPixels);
        }
        // Sorting the sides gives the same result in landscape, so 2400x1080 becomes 1080x2400.
        return new PointF(Math.min(size.x, size.y), Math.max(size.x, size.y));
    }

    /** The wallpaper size: two screens wide for scrolling, one screen high. */
    public static PointF getWallpaperSize(Resources resources, WindowManager windowManager) {
        PointF screen = getScreenSize(resources, windowManager);
        // For example, a 1080x2400 screen gives a 2160x2400 wallpaper.
        return new PointF(screen.x * 2, screen.y);
    }

    /**
     * Scales the bitmap to cover size and crops the middle. With a region, only that part of the
     * source is used. Returns null for a null bitmap.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, PointF size, RectF region) {
        if (bitmap == null) {
            return null;
        }
        RectF source = region != null ? region : new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        int width = Math.max(1, (int) size.x);
        int height = Math.max(1, (int) size.y);
        // Taking the larger ratio makes the source cover both sides. For example, a 1000x1000
        // source for 2160x2400 gets scale max(2.16, 2.4) = 2.4 and becomes 2400x2400, which leaves
        // 240 px of extra width.
        float scale = Math.max(width / source.width(), height / source.height());
        Matrix matrix = new Matrix();
        // The order matters: the region's corner is moved to the origin, then scaled, then
        // centred. In the example the centring offset is -120, which crops 120 px from each side.
        matrix.setTranslate(-source.left, -source.top);
        matrix.postScale(scale, scale);
        matrix.postTranslate((width - source.width() * scale) / 2f, (height - source.height() * scale) / 2f);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    public static void setWallpaper(Context context, Bitmap bitmap, PointF size) {
        if (bitmap == null) {
            return;
        }
        try {
            // An IOException is only logged, and the suggested dimensions are still applied
            // afterwards.
            WallpaperManager.getInstance(context).setBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        setWallpaperDimensions(context, size);
    }

    public static void saveWallpaperBitmap(Context context, Bitmap bitmap, PointF size) {
        setWallpaper(context, bitmap, size);
    }

    public static void setWallpaperDimensions(Context context, PointF size) {
        // The float size is truncated to whole pixels.
        WallpaperManager.getInstance(context).suggestDesiredDimensions((int) size.x, (int) size.y);
    }

    public static void setWallpaperSize(Context context, PointF size) {
        setWallpaperDimensions(context, size);
    }

    /** Sets the drawable resource id of resources (a theme package's) as the wallpaper. */
    public static void setWallpaperResource(Context context, Resources resources, int id) {
        Bitmap bitmap = BitmapFactory.decodeResource(resources, id);
        if (bitmap == null) {
            return;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The size comes from this app's resources, while the bitmap was decoded from the given
        // resources.
        PointF size = getWallpaperSize(context.getResources(), wm);
        setWallpaper(context, scaleBitmap(bitmap, size, null), size);
    }

    public static void setWallpaper(Context context, Resources resources, int id) {
        setWallpaperResource(context, resources, id);
    }
}
