package com.soltalor.launcher.util;

import android.content.Context;
import android.os.Bundle;

import com.midelor.util.Transport;

import java.io.IOException;

/**
 * The store's HTTP requests under the name the com.soltalor.launcher.theme.store.config services
 * use; see Transport.
 */
public class NetUtil {
    public static String request(String url, Bundle params) throws IOException {
        return Transport.request(url, params);
    }

    public static String serverUrl(Context context) {
        return Transport.serverUrl(context);
    }
}
