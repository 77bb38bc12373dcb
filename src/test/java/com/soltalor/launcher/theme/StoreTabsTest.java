package com.soltalor.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.soltalor.launcher.R;
import com.soltalor.launcher.setting.pref.SettingsActivity;
import com.soltalor.launcher.setting.pref.fragments.ThemePreferences;
import com.welrovan.lib.theme.KKStoreTabHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import geometry.RandomUtils;

/**
 * The store's entry from the launcher settings, and the store host that adds the 3D and geometry
 * tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTabsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void themeSettingOpensTheStoreAndClosesTheSettings() {
        // The theme page on its own host (the top page opens it in TopLevelPageTest).
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class)
                .setup(new Bundle()).get();
        ThemePreferences theme = new ThemePreferences();
        settings.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, theme).commitNow();
        Preference store = theme.findPreference("pref_icon_theme");

        store.performClick();

        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(KKStoreTabHostActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void storeHostAddsThe3dAndGeometryTabsAndTheGeometryTabListsTheCreators() {
        MyStoreTabHostActivity.Companion.start(app, "WALLPAPER", false);
        Intent started = shadowOf(app).getNextStartedActivity();
        MyStoreTabHostActivity store = Robolectric.buildActivity(MyStoreTabHostActivity.class, started).setup().get();
        assertEquals(app.getString(R.string.d2), ((RadioButton) store.tabGroup.findViewById(R.id.S2)).getText());
        assertEquals(app.getString(R.string.Z0), ((RadioButton) store.tabGroup.findViewById(R.id.G1)).getText());

        GeometryFragment geometry = new GeometryFragment();
        store.getSupportFragmentManager().beginTransaction().add(android.R.id.content, geometry).commitNow();
        RecyclerView creators = geometry.requireView().findViewById(R.id.z3);
        // The store shows the grid in compact mode: no toolbar of its own.
        assertEquals(View.GONE, geometry.requireView().findViewById(R.id.c5).getVisibility());
        assertEquals(RandomUtils.getTypes().length, creators.getAdapter().getItemCount());
    }
}
