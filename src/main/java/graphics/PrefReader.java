package graphics;

import android.content.Context;

/**
 * Reads the text resources the parallax renderers keep their shader sources in.
 */
public class PrefReader {
    public static String readString(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}
