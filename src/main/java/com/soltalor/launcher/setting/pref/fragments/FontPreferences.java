/*
 * Shows the font settings screen: a scan row that runs a font scan behind a progress dialog, a
 * shadows checkbox that mirrors its value into SettingData, and a font list that shows its own
 * dialog. The scan reports through a Handler created on the calling thread. Path updates go to the
 * dialog title and counts to its body. On completion the font list is refreshed if anything
 * changed, and the dialog is closed, whose dismiss listener stops the scan.
 */
package com.soltalor.launcher.setting.pref.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.soltalor.launcher.R;
import com.soltalor.launcher.data.UserFonts;
import com.soltalor.launcher.setting.pref.CheckBoxPreference;
import com.soltalor.launcher.settings.SettingData;
import com.soltalor.launcher.settings.stub.FontListPreference;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class FontPreferences extends SettingsFragment
        implements Preference.OnPreferenceChangeListener {
    CheckBoxPreference fontShadowsPreference;
    Preference scanFontPreference;
    FontListPreference selectFontPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.s);

        setupPreferences();
    }

    private void setupPreferences() {
        scanFontPreference = findPreference("pref_theme_scan_font");
        selectFontPreference = (FontListPreference) findPreference("pref_theme_select_font");
        fontShadowsPreference = (CheckBoxPreference) findPreference("pref_theme_enable_font_shadows");
        if (scanFontPreference != null) {
            // Fills the summary's format placeholder with a fixed string argument.
            String scanFontSummary = getResources().getString(R.string.q2, "s7_launcher");
            scanFontPreference.setSummary(scanFontSummary);
            scanFontPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    launchFontScan(FontPreferences.this);
                    return false;
                }
            });
        }
        if (fontShadowsPreference != null) {
            fontShadowsPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    // Writes the new boolean through SettingData and returns true, so the checkbox
                    // also persists and redraws its state.
                    if((boolean) value){
                        SettingData.setFontShadows(getActivity(), true);
                    } else {
                        SettingData.setFontShadows(getActivity(), false);
                    }
                    return true;
                }
            });
        }
    }

    static void launchFontScan(FontPreferences prefs) {
        prefs.showFontScanDialog();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        // Returns false, so any change routed to this listener is rejected and not saved.
        return false;
    }

    /**
     * Runs on every dismissal, whether by the user or at scan completion, so the scan stops
     * whenever the dialog closes.
     */
    private static void releaseFontsOnDismiss(UserFonts fonts, DialogInterface dialog) {
        fonts.stopScan();
        dialog.dismiss();
    }

    private void showFontScanDialog() {
        final TextView title;
        final TextView content;
        View v = getActivity().getLayoutInflater().inflate(R.layout.p1, null);
        title = v.findViewById(R.id.Q4);
        content = v.findViewById(R.id.P4);

        // The body shows a count of 0 until the first progress message arrives.
        content.setText(getString(R.string.p2, 0));

        final UserFonts fonts = UserFonts.getInstance();

        final AlertDialog dialog = new MaterialAlertDialogBuilder(getActivity(), R.style.d)
                .setTitle(R.string.r2)
                .setView(v)
                .setOnDismissListener(dialog1 -> releaseFontsOnDismiss(fonts, dialog1))
                .show();

        // The no-argument Handler binds to the current thread's Looper, so with the scan started
        // from the UI thread these updates run where views may be touched. Each message's obj is
        // cast to WorkerArgs before arg1 is checked.
        Handler msgHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                UserFonts.WorkerArgs args = (UserFonts.WorkerArgs)message.obj;
                switch (message.arg1) {
                    case 1:
                        title.setText(args.currentPath);
                        return;
                    case 2:
                        // Count updates are skipped once the fragment is detached, since getString
                        // needs an attached fragment.
                        if (isAdded()) {
                            content.setText(getString(R.string.p2, args.count));
                            return;
                        } else {
                            return;
                        }
                    case 3:
                    {
                        // The font list reloads its entries only when the scan reports a change.
                        if(args.changed){
                            if(selectFontPreference != null){
                                selectFontPreference.refreshEntries();
                            }
                        }
                        try {
                            // Dismissing fires the dismiss listener, which stops the scan; any
                            // exception thrown while dismissing is ignored.
                            if (dialog != null && dialog.isShowing()) dialog.dismiss();
                        } catch (Exception e) {
                            // Ignore failures while dismissing the dialog.
                        }
                            return;
                    }
                    default:
                        return;
                }
            }
        };
        fonts.startScan(getActivity(), msgHandler);
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // Font list preferences open their own dialog instead of the default preference dialog;
        // every other type falls back to the superclass.
        if (preference instanceof FontListPreference) {
            FontListPreference fontListPreference = (FontListPreference) preference;
            fontListPreference.showDialog();
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }
}
