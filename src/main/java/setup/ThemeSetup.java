package setup;

import android.app.Activity;

import com.midelor.util.ScreenUtils;

import display.ScreenInfo;

/**
 * Screen sizes the store's grids and the wallpaper cropper read, taken before its first layout.
 */
public abstract class ThemeSetup {
    public static void init(Activity activity) {
        ScreenInfo.init(activity);
        ScreenUtils.INSTANCE.setScreenWidth(ScreenInfo.width);
        ScreenUtils.INSTANCE.setScreenHeight(ScreenInfo.height);
    }
}
