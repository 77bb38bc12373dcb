package geometry;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Size of the whole display in pixels, system bars included, which is the size a wallpaper is
 * rendered at, and dp conversion.
 */
public class ScreenMetrics {

    private static int width;
    private static int height;

    /** Reads the display's real size. */
    public static void init(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    public static void setup(Context context) {
        init(context);
    }

    public static int getWidth(Context context) {
        init(context);
        return width;
    }

    public static int getScreenWidth(Context context) {
        return getWidth(context);
    }

    public static int getHeight(Context context) {
        init(context);
        return height;
    }

    public static int getScreenHeight(Context context) {
        return getHeight(context);
    }

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
