package iconshape;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Path;
import android.preference.PreferenceManager;

import java.util.Random;

/**
 * The icon shape the user picked and whether shaping is on, kept in the default preferences.
 * Several callers use their own names for the same getter or setter; each pair below is one
 * function.
 */
public class IconShapePrefs {
    private static final String KEY_SHAPE = "pref_icon_shape_name";
    private static final String KEY_SHAPE_ENABLED = "pref_icon_shape_enabled";

    private static final Random random = new Random();

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Reads the stored shape and makes it ShapeConfig.current.
     */
    public static ShapeConfig getIconShape(Context context) {
        ShapeConfig shape = parseShape(prefs(context).getString(KEY_SHAPE, null));
        ShapeConfig.current = shape;
        return shape;
    }

    public static ShapeConfig getShapeConfig(Context context) {
        return getIconShape(context);
    }

    public static ShapeConfig getShape(Context context) {
        return getIconShape(context);
    }

    public static ShapeConfig getShapeConfig(String name) {
        return parseShape(name);
    }

    /**
     * A null or unknown name is DEFAULT. "random" picks a new shape on every call, so each icon
     * gets its own; "top_shapes" is the teardrop.
     */
    public static ShapeConfig parseShape(String name) {
        if (name == null) {
            return ShapeConfig.DEFAULT;
        }
        if ("random".equals(name)) {
            ShapeConfig[] all = ShapeConfig.values();
            // Skips DEFAULT and FALLBACK, the first two.
            return all[2 + random.nextInt(all.length - 2)];
        }
        if ("top_shapes".equals(name)) {
            return ShapeConfig.ROUND_SHAPE_3;
        }
        for (ShapeConfig shape : ShapeConfig.values()) {
            if (shape.key.equals(name) || shape.name().equals(name)) {
                return shape;
            }
        }
        return ShapeConfig.DEFAULT;
    }

    /**
     * Null for DEFAULT, meaning no shape.
     */
    public static Path getShapePath(Context context) {
        return getIconShape(context).getPath();
    }

    public static boolean isShapeEnabled(Context context) {
        return prefs(context).getBoolean(KEY_SHAPE_ENABLED, false);
    }

    public static boolean isEnabled(Context context) {
        return isShapeEnabled(context);
    }

    public static boolean isIconShapeEnabled(Context context) {
        return isShapeEnabled(context);
    }

    public static void setShapeEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_SHAPE_ENABLED, enabled).apply();
    }

    public static void setIconShapeEnabled(Context context, boolean enabled) {
        setShapeEnabled(context, enabled);
    }

    public static void setShapeName(Context context, String name) {
        prefs(context).edit().putString(KEY_SHAPE, name).apply();
    }

    public static void setIconShape(Context context, String name) {
        setShapeName(context, name);
    }

    /**
     * True when shaping is on and a shape other than DEFAULT is stored.
     */
    public static boolean isCustomShape(Context context) {
        return isShapeEnabled(context) && getIconShape(context) != ShapeConfig.DEFAULT;
    }
}
