/*
 * Theme settings screen. It shows the current icon theme with its icon, opens the icon-shape
 * editor with up to eight preview shortcuts, sends the user to a store screen, and stores and
 * labels the screen orientation choice. onCreate loads the layout, then setupPreferences finds
 * each row by key and attaches its listeners and summary. The orientation value is written by this
 * fragment through SettingsProvider rather than by the preference library, and
 * updateOrientationSummary turns the stored number into a label.
 */
package com.soltalor.launcher.setting.pref.fragments;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.preference.Preference;

import com.extra.iconshape.activity.IconShapeSettingActivity;
import com.soltalor.launcher.AllAppsList;
import com.soltalor.launcher.LauncherAppState;
import com.soltalor.launcher.R;
import com.soltalor.launcher.Utilities;
import com.soltalor.launcher.quicksetting.QuickSettingActivity;
import com.soltalor.launcher.setting.pref.IconListPreference;
import com.soltalor.launcher.setting.pref.SettingsActivity;
import com.soltalor.launcher.settings.SettingData;
import com.soltalor.launcher.settings.SettingsProvider;
import com.soltalor.launcher.settings.stub.CustomPreference;
import com.soltalor.launcher.theme.MyStoreTabHostActivity;
import com.soltalor.launcher.util.FileUtil;
import com.welrovan.lib.theme.KKStoreTabHostActivity;
import com.midelor.AppInfo;
import com.midelor.ShortcutInfo;
import com.midelor.theme.ThemeUtil;
import com.midelor.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;

public class ThemePreferences extends SettingsFragment {
    /**
     * Found in setupPreferences. The code after the first null check uses it without checking
     * again, so the layout must contain "pref_icon_theme".
     */
    private CustomPreference themePreference;
    private IconListPreference orientationPreference;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.addPreferencesFromResource(R.xml.u);
        ThemeUtil.getThemeFileName(mContext);
        this.setupPreferences();
    }

    private void setupPreferences() {
        this.themePreference = this.findPreference("pref_icon_theme");
        if (this.themePreference != null) {
            // The icon view is rebuilt each time the row becomes visible, so a theme change made
            // elsewhere shows up. The two listed package values use the bundled mipmap. Any other
            // package uses that app's icon. If the package is not installed, the exception is
            // printed and an empty ImageView is still set as the widget.
            this.themePreference.setOnPreferenceVisibleListener(new CustomPreference.OnPreferenceVisibleListener() {
                public boolean onPreferenceVisible(Preference preference) {
                    ImageView iconView = new ImageView(ThemePreferences.this.getActivity());
                    String themePackage = SettingData.getThemePackageName(ThemePreferences.this.getActivity());

                    try {
                        if (!TextUtils.equals(themePackage, "com.soltalor.launcherandroidL") && !TextUtils.equals(themePackage, "native")) {
                            iconView.setImageDrawable(ThemePreferences.this.getActivity().getPackageManager().getApplicationIcon(themePackage));
                        } else {
                            iconView.setImageResource(R.mipmap.a);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    ThemePreferences.this.themePreference.setWidgetView(iconView);
                    return true;
                }
            });
        }

        Preference iconShapePreference = this.findPreference("pref_icon_shape");
        if (iconShapePreference != null) {
            // When the build flag is off, the row is removed from the screen entirely, and no
            // listener is attached.
            if (!Utilities.ENABLE_ICON_SHAPE) {
                this.getPreferenceScreen().removePreference(iconShapePreference);
            } else {
                iconShapePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        // On quick-setting builds the QuickSettingActivity is started, and the
                        // code below still runs, so IconShapeSettingActivity is started as well.
                        if (Utilities.IS_QUICK_SETTING_BUILD) {
                            QuickSettingActivity.start(ThemePreferences.this.getActivity(), false, true, 28);
                        }

                        // Builds up to 8 preview shortcuts. From a shuffled list, shortcuts whose
                        // package is in the social list come first. The remaining slots are filled
                        // by walking back from the end of that list, skipping entries already
                        // taken. With 20 shortcuts and 3 social matches, the last 5 untaken
                        // entries fill the other 5. With 4 shortcuts and 1 match, the other 3 are
                        // added, for 4 in total.
                        ArrayList previewShortcuts = new ArrayList();
                        int i;
                        if (CollectionUtils.isNotEmpty(ShortcutInfo.allShortcuts)) {
                            ArrayList allShortcuts = ShortcutInfo.copyAllShortcuts();
                            Collections.shuffle(allShortcuts);
                            ArrayList socialPackages = FileUtil.getSocialAppPackages();

                            for(i = 0; i < allShortcuts.size() && previewShortcuts.size() < 8; ++i) {
                                if (socialPackages.contains(((ShortcutInfo)allShortcuts.get(i)).packageName)) {
                                    previewShortcuts.add(allShortcuts.get(i));
                                }
                            }

                            // fill the remaining slots from the end of the shuffled list
                            i = 8 - previewShortcuts.size();

                            for(int last = allShortcuts.size() - 1; last >= 0 && i > 0; --last) {
                                // contains uses the list's element equality. An entry already
                                // picked in the social pass is therefore skipped, and no shortcut
                                // is added twice.
                                if (!previewShortcuts.contains(allShortcuts.get(last))) {
                                    previewShortcuts.add(allShortcuts.get(last));
                                    --i;
                                }
                            }
                        } else {
                            // With no shortcuts known, previews come from the start of the
                            // all-apps list in its own order, without shuffling. Each AppInfo is
                            // wrapped as a ShortcutInfo. Ten apps give the first eight, and three
                            // apps give three.
                            AllAppsList allAppsList = LauncherAppState.getInstance(ThemePreferences.this.getActivity()).getModel().allAppsList;

                            for(i = 0; previewShortcuts.size() < 8 && i < allAppsList.data.size(); ++i) {
                                AppInfo info = (AppInfo)allAppsList.data.get(i);
                                previewShortcuts.add(new ShortcutInfo((String) info.title, info.icon, info.componentName.getPackageName(), info.userHandle.getUser(), info.intent, info.componentName));
                            }
                        }

                        // The third argument reports adaptive-icon support. The fourth is true on
                        // extra-shape or store builds. The preview list may hold fewer than eight
                        // entries, or none at all.
                        IconShapeSettingActivity.start(ThemePreferences.this.getActivity(), false, com.midelor.Utilities.SUPPORT_ADAPTIVE_ICON, Utilities.IS_EXTRA_SHAPE_BUILD || Utilities.IS_MY_STORE_BUILD, true, previewShortcuts);
                        return true;
                    }
                });
            }
        }

        // The summary prefers the theme file name and falls back to the theme name when the file
        // name is empty. If the result equals the default launcher package or is still empty, the
        // fixed label "Android N Theme" replaces it.
        String themeName = ThemeUtil.getThemeFileName(this.getActivity());
        if (TextUtils.isEmpty(themeName)) {
            themeName = ThemeUtil.getThemeName(this.getActivity());
        }
        this.themePreference.setSummary(themeName);
        if (themeName.equals("com.soltalor.launcherandroidL") || TextUtils.isEmpty(themeName)) {
            this.themePreference.setSummary("Android N Theme");
        }
        // Builds that are neither quick-setting nor store builds open KKStoreTabHostActivity. The
        // others open MyStoreTabHostActivity on the "WALLPAPER" tab. Either way the hosting
        // activity is cast to SettingsActivity and finished, which assumes this fragment lives in
        // SettingsActivity.
        this.themePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                if (!Utilities.IS_QUICK_SETTING_BUILD && !Utilities.IS_MY_STORE_BUILD) {
                    KKStoreTabHostActivity.startWithTab(ThemePreferences.this.getActivity(), null, false);
                } else {
                    MyStoreTabHostActivity.Companion.start(ThemePreferences.this.getActivity(), "WALLPAPER", false);
                }

                ((SettingsActivity)ThemePreferences.this.getActivity()).finish();
                return false;
            }
        });
        this.orientationPreference = this.findPreference("ui_theme_screen_orientation");
        // The listener writes the value itself through applyOrientation and returns false, so the
        // preference library does not store it a second time. Both paths share the
        // "ui_theme_screen_orientation" key.
        this.orientationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                ThemePreferences.this.applyOrientation((String)newValue);
                return false;
            }
        });
        // Defaults to "0" when nothing is stored. A stored value that is not numeric makes
        // parseInt throw NumberFormatException here.
        int orientation = Integer.parseInt(SettingsProvider.getString(this.mContext, "ui_theme_screen_orientation", "0"));
        this.updateOrientationSummary(orientation);
    }

    private void applyOrientation(String value) {
        SettingsProvider.setString(this.mContext, "ui_theme_screen_orientation", value);
        int orientation = Integer.parseInt(value);
        this.updateOrientationSummary(orientation);
    }

    /**
     * Returns early when the fragment is not added, because getResources needs an attached
     * fragment. Values 0 to 3 each pick one summary string; for example, 2 shows R.string.w2. Any
     * other value leaves the current summary unchanged.
     */
    private void updateOrientationSummary(int orientation) {
        if (!this.isAdded()) {
            return;
        } else {
            Preference preference;
            Resources resources;
            int summaryRes;
            switch(orientation) {
                case 0:
                    preference = this.orientationPreference;
                    resources = this.getResources();
                    summaryRes = R.string.y2;
                    break;
                case 1:
                    preference = this.orientationPreference;
                    resources = this.getResources();
                    summaryRes = R.string.x2;
                    break;
                case 2:
                    preference = this.orientationPreference;
                    resources = this.getResources();
                    summaryRes = R.string.w2;
                    break;
                case 3:
                    preference = this.orientationPreference;
                    resources = this.getResources();
                    summaryRes = R.string.v2;
                    break;
                default:
                    return;
            }

            preference.setSummary(resources.getString(summaryRes));
        }
    }
}
