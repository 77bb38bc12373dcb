/*
 * Shows the folder settings screen and lets the folder background color be chosen through a color
 * picker that writes the int to SettingsProvider and repaints the on-screen color preference. For
 * non-prime users the color row gets a locked layout and a click gate that runs before the picker.
 */
package com.soltalor.launcher.setting.pref.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import com.extra.preferencelib.preferences.colorpicker.ColorPickerPreference;
import com.soltalor.launcher.R;
import com.soltalor.launcher.ad.billing.PrimeController;
import com.soltalor.launcher.settings.SettingsProvider;
import com.soltalor.launcher.util.AppUtil;

public class FolderPreferences extends SettingsFragment {

    ColorPickerPreference backgroundColorPreference;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        addPreferencesFromResource(R.xml.l);
        // Order matters: the picker click listener must exist before setupPrimeLockedPreference,
        // because wrapWithPrimeCheck captures the listener present at that moment and delegates to
        // it.
        setupBackgroundColorPreference();
        setupPrimeLockedPreference();
    }

    private void setupBackgroundColorPreference() {
        backgroundColorPreference = (ColorPickerPreference) findPreference("ui_desktop_folder_bg_color");
        if (backgroundColorPreference != null) {
            backgroundColorPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        // A temporary picker preference is built just for its dialog and seeded
                        // with the stored color, transparent when unset.
                        ColorPickerPreference pickerPreference = new ColorPickerPreference(getActivity());
                        int bgColor = SettingsProvider.readInt(getActivity(), "ui_desktop_folder_bg_color", Color.TRANSPARENT);
                        pickerPreference.setKey("ui_desktop_folder_bg_color");
                        pickerPreference.setInitialColor(bgColor);
                        pickerPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                            @Override
                            public boolean onPreferenceChange(Preference preference, Object value) {
                                SettingsProvider.setInt(activity, "ui_desktop_folder_bg_color", (Integer) value);
                                if (backgroundColorPreference != null)
                                    backgroundColorPreference.updateColor((Integer) value);
                                // Returning false keeps the temporary picker from persisting its
                                // key itself; the setInt above is the only write.
                                return false;
                            }
                        });
                        pickerPreference.showDialog();
                    }
                    return false;
                }
            });
        }

    }

    private void setupPrimeLockedPreference() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        if (!AppUtil.isPrimeUser(activity)) {

            if (backgroundColorPreference != null) {
                wrapWithPrimeCheck(backgroundColorPreference);
            }
        }
    }

    /**
     * If showPrimeRateDialog returns true the click is consumed; if it returns false, the click
     * passes to the captured picker listener.
     */
    private void wrapWithPrimeCheck(Preference preference) {
        preference.setLayoutResource(R.layout.S0);
        final Preference.OnPreferenceClickListener original = preference.getOnPreferenceClickListener();
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference p) {
                boolean isLocked = PrimeController.showPrimeRateDialog(getActivity(), false);
                if (!isLocked && original != null) {
                    return original.onPreferenceClick(p);
                }
                return isLocked;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
