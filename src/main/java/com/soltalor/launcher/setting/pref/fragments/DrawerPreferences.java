/*
 * Builds the app-drawer settings screen from an XML preference resource and wires its rows to
 * dialogs that write values directly through SettingsProvider. The chosen drawer style decides
 * whether the infinite-scroll checkbox is enabled, both when the screen is created and on each
 * style change. The background row opens a list of preset colors plus a custom color picker. Each
 * of these paths stores an int under ui_drawer_background and repaints the on-screen color
 * preference. The portrait and landscape grid rows open number-picker dialogs whose OK handler
 * saves rows and columns, updates the row summary and may shrink the stored drawer icon scale to
 * fit; onResume rebuilds both summaries from storage.
 */
package com.soltalor.launcher.setting.pref.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import com.extra.preferencelib.preferences.colorpicker.ColorPickerPreference;
import com.soltalor.launcher.R;
import com.soltalor.launcher.ad.billing.PrimeController;
import com.soltalor.launcher.setting.pref.CheckBoxPreference;
import com.soltalor.launcher.setting.pref.IconListPreference;
import com.soltalor.launcher.theme.ThemeColor;
import com.soltalor.launcher.util.AppUtil;
import com.midelor.DeviceProfile;
import com.midelor.DeviceProfileManager;
import com.midelor.Utilities;
import com.midelor.settings.SettingsProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class DrawerPreferences extends SettingsFragment implements Preference.OnPreferenceChangeListener {


    private IconListPreference stylePreference;
    private CheckBoxPreference infiniteScrollPreference;
    /**
     * Set in setupPreferenceListeners and read through getBackgroundPreference; stays null when
     * the resource has no ui_drawer_background entry, which every caller checks before use.
     */
    private ColorPickerPreference backgroundPreference;
    private Preference drawerIconPreference;

    /**
     * Kept as fields because the dialog OK handlers and updateGridSummaries rewrite their
     * summaries after creation.
     */
    private Preference portraitGridPreference;
    private Preference landscapeGridPreference;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        // The resource must be loaded before any findPreference call below, or every lookup
        // returns null.
        addPreferencesFromResource(R.xml.r);

        stylePreference = (IconListPreference) findPreference("ui_drawer_style");
        infiniteScrollPreference =
                (CheckBoxPreference) findPreference("pref_drawer_enable_infinite_scrolling");
        // Sets the initial enabled state from the saved style; only the value horizontal enables
        // infinite scrolling, the same rule onPreferenceChange applies on later changes.
        if(stylePreference != null) {
            if (TextUtils.equals("horizontal", stylePreference.getValue())) {
                infiniteScrollPreference.setEnabled(true);
            } else {
                infiniteScrollPreference.setEnabled(false);
            }
            stylePreference.setOnPreferenceChangeListener(this);
        }
        drawerIconPreference = findPreference("drawer_icon_preference");

        // setupDrawerIconPreference runs last so that wrapWithPrimeCheck captures whatever click
        // listener the icon row has at that point.
        setupPreferenceListeners();
        setupDrawerIconPreference();
    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        // isAdded guards against a change arriving after the fragment is detached; returning true
        // lets the new style value be persisted as usual.
        if (isAdded() && preference == stylePreference) {
            if (TextUtils.equals("horizontal", value.toString())) {
                infiniteScrollPreference.setEnabled(true);
            } else {
                infiniteScrollPreference.setEnabled(false);
            }
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Summaries are rebuilt on every resume, so grid values stored elsewhere show when the
        // user returns to this screen.
        updateGridSummaries();
    }

    public void showBackgroundColorDialog() {
        Activity activity = getActivity();
        if(activity != null) {
            // A throwaway list preference is built only to show its selection dialog; it is never
            // added to the screen.
            final IconListPreference bgColorPreference = new IconListPreference(activity);
            bgColorPreference.setKey("pref_drawer_bg_color_style");
            bgColorPreference.setEntries(com.midelor.R.array.a);
            bgColorPreference.setEntryValues(com.midelor.R.array.b);
            // Maps the stored int back to a list entry: white is Light, 0x40000000 is Dark,
            // transparent is Transparent, 0x1000000 is Blur wallpaper, and any other int counts as
            // Custom, so a stored 0xFF336699 preselects Custom.
            int bgColorIndex = SettingsProvider.getInt(activity, "ui_drawer_background", Color.TRANSPARENT);
            String currentBgColor;
            if (bgColorIndex == Color.WHITE) {
                currentBgColor = "Light";
            } else if (bgColorIndex == 0x40000000) {
                currentBgColor = "Dark";
            } else if (bgColorIndex == Color.TRANSPARENT) {
                currentBgColor = "Transparent";
            } else if(bgColorIndex == 0x1000000){
                currentBgColor = "Blur wallpaper";
            } else {
                currentBgColor = "Custom";
            }
            bgColorPreference.setValue(currentBgColor);

            bgColorPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    // Transparent and any unrecognised value share the default branch and store
                    // Color.TRANSPARENT; each preset writes its int to storage and repaints the
                    // visible color preference if it exists.
                    switch ((String) value) {
                        case "Transparent":
                        default:
                            if (getBackgroundPreference(DrawerPreferences.this) != null)
                                getBackgroundPreference(DrawerPreferences.this).updateColor(Color.TRANSPARENT);
                            SettingsProvider.putInt(activity, "ui_drawer_background", Color.TRANSPARENT);
                            break;

                        case "Dark":
                            if (getBackgroundPreference(DrawerPreferences.this) != null)
                                getBackgroundPreference(DrawerPreferences.this).updateColor(0x40000000);
                            SettingsProvider.putInt(activity, "ui_drawer_background", 0x40000000);
                            break;

                        case "Light":
                            if (getBackgroundPreference(DrawerPreferences.this) != null)
                                getBackgroundPreference(DrawerPreferences.this).updateColor(Color.WHITE);
                            SettingsProvider.putInt(activity, "ui_drawer_background", Color.WHITE);
                            break;
                        case "Blur wallpaper":
                            if (getBackgroundPreference(DrawerPreferences.this) != null)
                                getBackgroundPreference(DrawerPreferences.this).updateColor(0x1000000);
                            SettingsProvider.putInt(activity, "ui_drawer_background", 0x1000000);
                            break;

                        // Custom opens a color picker seeded with the currently stored int,
                        // transparent when unset; its own listener saves the picked color and
                        // repaints the preference.
                        case "Custom":
                            ColorPickerPreference pickerPreference = new ColorPickerPreference(activity);
                            int bgColor = SettingsProvider.getInt(activity, "ui_drawer_background", Color.TRANSPARENT);
                            pickerPreference.setKey("ui_drawer_background");
                            pickerPreference.setInitialColor(bgColor);
                            pickerPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                                @Override
                                public boolean onPreferenceChange(Preference preference, Object value) {
                                    SettingsProvider.putInt(activity, "ui_drawer_background", (Integer) value);
                                    if (getBackgroundPreference(DrawerPreferences.this) != null)
                                        getBackgroundPreference(DrawerPreferences.this).updateColor((Integer) value);
                                    // Returning false keeps the temporary picker from persisting
                                    // by itself; the putInt above is the only write.
                                    return false;
                                }
                            });
                            pickerPreference.showDialog();
                    }
                    // Returning false stops the temporary list preference from persisting its own
                    // key; storage is written only in the branches above.
                    return false;
                }
            });
            bgColorPreference.showDialog(null);
        }
    }

    /**
     * Static accessor used by the anonymous listeners; returns null when the resource lacks the
     * background row.
     */
    static ColorPickerPreference getBackgroundPreference(DrawerPreferences preferences) {
        return preferences.backgroundPreference;
    }

    private void setupPreferenceListeners() {
        // Background color preference
        backgroundPreference = (ColorPickerPreference) findPreference("ui_drawer_background");
        if (backgroundPreference != null) {
            // Replaces the color row's usual click behaviour with the preset list dialog.
            backgroundPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showBackgroundColorDialog();
                    return true;
                }
            });
        }

        // Portrait grid preference
        portraitGridPreference = findPreference("ui_drawer_portrait_grid");
        if (portraitGridPreference != null) {
            portraitGridPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    launchPortraitGridDialog(DrawerPreferences.this, getActivity());
                    return false;
                }
            });
        }

        // Landscape grid preference
        landscapeGridPreference = findPreference("ui_drawer_landscape_grid");
        if (landscapeGridPreference != null) {
            landscapeGridPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    launchLandscapeGridDialog(DrawerPreferences.this, getActivity());
                    return false;
                }
            });
        }
    }

    private void setupDrawerIconPreference() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        // Only non-prime users get the locked layout and click gate; prime users keep the row
        // unchanged.
        if (!AppUtil.isPrimeUser(activity)) {
            if (drawerIconPreference != null) {
                wrapWithPrimeCheck(drawerIconPreference);
            }
        }
    }


    static void launchPortraitGridDialog(DrawerPreferences drawerPrefs, Activity activity) {
        drawerPrefs.showPortraitGridDialog(activity);
    }

    static void launchLandscapeGridDialog(DrawerPreferences drawerPrefs, Activity activity) {
        drawerPrefs.showLandscapeGridDialog(activity);
    }

    private void showPortraitGridDialog(Activity activity) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, R.style.e);
        View v = LayoutInflater.from(builder.getContext()).inflate(com.midelor.R.layout.E, null);
        NumberPicker rows = v.findViewById(com.midelor.R.id.s0);
        // Portrait allows 2 to 10 rows and 2 to 10 columns.
        rows.setMaxValue(10);
        rows.setMinValue(2);
        // Rows default to 6 on large or long screens and 5 otherwise, and columns default to 4.
        // These must match updateGridSummaries, and they are passed to onPortraitGridSelected as
        // the baseline for icon-scale fitting.
        int defaultRows =
                Utilities.isLargeScreen(activity) || Utilities.isLongScreen(activity) ? 6 : 5;
        int numRows = SettingsProvider.getInt(activity,
                "ui_drawer_portrait_grid_rows", defaultRows);
        int numColumns = SettingsProvider.getInt(activity,
                "ui_drawer_portrait_grid_columns", 4);
        rows.setValue(numRows);

        String drawerStyle = SettingsProvider.getString(activity, "ui_drawer_style",
                "vertical_compact");
        // Rows are editable only in the horizontal style; otherwise the picker still shows the
        // stored value, and OK saves it back unchanged.
        if (!TextUtils.equals("horizontal", drawerStyle)) {
            rows.setEnabled(false);
        }
        ((TextView) v.findViewById(com.midelor.R.id.K0)).setText(com.midelor.R.string.u);

        NumberPicker columns = v.findViewById(com.midelor.R.id.t0);
        columns.setMaxValue(10);
        columns.setMinValue(2);
        columns.setValue(numColumns);
        ((TextView) v.findViewById(com.midelor.R.id.L0)).setText(com.midelor.R.string.k);

        // Cancel just closes the dialog; only OK writes, passing defaultRows by 4 as the baseline
        // grid.
        builder.setTitle(com.midelor.R.string.p)
                .setView(v).setPositiveButton(com.midelor.R.string.l,
                (d, w) -> onPortraitGridSelected(rows, columns, activity, defaultRows, 4, d, w))
                .setNegativeButton(com.midelor.R.string.j, null);
        builder.show();
    }

    private void showLandscapeGridDialog(Activity activity) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, R.style.e);
        View v = LayoutInflater.from(builder.getContext()).inflate(com.midelor.R.layout.E, null);
        NumberPicker rows = v.findViewById(com.midelor.R.id.s0);
        // Landscape allows 2 to 5 rows and 2 to 12 columns, with defaults of 4 rows and 5 columns.
        rows.setMaxValue(5);
        rows.setMinValue(2);
        int numRows = SettingsProvider.getInt(activity,
                "ui_drawer_landscape_grid_rows", 4);
        int numColumns = SettingsProvider.getInt(activity,
                "ui_drawer_landscape_grid_columns", 5);
        rows.setValue(numRows);

        String drawerStyle = SettingsProvider.getString(activity, "ui_drawer_style",
                "vertical_compact");
        if (!TextUtils.equals("horizontal", drawerStyle)) {
            rows.setEnabled(false);
        }
        ((TextView) v.findViewById(com.midelor.R.id.K0)).setText(com.midelor.R.string.u);

        NumberPicker columns = v.findViewById(com.midelor.R.id.t0);
        columns.setMaxValue(12);
        columns.setMinValue(2);
        columns.setValue(numColumns);
        ((TextView) v.findViewById(com.midelor.R.id.L0)).setText(com.midelor.R.string.k);

        ThemeColor.getDefaultColor();

        builder.setTitle(com.midelor.R.string.r)
                .setView(v).setPositiveButton(com.midelor.R.string.l,
                (d, w) ->
                        onLandscapeGridSelected(rows, columns, activity, 4, 5, d, w))
                .setNegativeButton(com.midelor.R.string.j, null);
        builder.show();
    }

    private void onPortraitGridSelected(NumberPicker rowsPicker,
                                        NumberPicker columnsPicker,
                                        Activity activity,
                                        int defaultRows,
                                        int defaultColumns,
                                        DialogInterface dialog,
                                        int which) {
        // Both values are saved first and then shown as the summary, so 6 rows and 5 columns read
        // "6 x 5".
        int numRows = rowsPicker.getValue();
        int numColumns = columnsPicker.getValue();
        SettingsProvider.putInt(activity,
                "ui_drawer_portrait_grid_rows", numRows);
        SettingsProvider.putInt(activity,
                "ui_drawer_portrait_grid_columns", numColumns);
        portraitGridPreference.setSummary(rowsPicker.getValue() + " x " + columnsPicker.getValue());

        // Adjust icon scale if necessary
        int newNumRows = rowsPicker.getValue();
        int newNumColumns = columnsPicker.getValue();

        // Icon fitting runs only when the profile reports a positive icon size and the grid
        // exceeds the baseline in at least one dimension; otherwise the stored scale is reset to
        // 1.
        DeviceProfile profile = DeviceProfileManager.getDeviceProfile(activity);
        int drawerIconSize = profile.iconDrawableSize;
        if (drawerIconSize > 0
                && ((newNumRows > defaultRows) || (newNumColumns > defaultColumns))) {
            float iconScale = SettingsProvider.getFloat(activity,
                    "ui_drawer_icon_scale",
                    1.0F);
            // Usable height is availableHeight minus the profile's hotseatWidth field.
            int drawerWidth = profile.availableWidth;
            int drawerHeight = profile.availableHeight
                    - profile.hotseatWidth;
            // Both divisions are between ints, so the cell size is truncated before it becomes a
            // float; for example, 1080 / 7 gives 154, not 154.29.
            float appWidth = drawerWidth / numColumns;
            float appHeight = drawerHeight / numRows;
            // Starting from the stored scale, the loop shrinks in 0.05 steps while the icon fills
            // over 80% of a cell's width or 70% of its height, and stops once the scale is 0.5 or
            // below. For example, with cell width 180 and icon 160 the ratio is 0.89. If
            // baseIconSize were 160, scale 0.95 gives 152 (0.84), then 0.90 gives about 144 (0.80,
            // no longer over), so 0.90 is stored if the height also fits.
            while (iconScale > 0.50F && (drawerIconSize / appWidth > 0.80F
                    || drawerIconSize / appHeight > 0.70F)) {
                iconScale -= 0.05F;
                drawerIconSize = (int) (Utilities.baseIconSize * iconScale);
            }
            SettingsProvider.putFloat(mContext,
                    "ui_drawer_icon_scale", iconScale);
        } else {
            // Reset icon scale to default
            SettingsProvider.putFloat(mContext,
                    "ui_drawer_icon_scale", 1f);
        }
        // The dialog is dismissed only after the settings are saved.
        dialog.dismiss();
    }

    private void onLandscapeGridSelected(NumberPicker rowsPicker,
                                        NumberPicker columnsPicker,
                                        Activity activity,
                                        int defaultRows,
                                        int defaultColumns,
                                        DialogInterface dialog,
                                        int which) {
        // Same save, summary and icon-scale logic as the portrait handler, but with landscape keys
        // and a 4 by 5 baseline; both handlers write the same ui_drawer_icon_scale key, so the
        // grid saved last decides the scale.
        int numRows = rowsPicker.getValue();
        int numColumns = columnsPicker.getValue();
        SettingsProvider.putInt(activity,
                "ui_drawer_landscape_grid_rows", numRows);
        SettingsProvider.putInt(activity,
                "ui_drawer_landscape_grid_columns", numColumns);
        landscapeGridPreference.setSummary(rowsPicker.getValue() + " x " + columnsPicker.getValue());

        // Adjust icon scale if necessary
        int newNumRows = rowsPicker.getValue();
        int newNumColumns = columnsPicker.getValue();

        DeviceProfile profile = DeviceProfileManager.getDeviceProfile(activity);
        int drawerIconSize = profile.iconDrawableSize;
        if (drawerIconSize > 0
                && ((newNumRows > defaultRows) || (newNumColumns > defaultColumns))) {
            float iconScale = SettingsProvider.getFloat(activity,
                    "ui_drawer_icon_scale",
                    1.0F);
            int drawerWidth = profile.availableWidth;
            int drawerHeight = profile.availableHeight
                    - profile.hotseatWidth;
            float appWidth = drawerWidth / numColumns;
            float appHeight = drawerHeight / numRows;
            while (iconScale > 0.50F && (drawerIconSize / appWidth > 0.80F
                    || drawerIconSize / appHeight > 0.70F)) {
                iconScale -= 0.05F;
                drawerIconSize = (int) (Utilities.baseIconSize * iconScale);
            }
            SettingsProvider.putFloat(mContext,
                    "ui_drawer_icon_scale", iconScale);
        } else {
            // Reset icon scale to default
            SettingsProvider.putFloat(mContext,
                    "ui_drawer_icon_scale", 1f);
        }
        dialog.dismiss();
    }

    /**
     * Swaps in a locked row layout and wraps the click listener present at call time. If
     * showPrimeRateDialog returns true the click is consumed and the original listener is skipped;
     * if it returns false, the original runs when one was set, otherwise false is returned.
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

    /**
     * Reads the same keys and defaults as the grid dialogs, so an unset portrait grid on a large
     * or long screen shows "6 x 4" and an unset landscape grid shows "4 x 5".
     */
    private void updateGridSummaries() {
        if (getActivity() != null) {
            FragmentActivity activity = getActivity();
            if (portraitGridPreference != null) {
                int defaultRows =
                        Utilities.isLargeScreen(activity) || Utilities.isLongScreen(activity) ? 6 : 5;
                int portraitRows = SettingsProvider.getInt(activity,
                        "ui_drawer_portrait_grid_rows", defaultRows);
                int portraitColumns = SettingsProvider.getInt(activity,
                        "ui_drawer_portrait_grid_columns", 4);

                portraitGridPreference.setSummary(portraitRows + " x " + portraitColumns);
            }
            if (landscapeGridPreference != null) {
                int landscapeRows = SettingsProvider.getInt(activity,
                        "ui_drawer_landscape_grid_rows", 4);
                int landscapeColumns = SettingsProvider.getInt(activity,
                        "ui_drawer_landscape_grid_columns", 5);

                landscapeGridPreference.setSummary(landscapeRows + " x " + landscapeColumns);
            }
        }
    }
}
