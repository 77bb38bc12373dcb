/*
 * Gives the sidebar cards' drawables short public names: a compact card background, memory and
 * battery icons, brightness levels and ringer modes.
 */
package res;

import com.soltalor.launcher.R;

/** Drawables of the sidebar cards. */
public class DrawableIds {
    public static final int compact_background = R.drawable.sidebar_compact_background;
    public static final int ic_memory = R.drawable.sidebar_ic_memory;
    public static final int ic_battery = R.drawable.sidebar_ic_battery;
    /**
     * The four brightness icons are three fixed levels and one automatic mode.
     */
    public static final int brightnessLow = R.drawable.sidebar_brightness_low;
    public static final int brightnessMedium = R.drawable.sidebar_brightness_medium;
    public static final int brightnessHigh = R.drawable.sidebar_brightness_high;
    public static final int brightnessAuto = R.drawable.sidebar_brightness_auto;
    /**
     * The three ringer icons are silent, vibrate and normal.
     */
    public static final int ringerSilent = R.drawable.sidebar_ringer_silent;
    public static final int ringerVibrate = R.drawable.sidebar_ringer_vibrate;
    public static final int ringerNormal = R.drawable.sidebar_ringer_normal;
}
