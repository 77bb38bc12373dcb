/*
 * Desktop settings screen. Before inflating, onCreate seeds a default grid layout string when none
 * is stored and Utilities.needsDefaultGridLayout agrees. It then wires the help dialog, the
 * 12/24-hour toggle, search-bar style and folder colour, and finally wraps premium items for
 * non-prime users. The time toggle writes Settings.System.TIME_12_24, which on API 23+ needs
 * write-settings permission; without it the user is sent to the grant screen and the change is
 * rejected. Folder colour is picked through a temporary ColorPickerPreference whose result is
 * copied both into SettingsProvider and onto the visible preference.
 */
package com.soltalor.launcher.setting.pref.fragments;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import com.extra.preferencelib.preferences.colorpicker.ColorPickerPreference;
import com.soltalor.launcher.R;
import com.soltalor.launcher.Utilities;
import com.soltalor.launcher.ad.billing.PrimeController;
import com.soltalor.launcher.settings.SettingsProvider;
import com.soltalor.launcher.util.AppUtil;
import com.welrovan.searchstyle.SearchStyleActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class DesktopPreferences extends SettingsFragment {
    Preference desktopIconPref;
    TwoStatePreference dateFormatPref;
    ColorPickerPreference folderBgColorPref;
    /**
     * Summary shown while the toggle is checked, i.e. 12-hour mode; the unchecked one is a 24-hour
     * sample time.
     */
    private String checkedDateSummary = null;
    private String uncheckedDateSummary = null;

    String deviceBrand = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Writes only when the stored value is null or empty, so an existing layout choice is
        // never overwritten.
        if (TextUtils.isEmpty(SettingsProvider.getString(getActivity(), "ui_desktop_grid_layout", null)) && Utilities.needsDefaultGridLayout(getActivity())) {
            SettingsProvider.setString(getActivity(), "ui_desktop_grid_layout", getResources().getString(R.string.N));
        }
        addPreferencesFromResource(R.xml.k);
        checkedDateSummary = getActivity().getString(R.string.k2);
        uncheckedDateSummary = "13:00";
        initPreferences();
        // Must follow initPreferences, because wrapPrimeClick captures whatever click listener is
        // already set, such as the folder colour picker; wrapping earlier would capture null.
        lockPrimeItems();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The summary is derived from the toggle's checked state, not re-read from the system
        // setting.
        updateDateSummary();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showHelpDialog() {
        new MaterialAlertDialogBuilder(mContext, R.style.e)
                .setTitle(R.string.j2)
                .setMessage(R.string.m2)
                .show();
    }

    private void initPreferences() {
        Preference howToAddPref = findPreference("pref_destop_how_to_add_desktop");
        dateFormatPref = (TwoStatePreference) findPreference("ui_desktop_date_format");
        desktopIconPref = findPreference("desktop_icon_preference");

        if (howToAddPref != null) {
            howToAddPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showHelpDialog();
                    return true;
                }
            });
        }

        if (dateFormatPref != null) {
            deviceBrand = Build.BRAND;
            // On this brand the toggle is only disabled; its checked state and summary are still
            // set below.
            if (TextUtils.equals(deviceBrand, "samsung")) {
                dateFormatPref.setEnabled(false);
            }
            // Checked means 12-hour. Example: with the system in 24-hour mode the toggle is
            // unchecked and shows "13:00".
            if (DateFormat.is24HourFormat(getActivity())) {
                dateFormatPref.setChecked(false);
                dateFormatPref.setSummary(uncheckedDateSummary);
            } else {
                dateFormatPref.setChecked(true);
                dateFormatPref.setSummary(checkedDateSummary);
            }
            dateFormatPref.setOnPreferenceChangeListener((p, newValue) -> onDateFormatChanged(p, newValue));
        }

        findPreference("ui_desktop_searchbar_style").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SearchStyleActivity.start(getActivity());
                return false;
            }
        });

        folderBgColorPref = (ColorPickerPreference) findPreference("ui_desktop_folder_bg_color");
        if (folderBgColorPref != null) {
            folderBgColorPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        // A fresh preference that is never added to the screen, used only to show
                        // the picker preset to the stored colour (0 when unset).
                        ColorPickerPreference colorPickerPreference = new ColorPickerPreference(DesktopPreferences.this.getActivity());
                        int color = SettingsProvider.getInt(DesktopPreferences.this.getActivity(), "ui_desktop_folder_bg_color", 0);
                        colorPickerPreference.setKey("ui_desktop_folder_bg_color");
                        colorPickerPreference.setInitialColor(color);
                        colorPickerPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                            @Override
                            public boolean onPreferenceChange(Preference preference, Object newValue) {
                                // The value is saved by hand and mirrored onto folderBgColorPref;
                                // returning false stops the temporary preference from persisting
                                // it itself.
                                SettingsProvider.setInt(activity, "ui_desktop_folder_bg_color", (Integer) newValue);
                                if (folderBgColorPref != null) {
                                    folderBgColorPref.setColor((Integer) newValue);
                                }
                                return false;
                            }
                        });
                        colorPickerPreference.showColorPicker();
                    }
                    return false;
                }
            });
        }
    }

    private void lockPrimeItems() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Prime users keep the original click behaviour untouched.
        if (!AppUtil.isPrimeUser(activity)) {
            if (desktopIconPref != null) {
                wrapPrimeClick(desktopIconPref);
            }

            if (folderBgColorPref != null) {
                wrapPrimeClick(folderBgColorPref);
            }
        }
    }

    private boolean onDateFormatChanged(Preference preference, Object newValue) {
        // Below API 23 the write always proceeds; from API 23 it needs canWrite to be true.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(getActivity())) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The "package:" URI points the grant screen at this app. A failure to launch is
                // only printed, and returning false leaves the toggle unchanged, so the user must
                // toggle again after granting.
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivityForResult(intent, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        } else {
            ContentResolver resolver = mContext.getContentResolver();
            boolean is12Means24 = (Boolean) newValue;
            // Example: checking the box stores "12" and shows checkedDateSummary; unchecking
            // stores "24" and shows "13:00".
            Settings.System.putString(resolver, Settings.System.TIME_12_24, is12Means24 ? "12" : "24");
            dateFormatPref.setSummary(is12Means24 ? checkedDateSummary : uncheckedDateSummary);
            return true;
        }
    }

    public void updateDateSummary() {
        if (dateFormatPref != null) {
            dateFormatPref.setSummary(dateFormatPref.isChecked() ? checkedDateSummary : uncheckedDateSummary);
        }
    }

    private void wrapPrimeClick(Preference pref) {
        // The layout is swapped before the listener is replaced, so locked items look different
        // from unlocked ones.
        pref.setLayoutResource(R.layout.S0);
        final Preference.OnPreferenceClickListener original = pref.getOnPreferenceClickListener();
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // When the dialog is shown, the click is consumed. Otherwise the captured listener
                // runs; this class sets none on desktopIconPref, so that path returns false.
                boolean shown = PrimeController.showPrimeRateDialog(getActivity(), false);
                if (!shown && original != null) {
                    return original.onPreferenceClick(preference);
                }
                return shown;
            }
        });
    }
}
