package com.soltalor.launcher.settings;

/**
 * Process-wide switch and current weather code held in static fields. enabled starts false and
 * weatherType starts at 200 (no weather).
 */
public class Setting {

    private static boolean enabled;
    private static int weatherType = 200;

    public static boolean getEnabled() {
        return enabled;
    }

    public static int getWeatherType() {
        return weatherType;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static void setWeatherType(int type) {
        weatherType = type;
    }
}
