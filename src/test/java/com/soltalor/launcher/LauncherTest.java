/*
 * Starts the launcher activity under Robolectric and checks its startup: the dock's all-apps
 * button, apps loaded into the model, and a desktop row restored after recreation. It also covers
 * idle-time job scheduling, the boot receiver, and the periodic job's decision to relaunch.
 * Desktop items are seeded as favorites rows before the activity is built, and packages are
 * installed through TestApps. Tests that read views or the model first go through the start
 * helper, which idles the looper after setup.
 */
package com.soltalor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.os.Looper;
import android.view.View;

import com.midelor.AppInfo;
import com.soltalor.launcher.LauncherSettings.Favorites;
import com.soltalor.launcher.alive.AliveJobService;
import com.soltalor.launcher.alive.LauncherBootReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** The app's start: the home screen, its icons, and the background parts. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * Application context used for preferences, system services, the package manager and the
     * content resolver.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs the activity through setup, then idles the main looper for one second so work posted
     * during startup runs before the caller reads views or the model.
     */
    private static Launcher start(ActivityController<Launcher> controller) {
        controller.setup();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        return controller.get();
    }

    /**
     * Inserts one application row on desktop screen 0 at cell (x,y) with a 1x1 span. The test
     * calls it before building the activity.
     */
    private static void addToDesktop(Context context, ComponentName component, int x, int y) {
        ContentValues values = new ContentValues();
        values.put(Favorites.ITEM_TYPE, Favorites.ITEM_TYPE_APPLICATION);
        // The launch intent is stored as its URI string, with flags 0.
        values.put(Favorites.INTENT, AppInfo.makeLaunchIntent(component).toUri(0));
        values.put(Favorites.CONTAINER, Favorites.CONTAINER_DESKTOP);
        values.put(Favorites.SCREEN, 0);
        values.put(Favorites.CELLX, x);
        values.put(Favorites.CELLY, y);
        values.put(Favorites.SPANX, 1);
        values.put(Favorites.SPANY, 1);
        context.getContentResolver().insert(Favorites.CONTENT_URI, values);
    }

    @Test
    public void homeScreenShowsTheWorkspaceTheDockAndTheModelsApps() {
        TestApps.install(context, "com.example.calc", "Calculator");
        TestApps.install(context, "com.example.camera", "Camera");
        Launcher launcher = start(Robolectric.buildActivity(Launcher.class));
        // At least one workspace page must exist.
        assertTrue(launcher.getWorkspace().getPageCount() >= 1);
        CellLayout dock = launcher.getHotseat().getLayout();
        // The all-apps button is expected to be the dock's first child.
        View allApps = dock.getShortcutsAndWidgets().getChildAt(0);
        assertNotNull(allApps);
        assertEquals(context.getString(R.string.all_apps_button_label), allApps.getContentDescription());
        // The button's tag is a ShortcutInfo whose intent data host marks it as the all-apps
        // entry.
        assertEquals("launcher_all_apps", ((ShortcutInfo) allApps.getTag()).intent.getData().getHost());
        ArrayList<String> titles = new ArrayList<>();
        // Titles are read from the model's app list, which must include both installed apps.
        for (AppInfo app : launcher.getModel().allAppsList.data) {
            titles.add(app.title.toString());
        }
        assertTrue(titles.contains("Calculator") && titles.contains("Camera"));
    }

    @Test
    public void storedItemsComeBackAfterRecreationAndATapStartsTheApp() {
        ComponentName calc = TestApps.install(context, "com.example.calc", "Calculator");
        addToDesktop(context, calc, 2, 1);
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class);
        start(controller);
        // Recreation rebuilds the activity, so the icon found next comes from the rebuilt
        // launcher.
        controller.recreate();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Launcher launcher = controller.get();
        View icon = TestApps.findByTag(launcher.getWorkspace(), calc);
        assertNotNull(icon);
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) icon.getLayoutParams();
        // Cell 2,1 matches the values passed to addToDesktop.
        assertEquals(2, lp.cellX);
        assertEquals(1, lp.cellY);
        icon.performClick();
        // Tapping the icon must start an intent for the installed app's component.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(calc, started.getComponent());
    }

    @Test
    public void theIdlePhaseSchedulesTheAliveJob() {
        start(Robolectric.buildActivity(Launcher.class));
        // Two seconds of looper time let work queued for the launcher's idle phase run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The test expects a pending job under id 1010.
        JobInfo job = scheduler.getPendingJob(1010);
        assertNotNull(job);
        assertEquals(new ComponentName(context, AliveJobService.class), job.getService());
        // The job must target the alive job service and be periodic.
        assertTrue(job.isPeriodic());
    }

    @Test
    public void bootSetsTheFlagAndStartsTheLauncherOnlyWhenAnotherAppIsHome() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // With no other home activity registered, the receiver sets the boot flag but starts
        // nothing.
        new LauncherBootReceiver().onReceive(context, boot);
        assertTrue(context.getSharedPreferences("launcher_extra_pre_name", Context.MODE_PRIVATE)
                .getBoolean("boot_flag", false));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ComponentName otherHome = new ComponentName("com.example.home", "com.example.home.Home");
        // Registers a second activity for MAIN, HOME and DEFAULT at priority 100, so another app
        // is a home candidate.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(otherHome);
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        home.setPriority(100);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(otherHome, home);
        new LauncherBootReceiver().onReceive(context, boot);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Launcher.class.getName(), started.getComponent().getClassName());
        // The boot start carries extra_boot equal to 1, and the default of 0 would show it was
        // missing.
        assertEquals(1, started.getIntExtra("extra_boot", 0));
    }

    @Test
    public void theAliveJobStartsTheLauncherOnlyAfterTwoIdleHoursWithTheScreenOff() {
        AliveJobService service = Robolectric.setupService(AliveJobService.class);
        // The screen is off for both job runs below.
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(Launcher.LAST_LAUNCH_TIME_KEY, System.currentTimeMillis()).apply();
        // The job is run directly with null parameters.
        service.onStartJob(null);
        assertEquals(null, shadowOf(service).getNextStartedActivity());

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(Launcher.LAST_LAUNCH_TIME_KEY, System.currentTimeMillis() - 3 * 3600_000L).apply();
        service.onStartJob(null);
        Intent started = shadowOf(service).getNextStartedActivity();
        assertEquals(Launcher.class.getName(), started.getComponent().getClassName());
        // The start is marked by the extra_jbo_start boolean.
        assertTrue(started.getBooleanExtra("extra_jbo_start", false));
    }
}
