package intents;

import android.app.ActivityManager;
import android.content.Context;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * The device's memory (RAM) in bytes, for the sidebar's memory cards.
 */
public class MemoryInfo {

    /**
     * Total memory from the "MemTotal" line of /proc/meminfo (given there in kB); 0 when it
     * cannot be read.
     */
    public static long getTotalMemory() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    return Long.parseLong(line.replaceAll("\\D+", "")) * 1024L;
                }
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    /** Memory still available to apps, as ActivityManager reports it. */
    public static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem;
    }

    /** "available / total", e.g. "1.2 GB / 3.8 GB". */
    public static String getMemorySummary(Context context) {
        return Formatter.formatShortFileSize(context, getAvailableMemory(context)) + " / "
                + Formatter.formatShortFileSize(context, getTotalMemory());
    }
}
