/*
 * Dock settings screen with a single wired preference: clicking the background item starts
 * DockBgSettingActivity. Any exception from starting it is printed and swallowed, and the click
 * returns false so default preference handling still applies.
 */
package com.soltalor.launcher.setting.pref.fragments;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;

import com.soltalor.launcher.R;
import com.soltalor.launcher.setting.pref.DockBgSettingActivity;

public class DockPreferences extends SettingsFragment {

    private Preference backgroundPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.q);
        initBackgroundPref();
    }

    private void initBackgroundPref() {
        // The key must exist in the inflated resource, because the result is used below without a
        // null check.
        backgroundPref = findPreference("pref_dock_background");
        backgroundPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    Intent intent = new Intent(getActivity(), DockBgSettingActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }
}
