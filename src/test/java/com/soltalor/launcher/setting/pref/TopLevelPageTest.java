/*
 * Robolectric tests of the settings activity's top page and the pages it opens, entered from the
 * launcher's all-apps button and drawer menu, from a settings helper's intent, or by building
 * SettingsActivity directly. The page helper idles the main looper and then returns whatever
 * fragment carries SettingsActivity's tag, so each call after a click or Back sees the page now
 * shown. Choices made in settings are checked either in the stores they write or, after
 * restartWithMapsAndAFolder seeds the favourites and starts a new launcher, in the desktop's
 * labels and grid. Prime rows depend on billing: the tests that assert it show a non-Prime user,
 * and BillingHelper.setPurchased turns Prime on.
 */
package com.soltalor.launcher.setting.pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import com.midelor.SimpleDropDownAdapter;
import com.soltalor.launcher.FolderIcon;
import com.soltalor.launcher.HideAppsShowActivity;
import com.soltalor.launcher.LauncherSettings.Favorites;
import com.soltalor.launcher.R;
import com.midelor.settings.IconAndLabelSet;
import com.soltalor.launcher.CellLayout;
import com.soltalor.launcher.Launcher;
import com.soltalor.launcher.TestApps;
import com.soltalor.launcher.ad.billing.BillingHelper;
import com.soltalor.launcher.locker.UnlockPatternActivity;
import com.soltalor.launcher.prime.PrimeActivityShow;
import com.soltalor.launcher.setting.pref.fragments.CommonSecurityAndPrivacyPreferences;
import com.soltalor.launcher.settings.SettingData;
import com.soltalor.launcher.settings.SettingsProvider;
import com.soltalor.launcher.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** The settings' top page: reached from the Launcher, its links, the Prime rows, security, the labels' font and shadows. */
@RunWith(RobolectricTestRunner.class)
public class TopLevelPageTest {
    /**
     * Application context used to install apps, insert favourites, store the unlock pattern and
     * set the billing state.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static SettingsActivity settings() {
        // setup runs create, start and resume, so the top page is attached before page() looks for
        // it.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static PreferenceFragmentCompat page(SettingsActivity activity) {
        // Idling first lets pending fragment transactions from an earlier click or Back finish, so
        // the lookup finds the page now on top.
        ShadowLooper.idleMainLooper();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentByTag(SettingsActivity.FRAGMENT_TAG);
    }

    /** The dock's all-apps button, the drawer menu's "Desktop settings", then Back to the top page. */
    private static SettingsActivity settingsFromTheLauncher() {
        Launcher launcher = TestApps.startLauncher();
        ArrayList<View> allApps = new ArrayList<>();
        launcher.getHotseat().findViewsWithText(allApps, launcher.getString(R.string.all_apps_button_label),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        allApps.get(0).performClick();
        // The menu choice is sent straight to onItemSelected with a null view and a built
        // DropDownItem, without tapping a menu row.
        launcher.getAppsView().onItemSelected(null, new SimpleDropDownAdapter.DropDownItem(1001, "Desktop settings", true));
        // SettingsActivity is built from the intent the launcher started, so any extras from the
        // menu choice are applied.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        settings.getOnBackPressedDispatcher().onBackPressed();
        return settings;
    }

    /** A new Launcher process whose desktop holds the app "Maps" at 0,3 and a folder at 1,3, below the default widgets. */
    private Launcher restartWithMapsAndAFolder() throws Exception {
        // Maps is installed first so its launch intent, in URI form, can be stored in the
        // favourite row.
        String maps = com.midelor.AppInfo.makeLaunchIntent(TestApps.install(context, "com.test.maps", "Maps")).toUri(0);
        // x is 0 then 1: column 0 gets the Maps application and column 1 a folder titled "Travel"
        // with no intent, both 1 by 1 on screen 0 in row 3.
        for (int x = 0; x < 2; x++) {
            ContentValues values = new ContentValues();
            values.put(Favorites.ITEM_TYPE, x == 0 ? Favorites.ITEM_TYPE_APPLICATION : Favorites.ITEM_TYPE_FOLDER);
            values.put(Favorites.INTENT, x == 0 ? maps : null);
            values.put(Favorites.TITLE, x == 0 ? "Maps" : "Travel");
            values.put(Favorites.CONTAINER, Favorites.CONTAINER_DESKTOP);
            values.put(Favorites.SCREEN, 0);
            values.put(Favorites.CELLX, x);
            values.put(Favorites.CELLY, 3);
            values.put(Favorites.SPANX, 1);
            values.put(Favorites.SPANY, 1);
            context.getContentResolver().insert(Favorites.CONTENT_URI, values);
        }
        // The launcher app state is reset before starting, so the new launcher begins from a fresh
        // state with the rows just inserted.
        TestApps.newLauncherAppState();
        Launcher launcher = TestApps.startLauncher();
        return launcher;
    }

    @Test
    public void theFolderColourOfAnUnpaidUserOpensOnlyThePrimeScreen() {
        SettingsActivity activity = settingsFromTheLauncher();
        // The folder colour row is reached through both the folder and the desktop pages; each
        // pass expects the Prime screen and no dialog, then goes Back to the top page.
        for (String pageKey : new String[] {"pref_folder", "pref_desktop"}) {
            page(activity).findPreference(pageKey).performClick();
            page(activity).findPreference("ui_desktop_folder_bg_color").performClick();
            assertEquals(PrimeActivityShow.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertNull(ShadowDialog.getLatestDialog());
            activity.getOnBackPressedDispatcher().onBackPressed();
        }
        // After both attempts the colour is still unset and reads the fallback 0.
        assertEquals(0, SettingsProvider.getInt(activity, "ui_desktop_folder_bg_color", 0));
    }

    @Test
    public void theFontChosenOnTheFontPageIsTheLabelsFontAfterARestart() throws Exception {
        SettingsActivity activity = settingsFromTheLauncher();
        page(activity).findPreference("pref_font").performClick();
        page(activity).findPreference("pref_theme_select_font").performClick();
        ListView fonts = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 3 of the font list is clicked; after a restart both the app's label and the
        // folder's title are expected in MONOSPACE.
        fonts.performItemClick(fonts.getAdapter().getView(3, null, fonts), 3, 3);
        // The labels are read from the layout the restarted launcher returns, at the cells seeded
        // above.
        CellLayout desktop = restartWithMapsAndAFolder().getWorkspace().getCurrentDropLayout();
        assertEquals("Maps", ((TextView) desktop.getChildAt(0, 3)).getText().toString());
        assertEquals(Typeface.MONOSPACE, ((TextView) desktop.getChildAt(0, 3)).getTypeface());
        assertEquals(Typeface.MONOSPACE, ((FolderIcon) desktop.getChildAt(1, 3)).titleView.getTypeface());
    }

    @Test
    public void theLabelShadowSwitchShadowsAppAndFolderLabels() throws Exception {
        SettingsActivity activity = settingsFromTheLauncher();
        page(activity).findPreference("pref_font").performClick();
        page(activity).findPreference("pref_theme_enable_font_shadows").performClick();
        CellLayout desktop = restartWithMapsAndAFolder().getWorkspace().getCurrentDropLayout();
        // A radius of 4 is required with zero tolerance, on both the app's TextView and the folder
        // icon's titleView.
        assertEquals(4f, ((TextView) desktop.getChildAt(0, 3)).getShadowRadius(), 0f);
        assertEquals(4f, ((FolderIcon) desktop.getChildAt(1, 3)).titleView.getShadowRadius(), 0f);
    }

    @Test
    public void theLaunchersMenuOpensSettingsWhoseRowsOpenEachPage() {
        Launcher launcher = TestApps.startLauncher();
        // Unlike the other launcher tests, the menu choice is sent without first clicking the
        // all-apps button.
        launcher.getAppsView().onItemSelected(null, new SimpleDropDownAdapter.DropDownItem(1001, "Settings", true));
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        // The menu's item opened the desktop page over the top page.
        assertEquals("DesktopPreferences", page(activity).getClass().getSimpleName());
        // Back leaves the desktop page the menu opened, so the walk below starts from the top
        // page.
        activity.getOnBackPressedDispatcher().onBackPressed();
        String[][] rows = {{"pref_desktop", "DesktopPreferences"}, {"pref_dock", "DockPreferences"}, {"pref_drawer", "DrawerPreferences"},
                {"pref_folder", "FolderPreferences"}, {"pref_font", "FontPreferences"},
                {"pref_gesture", "GesturePreferences"}, {"pref_theme", "ThemePreferences"},
                {"pref_advanced", "AdvancedPreferences"}};
        // Each pair is a row key and the simple class name of the page it opens; after each row,
        // Back must land on the top page again, so a row that replaced the top page instead of
        // stacking over it fails.
        for (String[] row : rows) {
            page(activity).findPreference(row[0]).performClick();
            Fragment shown = page(activity);
            assertEquals(row[1], shown.getClass().getSimpleName());
            activity.getOnBackPressedDispatcher().onBackPressed();
            assertEquals("TopLevelPreferences", page(activity).getClass().getSimpleName());
        }
    }

    @Test
    public void theGridChosenOnTheDesktopPageIsTheLaunchersGrid() throws Exception {
        SettingsActivity activity = settings();
        page(activity).findPreference("pref_desktop").performClick();
        ((IconListPreference) page(activity).findPreference("ui_desktop_grid_layout")).setValue("5x6");
        TestApps.newLauncherAppState();
        Launcher launcher = TestApps.startLauncher();
        CellLayout first = (CellLayout) launcher.getWorkspace().getChildAt(0);
        // "5x6" shows up on the first workspace page as 5 columns and 6 rows.
        assertEquals(5, first.getCountX());
        assertEquals(6, first.getCountY());
    }

    @Test
    public void theDrawerStyleChosenOnTheDrawerPageIsWhatTheDrawerReads() {
        SettingsActivity activity = settings();
        page(activity).findPreference("pref_drawer").performClick();
        PreferenceFragmentCompat drawer = page(activity);
        // Infinite scrolling starts disabled and is expected to be enabled once the style changes
        // below.
        assertFalse(drawer.findPreference("pref_drawer_enable_infinite_scrolling").isEnabled());
        drawer.findPreference("ui_drawer_style").performClick();
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The third row's view is clicked directly rather than through performItemClick, and the
        // looper is then idled so the change is applied.
        rows.getAdapter().getView(2, null, rows).performClick();
        ShadowLooper.idleMainLooper();
        // AllAppsContainerView reads the style this way.
        assertEquals("horizontal", com.midelor.settings.SettingsProvider.getString(activity, "ui_drawer_style", ""));
        // The same row that was disabled before is enabled after "horizontal" is stored.
        assertTrue(drawer.findPreference("pref_drawer_enable_infinite_scrolling").isEnabled());
    }

    @Test
    public void removeAdTheCounterAndTheIconRowAskForPrimeWhileBillingAnswersUnpaid() {
        SettingsActivity activity = settings();
        // Remove-ad, counter and the desktop page's icon row each start PrimeActivityShow; the
        // icon row is on the desktop page, so the test opens that page first.
        page(activity).findPreference("pref_remove_ad").performClick();
        assertEquals(PrimeActivityShow.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        page(activity).findPreference("pref_counter").performClick();
        assertEquals(PrimeActivityShow.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        page(activity).findPreference("pref_desktop").performClick();
        page(activity).findPreference("desktop_icon_preference").performClick();
        assertEquals(PrimeActivityShow.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Clicking the rows does not change billing: the user is still non-Prime afterwards.
        assertFalse(AppUtil.isPrimeUser(activity));
    }

    @Test
    public void aPrimeUserHasNoRemoveAdRow() {
        BillingHelper.setPurchased(context, true);
        // With the purchase set before the activity is built, the top page leaves out the row, so
        // findPreference returns null.
        assertNull(page(settings()).findPreference("pref_remove_ad"));
    }

    @Test
    public void theSecurityExtraOpensTheSecurityPage() {
        // The helper starts the activity from the application context with the "Security" title,
        // so the intent is read from the application's shadow.
        SettingsActivity.startSettingsActivityWithTitle(context, "Security");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        assertEquals(CommonSecurityAndPrivacyPreferences.class, page(activity).getClass());
        activity.getOnBackPressedDispatcher().onBackPressed();
        // Back from the security page shows the top page, so the security page was stacked over
        // it.
        assertEquals("TopLevelPreferences", page(activity).getClass().getSimpleName());
    }

    @Test
    public void theHiddenAppsAreReachedFromTheTopPageBehindThePattern() {
        // With a pattern stored, the security row first asks for the pattern for a result and the
        // top page stays shown until a result comes back.
        SettingData.setUnlockPattern(context, "1236");
        SettingsActivity activity = settings();
        page(activity).findPreference("pref_common_security_and_privacy").performClick();
        ShadowActivity.IntentForResult unlock = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UnlockPatternActivity.class.getName(), unlock.intent.getComponent().getClassName());
        assertEquals(1102, unlock.requestCode);
        assertEquals("TopLevelPreferences", page(activity).getClass().getSimpleName());

        // Returning RESULT_OK to that request opens the security page; its hidden-apps row then
        // starts its activity with the request code extra.
        shadowOf(activity).receiveResult(unlock.intent, Activity.RESULT_OK, null);
        PreferenceFragmentCompat security = page(activity);
        assertEquals(CommonSecurityAndPrivacyPreferences.class, security.getClass());
        security.findPreference("pref_common_hide_apps").performClick();
        Intent hidden = shadowOf(activity).getNextStartedActivity();
        assertEquals(HideAppsShowActivity.class.getName(), hidden.getComponent().getClassName());
        assertEquals(1001, hidden.getIntExtra("extra_request_code", 0));
    }

    @Test
    public void theDesktopIconRowOpensIconAndLabelWhoseIconSizeTheLauncherReads() {
        for (String app : new String[] {"a", "b", "c", "d"}) {
            TestApps.install(context, "com.test." + app, app);
        }
        // The purchase is set so the icon row opens IconAndLabelSet instead of the Prime screen.
        BillingHelper.setPurchased(context, true);
        SettingsActivity activity = settings();
        page(activity).findPreference("pref_desktop").performClick();
        page(activity).findPreference("desktop_icon_preference").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(IconAndLabelSet.class.getName(), started.getComponent().getClassName());

        ActivityController<IconAndLabelSet> screen = Robolectric.buildActivity(IconAndLabelSet.class, started).setup();
        SeekBar iconSize = screen.get().findViewById(com.midelor.R.id.b0);
        iconSize.setProgress(iconSize.getMax());
        // The seek bar is moved to its maximum and the screen is paused before the scale is read,
        // so the assertion checks the value stored by then.
        screen.pause();
        // At the maximum the stored desktop icon scale reads 1.1, compared with zero tolerance.
        assertEquals(1.1f, com.soltalor.launcher.settings.SettingData.getDesktopIconScale(context), 0f);
    }
}
