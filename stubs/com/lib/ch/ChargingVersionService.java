// Stand-in for the charging-screen library (com.lib.ch), which can't be had here.
// There is no charging screen: the counts are only logged and taps outside close the popup.
package com.lib.ch;

import android.content.Context;
import android.util.Log;

public class ChargingVersionService {

    private static final String TAG = "ChargingVersionService";

    public static boolean shouldKeepAdOnTouchOutside(Context context) {
        return false;
    }

    public static void increaseAdShowCount(Context context) {
        Log.d(TAG, "increaseAdShowCount");
    }

    public static void increaseChargingAdShowCount(Context context) {
        Log.d(TAG, "increaseChargingAdShowCount");
    }
}
