/*
 * Robolectric tests reach GridCustomizationsProvider through the ContentResolver under its
 * authority. One test toggles the themed-icon flag through the query and update paths and checks
 * that the icon cache loses its entry. The other stores a desktop favorite and a dock favorite,
 * asks for a preview surface through call, and reads the rendered view through private fields.
 * Before touching the provider, each test resets LauncherAppState, installs apps, accepts the
 * policy and starts a Launcher, so the model and the icon cache exist.
 */
package com.soltalor.launcher.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.ArrayMap;
import android.view.SurfaceControlViewHost;
import android.view.View;
import android.view.ViewGroup;

import com.soltalor.launcher.Launcher;
import com.soltalor.launcher.LauncherAppState;
import com.soltalor.launcher.LauncherClings;
import com.soltalor.launcher.LauncherSettings.Favorites;
import com.soltalor.launcher.ShortcutInfo;
import com.midelor.AppInfo;
import com.soltalor.launcher.TestApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** The system style picker's themed-icon switch, through the provider the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class GridCustomizationsProviderTest {
    private static final String BASE = "content://com.soltalor.launcher.grid_control/";
    private final Context context = RuntimeEnvironment.getApplication();

    private int themed(ContentResolver resolver) {
        // get_icon_themed answers one row with an int boolean_value column. getColumnIndexOrThrow
        // fails the test if the column is missing, and try-with-resources closes the cursor.
        try (Cursor c = resolver.query(Uri.parse(BASE + "get_icon_themed"), null, null, null, null)) {
            c.moveToFirst();
            return c.getInt(c.getColumnIndexOrThrow("boolean_value"));
        }
    }

    @Test
    public void setIconThemedStoresTheFlagAndClearsTheIconCache() throws Exception {
        TestApps.newLauncherAppState();
        ComponentName calc = TestApps.install(context, "com.example.calc", "Calculator");
        // Marking the policy accepted keeps a first start from opening the policy wizard during
        // Launcher start-up.
        LauncherClings.markPolicyAccepted(context);
        Robolectric.buildActivity(Launcher.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A non-null label shows that the icon cache holds an entry for calc before the switch.
        assertNotNull(LauncherAppState.getInstance(context).getIconCache().getLabel(calc));

        Robolectric.setupContentProvider(GridCustomizationsProvider.class, "com.soltalor.launcher.grid_control");
        ContentResolver resolver = context.getContentResolver();
        assertEquals(0, themed(resolver));
        ContentValues on = new ContentValues();
        on.put("boolean_value", true);
        // The flag is written through the set_icon_themed path, and the provider must report one
        // changed row.
        assertEquals(1, resolver.update(Uri.parse(BASE + "set_icon_themed"), on, null, null));

        assertEquals(1, themed(resolver));
        // After the switch, calc no longer has a cached label, showing that the cache was cleared.
        assertNull(LauncherAppState.getInstance(context).getIconCache().getLabel(calc));
    }

    /**
     * Inserts an application favorite at row 0 of the given container, screen and column through
     * the Favorites provider. The launch intent is stored as its intent URI string.
     */
    private static void store(Context context, ComponentName app, int container, int screen, int x) {
        ContentValues values = new ContentValues();
        values.put(Favorites.ITEM_TYPE, Favorites.ITEM_TYPE_APPLICATION);
        values.put(Favorites.INTENT, AppInfo.makeLaunchIntent(app).toUri(0));
        values.put(Favorites.CONTAINER, container);
        values.put(Favorites.SCREEN, screen);
        values.put(Favorites.CELLX, x);
        values.put(Favorites.CELLY, 0);
        context.getContentResolver().insert(Favorites.CONTENT_URI, values);
    }

    private static boolean shows(View view, ComponentName app) {
        if (view.getTag() instanceof ShortcutInfo
                && app.equals(((ShortcutInfo) view.getTag()).intent.getComponent())) {
            return true;
        }
        // This is the same depth-first walk as TestApps.findByTag, but it returns a boolean.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), app)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only fields declared on the object's own class are found. A field inherited from a
     * superclass throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void getPreviewRendersTheStoredDesktopAndDock() throws Exception {
        TestApps.newLauncherAppState();
        ComponentName calc = TestApps.install(context, "com.example.calc", "Calculator");
        ComponentName camera = TestApps.install(context, "com.example.camera", "Camera");
        // calc goes on desktop screen 1 at column 2, and camera goes in the hotseat at position 0,
        // column 1.
        store(context, calc, Favorites.CONTAINER_DESKTOP, 1, 2);
        store(context, camera, Favorites.CONTAINER_HOTSEAT, 0, 1);
        LauncherClings.markPolicyAccepted(context);
        Robolectric.buildActivity(Launcher.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        GridCustomizationsProvider provider = Robolectric.setupContentProvider(
                GridCustomizationsProvider.class, "com.soltalor.launcher.grid_control");
        IBinder host = new Binder();
        Bundle request = new Bundle();
        // The provider keys its observers map by this binder, which the test uses below to find
        // the renderer.
        request.putBinder("host_token", host);
        request.putInt("width", 540);
        request.putInt("height", 960);
        request.putInt("display_id", 0);
        // get_preview on the base URI must return a bundle holding a surface package. The looper
        // is then idled so the rendering posted to it runs.
        assertNotNull(context.getContentResolver().call(
                Uri.parse(BASE), "get_preview", null, request).getParcelable("surface_package"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The chain of private fields runs from observers to the host's entry, then to renderer
        // and viewHost. Renaming any of them breaks this test with NoSuchFieldException.
        Object renderer = field(((ArrayMap) field(provider, "observers")).get(host), "renderer");
        View preview = ((SurfaceControlViewHost) field(renderer, "viewHost")).getView();
        // Both stored favorites, the desktop one and the dock one, must appear in the rendered
        // preview.
        assertTrue(shows(preview, calc));
        assertTrue(shows(preview, camera));
    }
}
