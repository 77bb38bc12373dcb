package geometry;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The editor's stored state: the chosen sticker ids, each sticker's place, size and angle, and the
 * sticker and parallax switches. Several call names read the same key; each points at one method.
 */
public class PrefsUtils {

    private static final String PREFS = "geometry_prefs";
    private static final String KEY_STICKER_IDS = "sticker_ids";
    private static final String KEY_STICKERS_ENABLED = "stickers_enabled";
    private static final String KEY_PARALLAX_ENABLED = "parallax_enabled";

    /** Size of a sticker that has none stored, as the editor adds it. */
    private static final int DEFAULT_STICKER_SIZE = 300;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Ids joined as "3/7/". "0/" means no sticker; it is also the default, since readers parse
     * every piece as an int.
     */
    public static String getStickerIds(Context context) {
        return prefs(context).getString(KEY_STICKER_IDS, "0/");
    }

    public static String getIds(Context context) {
        return getStickerIds(context);
    }

    public static String readIds(Context context) {
        return getStickerIds(context);
    }

    public static void saveStickerIds(Context context, String ids) {
        prefs(context).edit().putString(KEY_STICKER_IDS, ids).apply();
    }

    public static void writeIds(Context context, String ids) {
        saveStickerIds(context, ids);
    }

    /** Left edge in screen pixels. */
    public static int getStickerX(Context context, int id) {
        return prefs(context).getInt("sticker_x_" + id, 0);
    }

    public static int getX(Context context, int id) {
        return getStickerX(context, id);
    }

    public static int getStickerLeft(Context context, int id) {
        return getStickerX(context, id);
    }

    public static void saveStickerX(Context context, int id, int x) {
        prefs(context).edit().putInt("sticker_x_" + id, x).apply();
    }

    /** Top edge in screen pixels. */
    public static int getStickerY(Context context, int id) {
        return prefs(context).getInt("sticker_y_" + id, 0);
    }

    public static int getY(Context context, int id) {
        return getStickerY(context, id);
    }

    public static int getStickerTop(Context context, int id) {
        return getStickerY(context, id);
    }

    public static void saveStickerY(Context context, int id, int y) {
        prefs(context).edit().putInt("sticker_y_" + id, y).apply();
    }

    /** Side of the square sticker in pixels. */
    public static int getStickerSize(Context context, int id) {
        return prefs(context).getInt("sticker_size_" + id, DEFAULT_STICKER_SIZE);
    }

    public static int getSize(Context context, int id) {
        return getStickerSize(context, id);
    }

    public static void saveStickerSize(Context context, int id, int size) {
        prefs(context).edit().putInt("sticker_size_" + id, size).apply();
    }

    /** Rotation in degrees about the sticker's centre. */
    public static float getStickerAngle(Context context, int id) {
        return prefs(context).getFloat("sticker_angle_" + id, 0f);
    }

    public static float getStickerRotation(Context context, int id) {
        return getStickerAngle(context, id);
    }

    public static float getRotation(Context context, int id) {
        return getStickerAngle(context, id);
    }

    public static void saveStickerAngle(Context context, int id, float angle) {
        prefs(context).edit().putFloat("sticker_angle_" + id, angle).apply();
    }

    /** Whether the chosen stickers are drawn into the wallpaper. Off until one is picked. */
    public static boolean isStickersEnabled(Context context) {
        return prefs(context).getBoolean(KEY_STICKERS_ENABLED, false);
    }

    public static boolean hasStickers(Context context) {
        return isStickersEnabled(context);
    }

    public static boolean isEnabled(Context context) {
        return isStickersEnabled(context);
    }

    public static boolean isPrefEnabled(Context context) {
        return isStickersEnabled(context);
    }

    public static boolean hasDeviceSupport(Context context) {
        return isStickersEnabled(context);
    }

    public static void setStickersEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_STICKERS_ENABLED, enabled).apply();
    }

    /** Whether the editor shows the parallax view for creators that have one. Off by default. */
    public static boolean hasSystemSupport(Context context) {
        return prefs(context).getBoolean(KEY_PARALLAX_ENABLED, false);
    }

    public static void setParallaxEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_PARALLAX_ENABLED, enabled).apply();
    }
}
