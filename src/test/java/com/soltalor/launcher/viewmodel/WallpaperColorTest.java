package com.soltalor.launcher.viewmodel;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.midelor.util.WallpaperChangeUtil;
import com.soltalor.launcher.Launcher;
import com.soltalor.launcher.settings.SettingsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The desktop labels follow the wallpaper: a wallpaper change picks the label colour anew. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperColorTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aWallpaperChangeSetsTheDesktopLabelColour() throws Exception {
        // The change receiver is registered once per process; each test has a new application.
        java.lang.reflect.Field receiver = WallpaperChangeUtil.class.getDeclaredField("receiver");
        receiver.setAccessible(true);
        receiver.set(null, null);
        SettingsProvider.putInt(context, "ui_desktop_text_color_dark", Color.WHITE);
        ActivityController<Launcher> launcher = Robolectric.buildActivity(Launcher.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The host gives no wallpaper colours, so the extraction is skipped and black is chosen.
        context.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The colour is worked out on a background thread.
        for (int i = 0; i < 250 && SettingsProvider.getInt(context, "ui_desktop_text_color_dark", 0) == Color.WHITE; i++) {
            Thread.sleep(20);
        }

        assertEquals(Color.BLACK, SettingsProvider.getInt(context, "ui_desktop_text_color_dark", 0));
        launcher.destroy();
    }
}
