package com.soltalor.launcher.settings;

/**
 * Process-wide switch and count limit held in static fields. enabled starts false and maxCount
 * starts at 200.
 */
public class Setting {

    private static boolean enabled;
    private static int maxCount = 200;

    public static boolean getEnabled() {
        return enabled;
    }

    public static int getMaxCount() {
        return maxCount;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static void setMaxCount(int count) {
        maxCount = count;
    }
}
