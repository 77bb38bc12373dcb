package iconshape;

import android.content.Context;

/**
 * Sets ShapeConfig.current, from the preferences or from a given shape.
 */
public class ShapeUtils {

    public static void init(Context context) {
        IconShapePrefs.getIconShape(context);
    }

    /**
     * Rereads the preferences after the stored shape changed.
     */
    public static void refreshShape(Context context) {
        IconShapePrefs.getIconShape(context);
    }

    public static void applyConfig(ShapeConfig config) {
        ShapeConfig.current = config;
    }
}
