package com.midelor.util;

/**
 * Told by NetworkSubCompat whenever the connection state may have changed; read the new state
 * through NetworkUtil.
 */
public interface NetworkChangeListener {
    void onChange();
}
