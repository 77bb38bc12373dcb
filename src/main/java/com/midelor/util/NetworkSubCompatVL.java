/*
 * Tracks networks through a ConnectivityManager.NetworkCallback registered with a default
 * NetworkRequest. onAvailable adds the network's string form to a set and, when its info and
 * capabilities are both present, labels it mobile or wifi; onLost removes both entries; each then
 * calls onChange on every non-null listener. The three state queries read only those two
 * collections, so they reflect only callbacks received since register.
 */
package com.midelor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import androidx.annotation.RequiresApi;

import java.util.HashMap;
import java.util.HashSet;

@RequiresApi(21)
class NetworkSubCompatVL extends NetworkSubCompat {

    /**
     * Set by register before the callback is registered, which lets the callback query network
     * info and capabilities.
     */
    private ConnectivityManager connectivityManager;

    /**
     * Both collections are keyed by Network.toString(), so onLost finds the entries that
     * onAvailable added for the same network.
     */
    private final HashSet networks = new HashSet();
    private final HashMap networkTypes = new HashMap();

    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            networks.add(network.toString());
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            try {
                if (networkInfo != null && networkCapabilities != null) {
                    // Cellular is checked first, so a network reporting both transports is
                    // labelled mobile; other transports get no label but still count for
                    // isConnected.
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        networkTypes.put(network.toString(), "mobile");
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        networkTypes.put(network.toString(), "wifi");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (int i = 0; i < listeners.size(); i++) {
                NetworkChangeListener listener = (NetworkChangeListener) listeners.get(i);
                if (listener != null) {
                    listener.onChange();
                }
            }
        }

        @Override
        public void onLosing(Network network, int maxMsToLive) {
            super.onLosing(network, maxMsToLive);
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            try {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                // The network and its type entry are both removed here.
                networks.remove(network.toString());
                networkTypes.remove(network.toString());
                StringBuilder sb = new StringBuilder();
                sb.append("onLost ");
                sb.append(network);
                sb.append(" ");
                sb.append(networkInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }

            for (int i = 0; i < listeners.size(); i++) {
                NetworkChangeListener listener = (NetworkChangeListener) listeners.get(i);
                if (listener != null) {
                    listener.onChange();
                }
            }
        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();
        }
    };

    @Override
    boolean isMobileConnected() {
        return networkTypes.containsValue("mobile");
    }

    @Override
    boolean isWifiConnected() {
        return networkTypes.containsValue("wifi");
    }

    @Override
    public boolean isConnected() {
        // True while at least one network reported by onAvailable has not yet been lost.
        return networks.size() > 0;
    }

    @Override
    public void register(Context context) {
        context = context.getApplicationContext();
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkRequest networkRequest =
                    new NetworkRequest.Builder().build();
            try {
                // Registration failures are swallowed; then no callbacks arrive, and the queries
                // keep their initial answers: not connected, neither mobile nor wifi.
                connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void unregister(Context context) {
        context = context.getApplicationContext();
        // The manager is looked up again instead of reusing the one from register, and failures,
        // such as unregistering a callback that was never registered, are swallowed.
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (Exception e) {
            }
        }
    }
}
