package com.soltalor.launcher;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.soltalor.launcher.settings.SettingData;
import com.soltalor.launcher.settings.SettingsProvider;

/**
 * The desktop grid and icon sizes, the same in every orientation, and the device profiles of the
 * two orientations built from them.
 */
public class InvariantDeviceProfile {
    /** Icon size in dp, label text size in sp, icon bitmap size in dp. */
    public float iconSize = 56;
    public float iconTextSize = 13;
    public int iconBitmapSize = 56;
    public int numRows = 4;
    public int numColumns = 4;
    public DeviceProfile landscapeProfile;
    public DeviceProfile portraitProfile;
    /** The portrait profile; previews render with a copy of it. */
    public DeviceProfile defaultProfile;
    private Context context;

    /** A grid with the default sizes and no device profiles (reference profiles use it). */
    public InvariantDeviceProfile() {
    }

    /** The user's grid, with the profiles of this display. */
    public InvariantDeviceProfile(Context context) {
        this.context = context.getApplicationContext();
        // -1 means no grid is stored: the defaults stay.
        if (SettingData.getGridRowSize(context) > 0) {
            numRows = SettingData.getGridRowSize(context);
        }
        if (SettingData.getGridColumnSize(context) > 0) {
            numColumns = SettingData.getGridColumnSize(context);
        }
        // The desktop settings page stores the grid as "columns x rows".
        String layout = SettingsProvider.getString(context, "ui_desktop_grid_layout", null);
        if (layout != null && layout.matches("\\d+x\\d+")) {
            numColumns = Integer.parseInt(layout.substring(0, layout.indexOf('x')));
            numRows = Integer.parseInt(layout.substring(layout.indexOf('x') + 1));
        }
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        Point smallest = new Point();
        Point largest = new Point();
        display.getCurrentSizeRange(smallest, largest);
        Point real = new Point();
        display.getRealSize(real);
        int shortSide = Math.min(real.x, real.y);
        int longSide = Math.max(real.x, real.y);
        landscapeProfile = new DeviceProfile(context, this, smallest, largest, shortSide, longSide, true);
        portraitProfile = new DeviceProfile(context, this, smallest, largest, shortSide, longSide, false);
        defaultProfile = portraitProfile;
    }

    /** The profile of the current orientation. */
    public DeviceProfile getDeviceProfile() {
        return getDeviceProfile(context);
    }

    public DeviceProfile getDeviceProfile(Context context) {
        return context != null && context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE ? landscapeProfile : portraitProfile;
    }
}
