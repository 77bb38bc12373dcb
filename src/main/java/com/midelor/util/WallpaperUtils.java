package com.midelor.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/** Wallpaper helpers of the drawer: its blurred-wallpaper background. */
public class WallpaperUtils {
    /**
     * source blurred by blurLevel (1 to 25); with no source, the current wallpaper is taken. The
     * picture is scaled down by 4 first, as a blur that strong needs no detail.
     */
    public static Bitmap getBlurredWallpaper(Context context, Bitmap source, int blurLevel) {
        Bitmap wallpaper = source;
        if (wallpaper == null) {
            try {
                Drawable drawable = WallpaperManager.getInstance(context).getDrawable();
                if (drawable != null) {
                    int w = Math.max(1, drawable.getIntrinsicWidth() / 4);
                    int h = Math.max(1, drawable.getIntrinsicHeight() / 4);
                    wallpaper = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    drawable.setBounds(0, 0, w, h);
                    drawable.draw(new Canvas(wallpaper));
                }
            } catch (Exception e) {
                wallpaper = null;
            }
        } else {
            wallpaper = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / 4),
                    Math.max(1, source.getHeight() / 4), true);
        }
        if (wallpaper == null) {
            return null;
        }
        return FastBlur.blur(wallpaper, Math.max(1, Math.min(25, blurLevel)), true);
    }
}
