package com.midelor.util;

import android.content.Context;

/**
 * The app's network state, kept by NetworkSubCompat. It is only up to date after init, which
 * starts listening; until then it reports what NetworkSubCompat starts with.
 */
public class NetworkUtil {
    private static final NetworkSubCompat networkSub = NetworkSubCompat.create();
    private static boolean registered;

    /** Starts listening for network changes. Later calls do nothing. */
    public static synchronized void init(Context context) {
        if (!registered) {
            networkSub.register(context);
            registered = true;
        }
    }

    public static boolean isNetworkAvailable() {
        return networkSub.isConnected();
    }

    public static boolean isMobileConnected() {
        return networkSub.isMobileConnected();
    }

    public static boolean isWifiConnected() {
        return networkSub.isWifiConnected();
    }

    public static void addListener(NetworkChangeListener listener) {
        networkSub.addListener(listener);
    }

    public static void removeListener(NetworkChangeListener listener) {
        networkSub.removeListener(listener);
    }
}
