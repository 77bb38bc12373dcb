/*
 * Builds the top-level settings screen from an XML resource and wires its entries to other
 * activities, to a nested security fragment, or to a prime upsell when the user is not prime.
 * onCreate attaches the listeners and, if the launching intent asks for the security page, opens
 * it straight away. onResume refreshes state that can change while the screen is away: the
 * remove-ad entry, the default-launcher checkbox and an optional bring-to-front step. The
 * refreshDefaultLauncher flag links the checkbox's change listener to onResume, which then
 * rechecks the system home app and clears the flag.
 */
package com.soltalor.launcher.setting.pref.fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.extra.iconshape.activity.IconShapeSettingActivity;
import com.soltalor.launcher.AllAppsList;
import com.soltalor.launcher.LauncherAppState;
import com.soltalor.launcher.R;
import com.soltalor.launcher.Utilities;
import com.soltalor.launcher.ad.billing.PrimeController;
import com.soltalor.launcher.locker.UnlockPatternActivity;
import com.soltalor.launcher.prime.PrimeActivityShow;
import com.soltalor.launcher.quicksetting.QuickSettingActivity;
import com.soltalor.launcher.setting.pref.CheckBoxPreference;
import com.soltalor.launcher.setting.pref.SettingsActivity;
import com.soltalor.launcher.settings.SettingData;
import com.soltalor.launcher.util.AppUtil;
import com.midelor.AppInfo;
import com.midelor.ShortcutInfo;
import com.midelor.launcherguide.BringToFrontActivity;
import com.midelor.launcherguide.HomeReset;
import com.midelor.notify.badge.setting.NotificationBadgeActivity;
import com.midelor.util.CollectionUtils;

import com.soltalor.launcher.theme.MineColorThemeActivity;

import java.util.ArrayList;
import java.util.Collections;

public class TopLevelPreferences extends SettingsFragment {

    boolean pendingState = false;
    /**
     * Time in milliseconds of the last BringToFrontActivity start; it starts at 0, so the first
     * qualifying resume always passes the 1000 ms check.
     */
    long lastBringToFrontTime;
    private Preference removeAdPref;
    private static Boolean sInitialized;

    private boolean changed = false;

    private String fragmentActivityExtra = "";

    CheckBoxPreference defaultLauncherPref;
    /**
     * Starts true so the first onResume fills in the checkbox and summary; the checkbox listener
     * sets it again after asking the system to change the home app.
     */
    private boolean refreshDefaultLauncher = true;

    @Override
    public String getTitle() {
        return getResources().getString(R.string.settings_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.top_level_preferences);

        sInitialized = false;

        removeAdPref = findPreference("pref_remove_ad");
        defaultLauncherPref = findPreference("pref_set_default_launcher");
        // The listener returns false so the click never toggles the checkbox itself; the checked
        // state is set later by updateDefaultLauncherSummary from what the system actually
        // resolves as home.
        if (defaultLauncherPref != null) defaultLauncherPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                HomeReset.setDefaultLauncher(getActivity());
                setDefaultLauncherPending(TopLevelPreferences.this, true);
                return false;
            }
        });


        Preference securityPref = findPreference("pref_common_security_and_privacy");
        if (securityPref != null) {
            securityPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // If an unlock pattern is stored, the pattern screen is shown with request
                    // code 1102 and the security page is not opened from here; only with no
                    // pattern is the fragment pushed directly.
                    if (!TextUtils.isEmpty(SettingData.getUnlockPattern(mContext))) {
                        UnlockPatternActivity.startUnlockPattern(mContext, 1102, null, null);
                        return false;
                    }
                    FragmentManager fragmentManager = getParentFragmentManager();
                    if (fragmentManager != null) {
                        // Replaces the settings container with the security fragment and adds the
                        // transaction to the back stack, so Back returns to this list.
                        Fragment fragment = fragmentManager.getFragmentFactory().instantiate(
                                getActivity().getClassLoader(),
                                CommonSecurityAndPrivacyPreferences.class.getName());
                        fragment.setArguments(new Bundle());

                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(R.id.fragment_container, fragment, "SETTINGS_FRAGMENT");
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                    return true;
                }
            });
        }

        Preference pref = findPreference("pref_counter");
        if (pref != null) {
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    NotificationBadgeActivity.launch(getActivity());
                    return true;
                }
            });
        }

        pref = findPreference("pref_gesture");
        if (pref != null) {
            // For non-prime users only the row layout changes to the prime style; no click
            // handling is added here.
            if (!AppUtil.isPrimeUser(getActivity())) pref.setLayoutResource(R.layout.preference_prime_layout);
        }

        pref = findPreference("pref_counter");
        // For non-prime users this replaces the badge listener set just above: if
        // showPrimeRateDialog returns true the badge screen is not launched, otherwise it opens as
        // before.
        if (!AppUtil.isPrimeUser(getActivity())) {
            pref.setLayoutResource(R.layout.preference_prime_layout);
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (PrimeController.showPrimeRateDialog(getActivity(), false)) {
                        return false;
                    }
                    NotificationBadgeActivity.launch(getActivity());
                    return true;
                }
            });
        }


        // colorful icon theme
        pref = findPreference("pref_colorful_icon");
        if (pref != null) {
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), MineColorThemeActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is set on this launch only; the other launches here
                    // pass the activity without it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                    return false;
                }
            });
        }


        pref = findPreference("pref_iconshape");
        if (pref != null) {
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // When quick settings are enabled the icon-shape page opens through
                    // QuickSettingActivity, and the preview list below is never built.
                    if (Utilities.USE_QUICK_SETTING) {
                        QuickSettingActivity.start(getActivity(), false, true, 28);
                        return true;
                    }

                    // up to 8 items to preview the icon shapes
                    ArrayList<ShortcutInfo> appLists = new ArrayList<>();
                    // Preview apps come from a shuffled copy of the shortcut list, capped at 8: 20
                    // shortcuts give 8 random ones, 3 give all 3. With no shortcuts, the first up
                    // to 8 entries of the all-apps model are wrapped as ShortcutInfo in model
                    // order.
                    if (CollectionUtils.isNotEmpty(ShortcutInfo.allShortcuts)) {
                        ArrayList shortcuts = ShortcutInfo.copyAllShortcuts();
                        Collections.shuffle(shortcuts);
                        appLists.addAll(shortcuts.subList(0, Math.min(8, shortcuts.size())));
                    } else {
                        AllAppsList allAppsList = LauncherAppState.getInstance(getActivity()).getModel().allAppsList;
                        for (int i = 0; appLists.size() < 8 && i < allAppsList.data.size(); i++) {
                            AppInfo info = (AppInfo) allAppsList.data.get(i);
                            appLists.add(new ShortcutInfo((String) info.title, info.iconBitmap,
                                    info.componentName.getPackageName(), info.user.getUser(),
                                    info.intent, info.componentName));
                        }
                    }
                    // Shape preview is requested if either the current or the legacy preview flag
                    // is on.
                    IconShapeSettingActivity.start(getActivity(), false,
                            com.midelor.Utilities.SHAPE_ENABLED,
                            Utilities.SHOW_SHAPE_PREVIEW || Utilities.SHOW_SHAPE_PREVIEW_LEGACY,
                            true, appLists);

                    return false;
                }
            });
        }

        // Opening with the "Security" extra goes straight to the security page
        Intent launchIntent = getActivity().getIntent();
        if (launchIntent != null) {
            // getStringExtra may return null here; TextUtils.equals below accepts null and simply
            // does not match.
            fragmentActivityExtra = launchIntent.getStringExtra("fragment_activity");
        }

        if (TextUtils.equals(fragmentActivityExtra, "Security")) {
            // Calls the security entry's own listener, so the unlock-pattern check applies exactly
            // as for a tap.
            Preference.OnPreferenceClickListener listener = securityPref.getOnPreferenceClickListener();
            if (listener != null) listener.onPreferenceClick(securityPref);
        }
    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        RecyclerView recyclerView = super.onCreateRecyclerView(inflater, parent, savedInstanceState);
        return recyclerView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Static setter used from the anonymous checkbox listener to mark that the default-launcher
     * state must be rechecked on the next resume.
     */
    static void setDefaultLauncherPending(TopLevelPreferences preferences, boolean pending) {
        preferences.refreshDefaultLauncher = pending;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (removeAdPref != null) {
            // A prime user has the entry removed and the field nulled, so later resumes skip this
            // block. Otherwise the icon tint is cleared and a fresh click listener is attached on
            // each resume.
            if (AppUtil.isPrimeUser(mContext)) {
                getPreferenceScreen().removePreference(removeAdPref);
                removeAdPref = null;
            } else {
                Drawable drawable = removeAdPref.getIcon();
                if (drawable != null) drawable.setColorFilter(null);
                removeAdPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Prime status is checked again at click time, since it can change after
                        // the listener was attached; an already-prime user gets a toast instead of
                        // the purchase screen.
                        if (AppUtil.isPrimeUser(mContext)) {
                            Toast.makeText(getActivity(), R.string.already_prime, Toast.LENGTH_SHORT).show();
                            return true;
                        }
                        PrimeActivityShow.launch(mContext);
                        return false;
                    }
                });
            }
        }

        // The summary is recomputed only when a change is pending or the settings activity reports
        // a refresh is needed, which avoids a package-manager query on every resume.
        if (refreshDefaultLauncher || SettingsActivity.needsRefresh(getActivity())) {
            updateDefaultLauncherSummary();
        }

        if (Utilities.BRING_TO_FRONT_ON_RESUME) {
            // Throttles BringToFrontActivity to at most one start per 1000 ms; a resume 400 ms
            // after the last start is skipped.
            if (System.currentTimeMillis() - lastBringToFrontTime > 1000) {
                BringToFrontActivity.start(getActivity());
                lastBringToFrontTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Resolves the HOME intent and checks the box only if the resolved package is
     * com.soltalor.launcher. No result or any other package (defaultName null) unchecks it and
     * shows set_as_default_summary formatted with the app name; a match shows the app name alone.
     * Clearing refreshDefaultLauncher at the end stops repeat queries until the flag is set again.
     */
    private void updateDefaultLauncherSummary() {
        if (defaultLauncherPref == null) return;

        // set summary - default launcher name
        Intent selectorIntent = new Intent(Intent.ACTION_MAIN);
        selectorIntent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = mContext.getPackageManager().resolveActivity(selectorIntent, 0 /* no flags */);
        ActivityInfo info = resolveInfo == null ? null : resolveInfo.activityInfo;
        String defaultName = (info == null || !TextUtils.equals("com.soltalor.launcher", info.packageName)) ? null :
                getResources().getString(R.string.app_name);
        String snLauncherName = getResources().getString(R.string.app_name);
        String summary;
        if (TextUtils.equals(snLauncherName, defaultName)) {
            Utilities.setChecked(defaultLauncherPref, true);

            summary = snLauncherName;
        } else {
            Utilities.setChecked(defaultLauncherPref, false);

            summary = getResources().getString(R.string.set_as_default_summary, snLauncherName);
        }
        defaultLauncherPref.setSummary(summary);

        refreshDefaultLauncher = false;
    }
}
