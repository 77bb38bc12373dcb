package com.soltalor.launcher.util;

import android.content.Context;

public class AdPolicy {

    /**
     * Whether ad popups are off. No ad network is built in (the ad SDKs are stand-ins that load
     * nothing), so they are always off.
     */
    public static boolean isAdDisabled(Context context) {
        return true;
    }
}
