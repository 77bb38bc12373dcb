package com.soltalor.launcher.H5game;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

/** Tells whether the activity's screen has a notch (a display cutout). */
public class NotchScreenHelper {
    public static boolean hasNotchScreen(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
