package geometry;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Files of the parallax layers: each save of a creator's layer frames goes to a new folder in
 * <external files>/geometry_cache named by gifName(), sticker layers to one named by
 * stickerName() (ending "_sticker"). Also the static wallpaper steps: screen size, fitting, apply.
 */
public class ParallaxFiles {

    private static final String CACHE_DIR = "geometry_cache";

    private static volatile String gifName = "";
    private static volatile String stickerName = "";

    /** Picks a new gif folder name; a save still writing under the old name then stops. */
    public static void init(Context context) {
        gifName = "gif_" + System.nanoTime();
    }

    public static String gifName() {
        return gifName;
    }

    public static void initStickerName() {
        stickerName = System.nanoTime() + "_sticker";
    }

    public static String stickerName() {
        return stickerName;
    }

    /** Writes frame index as a PNG file named index.png inside dirPath (ParallaxRenderer reads .png). */
    public static void saveFrame(Context context, Bitmap bitmap, String index, String dirPath) {
        new File(dirPath).mkdirs();
        BitmapFileUtils.saveBitmap(new File(dirPath, index + ".png").getAbsolutePath(), bitmap, Bitmap.CompressFormat.PNG);
    }

    /** Paths of the current gif's frames in index order; empty when none was saved. */
    public static ArrayList<String> listSavedFrames(Context context) {
        return listFrames(context, gifName);
    }

    public static ArrayList<String> listSavedStickerFrames(Context context) {
        return listFrames(context, stickerName);
    }

    private static ArrayList<String> listFrames(Context context, String name) {
        ArrayList<String> paths = new ArrayList<>();
        File base = context.getExternalFilesDir(null);
        if (base == null || name.isEmpty()) {
            return paths;
        }
        File[] files = new File(new File(base, CACHE_DIR), name).listFiles();
        if (files == null) {
            return paths;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Integer.compare(frameIndex(a), frameIndex(b));
            }
        });
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    private static int frameIndex(File file) {
        try {
            return Integer.parseInt(file.getName().replace(".png", ""));
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    /** Deletes the saved layer and sticker frames. */
    public static void clearCache(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base != null) {
            BitmapFileUtils.deleteFile(new File(base, CACHE_DIR).getAbsolutePath());
        }
    }

    /** The whole display in pixels, portrait. */
    public static PointF getScreenSize(Resources resources, WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return new PointF(Math.min(metrics.widthPixels, metrics.heightPixels),
                Math.max(metrics.widthPixels, metrics.heightPixels));
    }

    /**
     * Scales the bitmap, or the crop part of it (whole bitmap when null), to cover size and cuts
     * the centre to exactly size.
     */
    public static Bitmap fitBitmap(Bitmap bitmap, PointF size, Rect crop) {
        Rect source = crop != null ? crop : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        int width = (int) size.x;
        int height = (int) size.y;
        float scale = Math.max(width / (float) source.width(), height / (float) source.height());
        float scaledWidth = source.width() * scale;
        float scaledHeight = source.height() * scale;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        float left = (width - scaledWidth) / 2f;
        float top = (height - scaledHeight) / 2f;
        canvas.drawBitmap(bitmap, source, new RectF(left, top, left + scaledWidth, top + scaledHeight),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /** Sets the bitmap, already fitted to size, as the wallpaper; false on failure. */
    public static boolean applyWallpaper(Context context, Bitmap bitmap, PointF size) {
        WallpaperManager manager = WallpaperManager.getInstance(context);
        try {
            manager.setBitmap(bitmap);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Records the size the wallpaper was made for, so the system does not scroll or scale it.
     * name is the theme wallpaper it belongs to; a generated wallpaper has none ("").
     */
    public static void saveWallpaperFile(Context context, String name, PointF size) {
        WallpaperManager.getInstance(context).suggestDesiredDimensions((int) size.x, (int) size.y);
    }
}
