// Stand-in for the Umeng analytics SDK (com.umeng.commonsdk), which can't be had here.
// Nothing is set up or sent anywhere: init only writes a line to the Android log.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    public static void init(Context context, int deviceType, String pushSecret) {
        Log.d("UMConfigure", "init deviceType=" + deviceType);
    }
}
