package com.soltalor.launcher;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.midelor.theme.ThemeUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** The launcher's application: the process-wide context and paths. */
public class LauncherApplication extends Application {
    private static LauncherApplication instance;

    /**
     * The app's external files folder, without a trailing separator: callers append
     * "/name". Set before anything else runs, as SettingData reads it when first loaded.
     */
    public static String externalFilesPath;

    /** The hotseat's icons by position, for the dock background preview. */
    private final Map<Integer, Drawable> componentMap = new HashMap<>();
    /** The hotseat positions whose preview icon sits lower (the all-apps button's). */
    private final Map<Integer, Boolean> itemIndex = new HashMap<>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
        File dir = getExternalFilesDir(null);
        externalFilesPath = (dir != null ? dir : getFilesDir()).getAbsolutePath();
        // Theme folders (.Theme/<theme>/, .ThemePlay/<theme>/) live here.
        ThemeUtil.themeRootPath = externalFilesPath;
    }

    public static LauncherApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public Map<Integer, Drawable> getComponentMap() {
        return componentMap;
    }

    public Map<Integer, Boolean> getItemIndex() {
        return itemIndex;
    }
}
