package com.soltalor.launcher.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.soltalor.launcher.Launcher;
import com.soltalor.launcher.LauncherAppState;
import com.soltalor.launcher.LauncherClings;
import com.soltalor.launcher.TestApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The system style picker's themed-icon switch, through the provider the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class GridCustomizationsProviderTest {
    private static final String BASE = "content://com.soltalor.launcher.grid_control/";
    private final Context context = RuntimeEnvironment.getApplication();

    private int themed(ContentResolver resolver) {
        try (Cursor c = resolver.query(Uri.parse(BASE + "get_icon_themed"), null, null, null, null)) {
            c.moveToFirst();
            return c.getInt(c.getColumnIndexOrThrow("boolean_value"));
        }
    }

    @Test
    public void setIconThemedStoresTheFlagAndClearsTheIconCache() throws Exception {
        java.lang.reflect.Field instance = LauncherAppState.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ComponentName calc = TestApps.install(context, "com.example.calc", "Calculator");
        LauncherClings.markPolicyAccepted(context);
        Robolectric.buildActivity(Launcher.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull(LauncherAppState.getInstance(context).getIconCache().getLabel(calc));

        Robolectric.setupContentProvider(GridCustomizationsProvider.class, "com.soltalor.launcher.grid_control");
        ContentResolver resolver = context.getContentResolver();
        assertEquals(0, themed(resolver));
        ContentValues on = new ContentValues();
        on.put("boolean_value", true);
        assertEquals(1, resolver.update(Uri.parse(BASE + "set_icon_themed"), on, null, null));

        assertEquals(1, themed(resolver));
        assertNull(LauncherAppState.getInstance(context).getIconCache().getLabel(calc));
    }
}
