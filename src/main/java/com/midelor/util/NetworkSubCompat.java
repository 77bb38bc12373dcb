/*
 * Base for network-state watchers: create picks the callback-based subclass on API 21 and later
 * and the broadcast-based one below it, and both notify the shared listener list on changes. The
 * defaults here report connected, neither mobile nor wifi, and do nothing on register and
 * unregister.
 */
package com.midelor.util;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public abstract class NetworkSubCompat {

    protected final List listeners = new ArrayList();

    /**
     * Factory method to create an instance.
     */
    static NetworkSubCompat create() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new NetworkSubCompatVL();
        } else {
            return new NetworkSubCompatV16();
        }
    }

    public void addListener(NetworkChangeListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    boolean isMobileConnected() {
        return false;
    }

    boolean isWifiConnected() {
        return false;
    }

    boolean isConnected() {
        return true;
    }

    /**
     * Matches by identity and removes only the first match; addListener accepts duplicates, so a
     * listener added twice needs two removals.
     */
    public void removeListener(NetworkChangeListener listener) {
        if (listener != null) {
            for (int i=0; i < listeners.size(); i++) {
                NetworkChangeListener networkChangeListener = (NetworkChangeListener) listeners.get(i);
                if (networkChangeListener == listener) {
                    listeners.remove(i);
                    break;
                }
            }
        }
    }

    void register(Context context) {
    }

    void unregister(Context context) {
    }
}
