/*
 * Static memory helpers. Available memory comes from ActivityManager's MemoryInfo, and total
 * memory is parsed from the first line of /proc/meminfo. trimMemory has an empty body.
 */
package com.soltalor.launcher.widget.afastview;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class ProcessUtil {

    /**
     * 剩余内存
     *
     * @param context activity
     * @return 剩余大小(byte)
     */
    public static long getAvailableMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    /**
     * 手机总内存
     *
     * @return 总内存(byte)
     */
    @SuppressWarnings("deprecation")
    public static long getTotalMemory() {
        long totalMemorySize = 0;

        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            // The first line is split on whitespace, and token 1 is the kB figure, which is scaled
            // by 1024L to bytes. For example, "MemTotal: 2000 kB" gives 2048000. An IOException
            // leaves the result at 0.
            String[] arrayOfString = br.readLine().split("\\s+");

            totalMemorySize = Integer.valueOf(arrayOfString[1]).intValue() * 1024L;
            br.close();
        } catch (IOException e) {
        }

        return totalMemorySize;
    }

    public static void trimMemory(Context context) {
    }
}
