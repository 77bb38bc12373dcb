package util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts of the 3D wallpaper tab.
 */
public class DeviceUtils {
    public static Toast makeToast(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }
}
