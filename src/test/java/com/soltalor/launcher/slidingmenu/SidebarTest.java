/*
 * Exercises the launcher's sidebar under Robolectric: fake apps and storage figures are installed,
 * a synthetic edge swipe opens the menu, and each card's text is read back before Back closes it.
 * The memory card and the quick toggles are instead built directly on a started launcher and
 * driven by hand. setUp runs before every test, so AsyncTask work runs inline and the battery
 * broadcast is already sticky when any card reads it. The find and touch helpers carry the view
 * search and gesture building shared by the tests.
 */
package com.soltalor.launcher.slidingmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soltalor.launcher.Launcher;
import com.soltalor.launcher.R;
import com.soltalor.launcher.TestApps;
import com.soltalor.launcher.slidingmenu.lib.SlidingMenu;
import com.welrovan.sidebar.widget.BatteryManagerView;
import com.welrovan.sidebar.widget.CleanupToolView;
import com.welrovan.sidebar.widget.FavoriteAppContainerView;
import com.welrovan.sidebar.widget.SidebarDateClockContainerView;
import com.welrovan.sidebar.widget.StorageManageView;

import app.sidebar.QuickToggleView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** The sidebar: opened by a swipe from the left edge, its cards show the phone's figures. */
@RunWith(RobolectricTestRunner.class)
public class SidebarTest {
    /**
     * JUnit makes a new test instance per test, so this picks up the application Robolectric set
     * up for that test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Paused AsyncTasks then run their background work at once on the calling thread, so cards
        // built in the background do not wait for a real executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A device always holds the battery's sticky broadcast.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 42).putExtra("scale", 100));
    }

    /**
     * Depth-first, pre-order search: the root itself is returned if it matches; otherwise children
     * are tried in index order and the first match wins; null when nothing matches.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Every event is made at y = 400 with meta state 0; it is recycled right after dispatch, so it
     * must not be kept.
     */
    private static void touch(View view, int action, float x, long downTime, long time) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, 400, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A swipe right from the left edge. */
    private static void swipeFromLeftEdge(View view) {
        // All events share this down time, which makes them one gesture rather than separate
        // touches.
        long t = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, 5, t, t);
        for (int i = 1; i <= 10; i++) {
            // Ten moves advance x by 40 each (45, 85, ... 405) at 10 ms steps, ending 100 ms after
            // the down.
            touch(view, MotionEvent.ACTION_MOVE, 5 + i * 40, t, t + i * 10);
        }
        // The up lands where the last move ended, 110 ms after the down.
        touch(view, MotionEvent.ACTION_UP, 405, t, t + 110);
    }

    @Test
    public void aSwipeFromTheLeftEdgeOpensTheSidebarWithItsCardsFilledIn() throws InterruptedException {
        ComponentName calc = TestApps.install(context, "com.example.calc", "Calculator");
        TestApps.install(context, "com.example.camera", "Camera");
        // Shadow StatFs uses 4,096-byte blocks: 4,000,000 blocks give 16.384e9 bytes in total and
        // 1,000,000 free blocks give 4.096e9, which the storage assertions below expect.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4_000_000, 1_000_000, 1_000_000);
        Launcher launcher = TestApps.startLauncher();
        SlidingMenu menu = launcher.getSlidingMenu();
        // The menu starts closed, so it is the swipe that opens it.
        assertFalse(menu.isMenuShowing());

        swipeFromLeftEdge(menu);
        // The cards are built in the background, then started.
        TestApps.waitFor(() -> find(menu, BatteryManagerView.class) != null && ((TextView) find(menu,
                BatteryManagerView.class).findViewById(R.id.battery_level_text)).getText().toString().startsWith("Battery 42%"));
        // Checked only after the wait, once the cards have been filled in.
        assertTrue(menu.isMenuShowing());

        // The date-clock card shows the time now (hh:mm).
        SidebarDateClockContainerView clock = find(menu, SidebarDateClockContainerView.class);
        assertNotNull(clock);
        String time = ((TextView) clock.findViewById(R.id.sidebar_time_text)).getText().toString();
        SimpleDateFormat hhmm = new SimpleDateFormat("hh:mm", Locale.getDefault());
        long now = System.currentTimeMillis();
        // The minute may tick over between the card setting its text and this read, so the
        // previous minute is accepted too; hh is the 12-hour hour.
        assertTrue(time, time.equals(hhmm.format(new Date(now))) || time.equals(hhmm.format(new Date(now - 60_000))));

        // The favourites card lists the apps; a tap starts one.
        RecyclerView apps = find(find(menu, FavoriteAppContainerView.class), RecyclerView.class);
        ArrayList<String> labels = new ArrayList<>();
        View calcItem = null;
        // Only item views the RecyclerView has laid out are visited; all their labels are kept for
        // the failure message.
        for (int i = 0; i < apps.getChildCount(); i++) {
            TextView label = apps.getChildAt(i).findViewById(R.id.favorite_app_label);
            labels.add(label.getText().toString());
            if ("Calculator".contentEquals(label.getText())) {
                calcItem = apps.getChildAt(i);
            }
        }
        assertTrue(labels.toString(), labels.contains("Calculator") && labels.contains("Camera"));
        calcItem.performClick();
        // The tap must start exactly the component installed for Calculator.
        assertEquals(calc, shadowOf(launcher).getNextStartedActivity().getComponent());

        // Storage: 16.4 GB, a quarter of it free.
        StorageManageView storage = find(menu, StorageManageView.class);
        assertEquals("Used: 12 GB", ((TextView) storage.findViewById(R.id.storage_used_text)).getText().toString());
        assertEquals(String.format("Free: %.1f GB", 4.1f),
                ((TextView) storage.findViewById(R.id.storage_free_text)).getText().toString());
        // 12.288e9 used out of 16.384e9 is 75 percent.
        assertEquals(75, ((ProgressBar) storage.findViewById(R.id.storage_progress)).getProgress());

        // Battery: the level of the sticky broadcast.
        BatteryManagerView battery = find(menu, BatteryManagerView.class);
        String level = ((TextView) battery.findViewById(R.id.battery_level_text)).getText().toString();
        assertTrue(level, level.startsWith("Battery 42%"));

        // Back closes the sidebar.
        launcher.getOnBackPressedDispatcher().onBackPressed();
        // One second of main-looper time lets the close run to its end before the state is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(menu.isMenuShowing());
    }

    @Test
    public void theMemoryCardShowsTheMemoryInUse() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 1 << 30 is 1,073,741,824 bytes, which appears as 1.1 GB in the detail line below; total
        // memory is left to the shadow, so only the free part is asserted exactly.
        info.availMem = 1L << 30;
        shadowOf(am).setMemoryInfo(info);
        Launcher launcher = TestApps.startLauncher();
        CleanupToolView memory = new CleanupToolView(launcher);
        // The view is not attached to a window, so its start is called by hand and the main looper
        // is idled to run the work it posted.
        memory.onStart();
        ShadowLooper.idleMainLooper();
        String inUse = ((TextView) memory.findViewById(R.id.cleanup_freed_text)).getText().toString();
        // Digits with dots or commas are accepted, so the check holds under any locale's number
        // format.
        assertTrue(inUse, inUse.matches("In use: [\\d.,]+ GB"));
        String detail = ((TextView) memory.findViewById(R.id.cleanup_detail_text)).getText().toString();
        assertTrue(detail, detail.startsWith("Free / total: 1.1 GB / "));
        int progress = ((ProgressBar) memory.findViewById(R.id.cleanup_progress)).getProgress();
        assertTrue(progress > 0 && progress <= 100);
    }

    @Test
    public void theSoundToggleCyclesTheRingerMode() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Starting from normal fixes the cycle the clicks follow: normal, silent, vibrate, then
        // normal again.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        QuickToggleView toggles = new QuickToggleView(TestApps.startLauncher());
        View ringer = toggles.findViewById(R.id.toggleRinger);
        TextView label = toggles.findViewById(R.id.ringerLabel);
        assertEquals("Sound", label.getText().toString());

        ringer.performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals("Silent", label.getText().toString());
        ringer.performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        ringer.performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        // Called at the end so the toggles' receivers do not stay registered past the test.
        toggles.unregisterReceivers();
    }
}
