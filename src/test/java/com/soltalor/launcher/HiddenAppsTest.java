/*
 * Tests hiding apps in two ways. The first goes through the hidden-apps screen, whose add button
 * starts a picker activity whose result is fed back by hand. The second sends a hide-apps-change
 * broadcast together with the private-folder setting. Apps are inserted as desktop favorites
 * before the Launcher starts. Each test then checks the saved setting, the model's app list and
 * the workspace views found by tag, first after hiding and again after showing.
 */
package com.soltalor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.midelor.AppInfo;
import com.soltalor.launcher.LauncherSettings.Favorites;
import com.soltalor.launcher.hide.SimpleHideAppsView;
import com.soltalor.launcher.settings.SettingData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** Hiding apps through the hidden-apps screen and its app picker, and showing them again. */
@RunWith(RobolectricTestRunner.class)
public class HiddenAppsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** LauncherAppState is a static singleton: a new one for this test's application. */
    @Before
    public void setUp() throws ReflectiveOperationException {
        TestApps.newLauncherAppState();
    }

    private void addToDesktop(ComponentName component, int x, int y) {
        // Inserts a 1x1 desktop item on screen 0 at cell (x, y); its launch intent is stored as
        // the string toUri(0) produces.
        ContentValues values = new ContentValues();
        values.put(Favorites.ITEM_TYPE, Favorites.ITEM_TYPE_APPLICATION);
        values.put(Favorites.INTENT, AppInfo.makeLaunchIntent(component).toUri(0));
        values.put(Favorites.CONTAINER, Favorites.CONTAINER_DESKTOP);
        values.put(Favorites.SCREEN, 0);
        values.put(Favorites.CELLX, x);
        values.put(Favorites.CELLY, y);
        values.put(Favorites.SPANX, 1);
        values.put(Favorites.SPANY, 1);
        context.getContentResolver().insert(Favorites.CONTENT_URI, values);
    }

    private static boolean inModel(Launcher launcher, ComponentName component) {
        // Looks only at the model's allAppsList.data, not at workspace views.
        for (AppInfo app : launcher.getModel().allAppsList.data) {
            if (component.equals(app.componentName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Taps add on the hidden-apps screen, toggles component in the picker it opens, confirms, and
     * hands the picker's result back.
     */
    private void toggleInPicker(HideAppsShowActivity screen, ComponentName component) {
        // R.id.L1 is clicked as the add button; the request it starts is taken at once, so
        // receiveResult can answer it later.
        screen.findViewById(R.id.L1).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // The screen must start the picker with request code 33.
        assertEquals(33, request.requestCode);
        // The picker is built as a real activity from the request's intent, so it sees whatever
        // extras the screen passed.
        ChoseAppsActivity picker = Robolectric.buildActivity(ChoseAppsActivity.class, request.intent)
                .setup().get();
        ListView list = picker.findViewById(R.id.app_list);
        View row = null;
        // There is no break, so if two rows match, the last one is used.
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row's tag must be an AppInfo, or the cast throws.
            AppInfo app = (AppInfo) list.getChildAt(i).getTag();
            if (component.equals(app.componentName)) {
                row = list.getChildAt(i);
            }
        }
        assertNotNull(row);
        boolean checked = ((CheckBox) row.findViewById(R.id.app_checkbox)).isChecked();
        row.performClick();
        // A row click toggles its checkbox, so calling toggleInPicker twice for one app hides it
        // and then shows it again.
        assertEquals(!checked, ((CheckBox) row.findViewById(R.id.app_checkbox)).isChecked());
        picker.findViewById(R.id.ok_button).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Hands the picker's result intent to the screen by hand, with the original request intent
        // and RESULT_OK.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Idles so the main-thread work triggered by the result runs before the caller's
        // assertions.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void anAppHiddenInThePickerLeavesDrawerAndDesktopAndComesBack() {
        ComponentName calc = TestApps.install(context, "com.example.calc", "Calculator");
        ComponentName camera = TestApps.install(context, "com.example.camera", "Camera");
        addToDesktop(calc, 1, 1);
        addToDesktop(camera, 2, 1);
        Launcher launcher = TestApps.startLauncher();
        assertTrue(inModel(launcher, calc));
        assertNotNull(TestApps.findByTag(launcher.getWorkspace(), calc));

        HideAppsShowActivity screen = Robolectric.buildActivity(HideAppsShowActivity.class,
                new Intent(context, HideAppsShowActivity.class).putExtra("extra_request_code", 1001))
                .setup().get();
        toggleInPicker(screen, calc);

        // Hidden apps are saved as a ';'-separated string, and the package name must be one of its
        // entries.
        assertTrue(java.util.Arrays.asList(SettingData.getHideApps(context).split(";")).contains("com.example.calc"));
        assertFalse(inModel(launcher, calc));
        // Only the chosen app is removed; camera stays in the model and on the desktop.
        assertTrue(inModel(launcher, camera));
        assertNull(TestApps.findByTag(launcher.getWorkspace(), calc));
        assertNotNull(TestApps.findByTag(launcher.getWorkspace(), camera));
        SimpleHideAppsView hidden = screen.findViewById(R.id.N1);
        // The screen's list holds exactly the one hidden component.
        assertEquals(new ArrayList<>(java.util.Collections.singletonList(calc)), hidden.items);

        toggleInPicker(screen, calc);

        // After the second toggle, the package appears nowhere in the setting string.
        assertFalse(SettingData.getHideApps(context).contains("com.example.calc"));
        assertTrue(inModel(launcher, calc));
        assertNotNull(TestApps.findByTag(launcher.getWorkspace(), calc));
        assertTrue(hidden.items.isEmpty());
    }

    @Test
    public void aPrivateFolderAppLeavesTheDesktopUntilPutBack() {
        ComponentName calc = TestApps.install(context, "com.example.calc", "Calculator");
        addToDesktop(calc, 1, 1);
        Launcher launcher = TestApps.startLauncher();
        ArrayList<ComponentName> apps = new ArrayList<>();
        apps.add(calc);
        ArrayList<ComponentName> none = new ArrayList<>();

        // The setting holds flattened component names, each followed by ';'.
        SettingData.setPrivateFolderApps(context, calc.flattenToString() + ";");
        // The broadcast is limited to this package and lists which items to remove from the
        // workspace and which to recover. The effects are checked only after the looper is idled.
        context.sendBroadcast(new Intent(Launcher.ACTION_HIDE_APPS_CHANGE).setPackage(context.getPackageName())
                .putParcelableArrayListExtra("extra_hide_workspace_remove_items", apps)
                .putParcelableArrayListExtra("extra_hide_workspace_recover_items", none));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(inModel(launcher, calc));
        assertNull(TestApps.findByTag(launcher.getWorkspace(), calc));

        // Clearing the setting and sending the reversed lists brings calc back into the model and
        // onto the desktop.
        SettingData.setPrivateFolderApps(context, "");
        context.sendBroadcast(new Intent(Launcher.ACTION_HIDE_APPS_CHANGE).setPackage(context.getPackageName())
                .putParcelableArrayListExtra("extra_hide_workspace_remove_items", none)
                .putParcelableArrayListExtra("extra_hide_workspace_recover_items", apps));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(inModel(launcher, calc));
        assertNotNull(TestApps.findByTag(launcher.getWorkspace(), calc));
    }
}
