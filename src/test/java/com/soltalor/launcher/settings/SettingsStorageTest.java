/*
 * Resets the launcher settings to their defaults after a value has been stored, then checks that
 * the stored value was overwritten and that the drawer grid strings fall in the accepted ranges.
 * Each read uses the opposite or an empty fallback, so an assertion passes only when a real value
 * was written.
 */
package com.soltalor.launcher.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsStorageTest {

    @Test
    public void defaultsAreOnesTheLauncherAccepts() {
        Context context = RuntimeEnvironment.getApplication();
        SettingsProvider.putBoolean(context, "ui_dock_background_enable", true);
        // Called after the put, so the test shows that defaults overwrite an existing value and do
        // not only fill empty keys.
        SettingsProvider.setDefaultPreferences(context);
        assertFalse(SettingsProvider.getBoolean(context, "ui_dock_background_enable", true));
        assertTrue(SettingsProvider.getBoolean(context, "ui_homescreen_general_show_icon_labels", false));
        // The drawer takes the first and last digit: portrait rows 4-6 x columns 4-5.
        String portrait = SettingsProvider.getString(context, "ui_drawer_portrait_grid", "");
        // A digit character minus '0' gives its number: a string starting '5' and ending '4' gives
        // rows 5 and columns 4. An empty string, the fallback, makes charAt(0) throw, so a missing
        // key also fails the test.
        int rows = portrait.charAt(0) - '0';
        int columns = portrait.charAt(portrait.length() - 1) - '0';
        assertTrue(rows >= 4 && rows <= 6 && columns >= 4 && columns <= 5);
        String landscape = SettingsProvider.getString(context, "ui_drawer_landscape_grid", "");
        rows = landscape.charAt(0) - '0';
        columns = landscape.charAt(landscape.length() - 1) - '0';
        assertTrue(rows >= 3 && rows <= 4 && columns >= 5 && columns <= 6);
    }
}
