package res;

import com.soltalor.launcher.R;

/** Messages of the wallpaper editor. */
public class DeviceUtils {
    public static final int MSG_WALLPAPER_SET = R.string.MSG_WALLPAPER_SET;
}
