/*
 * Robolectric tests tie the gesture chooser to the desktop. A choice made in AppChooserActivity
 * under a preference key takes effect when matching touch events later reach the Workspace. The
 * helpers open the chooser for a key and build MotionEvents at given times and positions. The last
 * test checks, on a fresh settings page, which gesture preferences open the prime screen and which
 * open the chooser.
 */
package com.soltalor.launcher.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;

import com.midelor.AppInfo;
import com.soltalor.launcher.Launcher;
import com.soltalor.launcher.R;
import com.soltalor.launcher.TestApps;
import com.soltalor.launcher.Workspace;
import com.soltalor.launcher.prime.PrimeActivityShow;
import com.soltalor.launcher.setting.pref.fragments.GesturePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** Gestures on the desktop run the action chosen for them in the gesture chooser. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenGesturesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Opens the chooser for the gesture key and returns the list of page listId. */
    private static ListView openChooser(String key, int listId) {
        // Each call builds a new chooser activity. The touch tests rely on the choice made there
        // still holding after it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppChooserActivity.class)
                .putExtra("preference_key", key);
        AppChooserActivity chooser = Robolectric.buildActivity(AppChooserActivity.class, intent)
                .setup().get();
        return chooser.findViewById(listId);
    }

    private static void touch(Workspace workspace, long downTime, long time, int action, float x, float y) {
        // metaState is 0. A shared downTime across DOWN to UP makes the events one gesture, and
        // the event times drive velocity and tap timing.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        // dispatchTouchEvent routes the events through the Workspace's interception and gesture
        // handling as real touches would. Afterwards, recycle returns the event to the pool.
        workspace.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void swipeDownSetToTheDrawerOpensIt() {
        ListView actions = openChooser("pref_guesture_swipe_down", R.id.special_list);
        // Row 0 is "none"; row 1 is the first built-in action, the drawer.
        actions.performItemClick(null, 1, actions.getAdapter().getItemId(1));

        Launcher launcher = TestApps.startLauncher();
        Workspace workspace = launcher.getWorkspace();
        long t = SystemClock.uptimeMillis();
        // This is a 150 px downward drag in 60 ms: y goes 60, 110, 160, 210 in 20 ms steps, about
        // 2.5 px per ms.
        touch(workspace, t, t, MotionEvent.ACTION_DOWN, 150, 60);
        touch(workspace, t, t + 20, MotionEvent.ACTION_MOVE, 150, 110);
        touch(workspace, t, t + 40, MotionEvent.ACTION_MOVE, 150, 160);
        touch(workspace, t, t + 60, MotionEvent.ACTION_UP, 150, 210);

        // State.APPS shows that the swipe opened the drawer.
        assertEquals(Launcher.State.APPS, launcher.state);
    }

    @Test
    public void doubleTapSetToAnAppStartsIt() {
        ComponentName alpha = TestApps.install(context, "com.example.alpha", "Alpha");
        Launcher launcher = TestApps.startLauncher();
        ListView apps = openChooser("pref_guesture_desktop_double_tap", R.id.app_list);
        // All rows are scanned and the last match is kept. row stays -1 if alpha isn't listed, so
        // the app is installed before the chooser builds its list.
        int row = -1;
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            if (alpha.equals(((AppInfo) apps.getAdapter().getItem(i)).componentName)) {
                row = i;
            }
        }
        apps.performItemClick(null, row, apps.getAdapter().getItemId(row));
        // The starts made during Launcher start-up are dropped, so the next started activity is
        // the one the double tap causes.
        shadowOf(launcher).clearNextStartedActivities();

        Workspace workspace = launcher.getWorkspace();
        long t = SystemClock.uptimeMillis();
        // Two 50 ms taps at one spot, with the second down 150 ms after the first, must be
        // accepted as a double tap.
        touch(workspace, t, t, MotionEvent.ACTION_DOWN, 150, 60);
        touch(workspace, t, t + 50, MotionEvent.ACTION_UP, 150, 60);
        touch(workspace, t + 150, t + 150, MotionEvent.ACTION_DOWN, 150, 60);
        touch(workspace, t + 150, t + 200, MotionEvent.ACTION_UP, 150, 60);

        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(alpha, started.getComponent());
    }

    @Test
    public void gesturesOtherThanSwipeUpAndDownAskForPrimeOnAFreshInstall() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GesturePreferences page = new GesturePreferences();
        // commitNow adds the fragment synchronously, so its preferences exist for findPreference
        // right away.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, page, "SETTINGS_FRAGMENT").commitNow();

        String[] gated = {"pref_guesture_pinch_in", "pref_guesture_pinch_out",
                "pref_guesture_desktop_double_tap", "pref_guesture_two_fingers_up",
                "pref_guesture_two_fingers_down", "pref_guesture_two_fingers_rotate_ccw",
                "pref_guesture_two_fingers_rotate_cw"};
        // Each click's start is consumed by getNextStartedActivity, so each key is checked against
        // its own start only, with the key as the failure message.
        for (String key : gated) {
            Preference pref = page.findPreference(key);
            pref.performClick();
            Intent started = shadowOf(host).getNextStartedActivity();
            assertEquals(key, PrimeActivityShow.class.getName(), started.getComponent().getClassName());
        }
        // Swipe down and swipe up go straight to the chooser, passing their key as the
        // preference_key extra, the same extra openChooser sets.
        for (String key : new String[] {"pref_guesture_swipe_down", "pref_guesture_swipe_up"}) {
            Preference pref = page.findPreference(key);
            pref.performClick();
            Intent started = shadowOf(host).getNextStartedActivity();
            assertEquals(key, AppChooserActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(key, started.getStringExtra("preference_key"));
        }
    }
}
