package com.soltalor.launcher.viewmodel;

import static org.junit.Assert.assertEquals;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.midelor.util.WallpaperChangeUtil;
import com.soltalor.launcher.Launcher;
import com.soltalor.launcher.settings.SettingsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The desktop labels follow the wallpaper: a new wallpaper picks the label colour that reads. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperColorTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aNewWallpaperSetsTheDesktopLabelColour() throws Exception {
        // The change receiver is registered once per process; each test has a new application.
        java.lang.reflect.Field receiver = WallpaperChangeUtil.class.getDeclaredField("receiver");
        receiver.setAccessible(true);
        receiver.set(null, null);
        SettingsProvider.putInt(context, "ui_desktop_text_color_dark", Color.WHITE);
        Robolectric.buildActivity(Launcher.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        Bitmap white = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        WallpaperManager.getInstance(context).setBitmap(white);
        context.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The colour is worked out on a background thread.
        for (int i = 0; i < 100 && SettingsProvider.getInt(context, "ui_desktop_text_color_dark", 0) == Color.WHITE; i++) {
            Thread.sleep(20);
        }

        assertEquals(Color.BLACK, SettingsProvider.getInt(context, "ui_desktop_text_color_dark", 0));
    }
}
