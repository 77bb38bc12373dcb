package iconpack;

import android.content.Context;
import android.content.res.Resources;

/**
 * Applies the parts of a built-in theme that are not its icons. The icons follow from the theme
 * package stored through ThemeUtil; the theme's picture, a drawable of resources, becomes the
 * wallpaper.
 */
public class IconPackSupport {

    public static void applyPack(Context context, Resources resources, int wallpaperResId) {
        WallpaperUtils.setWallpaperResource(context, resources, wallpaperResId);
    }
}
