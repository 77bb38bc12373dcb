/*
 * Checks that forcing a model reload on a running Launcher keeps each dock item once. One
 * calculator app is inserted into the favorites provider as a hotseat item before the Launcher
 * starts. The dock's child count is read, the model is reloaded, and the count is compared again.
 */
package com.soltalor.launcher;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.view.ViewGroup;

import com.midelor.AppInfo;
import com.soltalor.launcher.LauncherSettings.Favorites;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** A reload (hidden apps, a new package) shows the dock's items once, not twice. */
@RunWith(RobolectricTestRunner.class)
public class DockReloadTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aReloadKeepsEachDockItemOnce() {
        ComponentName calc = TestApps.install(context, "com.example.calc", "Calculator");
        ContentValues values = new ContentValues();
        values.put(Favorites.ITEM_TYPE, Favorites.ITEM_TYPE_APPLICATION);
        values.put(Favorites.INTENT, AppInfo.makeLaunchIntent(calc).toUri(0));
        values.put(Favorites.CONTAINER, Favorites.CONTAINER_HOTSEAT);
        // Stored as a hotseat item with screen 1 and cell (1, 0), spanning a single cell.
        values.put(Favorites.SCREEN, 1);
        values.put(Favorites.CELLX, 1);
        values.put(Favorites.CELLY, 0);
        values.put(Favorites.SPANX, 1);
        values.put(Favorites.SPANY, 1);
        context.getContentResolver().insert(Favorites.CONTENT_URI, values);
        Launcher launcher = TestApps.startLauncher();
        ViewGroup dock = launcher.getHotseat().getLayout().getShortcutsAndWidgets();
        int before = dock.getChildCount();

        // The count after forceReload must equal the one taken before it.
        launcher.getModel().forceReload();
        assertEquals(before, dock.getChildCount());
        // Checked after the equality: two dock children are expected, one of them the inserted
        // calculator.
        assertEquals(2, before);
    }
}
