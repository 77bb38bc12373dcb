/*
 * Shows a settings card whose four shortcut views open appearance screens: desktop icons, drawer
 * icons, a grid layout picker and icon shape settings. onBindViewHolder attaches a click handler
 * to each of those views that the card layout provides. Each handler then builds an Intent, a
 * temporary list preference or a sample icon list from launcher state before starting the next
 * screen. The icon handlers need an Activity context: two cast to it when prime is not unlocked,
 * and the shape handler returns early without one.
 */
package com.soltalor.launcher.setting.pref;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.extra.iconshape.activity.IconShapeSettingActivity;
import com.soltalor.launcher.AllAppsList;
import com.soltalor.launcher.LauncherAppState;
import com.soltalor.launcher.R;
import com.soltalor.launcher.Utilities;
import com.soltalor.launcher.ad.billing.PrimeController;
import com.soltalor.launcher.quicksetting.QuickSettingActivity;
import com.soltalor.launcher.settings.SettingsProvider;
import com.soltalor.launcher.util.AppUtil;
import com.midelor.AppInfo;
import com.midelor.ShortcutInfo;
import com.midelor.settings.IconAndLabelSet;
import com.midelor.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;

public class QuickSettingsCardPreference extends Preference {

    /**
     * Every shorter constructor chains here with zero style values, so each one gets the
     * pref_quick_settings_card layout.
     */
    public QuickSettingsCardPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(R.layout.pref_quick_settings_card);
    }

    public QuickSettingsCardPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public QuickSettingsCardPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // Any of the four lookups may return null when the layout lacks that id; such a view
        // simply gets no listener, and rebinding replaces any earlier listener.
        View itemIconDesktop = holder.findViewById(R.id.item_icon_desktop);
        View itemIconDrawer = holder.findViewById(R.id.item_icon_drawer);
        View gridLayout = holder.findViewById(R.id.desktop_grid_layout);
        View iconShape = holder.findViewById(R.id.icon_shape);

        // --- Item Icon - Desktop ---
        if (itemIconDesktop != null) {
            itemIconDesktop.setOnClickListener(this::openDesktopIconSettings);
        }

        // --- Item Icon - Drawer ---
        if (itemIconDrawer != null) {
            itemIconDrawer.setOnClickListener(this::openDrawerIconSettings);
        }

        // --- Grid Layout ---
        if (gridLayout != null) {
            gridLayout.setOnClickListener(this::showGridLayoutDialog);
        }

        // --- Icon Shape ---
        if (iconShape != null) {
            iconShape.setOnClickListener(this::openIconShapeSettings);
        }
    }

    private void openDesktopIconSettings(View view) {
        // The short-circuit keeps the prime dialog from showing when prime is unlocked. Otherwise
        // the screen opens only if showPrimeRateDialog returns false, and the context is cast to
        // Activity at that point.
        if (AppUtil.isPrimeUnlocked(getContext())
            || !PrimeController.showPrimeRateDialog((Activity) getContext(), false)) {
            Intent i = new Intent(getContext(), IconAndLabelSet.class);
            // The AppearanceType extra is the only difference from the drawer handler, which
            // passes "drawer".
            i.putExtra("AppearanceType", "desktop");
            getContext().startActivity(i);
        }
    }

    private void openDrawerIconSettings(View view) {
        if (AppUtil.isPrimeUnlocked(getContext())
            || !PrimeController.showPrimeRateDialog((Activity) getContext(), false)) {
            Intent i = new Intent(getContext(), IconAndLabelSet.class);
            i.putExtra("AppearanceType", "drawer");
            getContext().startActivity(i);
        }
    }

    private static boolean saveGridLayoutPreference(SharedPreferences sharedPreferences,
                                                    Preference preference, Object newValue) {
        // The cast assumes the list preference supplies String values; returning true tells the
        // preference to accept the new value.
        sharedPreferences.edit().putString("ui_desktop_grid_layout", (String) newValue).apply();
        return true;
    }

    private void showGridLayoutDialog(View view) {
        // A new detached preference is built on every click, so nothing carries over between
        // clicks except what is read back from SharedPreferences.
        IconListPreference gridLayoutPref = new IconListPreference(getContext());
        gridLayoutPref.setKey("ui_desktop_grid_layout");
        gridLayoutPref.setTitle(getContext().getString(R.string.desktop_grid_layout_title));
        gridLayoutPref.setEntries(R.array.desktop_grid_layout_entries);
        gridLayoutPref.setEntryValues(R.array.desktop_grid_layout_values);
        gridLayoutPref.setDialogTitle(getContext().getString(R.string.desktop_grid_layout_title));
        // Without a PreferenceManager, the current value is not preselected and no listener is
        // attached, so a choice made in the dialog is not written by this code.
        if (getPreferenceManager() != null) {
            SharedPreferences preferences = SettingsProvider.getPreferences(getContext());
            if (preferences != null) {
                String currentValue = preferences.getString("ui_desktop_grid_layout", null);
                // A missing stored value leaves the dialog with no preselected entry.
                if (currentValue != null) gridLayoutPref.setValue(currentValue);
                gridLayoutPref.setOnPreferenceChangeListener((preference, newValue) ->
                    saveGridLayoutPreference(preferences, preference, newValue));
            }
        }
        // Starts the preference's click handling directly, since it is never attached to a
        // preference screen.
        gridLayoutPref.performClick();
    }

    private void openIconShapeSettings(View view) {
        Context context = getContext();
        // A non-Activity context returns without any feedback, because the quick-setting path
        // below casts the context to Activity.
        if (!(context instanceof Activity)) return;

        if (com.soltalor.launcher.Utilities.USE_QUICK_SETTING_FOR_SHAPE) {
            QuickSettingActivity.start((Activity) context, false, true, 28);
        } else {
            ArrayList<ShortcutInfo> mPvaDataList = new ArrayList<>();
            // Collects up to 8 sample icons. With 20 shortcuts, a random 8 are taken after
            // shuffling; with 5, all 5 are used in random order. With none, the first apps of the
            // all-apps list are wrapped in order until 8 are collected or the list ends.
            if (CollectionUtils.isNotEmpty(ShortcutInfo.allShortcuts)) {
                ArrayList<ShortcutInfo> shortcutInfoList = ShortcutInfo.copyAllShortcuts();
                Collections.shuffle(shortcutInfoList);
                mPvaDataList.addAll(shortcutInfoList.subList(0, Math.min(8, shortcutInfoList.size())));
            } else {
                AllAppsList mAllAppsList = LauncherAppState.getInstance(getContext()).getModel().allAppsList;
                for (int i = 0; mPvaDataList.size() < 8 && i < mAllAppsList.data.size(); i++) {
                    AppInfo appInfo = mAllAppsList.data.get(i);
                    ShortcutInfo shortcutInfo = new ShortcutInfo((String)appInfo.title,
                            appInfo.iconBitmap, appInfo.componentName.getPackageName(), appInfo.user.getUser(),
                            appInfo.intent, appInfo.componentName);
                    mPvaDataList.add(shortcutInfo);
                }
            }

            IconShapeSettingActivity.start(getContext(),
                    false, com.midelor.Utilities.ICON_SHAPE_ENABLED,
                    com.soltalor.launcher.Utilities.IS_ALT_FLAVOR || com.soltalor.launcher.Utilities.IS_EXTRA_FLAVOR,
                    true, mPvaDataList);
        }
    }
}
