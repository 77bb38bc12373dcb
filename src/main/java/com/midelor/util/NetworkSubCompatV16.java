/*
 * Tracks connectivity through CONNECTIVITY_ACTION broadcasts: each broadcast refreshes connected
 * from the active network and then calls onChange on every non-null listener. Updates arrive only
 * after register; until the first broadcast, isConnected reports true.
 */
package com.midelor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

class NetworkSubCompatV16 extends NetworkSubCompat {

    private boolean connected = true;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                    if (networkInfo != null) {
                        // No active network counts as disconnected; an active one counts as
                        // connected only if it reports itself available.
                        connected = networkInfo.isAvailable();
                    } else {
                        connected = false;
                    }
                    for (int i = 0; i < listeners.size(); i++) {
                        NetworkChangeListener listener = (NetworkChangeListener) listeners.get(i);
                        if (listener != null) {
                            listener.onChange();
                        }
                    }
                }
            }
        }
    };

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void register(Context context) {
        // The application context returned here is discarded, so the receiver is registered on the
        // context passed in, and unregister must be given that same context.
        context.getApplicationContext();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        try {
            // Registration failures are printed and swallowed, which leaves connected at its last
            // value.
            ContextCompat.registerReceiver(context, receiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void unregister(Context context) {
        context.getApplicationContext();
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
