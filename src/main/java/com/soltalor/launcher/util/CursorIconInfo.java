/*
 * Turns a launcher database row into a shortcut icon bitmap. The constructor looks up the four
 * icon column indices once per cursor. loadIcon reads each row's iconType and either decodes
 * bitmap bytes stored in the row or calls loadBitmap with the row's package and resource name.
 * loadBitmap rewrites that name for the first of LauncherModel.LOAD_S8, LOAD_S7 or LOAD_S20 that
 * is set, or for one wallpaper theme package. It then records the name on the ShortcutInfo and
 * builds the bitmap, and loadIcon themes the result once more, falling back to the stored bytes.
 */
package com.soltalor.launcher.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.soltalor.launcher.LauncherModel;
import com.soltalor.launcher.ShortcutInfo;
import com.soltalor.launcher.Utilities;
import com.midelor.IconCache;
import com.midelor.theme.ThemeUtil;

import java.io.File;
import java.util.HashMap;

public class CursorIconInfo {
    /**
     * Parallel with s8ThemeResourceNames and s20ThemeResourceNames: entry n here is swapped for
     * entry n of the chosen variant array, so all three must keep the same length and order.
     */
    private static final String[] themeResourceNames = {
            "launcher_setting",
            "ic_theme",
            "hideapp"};
    private static final String[] s8ThemeResourceNames = {
            "s8_launcher_setting",
            "s8_ic_theme",
            "s8_hideapp"};
    private static final String[] s20ThemeResourceNames = {
            "s20_launcher_setting",
            "s20_ic_theme",
            "s20_hideapp"};
    /**
     * Keys are bare drawable names, without the "com.soltalor.launcher:drawable/" prefix. Values
     * are the replacement names used by the wallpaper adapter theme.
     */
    private static final HashMap<String, String> wpIconNameMap = new HashMap<>();

    static {
        // Names missing from this map keep their original drawable name in loadBitmap.
        wpIconNameMap.put("ic_theme", "wp_desktop_theme");
        wpIconNameMap.put("launcher_setting", "wp_launcher_setting");
        wpIconNameMap.put("hideapp", "wp_ic_hide_app");

        wpIconNameMap.put("ic_quick_setting", "wp_ic_quick_setting");
        wpIconNameMap.put("ic_battery_icon", "wp_ic_battery");
        wpIconNameMap.put("ic_cleaner", "wp_ic_cleaner");
        wpIconNameMap.put("all_apps_button_icon", "wp_allapps");

        wpIconNameMap.put("ic_add_icon", "wp_ic_add_icon");
        wpIconNameMap.put("ic_geom_wallpaper", "wp_ic_geom_wallpaper");
        wpIconNameMap.put("ic_themed_icon", "wp_ic_themed_icon");
        wpIconNameMap.put("ic_live_effect", "wp_ic_live_effect");
        wpIconNameMap.put("ic_wallpaper_parallax", "wp_ic_parallax");
        wpIconNameMap.put("ic_tool_box", "wp_ic_tool_box");

    }

    /**
     * Indices into the cursor given to the constructor; they only fit cursors with the same column
     * layout.
     */
    public final int iconTypeColumn;
    public final int iconColumn;
    public final int iconPackageColumn;
    public final int iconResourceColumn;

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException if any of the four columns is absent,
     * so the query must select all of them.
     */
    public CursorIconInfo(Cursor c) {
        iconTypeColumn = c.getColumnIndexOrThrow("iconType");
        iconColumn = c.getColumnIndexOrThrow("icon");
        iconPackageColumn = c.getColumnIndexOrThrow("iconPackage");
        iconResourceColumn = c.getColumnIndexOrThrow("iconResource");
    }

    /**
     * Returns null and leaves info untouched when both names are empty. Otherwise the name is
     * rewritten by substring match, and each loop stops at the first array entry found. For
     * example, with LOAD_S8 set, "com.soltalor.launcher:drawable/ic_theme" becomes
     * "com.soltalor.launcher:drawable/s8_ic_theme".
     */
    public static Bitmap loadBitmap(
            Context context, IconCache cache, ShortcutInfo info, String packageName, String resourceName) {
        Bitmap newBitmap = null;
        if (!TextUtils.isEmpty(packageName) || !TextUtils.isEmpty(resourceName)) {

            if (LauncherModel.LOAD_S8) {
                for (int n = 0; n < themeResourceNames.length; ++n) {
                    if (resourceName.contains(themeResourceNames[n])) {
                        resourceName = resourceName.replace(themeResourceNames[n], s8ThemeResourceNames[n]);
                        break;
                    }
                }
                // These checks turn the all-apps button name of any variant into
                // all_apps_button_s8_theme, so a row saved under another variant still loads this
                // variant's button; the other two branches do the same for their own variant.
                if (resourceName.contains("all_apps_button_icon")) {
                    resourceName = resourceName.replace("all_apps_button_icon", "all_apps_button_s8_theme");
                }
                if (resourceName.contains("all_apps_button_s7_theme")) {
                    resourceName = resourceName.replace("all_apps_button_s7_theme", "all_apps_button_s8_theme");
                }
                if (resourceName.contains("all_apps_button_s20_theme")) {
                    resourceName = resourceName.replace("all_apps_button_s20_theme", "all_apps_button_s8_theme");
                }
            } else if (LauncherModel.LOAD_S7) {
                if (resourceName.contains("all_apps_button_icon")) {
                    resourceName = resourceName.replace("all_apps_button_icon", "all_apps_button_s7_theme");
                }
                if (resourceName.contains("all_apps_button_s8_theme")) {
                    resourceName = resourceName.replace("all_apps_button_s8_theme", "all_apps_button_s7_theme");
                }
                if (resourceName.contains("all_apps_button_s20_theme")) {
                    resourceName = resourceName.replace("all_apps_button_s20_theme", "all_apps_button_s7_theme");
                }
            } else if (LauncherModel.LOAD_S20){
                for (int n = 0; n < themeResourceNames.length; ++n) {
                    if (resourceName.contains(themeResourceNames[n])) {
                        resourceName = resourceName.replace(themeResourceNames[n], s20ThemeResourceNames[n]);
                        break;
                    }
                }
                if (resourceName.contains("all_apps_button_icon")) {
                    resourceName = resourceName.replace("all_apps_button_icon", "all_apps_button_s20_theme");
                }
                if (resourceName.contains("all_apps_button_s7_theme")) {
                    resourceName = resourceName.replace("all_apps_button_s7_theme", "all_apps_button_s20_theme");
                }
                if (resourceName.contains("all_apps_button_s8_theme")) {
                    resourceName = resourceName.replace("all_apps_button_s8_theme", "all_apps_button_s20_theme");
                }
            } else if ("com.welrovan.theme.wallpaper_adapter".equals(cache.themePackage)) {
                IconCache.CacheEntry cacheEntry = new IconCache.CacheEntry();
                String iconName = resourceName.replace("com.soltalor.launcher:drawable/", "");
                String newName = wpIconNameMap.get(iconName);
                if (!TextUtils.isEmpty(newName)) {
                    resourceName = "com.soltalor.launcher:drawable/" + newName;
                }

                info.iconResource = new Intent.ShortcutIconResource();
                info.iconResource.packageName = packageName;
                info.iconResource.resourceName = resourceName;
                Bitmap defaultBitmap = Utilities.createIconBitmap(packageName, resourceName, context);
                cacheEntry.icon = defaultBitmap;
                cacheEntry.monoBitmap = defaultBitmap;
                cacheEntry.isMonoIcon = true;
                cacheEntry.label = "";
                // The bitmap is marked as a mono icon and themed as if it belonged to a component
                // of packageName with an empty class name; the call may replace cacheEntry.icon.
                cache.applyThemeToEntry(cacheEntry, false, new ComponentName(packageName, ""));

                // Takes whatever icon theming left in the entry; only a non-null result returns
                // early, otherwise the generic path below rebuilds the bitmap from the mapped
                // name.
                if (cacheEntry.icon != defaultBitmap) {
                    defaultBitmap = cacheEntry.icon;
                }
                if (defaultBitmap != null) {
                    return defaultBitmap;
                }
            }

            // info.iconResource keeps the name as it stands here, before the theme drawable
            // substitution below.
            info.iconResource = new Intent.ShortcutIconResource();
            info.iconResource.packageName = packageName;
            info.iconResource.resourceName = resourceName;

            // The theme's replacement drawable is used only when no theme file name is stored or
            // that file is absent under the fixed root folder; when the theme file exists, the
            // original name is kept.
            final String drawableName = cache.getThemeUtil()
                    .getDrawableName(resourceName.replace("com.soltalor.launcher:drawable/", ""));
            final String themeName = ThemeUtil.getThemeFileName(context);
            if (!TextUtils.isEmpty(drawableName)) {
                if (TextUtils.isEmpty(themeName) || !new File("/.ThemePlay/" + themeName).exists()) {
                    resourceName = "com.soltalor.launcher:drawable/" + drawableName;
                }
            }
            Bitmap defaultBitmap = Utilities.createIconBitmap(packageName, resourceName, context);
            if (defaultBitmap != null) {
                // Only names containing "ic_wallpaper_parallax" are themed in this method; every
                // other bitmap is returned as built and themed later by loadIcon.
                if (resourceName.contains("ic_wallpaper_parallax")) {
                    IconCache.CacheEntry cacheEntry = new IconCache.CacheEntry();
                    cacheEntry.icon = defaultBitmap;
                    cacheEntry.label = "";
                    cache.applyThemeToEntry(cacheEntry, false, null);

                    if (cacheEntry.icon != null) {
                        newBitmap = cacheEntry.icon;
                    }
                    return newBitmap != null ? newBitmap : defaultBitmap;
                }
            }
            return defaultBitmap;
        } else {
            return newBitmap;
        }
    }

    /**
     * Any iconType other than 0 or 1 returns null and leaves info unchanged.
     */
    public Bitmap loadIcon(Cursor c, ShortcutInfo info, Context context, IconCache cache) {
        final int iconType = c.getInt(iconTypeColumn);
        Bitmap newBitmap = null;
        switch (iconType) {
            // icon from a resource
            case 0:
                String packageName = c.getString(iconPackageColumn);
                String resourceName = c.getString(iconResourceColumn);
                newBitmap = loadBitmap(context, cache, info, packageName, resourceName);

                if (newBitmap == null) {
                    newBitmap = Utilities.createIconBitmapFromCursor(c, iconColumn, context);
                }

                // Theming is skipped only when both hold: the app's package is that one name and
                // the theme package equals the app package followed by "androidL". A null result
                // from applyThemeToBitmap keeps the unthemed bitmap.
                if (!context.getPackageName().equals("com.pi.launcher")
                        || !TextUtils.equals(cache.themePackage, context.getPackageName() + "androidL")) {
                    Bitmap newbmp = cache.applyThemeToBitmap(newBitmap, null);
                    if (newbmp != null) {
                        newBitmap = newbmp;
                    }
                }
                break;

            // icon stored as a bitmap in the cursor
            case 1:
                newBitmap = Utilities.createIconBitmapFromCursor(c, iconColumn, context);
                // True only when the stored bytes decoded to a bitmap; type 0 rows never set
                // customIcon here.
                info.customIcon = (newBitmap != null);
                break;
        }
        return newBitmap;
    }
}
