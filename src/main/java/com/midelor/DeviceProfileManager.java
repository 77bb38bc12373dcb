/*
 * Holds one process-wide manager that measures the default display, builds a DynamicGrid and an
 * InvariantDeviceProfile, and hands out the portrait or landscape profile that matches the current
 * orientation. Its constructor registers it on the portrait profile, which calls onProfileChanged
 * at once, so the shared icon size is set during the first getInstance call.
 */
package com.midelor;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DeviceProfileManager implements DeviceProfile.DeviceProfileCallbacks {
    private static DeviceProfileManager instance;
    private Context context;

    private DynamicGrid dynamicGrid;
    private InvariantDeviceProfile invariantProfile;
    private DeviceProfile deviceProfile;

    private DeviceProfileManager(Context context) {
        this.context = context;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point smallestSize = new Point();
        Point largestSize = new Point();
        Point realSize = new Point();
        Display display = wm.getDefaultDisplay();
        display.getCurrentSizeRange(smallestSize, largestSize);
        display.getRealSize(realSize);
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Passes the smaller coordinate of each size-range point, then the real and metric sizes.
        dynamicGrid = new DynamicGrid(context, context.getResources(),
                Math.min(smallestSize.x, smallestSize.y), Math.min(largestSize.x, largestSize.y),
                realSize.x, realSize.y,
                dm.widthPixels, dm.heightPixels);

        deviceProfile = dynamicGrid.getDeviceProfile();
        deviceProfile.updateLayoutDirection(context, context.getResources(), realSize.x,
                realSize.y, dm.widthPixels, dm.heightPixels);

        invariantProfile = new InvariantDeviceProfile(context);
        invariantProfile.portraitProfile.addCallback(this);
    }

    public static DeviceProfile getDeviceProfile(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        InvariantDeviceProfile profile = getInvariantProfile(context);
        // Any orientation other than landscape, including undefined, gets the portrait profile.
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? profile.landscapeProfile : profile.portraitProfile;
    }

    public static DeviceProfileManager getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the caller's, since the instance lives for
            // the whole process.
            instance = new DeviceProfileManager(context.getApplicationContext());
        }

        return instance;
    }

    public static InvariantDeviceProfile getInvariantProfile(Context context) {
        DeviceProfileManager instance = getInstance(context);
        return instance.invariantProfile;
    }

    @Override
    public void onProfileChanged(DeviceProfile deviceProfile) {
        // Pushes the profile's pixel icon size into Utilities for shared use.
        Utilities.setIconSize(deviceProfile.iconDrawableSize);
    }
}
