/*
 * Stores per-widget settings for the free-style widget in one SharedPreferences file. Each key is
 * the widget id followed by a fixed suffix, so every widget instance keeps its own values in the
 * same file. Getters fall back to a built-in default when nothing was saved. The selected apps are
 * kept as one delimited string: saveAppInfos writes it and loadAppInfos parses it back into
 * FreeStyleAppInfo objects, so both methods must keep the same format.
 */
package com.midelor.freestyle.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.midelor.compat.ComponentKey;

import java.util.ArrayList;

public class FreeStyleSettingData {

    /**
     * Name of the single preferences file that every method here opens.
     */
    private static String sharePrefName = "free_style_share_pre";


    public static String extraIsDropWidget = "extra_is_drop_widget";
    public static String extraIsCreateSetting = "extra_is_create_setting";
    public static String extraDesktopIconSize = "extra_desktop_icon_size";


    /**
     * Twenty-six consecutive codes from 101 to 126. Shape templates return an entry by index; for
     * example GShapeTemplate uses index 6, which gives 107.
     */
    public static final int[] shapeCodes = {101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115,
            116, 117, 118, 119, 120, 121, 122, 123, 124, 125, 126};

    /**
     * Returns an empty list when nothing is stored or the stored string has an odd number of
     * parts. A position that is not numeric makes Integer.parseInt throw NumberFormatException,
     * and that exception propagates to the caller.
     */
    public static ArrayList loadAppInfos(Context context, int widgetId, boolean gesture) {
        // stored as position;componentKey;position;componentKey;...
        ArrayList<FreeStyleAppInfo> appInfos = new ArrayList<>();
        SharedPreferences prefs = context.getSharedPreferences(sharePrefName, Context.MODE_MULTI_PROCESS);
        // The key is the widget id followed by the suffix; for example widget 7 reads
        // "7free_style_apps_select".
        String apps = prefs.getString(
                widgetId + "free_style_apps_select", "");
        if (TextUtils.isEmpty(apps)) {
            return appInfos;
        }
        // saveAppInfos leaves a trailing ";", but String.split drops trailing empty strings. So
        // "0;keyA;3;keyB;" splits into four parts and yields two items.
        String[] split = apps.split(";");
        // An odd count means a position has no key after it. In that case the whole list is
        // dropped rather than partly parsed.
        if (split.length % 2 != 0 || split.length < 2) {
            return appInfos;
        }
        // Each even index holds a position, and the odd index after it holds that position's
        // flattened key.
        for (int j = 0; j < split.length; j += 2) {
            appInfos.add(new FreeStyleAppInfo(
                    Integer.parseInt(split[j]),
                    new ComponentKey(context, split[j + 1])
            ));
        }
        return appInfos;
    }

    public static int getFreeStyleAppsCount(Context mContext, int mAppWidgetId) {
        SharedPreferences prefs = mContext.getSharedPreferences(sharePrefName, Context.MODE_MULTI_PROCESS);
        return prefs.getInt(mAppWidgetId + "free_style_apps_count",10);
    }

    public static String getFreeStyleConfig(Context mContext, int mAppWidgetId) {
        SharedPreferences prefs = mContext.getSharedPreferences(sharePrefName, Context.MODE_MULTI_PROCESS);
        return prefs.getString(mAppWidgetId + "free_style_config","");
    }

    public static boolean isEnableAppTitle(Context mContext, int mAppWidgetId) {
        SharedPreferences prefs = mContext.getSharedPreferences(sharePrefName, Context.MODE_MULTI_PROCESS);
        return prefs.getBoolean(mAppWidgetId + "free_style_enable_app_title", false);
    }

    /**
     * Both grid getters default to 4, giving a 4 by 4 grid when nothing is stored for the widget.
     */
    public static int getGridColumnSize(Context mContext, int mAppWidgetId) {
        SharedPreferences prefs = mContext.getSharedPreferences(sharePrefName, Context.MODE_MULTI_PROCESS);
        return prefs.getInt(mAppWidgetId + "free_style_grid_column_size",4);
    }

    public static int getGridRowSize(Context mContext, int mAppWidgetId) {
        SharedPreferences prefs = mContext.getSharedPreferences(sharePrefName, Context.MODE_MULTI_PROCESS);
        return prefs.getInt(mAppWidgetId + "free_style_grid_row_size",4);
    }

    public static int getIconSize(Context mContext, int mAppWidgetId) {
        SharedPreferences prefs = mContext.getSharedPreferences(sharePrefName, Context.MODE_MULTI_PROCESS);
        return prefs.getInt(mAppWidgetId + "free_style_icon_size",80);
    }

    public static int getShapeSize(Context mContext, int mAppWidgetId) {
        SharedPreferences prefs = mContext.getSharedPreferences(sharePrefName, Context.MODE_MULTI_PROCESS);
        return prefs.getInt(mAppWidgetId + "free_style_shape_size",100);
    }

    public static int getSwitchPattern(Context mContext, int mAppWidgetId) {
        SharedPreferences prefs = mContext.getSharedPreferences(sharePrefName, Context.MODE_MULTI_PROCESS);
        return prefs.getInt(mAppWidgetId + "free_style_switch_pattern",100);
    }

    /**
     * Writes the format loadAppInfos expects. For each non-null item it appends the position, a
     * ";", the key flattened with the context, and another ";". Entries keep the list order, not
     * position order. An empty or all-null list stores an empty string, which loads back as an
     * empty list.
     */
    public static void saveAppInfos(Context context, int widgetId, ArrayList<FreeStyleAppInfo> appInfos, boolean gesture) {
        // stored as position;componentKey;position;componentKey;...
        StringBuilder stringBuilder = new StringBuilder();
        SharedPreferences prefs = context.getSharedPreferences(sharePrefName, Context.MODE_MULTI_PROCESS);
        for (FreeStyleAppInfo appInfo : appInfos) {
            if (appInfo == null) {
                continue;
            }
            stringBuilder.append(appInfo.getPosition()).append(";").append(appInfo.getKey().flattenToString(context)).append(";");
        }
        // commit() writes synchronously and returns only after the write finishes. The app list
        // and the count use commit, while the later setters use apply(), which updates memory at
        // once and writes to disk in the background.
        prefs.edit().putString(widgetId + "free_style_apps_select", stringBuilder.toString()).commit();
    }

    public static void setFreeStyleAppsCount(Context mContext, int mAppWidgetId, int count) {
        SharedPreferences prefs = mContext.getSharedPreferences(sharePrefName, Context.MODE_MULTI_PROCESS);
        prefs.edit().putInt(mAppWidgetId + "free_style_apps_count", count).commit();
    }

    public static void setFreeStyleConfig(Context mContext, int mAppWidgetId, String shape) {
        SharedPreferences prefs = mContext.getSharedPreferences(sharePrefName, Context.MODE_MULTI_PROCESS);
        // Passing null to putString removes the key, so getFreeStyleConfig then returns its
        // empty-string default.
        prefs.edit().putString(mAppWidgetId + "free_style_config", shape).apply();
    }

    public static void setEnableAppTitle(Context mContext, int mAppWidgetId, boolean enable) {
        SharedPreferences prefs = mContext.getSharedPreferences(sharePrefName, Context.MODE_MULTI_PROCESS);
        prefs.edit().putBoolean(mAppWidgetId + "free_style_enable_app_title", enable).apply();
    }

    public static void setIconSize(Context mContext, int mAppWidgetId, int progress) {
        SharedPreferences prefs = mContext.getSharedPreferences(sharePrefName, Context.MODE_MULTI_PROCESS);
        prefs.edit().putInt(mAppWidgetId + "free_style_icon_size", progress).apply();
    }

    public static void setShapeSize(Context mContext, int mAppWidgetId, int progress) {
        SharedPreferences prefs = mContext.getSharedPreferences(sharePrefName, Context.MODE_MULTI_PROCESS);
        prefs.edit().putInt(mAppWidgetId + "free_style_shape_size", progress).apply();
    }

    public static void setSwitchPattern(Context mContext, int mAppWidgetId, int progress) {
        SharedPreferences prefs = mContext.getSharedPreferences(sharePrefName, Context.MODE_MULTI_PROCESS);
        prefs.edit().putInt(mAppWidgetId + "free_style_switch_pattern", progress).apply();
    }
}
