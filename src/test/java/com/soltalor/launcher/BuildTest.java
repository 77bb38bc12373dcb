package com.soltalor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The build makes R and the resource package, and an Activity of the app starts. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void resourcesAreBuiltAndAnActivityStarts() {
        assertTrue(new File("target/resources.ap_").isFile());
        Activity activity = Robolectric.buildActivity(ToggleWeightWatcher.class).setup().get();
        assertEquals("Soltalor Launcher", activity.getString(R.string.app_name));
        assertTrue(activity.getWindow().getDecorView().isAttachedToWindow());
    }
}
