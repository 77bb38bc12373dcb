/*
 * Security screen whose pattern-change, fingerprint and hidden-app-lock items are enabled only
 * while an unlock pattern is stored. onCreate inflates the resource, looks up the three
 * preferences and decides fingerprint support once. Below Marshmallow the checkbox is removed.
 * With enrolled fingerprints it gets a change listener; otherwise it is unchecked and disabled.
 * onResume reads the stored pattern on every return to the screen and refreshes titles, summaries
 * and enabled flags, using the presence of that listener as the enrollment marker.
 * updateLockedItemsState then applies SettingsActivity.applyPrimeGate to the hidden-app item when
 * AppUtil.isPrimeUser is false.
 */
package com.soltalor.launcher.setting.pref.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import com.soltalor.launcher.R;
import com.soltalor.launcher.Utilities;
import com.soltalor.launcher.dialog.CustomAlertDialog;
import com.soltalor.launcher.locker.ChooseLockPattern;
import com.soltalor.launcher.setting.pref.CheckBoxPreference;
import com.soltalor.launcher.setting.pref.SettingsActivity;
import com.soltalor.launcher.settings.SettingData;
import com.soltalor.launcher.util.AppUtil;

public class CommonSecurityAndPrivacyPreferences extends SettingsFragment {

    /**
     * Holds the AppUtil.isPrimeUser result, not whether a pattern exists; it is written only in
     * updateLockedItemsState.
     */
    private boolean hasLockSet = false;

    private Preference changeUnlockPatternPref;
    private CheckBoxPreference fingerprintPref;
    private Preference lockHiddenAppPref;

    @Override
    public String getTitle() {
        return getResources().getString(R.string.h2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.p);
        initPreferences();
        // Must follow initPreferences so lockHiddenAppPref is already looked up when the gate is
        // applied.
        updateLockedItemsState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only these two references are cleared; changeUnlockPatternPref keeps its reference after
        // destruction.
        fingerprintPref = null;
        lockHiddenAppPref = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null or empty pattern means no lock is set. Example with "": the title becomes u2, and
        // both the fingerprint and hidden-app items are disabled with summary t2. With a non-empty
        // pattern the title becomes g2 and both summaries are cleared.
        String unlockPattern = SettingData.getUnlockPattern(getActivity());
        if (changeUnlockPatternPref != null) {
            changeUnlockPatternPref.setTitle(
                    TextUtils.isEmpty(unlockPattern) ? R.string.u2 : R.string.g2);
        }
        if (fingerprintPref != null) {
            boolean disabled = TextUtils.isEmpty(unlockPattern);
            // Enabled only where onCreate found an enrolled fingerprint (it then set the listener).
            fingerprintPref.setEnabled(disabled ? false : fingerprintPref.getOnPreferenceChangeListener() != null);
            if (disabled) {
                fingerprintPref.setSummary(R.string.t2);
            } else {
                fingerprintPref.setSummary("");
            }
        }
        if (lockHiddenAppPref != null) {
            boolean disabled = TextUtils.isEmpty(unlockPattern);
            // Re-enabled on every resume while a pattern exists, regardless of earlier enabled
            // state.
            lockHiddenAppPref.setEnabled(disabled ? false : true);
            if (disabled) {
                lockHiddenAppPref.setSummary(R.string.t2);
            } else {
                lockHiddenAppPref.setSummary("");
            }
        }
    }

    private void initPreferences() {
        changeUnlockPatternPref = findPreference("pref_common_change_unlock_pattern");
        if (changeUnlockPatternPref != null) {
            changeUnlockPatternPref.setOnPreferenceClickListener(p -> onChangeUnlockPatternClick(p));
        }
        lockHiddenAppPref = findPreference("pref_common_lock_hidden_app");
        fingerprintPref = (CheckBoxPreference) findPreference("pref_fingerprint_enable");
        if (fingerprintPref != null) {
            if (!Utilities.ATLEAST_MARSHMALLOW) {
                getPreferenceScreen().removePreference(fingerprintPref);
            } else {
                FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(mContext);
                // Any exception from the enrollment query is treated like having no fingerprints:
                // unchecked, disabled and left without a listener, so onResume keeps it disabled.
                try {
                    if (fingerprintManager.hasEnrolledFingerprints()) {
                        fingerprintPref.setOnPreferenceChangeListener((p, value) -> onFingerprintToggled(fingerprintManager, p, value));
                    } else {
                        fingerprintPref.setChecked(false);
                        fingerprintPref.setEnabled(false);
                    }
                } catch (Exception e) {
                    fingerprintPref.setChecked(false);
                    fingerprintPref.setEnabled(false);
                }
            }
        }
    }

    private boolean onChangeUnlockPatternClick(Preference preference) {
        // Request code 1100; the new pattern is picked up by onResume when this screen comes back.
        // Returning true marks the click as handled.
        ChooseLockPattern.startForResult(mContext, 1100);
        return true;
    }

    /**
     * Enrollment is re-checked at toggle time because fingerprints may be removed after onCreate.
     * If none remain, the box is forced off, a dialog offers the system Settings screen, and false
     * rejects the new value so nothing is stored. Otherwise the Boolean value is saved through
     * SettingData, and true lets the checkbox keep it.
     */
    private boolean onFingerprintToggled(FingerprintManagerCompat fingerprintManager, Preference preference, Object value) {
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            if (fingerprintPref.isChecked()) {
                fingerprintPref.setChecked(false);
            }
            CustomAlertDialog dialog = new CustomAlertDialog(mContext);
            dialog.setMessageText(R.string.b0)
                    .setPositiveButton(R.string.X1, viewItem -> openSystemSettings(dialog, viewItem))
                    .setNegativeButton(R.string.C, viewItem -> dismissDialog(dialog, viewItem))
                    .show();
            return false;
        } else {
            SettingData.setFingerprintEnabled(getContext(), (Boolean) value);
            return true;
        }
    }

    private void openSystemSettings(CustomAlertDialog dialog, View viewItem) {
        dialog.dismiss();
        // Opens the general system Settings screen, not a fingerprint-specific page.
        startActivity(new Intent(Settings.ACTION_SETTINGS));
    }

    private static void dismissDialog(CustomAlertDialog dialog, View viewItem) {
        dialog.dismiss();
    }

    private void updateLockedItemsState() {
        FragmentActivity activity = getActivity();
        // Without an attached activity the gate is skipped entirely, leaving hasLockSet false.
        if (activity == null) {
            return;
        }
        hasLockSet = AppUtil.isPrimeUser(activity);
        if (!hasLockSet && lockHiddenAppPref != null) {
            SettingsActivity.applyPrimeGate(activity, lockHiddenAppPref);
        }
    }
}
