/*
 * Drives a launcher activity under Robolectric through the dock's all-apps button, Back, a
 * configured swipe gesture, the drawer's dropdown menu and the search bar's fade. It checks views,
 * workspace state and started activities. Each test starts its own launcher through TestApps.
 * Preferences a test depends on are written before the launcher starts, except in the bar-height
 * test, which re-applies the device profile after each change. Tests that animate run the main
 * looper for a second before reading alpha, so animations can settle.
 */
package com.soltalor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.midelor.SimpleDropDownAdapter;
import com.soltalor.launcher.setting.pref.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The home screen's dock button, Back, the overview from a gesture, the drawer's menu and bar. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Application context of the Robolectric environment, used to reach shared preferences and the
     * content resolver.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** The colour the user sees at the middle of the button's icon. */
    private static int iconCenter(BubbleTextView button) {
        // Draws the icon into a new ARGB bitmap the exact size of its bounds and samples the
        // centre pixel, so two buttons are compared by rendered colour rather than by drawable
        // identity. An icon with empty bounds would make createBitmap throw and fail the test.
        android.graphics.drawable.Drawable icon = button.getIcon();
        android.graphics.Rect bounds = icon.getBounds();
        android.graphics.Bitmap shown = android.graphics.Bitmap.createBitmap(bounds.width(),
                bounds.height(), android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(shown);
        // The shift puts a drawable whose bounds do not start at 0,0 inside the bitmap. For
        // example, bounds (10,10)-(58,58) give a 48x48 bitmap, and drawing lands at 0,0.
        canvas.translate(-bounds.left, -bounds.top);
        icon.draw(canvas);
        // Integer halving, so a 48x48 bitmap is sampled at (24,24).
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    @Test
    public void theAllAppsButtonLooksAndReadsTheSameAfterARestart() throws Exception {
        // The null entry runs the first pass on the default preferences, and the second pass
        // switches theme.
        for (String theme : new String[] {null, "com.soltalor.launcher.s8"}) {
            if (theme != null) {
                // Another built-in theme on a new desktop: the button is made again, then read back.
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString("pref_theme_package_name", theme).commit();
                // A null selection matches every favorites row, so the desktop is emptied before
                // the next start.
                context.getContentResolver().delete(LauncherSettings.Favorites.CONTENT_URI, null, null);
            }
            // A new app state is created before each of the two starts, so the pair compares a
            // first build of the button with a later one.
            TestApps.newLauncherAppState();
            BubbleTextView first = (BubbleTextView) TestApps.startLauncher().getAllAppsButton();
            TestApps.newLauncherAppState();
            BubbleTextView again = (BubbleTextView) TestApps.startLauncher().getAllAppsButton();
            assertEquals("Apps", first.getContentDescription());
            assertEquals("Apps", again.getContentDescription());
            assertEquals(first.getText().toString(), again.getText().toString());
            // Comparing rendered colour catches a button that kept its label but changed its icon.
            assertEquals(iconCenter(first), iconCenter(again));
        }
    }

    @Test
    public void backOnThePlainHomeScreenKeepsTheLauncher() {
        Launcher launcher = TestApps.startLauncher();
        // Back on the bare workspace must not finish the activity.
        launcher.onBackPressed();
        assertFalse(launcher.isFinishing());
    }

    @Test
    public void aSwipeSetToTheOverviewOpensItWithItsBarAndBackLeavesIt() {
        // Written before startup, and the test expects this swipe-down value to lead to the
        // overview.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_guesture_swipe_down", "5").commit();
        Launcher launcher = TestApps.startLauncher();
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // All events share downTime t and are 20 ms apart. Y runs 60, 110, 160, 210, a 150 px
            // swipe straight down at x=150.
            MotionEvent event = MotionEvent.obtain(t, t + i * 20, actions[i], 150, 60 + i * 50, 0);
            launcher.getWorkspace().dispatchTouchEvent(event);
            event.recycle();
        }
        assertEquals(Workspace.State.OVERVIEW, launcher.getWorkspace().getState());
        assertEquals(View.VISIBLE, launcher.getOverviewPanel().getVisibility());
        // Back from the overview must hide the panel and return to NORMAL instead of finishing.
        launcher.onBackPressed();
        assertEquals(View.GONE, launcher.getOverviewPanel().getVisibility());
        assertEquals(Workspace.State.NORMAL, launcher.getWorkspace().getState());
        assertFalse(launcher.isFinishing());
    }

    @Test
    public void theDrawerMenusSettingsItemsOpenTheirOwnPages() {
        Launcher launcher = TestApps.startLauncher();
        // Each pair is a menu item id and the simple class name of the settings fragment it should
        // open.
        String[][] items = {{"1001", "DesktopPreferences"}, {"1003", "DrawerPreferences"}};
        for (String[] item : items) {
            // The selection handler is called directly, with a null view and an item carrying only
            // the parsed id.
            launcher.getAppsView().onItemSelected(null,
                    new SimpleDropDownAdapter.DropDownItem(Integer.parseInt(item[0]), "", false));
            // Robolectric records the started intent instead of launching it.
            Intent started = shadowOf(launcher).getNextStartedActivity();
            // The recorded intent builds the SettingsActivity, so the activity sees exactly what
            // the launcher sent.
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
            // Idling runs pending fragment work before the lookup by tag.
            ShadowLooper.idleMainLooper();
            assertEquals(item[1], settings.getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT")
                    .getClass().getSimpleName());
        }
    }

    @Test
    public void theSearchBarFadesWithTheDesktopWhileTheDrawerIsOpen() {
        // Selects the circle drawer animation before the launcher starts.
        com.soltalor.launcher.settings.SettingsProvider.putString(context, "ui_drawer_animate", "circle");
        Launcher launcher = TestApps.startLauncher();
        launcher.getAllAppsButton().performClick();
        // One second of looper time lets the drawer's open animation finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // With the drawer open the bar must be fully transparent, with zero tolerance.
        assertEquals(0f, launcher.getSearchDropTargetBar().getAlpha(), 0f);
        launcher.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Once Back closes the drawer, the bar must be fully opaque again.
        assertEquals(1f, launcher.getSearchDropTargetBar().getAlpha(), 0f);
    }

    @Test
    public void theOverviewButtonBarLeavesRoomForTheHomeScreenSearchBar() {
        Launcher launcher = TestApps.startLauncher();
        // Index 0 holds the bar height with home screen search on, index 1 with it off.
        int[] barHeights = new int[2];
        for (int i = 0; i < 2; i++) {
            com.soltalor.launcher.settings.SettingsProvider.putBoolean(launcher, "ui_homescreen_search", i == 0);
            // Re-applying the device profile carries the setting just written into the layout
            // params read next.
            launcher.getDeviceProfile().applyToLauncher(launcher);
            barHeights[i] = launcher.getOverviewPanel().findViewById(R.id.edit_mode_button_bar).getLayoutParams().height;
        }
        // With the search bar on, the panel above the bar is smaller by it, so the bar is taller.
        int searchBar = launcher.getResources().getDimensionPixelSize(R.dimen.search_bar_height);
        // For example, with a 48 px search bar, heights of 200 and 150 pass because 50 >= 48.
        assertTrue(barHeights[0] - barHeights[1] >= searchBar);
    }
}
