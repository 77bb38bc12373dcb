/*
 * Reads launcher text-color and drawer-background preferences from one private preferences file
 * through PrefHelper, falling back to resource defaults or caller-supplied colors. Each call gets
 * the PrefHelper instance and reads once, keeping nothing cached. The key fields are mutable and
 * visible to Java, so changing one redirects every later read.
 */
package com.midelor.util.wallpaper

import android.content.Context
import android.graphics.Color

import com.midelor.prefs.PrefHelper
import com.midelor.util.R
import timber.log.Timber

object WallpaperColorSettings {

    private var prefsName = "trebuchet_preferences"
    @JvmField var desktopTextColorDarkKey = "ui_desktop_text_color_dark"
    @JvmField var drawerTextColorDarkKey = "ui_drawer_text_color_dark"
    @JvmField var desktopTextColorAutoKey = "ui_desktop_text_color_auto"
    @JvmField var drawerTextColorAutoKey = "ui_drawer_text_color_auto"
    @JvmField var drawerBackgroundKey = "ui_drawer_background"

    @JvmStatic
    fun isDesktopTextColorAuto(context: Context): Boolean {
        // When nothing is stored, the fallback comes from a bool resource.
        return PrefHelper.getInstance(context).getBoolean(prefsName,
                Context.MODE_PRIVATE,
                desktopTextColorAutoKey,
                context.resources.getBoolean(R.bool.default_desktop_text_color_auto))
    }

    @JvmStatic
    fun isDrawerTextColorAuto(context: Context): Boolean {
        return PrefHelper.getInstance(context).getBoolean(prefsName,
                Context.MODE_PRIVATE,
                drawerTextColorAutoKey,
                context.resources.getBoolean(R.bool.default_drawer_text_color_auto))
    }

    @JvmStatic
    fun isDrawerTransparent(context: Context): Boolean {
        // An unset preference reads as 0, whose alpha is 0, so the drawer counts as transparent by
        // default; 0x80FFFFFF has alpha 0x80 and does not.
        val drawerBackgroundColor = PrefHelper.getInstance(context).getInt(prefsName,
                Context.MODE_PRIVATE,
                drawerBackgroundKey,
                0)
        Timber.tag("WallpaperColorSettings")
                .d("isDrawerTransparent: " + "#%08x".format(drawerBackgroundColor))
        // A fully transparent alpha channel means the drawer has no background
        return Color.alpha(drawerBackgroundColor) == 0
    }

    fun getDesktopTextColor(context: Context, defaultColor: Int): Int {
        return PrefHelper.getInstance(context).getInt(prefsName,
                Context.MODE_PRIVATE,
                desktopTextColorDarkKey,
                defaultColor)
    }

    fun getDrawerTextColor(context: Context, defaultColor: Int): Int {
        return PrefHelper.getInstance(context).getInt(prefsName,
                Context.MODE_PRIVATE,
                drawerTextColorDarkKey,
                defaultColor)
    }
}
