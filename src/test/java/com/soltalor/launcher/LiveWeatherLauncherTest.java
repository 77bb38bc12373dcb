/*
 * Tests run the Launcher under Robolectric and check its live weather layer and its live effect
 * panel. A test content provider answers the weather queries. With snow today, a full-size snow
 * scene goes into the drag layer above the workspace. With no provider, no weather view is added
 * at all. The panel tests pick an item by position, press Back, then check what was stored, what
 * is shown and what was started. Each test starts its own Launcher through TestApps.startLauncher.
 */
package com.soltalor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.liveeffectlib.lite.LiveEffectContainerView;
import com.liveeffectlib.lite.LiveEffectGLSurfaceView;
import com.soltalor.launcher.liveweather.GLSnowFallView;
import com.soltalor.launcher.liveweather.ILiveWeatherView;
import com.soltalor.launcher.prime.PrimeActivityShow;

import effectprefs.LiveEffectPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The Launcher's live weather layer and its live effect panel. */
@RunWith(RobolectricTestRunner.class)
public class LiveWeatherLauncherTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The weather app's provider: one city (code 101) whose weather today is snow (icon 4). */
    public static class SnowProvider extends TestApps.QueryOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor's columns are the caller's projection, and rows are filled by column
            // name. A value offered for a column outside the projection is ignored by
            // MatrixCursor's row builder.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getPath().equals("/cityinfo")) {
                cursor.newRow().add("_id", 1).add("code", 101).add("city", "Oslo");
            } else if (uri.getPath().equals("/todayinfo") && "code = 101".equals(selection)) {
                cursor.newRow().add("_id", 1).add("code", 101).add("city", "Oslo").add("icon1", 4).add("icon2", 4);
            }
            // Any other path, or a today query with a different selection, gets this cursor back
            // with no rows.
            return cursor;
        }
    }

    @Test
    public void snowTodayShowsTheSnowSceneOverTheWorkspace() {
        // Registering the provider under this authority is the only setup difference from the next
        // test, which adds no weather view.
        Robolectric.setupContentProvider(SnowProvider.class, "com.freeme.provider.weather");
        Launcher launcher = TestApps.startLauncher();
        View scene = (View) launcher.getLiveWeatherView();
        assertTrue(scene instanceof GLSnowFallView);
        DragLayer dragLayer = launcher.getDragLayer();
        assertEquals(dragLayer, scene.getParent());
        // A ViewGroup draws its children in index order, so a higher index than the workspace
        // means the scene is drawn over it.
        assertTrue(dragLayer.indexOfChild(scene) > dragLayer.indexOfChild(launcher.getWorkspace()));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, scene.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, scene.getLayoutParams().height);
    }

    @Test
    public void noWeatherAppShowsNoScene() {
        Launcher launcher = TestApps.startLauncher();
        // No provider is registered here, so the weather queries find nothing to answer them.
        assertNull(launcher.getLiveWeatherView());
        DragLayer dragLayer = launcher.getDragLayer();
        for (int i = 0; i < dragLayer.getChildCount(); i++) {
            assertTrue(!(dragLayer.getChildAt(i) instanceof ILiveWeatherView));
        }
    }

    @Test
    public void choosingLiveEffectTwoStoresIt() {
        Launcher launcher = TestApps.startLauncher();
        launcher.showLiveEffectPanel();
        // showLiveEffectPanel runs first so that the picker looked up here is in the view tree.
        LiveEffectContainerView picker = launcher.findViewById(R.id.x2);
        // Position 2 is expected to select peach_blossom1, and that name is checked both in the
        // stored preferences and on the effect view.
        picker.performItemClick(2);
        assertEquals("peach_blossom1", LiveEffectPreferences.getEffectName(context));
        LiveEffectGLSurfaceView effectView = launcher.findViewById(R.id.w2);
        assertEquals("peach_blossom1", effectView.getLiveEffectItem().getName());
        // A first start opens the policy wizard (unless an earlier test left it running): only
        // what Back starts counts.
        shadowOf(launcher).clearNextStartedActivities();
        // Back closes the panel: the picker leaves the view tree and no activity is started.
        launcher.onBackPressed();
        assertNull(launcher.findViewById(R.id.x2));
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void effectSixOnAFreshInstallOpensThePrimeScreen() {
        Launcher launcher = TestApps.startLauncher();
        launcher.showLiveEffectPanel();
        LiveEffectContainerView picker = launcher.findViewById(R.id.x2);
        // Unlike position 2, choosing position 6 makes Back start PrimeActivityShow, which is
        // checked by its class name.
        picker.performItemClick(6);
        launcher.onBackPressed();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PrimeActivityShow.class.getName(), started.getComponent().getClassName());
    }
}
