package com.soltalor.launcher.weatherIcon;

import android.os.Handler;
import android.os.Looper;

/**
 * Lightning state shared by the thunder scene and the icons. While flashing is set, each redraw of
 * a thunder icon toggles its colours (FastBitmapDrawable.draw), so the icons are redrawn on every
 * change.
 */
public class ThunderAnimation {
    public static volatile boolean flashing = false;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Runnable redrawIcons = new Runnable() {
        @Override
        public void run() {
            WeatherIconController.getInstance().invalidateIcons();
        }
    };

    /**
     * Called by the renderer from the GL thread on every frame; the icons are redrawn on the main
     * thread while a flash is on screen and once more when it ends.
     */
    public static void setFlashing(boolean value) {
        if (value || flashing) {
            flashing = value;
            mainHandler.post(redrawIcons);
        }
    }
}
