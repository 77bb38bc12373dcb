package com.soltalor.launcher.widget.custom;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.json.JSONArray;

import java.util.ArrayList;

import pastyear.PastYearPhotoLoader;

/**
 * Photo path lists of the roll photo widget, kept as JSON arrays in the default preferences
 * ("past_year_today_photos", "pref_selected_pictures").
 */
public class RollPhotoUtils {

    /** First use: the strip starts with this day's photos of earlier years switched on. */
    public static void init(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs.contains("past_year_enable")) {
            prefs.edit().putBoolean("past_year_enable", true).apply();
        }
    }

    /** The stored list; empty when nothing is stored. */
    public static ArrayList<String> readList(Context context, String key) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(PreferenceManager.getDefaultSharedPreferences(context).getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void saveList(Context context, ArrayList<String> list, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(key, new JSONArray(list).toString()).apply();
    }

    /**
     * Loads this day's photos of earlier years again (when switched on), stores them and sends
     * "roll_photos_changed" so every strip shows them with the picked photos.
     */
    public static void refreshPhotos(Context context) {
        init(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs.getBoolean("past_year_enable", false)) {
            return;
        }
        Context appContext = context.getApplicationContext();
        PastYearPhotoLoader.loadPhotos(appContext, 10, paths -> {
            saveList(appContext, paths, "past_year_today_photos");
            Intent intent = new Intent("roll_photos_changed");
            intent.setPackage(appContext.getPackageName());
            intent.putStringArrayListExtra("roll_photos_past_year", paths);
            intent.putStringArrayListExtra("roll_photos_selected", readList(appContext, "pref_selected_pictures"));
            intent.putExtra("isSelectPhotos", prefs.getBoolean("selected_enable", false));
            intent.putExtra("past_year_enable", true);
            appContext.sendBroadcast(intent);
        });
    }
}
