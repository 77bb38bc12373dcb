package com.midelor.blur.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Holds the wallpaper the blurred backgrounds (BlurDrawable) draw, and tells them when it
 * changes.
 */
public class BlurWallpaperProvider {
    private static BlurWallpaperProvider instance;

    public final Context context;
    /** How much the views behind a blur are scaled down before blurring. */
    public int downsampleFactor = 8;
    /** RenderScript's blur radius: 0 < r <= 25. */
    public float blurRadius = 25f;
    public Bitmap wallpaper;
    /** Drawn while no wallpaper is loaded. */
    public Bitmap fallbackWallpaper;
    private final ArrayList<Listener> listeners = new ArrayList<>();

    /** A blurred background. */
    public interface Listener {
        void onWallpaperChanged();

        void onWallpaperOffsetChanged(float offset);
    }

    private BlurWallpaperProvider(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized BlurWallpaperProvider getInstance(Context context) {
        if (instance == null) {
            instance = new BlurWallpaperProvider(context);
        }
        return instance;
    }

    /** With no picture to blur, backgrounds draw only their tint. */
    public boolean isBlurDisabled() {
        return wallpaper == null && fallbackWallpaper == null;
    }

    /** The wallpaper was set to bitmap: every blurred background redraws. */
    public void updateWallpaper(Bitmap bitmap) {
        wallpaper = bitmap;
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onWallpaperChanged();
        }
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }
}
