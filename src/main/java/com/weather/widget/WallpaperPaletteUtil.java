package com.weather.widget;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Color;

/** The wallpaper's main colours, and whether they make a dark background. */
public class WallpaperPaletteUtil {
    private static final WallpaperPaletteUtil INSTANCE = new WallpaperPaletteUtil();

    public static WallpaperPaletteUtil getInstance() {
        return INSTANCE;
    }

    /** The home wallpaper's primary, secondary and tertiary colours (those it has). */
    public int[] getPalette(Context context) {
        WallpaperColors colors = null;
        try {
            colors = WallpaperManager.getInstance(context).getWallpaperColors(WallpaperManager.FLAG_SYSTEM);
        } catch (RuntimeException e) {
            colors = null;
        }
        if (colors == null) {
            return new int[0];
        }
        int count = colors.getTertiaryColor() != null ? 3 : colors.getSecondaryColor() != null ? 2 : 1;
        int[] palette = new int[count];
        palette[0] = colors.getPrimaryColor().toArgb();
        if (count > 1) {
            palette[1] = colors.getSecondaryColor().toArgb();
        }
        if (count > 2) {
            palette[2] = colors.getTertiaryColor().toArgb();
        }
        return palette;
    }

    /** Whether the palette's main colour is dark (luminance under one half). */
    public boolean isDarkPalette(int[] colors) {
        return colors != null && colors.length > 0 && Color.luminance(colors[0]) < 0.5f;
    }
}
