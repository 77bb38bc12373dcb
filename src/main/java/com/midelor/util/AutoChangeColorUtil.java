package com.midelor.util;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.palette.graphics.Palette;

/** Colours of the wallpaper, for text that stays readable over it. */
public class AutoChangeColorUtil {
    /** The palette of the current wallpaper (drawn small), or null when it cannot be read. */
    public static Palette getPalette(Activity activity) {
        try {
            Drawable drawable = WallpaperManager.getInstance(activity).getDrawable();
            if (drawable == null) {
                return null;
            }
            int w = Math.max(1, Math.min(drawable.getIntrinsicWidth(), 100));
            int h = Math.max(1, Math.min(drawable.getIntrinsicHeight(), 100));
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(new Canvas(bitmap));
            return Palette.from(bitmap).generate();
        } catch (Exception e) {
            return null;
        }
    }

    /** Whether the palette's dominant colour is light (its luminance over one half). */
    public static boolean isLightPalette(Palette palette) {
        int color = palette.getDominantColor(Color.BLACK);
        return (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255 > 0.5;
    }
}
