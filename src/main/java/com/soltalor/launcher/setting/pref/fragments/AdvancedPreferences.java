/*
 * Settings screen for three actions: restoring defaults, restarting the launcher and exiting it.
 * onCreate inflates the preference resource and then attaches click listeners to whichever of the
 * three keys are present. Restore goes through a confirmation dialog whose positive button calls
 * SettingData.resetPreferences. Restart is handed to OsUtil. Exit sends a broadcast and finishes
 * the host. Every click listener returns false, and onPreferenceChange rejects any change it
 * receives.
 */
package com.soltalor.launcher.setting.pref.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;

import com.soltalor.launcher.R;
import com.soltalor.launcher.settings.SettingData;
import com.soltalor.launcher.util.OsUtil;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class AdvancedPreferences extends SettingsFragment
        implements Preference.OnPreferenceChangeListener{

    private Preference restoreDefaultPref;
    private Preference restartLauncherPref;
    private Preference exitLauncherPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflation has to happen before initListeners, because findPreference only searches the
        // inflated hierarchy; a key missing from the resource yields null and that listener is
        // skipped.
        addPreferencesFromResource(R.xml.o);
        initListeners();
    }

    private void initListeners() {
        restoreDefaultPref = findPreference("restore_default");
        if (restoreDefaultPref != null) {
            restoreDefaultPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showRestoreDialog();
                    // Returning false leaves the click unconsumed, so any default behaviour
                    // declared on the preference still runs after the dialog opens.
                    return false;
                }
            });
        }

        restartLauncherPref = findPreference("pref_more_restart_kk_launcher");
        if (restartLauncherPref != null) {
            restartLauncherPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    OsUtil.restartLauncher(mContext);
                    return false;
                }
            });
        }

        exitLauncherPref = findPreference("pref_more_exit_launcher");
        if (exitLauncherPref != null) {
            exitLauncherPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // setPackage limits delivery of the exit action to receivers in the launcher's
                    // own package.
                    Intent exitLauncherIntent = new Intent("com.soltalor.launcher.broadcast.action_exit_launcher");
                    exitLauncherIntent.setPackage("com.soltalor.launcher");
                    mContext.sendBroadcast(exitLauncherIntent);
                    ((Activity) mContext).finish();
                    // finish() comes after the broadcast has been sent. The cast requires mContext
                    // to be the hosting Activity; any other Context would throw ClassCastException
                    // here.
                    return false;
                }
            });
        }
    }

    /**
     * Returns false for every preference, which vetoes the new value; initListeners never
     * registers this fragment as a change listener, so this only takes effect where other code
     * does.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return false;
    }

    /**
     * Only the positive button resets anything; the negative button just closes the dialog. Both
     * handlers dismiss it explicitly.
     */
    protected void showRestoreDialog() {
        new MaterialAlertDialogBuilder(mContext, R.style.d)
                .setTitle(R.string.e3)
                .setMessage(R.string.f3)
                .setPositiveButton(R.string.F, (dialog, which) -> AdvancedPreferences.this.resetSettings(dialog, which))
                .setNegativeButton(R.string.C, (dialog, which) -> AdvancedPreferences.dismissDialog(dialog, which))
                .show();
    }

    private void resetSettings(DialogInterface dialog, int which) {
        // The reset runs before dismiss, so the dialog stays visible until resetPreferences
        // returns.
        SettingData.resetPreferences(mContext);
        dialog.dismiss();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
