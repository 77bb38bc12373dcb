package com.soltalor.launcher.setting.pref.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceDataStore;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.soltalor.launcher.settings.SettingsProvider;

/**
 * Base of the settings pages. A page calls addPreferencesFromResource in its own onCreate, after
 * super.onCreate. Each row is stored where the launcher reads it: "ui_*" keys (and the drawer's
 * infinite-scrolling switch, which the drawer reads with them) in "trebuchet_preferences",
 * through SettingsProvider; every other key in the default file that SettingData reads.
 */
public abstract class SettingsFragment extends PreferenceFragmentCompat {

    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the page inflates its rows, so they read their values from the store.
        getPreferenceManager().setPreferenceDataStore(new KeyRoutingDataStore(requireContext()));
    }

    /**
     * The title the host shows for this page; null keeps the host's own title.
     */
    public String getTitle() {
        return null;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    static SharedPreferences preferencesFor(Context context, String key) {
        if (key.startsWith("ui_") || key.equals("pref_drawer_enable_infinite_scrolling")) {
            return SettingsProvider.getPreferences(context);
        }
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Reads and writes each key in the file its readers use.
     */
    static class KeyRoutingDataStore extends PreferenceDataStore {
        private final Context context;

        KeyRoutingDataStore(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public void putString(String key, @Nullable String value) {
            preferencesFor(context, key).edit().putString(key, value).apply();
        }

        @Override
        public void putInt(String key, int value) {
            preferencesFor(context, key).edit().putInt(key, value).apply();
        }

        @Override
        public void putLong(String key, long value) {
            preferencesFor(context, key).edit().putLong(key, value).apply();
        }

        @Override
        public void putFloat(String key, float value) {
            preferencesFor(context, key).edit().putFloat(key, value).apply();
        }

        @Override
        public void putBoolean(String key, boolean value) {
            preferencesFor(context, key).edit().putBoolean(key, value).apply();
        }

        @Nullable
        @Override
        public String getString(String key, @Nullable String defValue) {
            return preferencesFor(context, key).getString(key, defValue);
        }

        @Override
        public int getInt(String key, int defValue) {
            return preferencesFor(context, key).getInt(key, defValue);
        }

        @Override
        public long getLong(String key, long defValue) {
            return preferencesFor(context, key).getLong(key, defValue);
        }

        @Override
        public float getFloat(String key, float defValue) {
            return preferencesFor(context, key).getFloat(key, defValue);
        }

        @Override
        public boolean getBoolean(String key, boolean defValue) {
            return preferencesFor(context, key).getBoolean(key, defValue);
        }
    }
}
