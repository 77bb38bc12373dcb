/*
 * Caches the screen size and the device memory in static fields that init fills; all three read 0
 * until init runs. Width is the shorter side and height the longer, so the values are the same in
 * either orientation.
 */
package display;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * The screen's real size in portrait and the device's memory in KiB, read once by init.
 */
public abstract class ScreenInfo {
    public static int width;
    public static int height;
    /** Total memory in KiB; 0 until init. */
    public static long totalMemory;

    public static void init(Context context) {
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealSize(size);
        // Falls back to the display metrics when getRealSize gave no positive size.
        if (size.x <= 0 || size.y <= 0) {
            size.set(context.getResources().getDisplayMetrics().widthPixels,
                    context.getResources().getDisplayMetrics().heightPixels);
        }
        // For example, a real size of 2400x1080 in landscape gives width 1080 and height 2400.
        width = Math.min(size.x, size.y);
        height = Math.max(size.x, size.y);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without an ActivityManager, totalMemory keeps its earlier value.
        if (am != null) {
            am.getMemoryInfo(info);
            // Bytes to KiB: 8589934592 bytes become 8388608.
            totalMemory = info.totalMem / 1024;
        }
    }
}
