package com.soltalor.launcher.setting.pref.fragments;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.Preference;

import com.soltalor.launcher.R;
import com.soltalor.launcher.setting.pref.CheckBoxPreference;
import com.soltalor.launcher.setting.pref.ChoseNotificationAppActivity;
import com.soltalor.launcher.settings.SettingData;

/**
 * The two checkbox fields are static, so each new instance of this screen overwrites them.
 */
public class NotificationCounterPreferences extends SettingsFragment {
    public static CheckBoxPreference missedCallCountPreference;
    public static CheckBoxPreference unreadSmsCountPreference;
    private Context context;
    private String selectedPreferenceKey = null;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.addPreferencesFromResource(R.xml.m);
        this.context = this.getActivity();
        this.setupPreferences();
    }

    private void setupPreferences() {
        missedCallCountPreference = this.findPreference("pref_more_missed_call_count");
        if (missedCallCountPreference != null) {
            missedCallCountPreference.setOnPreferenceChangeListener((preference, newValue) -> onMissedCallCountChanged(preference, newValue));
        }

        unreadSmsCountPreference = this.findPreference("pref_more_unread_sms_count");
        if (unreadSmsCountPreference != null) {
            unreadSmsCountPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object o) {
                    // The change listener runs before the new value is applied, so isChecked()
                    // gives the prior state and the chooser opens when a checked box is being
                    // cleared. Returning false then keeps the box as it was. The missed-call
                    // listener returns true and lets the change stand.
                    if (unreadSmsCountPreference.isChecked()) {
                        selectedPreferenceKey = "pref_more_unread_sms_count_string";
                        ChoseNotificationAppActivity.start(context, SettingData.getCountComponent(context, selectedPreferenceKey), selectedPreferenceKey, 2);
                    }
                    return false;
                }
            });
        }
    }

    private boolean onMissedCallCountChanged(Preference preference, Object newValue) {
        if (missedCallCountPreference.isChecked()) {
            selectedPreferenceKey = "pref_more_missed_call_count_string";
            ChoseNotificationAppActivity.start(context, SettingData.getCountComponent(context, selectedPreferenceKey), selectedPreferenceKey, 1);
        }
        return true;
    }
}
