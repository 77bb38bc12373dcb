/*
 * Follows the path from the launcher's theme settings into the store host and through its tabs.
 * tapThemeRow attaches the theme page to a SettingsActivity, taps the pref_icon_theme row and
 * hands back the intent that tap started; each test builds the store host from that intent, so it
 * sees the same extras the real launch would. The tests check that the settings close, that the
 * geometry tab's creator grid leads on to ShowByTypeActivity and then MainActivity, that the S2
 * tab shows Wallpaper3dStoreFragment, and that the 3D store's delayed load stores
 * WALLPAPER_VERSION only while the store is still open.
 */
package com.soltalor.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.example.ramdomwallpapertest.Activity.MainActivity;
import com.example.ramdomwallpapertest.Activity.ShowByTypeActivity;
import com.soltalor.launcher.R;
import com.soltalor.launcher.setting.pref.SettingsActivity;
import com.soltalor.launcher.setting.pref.fragments.ThemePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import geometry.RandomUtils;
import pager.ThemeSelectionStore;

/**
 * The store's entry from the launcher settings, and the store host that adds the 3D and geometry
 * tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTabsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Taps the theme row of the theme settings page; returns the store's start intent. */
    private static Intent tapThemeRow(SettingsActivity settings) {
        ThemePreferences theme = new ThemePreferences();
        // commitNow attaches the fragment synchronously, so findPreference below already sees the
        // inflated rows.
        settings.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, theme).commitNow();
        Preference store = theme.findPreference("pref_icon_theme");
        store.performClick();
        // Returns and consumes the next intent the settings activity started, so it must be read
        // right after the click.
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void themeSettingOpensTheStoreAndClosesTheSettings() {
        // The theme page on its own host (the top page opens it in TopLevelPageTest).
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class)
                .setup(new Bundle()).get();

        Intent started = tapThemeRow(settings);

        assertEquals(MyStoreTabHostActivity.class.getName(), started.getComponent().getClassName());
        // Opening the store also finishes the settings activity.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void theStoresGeometryTabLeadsToTheEditorAndIts3dTabShowsThe3dStore() {
        Intent started = tapThemeRow(Robolectric.buildActivity(SettingsActivity.class).setup(new Bundle()).get());
        MyStoreTabHostActivity store = Robolectric.buildActivity(MyStoreTabHostActivity.class, started).setup().get();
        // The G1 radio button carries the Z0 string.
        assertEquals(app.getString(R.string.Z0), ((RadioButton) store.tabGroup.findViewById(R.id.G1)).getText());

        store.tabGroup.check(R.id.G1);
        // Checking the button switches the pager page; idling runs the page change and creates its
        // fragment before it is looked up.
        ShadowLooper.idleMainLooper();
        // Resolves the fragment the store's view pager is showing now.
        GeometryFragment geometry = (GeometryFragment) ThemeSelectionStore.getCurrentFragment(store, store.viewPager);
        RecyclerView creators = geometry.requireView().findViewById(R.id.z3);
        // The store shows the grid in compact mode: no toolbar of its own.
        assertEquals(View.GONE, geometry.requireView().findViewById(R.id.c5).getVisibility());
        // The grid holds one creator per entry of RandomUtils.getTypes().
        assertEquals(RandomUtils.getTypes().length, creators.getAdapter().getItemCount());
        creators.getChildAt(0).performClick();
        // The intent from tapping the first creator is used to build the variants screen.
        Intent variantsIntent = shadowOf(store).getNextStartedActivity();
        // A variant opens once its preview is drawn (an AsyncTask): run those inline.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity variants = Robolectric.buildActivity(ShowByTypeActivity.class, variantsIntent).setup().get();
        ShadowLooper.idleMainLooper();
        ((RecyclerView) variants.findViewById(R.id.type_recycler_view)).getChildAt(0).performClick();
        // Tapping the first variant starts MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(variants).getNextStartedActivity().getComponent().getClassName());

        store.tabGroup.check(R.id.S2);
        ShadowLooper.idleMainLooper();
        // Switching back to S2 makes the pager show the 3D store.
        assertTrue(ThemeSelectionStore.getCurrentFragment(store, store.viewPager) instanceof Wallpaper3dStoreFragment);
    }

    /** Opens the store on its 3D tab; returns the store's controller. */
    private org.robolectric.android.controller.ActivityController<MyStoreTabHostActivity> open3dTab() {
        Intent started = tapThemeRow(Robolectric.buildActivity(SettingsActivity.class).setup(new Bundle()).get());
        org.robolectric.android.controller.ActivityController<MyStoreTabHostActivity> controller =
                Robolectric.buildActivity(MyStoreTabHostActivity.class, started).setup();
        controller.get().tabGroup.check(R.id.S2);
        ShadowLooper.idleMainLooper();
        return controller;
    }

    @Test
    public void the3dStoresDelayedLoadRunsAfterACleanAndNotAfterTheStoreIsLeft() {
        // Background work runs inline, so only the looper's delayed messages decide when the load
        // happens.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(app);
        org.robolectric.android.controller.ActivityController<MyStoreTabHostActivity> left = open3dTab();
        left.get().finish();
        // The first store is finished and destroyed while its delayed load is still pending.
        left.pause().stop().destroy();
        // Twenty seconds of looper time run any delayed work that was still posted.
        ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.SECONDS);
        // The -1 fallback is read back, so nothing stored the version after the store was left.
        assertEquals(-1, prefs.getInt("WALLPAPER_VERSION", -1));

        MyStoreTabHostActivity store = open3dTab().get();
        Wallpaper3dStoreFragment page = (Wallpaper3dStoreFragment) ThemeSelectionStore.getCurrentFragment(store, store.viewPager);
        // On a second, still open store, tapping c2 starts the load that the next idle lets run.
        page.requireView().findViewById(R.id.c2).performClick();
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        // The load ran and stored the store's version.
        assertEquals(0, prefs.getInt("WALLPAPER_VERSION", -1));
    }
}
