package effectprefs;

import android.content.Context;

/**
 * Stand-in for the live-effect library's preferences, which can't be had here: the chosen
 * effect's name in a preferences file of its own, "none" until one is saved.
 */
public class LiveEffectPreferences {
    private static final String PREFS = "live_effect_prefs";
    private static final String KEY_EFFECT_NAME = "effect_name";

    public static String getEffectName(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_EFFECT_NAME, "none");
    }

    public static void saveEffectName(Context context, String name) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_EFFECT_NAME, name).apply();
    }
}
