package res;

import android.content.Context;

import geometry.RandomUtils;

/** The palette the wallpaper editor starts a creator with: one of the registry's, at random. */
public class ThemeInfo {

    private static ThemeInfo instance;

    private final Context context;

    private ThemeInfo(Context context) {
        this.context = context;
    }

    public static synchronized ThemeInfo getInstance(Context context) {
        if (instance == null) {
            instance = new ThemeInfo(context.getApplicationContext());
        }
        return instance;
    }

    public int[] getColors() {
        return RandomUtils.getColors(context);
    }
}
