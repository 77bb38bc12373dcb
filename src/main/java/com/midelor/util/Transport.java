package com.midelor.util;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.soltalor.launcher.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP GET requests of the theme and wallpaper store, and the address of its config server.
 */
public class Transport {
    /** Default-preferences key that overrides the config server address (R.string.store_server_url). */
    public static final String PREF_SERVER_URL = "store_server_url";

    /**
     * The config server's base address, without a trailing slash: the preference when set,
     * otherwise the resource.
     */
    public static String serverUrl(Context context) {
        String url = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_SERVER_URL, null);
        if (TextUtils.isEmpty(url)) {
            url = context.getString(R.string.store_server_url);
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * GETs url with params as query parameters and returns the body as UTF-8 text. An answer
     * other than 200 throws.
     */
    public static String request(String url, Bundle params) throws IOException {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params != null) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                builder.appendQueryParameter(key, value == null ? "" : String.valueOf(value));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
