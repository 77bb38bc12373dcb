package util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts of the legacy theme screen; the first argument is the duration.
 */
public class ThemeToast {
    public static Toast makeText(int duration, Context context, String text) {
        return Toast.makeText(context, text, duration);
    }
}
