package com.midelor;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.ArrayList;

/**
 * Builds the device profile for this screen by interpolating between reference profiles, from
 * small phones to tablets, at the screen's size in dp.
 */
public class DynamicGrid {
    private final DeviceProfile profile;

    /**
     * @param minWidthPx  shorter side of the smallest app window
     * @param minHeightPx shorter side of the largest app window
     */
    public DynamicGrid(Context context, Resources resources, int minWidthPx, int minHeightPx,
                       int widthPx, int heightPx, int availableWidthPx, int availableHeightPx) {
        DisplayMetrics dm = resources.getDisplayMetrics();
        ArrayList<DeviceProfile> references = new ArrayList<>();
        // Name, width and height in dp, columns, rows, icon size in dp, label size in sp, hotseat
        // spaces (odd), padding in dp.
        references.add(new DeviceProfile("Small phone", 320, 480, 4, 4, 48, 12, 5, 8));
        references.add(new DeviceProfile("Phone", 360, 640, 4, 5, 56, 13, 5, 8));
        references.add(new DeviceProfile("Large phone", 412, 732, 5, 5, 56, 13, 5, 8));
        references.add(new DeviceProfile("Phablet", 480, 854, 5, 6, 60, 14, 5, 12));
        references.add(new DeviceProfile("Small tablet", 600, 960, 6, 6, 64, 14, 7, 16));
        references.add(new DeviceProfile("Tablet", 800, 1280, 6, 7, 72, 14, 7, 24));
        profile = new DeviceProfile(context, references, minWidthPx / dm.density, minHeightPx / dm.density,
                widthPx, heightPx, availableWidthPx, availableHeightPx, resources);
    }

    public DeviceProfile getDeviceProfile() {
        return profile;
    }

    /**
     * dp to whole pixels, rounded.
     */
    public static int pxFromDp(float size, DisplayMetrics metrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, metrics));
    }
}
