package com.midelor;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Grid and icon settings that do not change with orientation. Sizes in dp (text in sp) unless
 * named in pixels.
 */
public class InvariantDeviceProfile {
    /**
     * Screen densities, lowest first, that icons can be loaded at.
     */
    private static final int[] ICON_DENSITIES = {
            DisplayMetrics.DENSITY_LOW, DisplayMetrics.DENSITY_MEDIUM, DisplayMetrics.DENSITY_TV,
            DisplayMetrics.DENSITY_HIGH, DisplayMetrics.DENSITY_XHIGH,
            DisplayMetrics.DENSITY_XXHIGH, DisplayMetrics.DENSITY_XXXHIGH};

    public float iconSize;
    public float iconTextSize;
    public float hotseatIconSize;
    public int numRows;
    public int numHotseatIcons;
    public int minAllAppsColumns;
    /**
     * Icon side in pixels.
     */
    public int iconBitmapSize;
    /**
     * Density to load app icons at, so they need no upscaling to iconBitmapSize.
     */
    public int iconDpi;
    public DeviceProfile portraitProfile;
    public DeviceProfile landscapeProfile;

    /**
     * All zero; for reference profiles that only carry dp values.
     */
    public InvariantDeviceProfile() {
    }

    /**
     * Sized for this screen: devices 600dp wide or more count as tablets. Rows fill the long side
     * in 100dp cells after 200dp for the status bar, hotseat and search bar, from 4 to 7. The two
     * profiles are built last, since they read these values.
     */
    public InvariantDeviceProfile(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Configuration config = context.getResources().getConfiguration();
        float widthDp = dm.widthPixels / dm.density;
        float heightDp = dm.heightPixels / dm.density;
        float smallestDp = config.smallestScreenWidthDp != Configuration.SMALLEST_SCREEN_WIDTH_DP_UNDEFINED
                ? config.smallestScreenWidthDp : Math.min(widthDp, heightDp);
        boolean tablet = smallestDp >= 600;

        iconSize = tablet ? 64 : 56;
        hotseatIconSize = iconSize;
        iconTextSize = tablet ? 14 : 13;
        numHotseatIcons = tablet ? 7 : 5;
        minAllAppsColumns = tablet ? 5 : 4;
        numRows = Math.max(4, Math.min(7, (int) ((Math.max(widthDp, heightDp) - 200) / 100)));
        iconBitmapSize = DynamicGrid.pxFromDp(iconSize, dm);
        iconDpi = getIconDensity(iconBitmapSize);

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point smallestSize = new Point();
        Point largestSize = new Point();
        Point realSize = new Point();
        display.getCurrentSizeRange(smallestSize, largestSize);
        display.getRealSize(realSize);
        int smallSide = Math.min(realSize.x, realSize.y);
        int largeSide = Math.max(realSize.x, realSize.y);
        landscapeProfile = new DeviceProfile(context, this, smallestSize, largestSize, largeSide, smallSide, true);
        portraitProfile = new DeviceProfile(context, this, smallestSize, largestSize, smallSide, largeSide, false);
    }

    /**
     * The lowest density at which a 48dp launcher icon is at least the given pixel size.
     */
    private static int getIconDensity(int requiredSize) {
        for (int density : ICON_DENSITIES) {
            if (48f * density / DisplayMetrics.DENSITY_DEFAULT >= requiredSize) {
                return density;
            }
        }
        return DisplayMetrics.DENSITY_XXXHIGH;
    }
}
