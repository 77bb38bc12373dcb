package com.soltalor.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.soltalor.launcher.settings.SettingData;

import java.util.HashSet;

/**
 * The packages the user hid from the launcher (hidden apps): their widgets and shortcuts are
 * not offered either. init reads the current list.
 */
public final class ProtectedComponentsHelper {
    private static final HashSet<String> protectedPackages = new HashSet<>();

    private ProtectedComponentsHelper() {
    }

    public static synchronized void init(Context context) {
        protectedPackages.clear();
        for (String pkg : SettingData.getHideApps(context).split(";")) {
            if (!TextUtils.isEmpty(pkg)) {
                protectedPackages.add(pkg);
            }
        }
    }

    /** Whether component (or, when it is null, packageName) belongs to a hidden app. */
    public static synchronized boolean isProtected(ComponentName component, String packageName) {
        return protectedPackages.contains(component != null ? component.getPackageName() : packageName);
    }
}
