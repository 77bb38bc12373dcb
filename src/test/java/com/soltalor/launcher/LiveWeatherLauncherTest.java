package com.soltalor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.liveeffectlib.lite.LiveEffectContainerView;
import com.liveeffectlib.lite.LiveEffectGLSurfaceView;
import com.soltalor.launcher.liveweather.GLSnowFallView;
import com.soltalor.launcher.liveweather.ILiveWeatherView;
import com.soltalor.launcher.prime.PrimeActivityShow;
import com.soltalor.launcher.realweather.LiveWeatherFactoryTest;

import effectprefs.LiveEffectPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The Launcher's live weather layer and its live effect panel. */
@RunWith(RobolectricTestRunner.class)
public class LiveWeatherLauncherTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static Launcher start() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return launcher;
    }

    @Test
    public void snowTodayShowsTheSnowSceneOverTheWorkspace() {
        Robolectric.setupContentProvider(LiveWeatherFactoryTest.SnowProvider.class, "com.freeme.provider.weather");
        Launcher launcher = start();
        View scene = (View) launcher.getLiveWeatherView();
        assertTrue(scene instanceof GLSnowFallView);
        DragLayer dragLayer = launcher.getDragLayer();
        assertEquals(dragLayer, scene.getParent());
        assertTrue(dragLayer.indexOfChild(scene) > dragLayer.indexOfChild(launcher.getWorkspace()));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, scene.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, scene.getLayoutParams().height);
    }

    @Test
    public void noWeatherAppShowsNoScene() {
        Launcher launcher = start();
        assertNull(launcher.getLiveWeatherView());
        DragLayer dragLayer = launcher.getDragLayer();
        for (int i = 0; i < dragLayer.getChildCount(); i++) {
            assertTrue(!(dragLayer.getChildAt(i) instanceof ILiveWeatherView));
        }
    }

    @Test
    public void choosingLiveEffectTwoStoresIt() {
        Launcher launcher = start();
        launcher.showLiveEffectPanel();
        LiveEffectContainerView picker = launcher.findViewById(R.id.x2);
        picker.performItemClick(2);
        assertEquals("peach_blossom1", LiveEffectPreferences.getEffectName(context));
        LiveEffectGLSurfaceView effectView = launcher.findViewById(R.id.w2);
        assertEquals("peach_blossom1", effectView.getLiveEffectItem().getName());
        launcher.onBackPressed();
        assertNull(launcher.findViewById(R.id.x2));
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void effectSixOnAFreshInstallOpensThePrimeScreen() {
        Launcher launcher = start();
        launcher.showLiveEffectPanel();
        LiveEffectContainerView picker = launcher.findViewById(R.id.x2);
        picker.performItemClick(6);
        launcher.onBackPressed();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PrimeActivityShow.class.getName(), started.getComponent().getClassName());
    }
}
