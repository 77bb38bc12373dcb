/*
 * Holds public static paths for the wallpaper directory and its config file under the launcher
 * storage path.
 */
package com.soltalor.launcher.util;

public class WallpaperUtil {
    public static String wallpaperDir =
            FileUtil.getS7LauncherPath() + "/wallpaper/";
    public static String wallpaperCfgPath = wallpaperDir + "/wallpaper_cfg";

}
