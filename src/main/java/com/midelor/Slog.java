/*
 * Shorthand over android.util.Log that passes tag and message through unchanged: d, info and error
 * log at the matching levels, while log writes at verbose level.
 */
package com.midelor;

import android.util.Log;

/**
 * Logging shorthand over android.util.Log.
 */
public final class Slog {

    private Slog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
