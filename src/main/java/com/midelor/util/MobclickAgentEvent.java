/*
 * Static wrappers that forward analytics events and page lifecycle calls to MobclickAgent, all
 * skipped while the global enabled flag is false. The three event methods swallow any Exception or
 * Error, so analytics failures do not reach the caller; onPause and onResume are not wrapped this
 * way.
 */
package com.midelor.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class MobclickAgentEvent {

    public static boolean enabled = true;

    public static void onEvent(Context context, String id) {
        if (!enabled) {
            return;
        }

        // Only this variant checks for a null context; the map-based variants pass the context
        // through as given.
        if (context == null) {
            return;
        }
        try {
            MobclickAgent.onEvent(context, id);
        } catch (Exception | Error e) {
        }
    }

    public static void onEventWithType(Context context, String id, String type) {
        if (!enabled) {
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("type", type);
        try {
            MobclickAgent.onEvent(context, id, map);
        } catch (Exception | Error e) {
        }
    }

    public static void onEventWithValue(Context context, String id, String value) {
        if (!enabled) {
            return;
        }

        // The extra string is sent under the single attribute key "value", as onEventWithType does
        // with "type".
        HashMap<String, String> map = new HashMap<>();
        map.put("value", value);
        try {
            MobclickAgent.onEvent(context, id, map);
        } catch (Exception | Error e) {
        }
    }

    public static void onPause(Context context) {
        if (!enabled) {
            return;
        }

        MobclickAgent.onPause(context);
    }

    public static void onResume(Context context) {
        if (!enabled) {
            return;
        }

        MobclickAgent.onResume(context);
    }
}
