/*
 * Asks ConnectivityManager for its one active network. A missing service, no active network, or a
 * network that is not yet connected all count as unavailable.
 */
package com.soltalor.launcher.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class LauncherUtils {

    /**
     * True when there is no connected network right now.
     */
    public static boolean isNetworkUnavailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }
}
