package app.effects;

import android.content.Context;

/**
 * Whether the user is dragging a control of the geometry screens (the colour seek bar).
 */
public class WindowUtils {
    public static boolean touching;

    public static void setTouching(Context context, boolean touching) {
        WindowUtils.touching = touching;
    }
}
