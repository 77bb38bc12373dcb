package com.soltalor.launcher.util;

import android.content.Context;

public class AdPolicy {

    /**
     * Whether ad popups are off. Nothing here turns them off; whether an ad shows is the ad
     * manager's answer (its stand-in loads none).
     */
    public static boolean isAdDisabled(Context context) {
        return false;
    }
}
