/*
 * Shared helpers for the Robolectric tests. They install fake launchable packages into both the
 * shadow PackageManager and the shadow LauncherApps, start the Launcher, reset the
 * LauncherAppState singleton, poll the main looper and find a shortcut view by component. install
 * builds the ApplicationInfo, ActivityInfo and MAIN/LAUNCHER filter for a package. It then calls
 * launcherActivityInfo to make the object LauncherApps hands out. QueryOnlyProvider gives tests a
 * read-only provider base to fill with their own answers.
 */
package com.soltalor.launcher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.IncrementalStatesInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.os.UserHandle;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Constructor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Installs launchable test packages into Robolectric's package manager. */
public final class TestApps {
    private TestApps() {
    }

    /** Builds the platform's LauncherActivityInfo for activity (its constructors are hidden). */
    static LauncherActivityInfo launcherActivityInfo(Context context, ActivityInfo activity) {
        try {
            // The internal class is hidden, so it is found by name. The IncrementalStatesInfo
            // arguments false and 1f mark the package as not loading and fully loaded.
            Object internal = Class.forName("android.content.pm.LauncherActivityInfoInternal")
                    .getConstructor(ActivityInfo.class, IncrementalStatesInfo.class, UserHandle.class)
                    .newInstance(activity, new IncrementalStatesInfo(false, 1f, 0L), Process.myUserHandle());
            // The constructor is looked up by the internal object's runtime class and made
            // accessible, because it is not public.
            Constructor<LauncherActivityInfo> ctor = LauncherActivityInfo.class.getDeclaredConstructor(
                    Context.class, internal.getClass());
            ctor.setAccessible(true);
            return ctor.newInstance(context, internal);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure, such as on an SDK whose hidden signatures differ, becomes an
            // unchecked exception that fails the calling test.
            throw new IllegalStateException(e);
        }
    }

    /** Installs a package with one MAIN/LAUNCHER activity "<pkg>.MainActivity" labelled title. */
    public static ComponentName install(Context context, String pkg, String title) {
        // For example, pkg com.example.alpha yields the component
        // com.example.alpha/com.example.alpha.MainActivity.
        return install(context, new ComponentName(pkg, pkg + ".MainActivity"), title);
    }

    /** Installs the component's package with it as its one MAIN/LAUNCHER activity. */
    public static ComponentName install(Context context, ComponentName component, String title) {
        String pkg = component.getPackageName();
        PackageManager pm = context.getPackageManager();
        ShadowPackageManager shadow = shadowOf(pm);
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.name = title;
        // The title goes into nonLocalizedLabel as well, which is what loadLabel returns when no
        // label resource is set.
        app.nonLocalizedLabel = title;
        app.enabled = true;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = component.getClassName();
        activity.nonLocalizedLabel = title;
        activity.applicationInfo = app;
        activity.enabled = true;
        activity.exported = true;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = app;
        // The package is registered first, then its activity, then the MAIN/LAUNCHER filter that
        // lets intent queries for launcher activities resolve to it.
        shadow.installPackage(info);
        shadow.addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadow.addIntentFilterForActivity(component, filter);
        // LauncherApps has its own shadow, separate from PackageManager. The activity is added
        // there for the current user so that code listing apps through LauncherApps also sees it.
        shadowOf((LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE))
                .addActivity(Process.myUserHandle(), launcherActivityInfo(context, activity));
        return component;
    }

    /**
     * Drops the static LauncherAppState, so the next Launcher makes one for this test's
     * application, as a new process would.
     */
    public static void newLauncherAppState() throws ReflectiveOperationException {
        // The private static field is cleared by reflection. If the field is renamed in
        // LauncherAppState, this throws NoSuchFieldException.
        java.lang.reflect.Field instance = com.soltalor.launcher.LauncherAppState.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper until done holds: background work posts its results there. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 25 ms of real time and advances the main looper 25 ms, for at most 200
        // rounds. That allows about 5 s of each before the final assert fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Starts the Launcher as HOME does and lets its start-up phases run. */
    public static Launcher startLauncher() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // One second of looper time lets the start-up work posted during setup run before the
        // tests read the Launcher's views.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return launcher;
    }

    /** The view under root whose shortcut starts component, or null. */
    public static View findByTag(View root, ComponentName component) {
        // The search is depth-first in child index order, and the first match is returned, so
        // among duplicate shortcuts the one earliest in the tree wins. A ShortcutInfo whose intent
        // has no component never matches, because equals(null) is false.
        if (root.getTag() instanceof ShortcutInfo
                && component.equals(((ShortcutInfo) root.getTag()).intent.getComponent())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByTag(group.getChildAt(i), component);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A system app's content provider that only answers queries; each test gives the answers. */
    public abstract static class QueryOnlyProvider extends ContentProvider {
        /**
         * onCreate returns true so the provider counts as started. The write methods change
         * nothing and report no row inserted, deleted or updated.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
