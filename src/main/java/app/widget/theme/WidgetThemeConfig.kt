/*
 * Finds a theme's widget config and drawables, and keeps each widget's color and type in shared
 * preferences. Lookups first try files in the unpacked theme folder under
 * SettingData.themePlayPath, then assets or drawable resources chosen by the theme package name.
 * Color schemes are a fixed table identified by their first entry, which is the value
 * saveWidgetColor stores and findColorScheme matches. Every preference key is a fixed prefix plus
 * the widget id.
 */
package app.widget.theme

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.res.ResourcesCompat
import com.soltalor.launcher.settings.SettingData
import com.soltalor.launcher.widget.custom.ColorWidgetBean
import com.midelor.theme.ThemeUtil
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.InputStreamReader
import java.lang.StringBuffer

abstract class WidgetThemeConfig {
    companion object {
        // ARGB colors; the first entry of each scheme is the value stored in the preferences
        private val colorSchemes = arrayListOf(
            arrayListOf(0x0),
            arrayListOf(-1223323, -1223323, -11796269),
            arrayListOf(-233903, -233903, -16759410),
            arrayListOf(-12716, -12716, -16755944),
            arrayListOf(-6237080, -6237080, -10927104),
            arrayListOf(-12005459, -12005459, -7791360),
            arrayListOf(-11550231, -11550231, -7208919),
            arrayListOf(-10642196, -10642196, -1187057),
            arrayListOf(-5467412, -5467412, -1187057),
            arrayListOf(-1275968, -1275968, -1187057)
        )

        /**
         * Returns the backing list itself rather than a copy, so a caller that edits it changes
         * the table seen by findColorScheme.
         */
        fun getColorSchemes(): ArrayList<ArrayList<Int>> {
            return colorSchemes
        }

        fun loadWidgetConfig(context: Context): ColorWidgetBean? {
            var result: ColorWidgetBean? = null
            // A null file name from ThemeUtil throws NullPointerException here instead of skipping
            // the lookup.
            var themeFileName = ThemeUtil.getThemeFileName(context)!!
            if (themeFileName.length > 0) {
                var themeCfgPath = themeFileName + "/theme_widget_cfg.json"
                // For file name "dark" this is themePlayPath + "dark/theme_widget_cfg.json".
                var themeCfgFile = File(SettingData.themePlayPath + themeCfgPath)
                if (themeCfgFile.exists()) {
                    var reader = BufferedReader(FileReader(themeCfgFile))
                    var stringBuffer = StringBuffer()
                    reader.forEachLine { s: String -> stringBuffer.append(s) }
                    reader.close()
                    // On a parse failure fall back to the bundled config of the theme package
                    runCatching {
                        // runCatching is inline, so this return leaves loadWidgetConfig; if the
                        // constructor throws, control falls through to the package-name lookup.
                        return ColorWidgetBean(stringBuffer.toString())
                    }
                }
            }

            var themePackageName = ThemeUtil.getThemePackageName(context)!!
            if (themePackageName.length > 0) {
                var json: String?
                when (themePackageName) {
                    "com.welrovan.color.theme_surface_2" -> {
                        json = "sf_2_theme_widget_cfg.json"
                    }
                    "com.welrovan.color.theme_surface_3" -> {
                        json = "sf_3_theme_widget_cfg.json"
                    }
                    "com.welrovan.color.theme_surface_4" -> {
                        json = "sf_4_theme_widget_cfg.json"
                    }
                    "com.welrovan.color.theme_material_1" -> {
                        json = "mt_1_theme_widget_cfg.json"
                    }
                    else -> {
                        // Every other non-empty package name, including theme_surface_1, reads the
                        // sf_1 asset.
                        json = "sf_1_theme_widget_cfg.json"
                    }
                }
                var mgr = context.assets
                // A missing asset makes open throw an IOException that is not caught here.
                var stream = mgr.open(json)
                var reader = BufferedReader(InputStreamReader(stream))
                var stringBuffer = StringBuffer()
                reader.forEachLine { s -> stringBuffer.append(s) }
                stream.close()
                reader.close()
                runCatching {
                    // A parse failure leaves result null.
                    result = ColorWidgetBean(stringBuffer.toString())
                }
                return result
            }

            return result
        }

        /**
         * Looks in order for a PNG in the theme folder, a prefixed drawable resource for known
         * packages, then defaultDrawableId, returning null when none applies.
         */
        fun loadThemeDrawable(context: Context, drawableName: String, defaultDrawableId: Int) :Drawable? {
            var themeFileName = ThemeUtil.getThemeFileName(context)!!
            if (themeFileName.length > 0) {
                // For theme "dark" and name "clock" this is themePlayPath + "dark/clock.png".
                var themeDrawablePath = SettingData.themePlayPath+themeFileName+"/"+drawableName+".png"
                var drawableFile = File(themeDrawablePath)
                if(drawableFile.exists()){
                    return BitmapDrawable(BitmapFactory.decodeFile(themeDrawablePath, BitmapFactory.Options()))
                }
            }
            var themePackageName = ThemeUtil.getThemePackageName(context)!!
            if(themePackageName.length>0){
                var prefix = ""
                when(themePackageName){
                    "com.welrovan.color.theme_surface_2"->{
                        prefix = "sf_2_"
                    }
                    "com.welrovan.color.theme_surface_3"->{
                        prefix = "sf_3_"
                    }
                    "com.welrovan.color.theme_surface_4"->{
                        prefix = "sf_4_"
                    }
                    "com.welrovan.color.theme_surface_1"->{
                        prefix = "sf_1_"
                    }
                    "com.welrovan.color.theme_material_1"->{
                        prefix = "mt_1_"
                    }
                }
                // Unknown theme packages look up an empty name, so no themed resource is found
                var resName = if (prefix.isNotEmpty()) prefix+drawableName else ""
                // For package theme_surface_2 and name "clock" this looks up drawable sf_2_clock;
                // getIdentifier returns 0 when absent, so the default path runs.
                var resId = context.getResources().getIdentifier(resName, "drawable", context.packageName)
                if(resId>0){
                    return ResourcesCompat.getDrawable(context.resources, resId, context.theme)
                }
            }
            // A default id of zero or below means no fallback, so null is returned.
            if(defaultDrawableId>0){
                return ResourcesCompat.getDrawable(context.resources, defaultDrawableId, null)
            }
            return null
        }

        /**
         * An unset widget reads 0 and gets the one-entry scheme [0]; a stored value matching no
         * first entry, such as 5, gets the scheme at index 1.
         */
        fun findColorScheme(context: Context, widgetId: Int): ArrayList<Int> {
            var pref = context.getSharedPreferences("widget_cfg_pref_name", 0)
            var c = pref.getInt("pref_widget_color"+widgetId, 0)
            for (scheme in getColorSchemes()) {
                if(scheme[0]==c){
                    return scheme
                }
            }
            return getColorSchemes()[1]
        }

        fun getWidgetType(context: Context, widgetId: Int):String{
            var pref = context.getSharedPreferences("widget_cfg_pref_name", 0)
            // Unset widgets get an empty string.
            var type = pref.getString("pref_widget_type"+widgetId, "")!!
            return type
        }

        fun removeWidgetType(context: Context, widgetId: Int){
            var pref = context.getSharedPreferences("widget_cfg_pref_name", 0)
            // commit writes synchronously and its success flag is ignored.
            pref.edit().remove("pref_widget_type"+widgetId).commit()
        }

        fun saveWidgetColor(context: Context, widgetId: Int, color: Int){
            var pref = context.getSharedPreferences("widget_cfg_pref_name", 0)
            // Only values equal to a scheme's first entry are found again by findColorScheme;
            // anything else reads back as the index 1 scheme.
            pref.edit().putInt("pref_widget_color"+widgetId, color).commit()
        }

        fun saveWidgetType(context: Context, widgetId: Int, type: String){
            var editor = context.getSharedPreferences("widget_cfg_pref_name", 0).edit()
            // Uses the same key as getWidgetType and removeWidgetType, so all three must change
            // together.
            editor.putString("pref_widget_type"+widgetId, type).commit()
        }
    }
}
