package widgetdata

import android.content.Context
import app.widget.theme.WidgetThemeConfig
import com.google.gson.Gson
import com.lib.widgetbox.clockcalenderwidget.data.ClockCalendarBean

/**
 * A widget's stored style: its type is WidgetThemeConfig's (one value per widget id), and beside
 * it the JSON of the theme (ClockCalendarBean) the widget was given.
 */
object WidgetDataStore {
    private const val PREF_NAME = "widget_cfg_pref_name"
    private const val KEY_DATA = "pref_widget_data"

    @JvmStatic
    fun getWidgetType(context: Context, widgetId: Int): String {
        return WidgetThemeConfig.getWidgetType(context, widgetId)
    }

    @JvmStatic
    fun saveWidgetType(context: Context, widgetId: Int, type: String) {
        WidgetThemeConfig.saveWidgetType(context, widgetId, type)
    }

    /** The theme stored for the widget, or null when none (or it does not parse). */
    @JvmStatic
    fun getWidgetConfig(context: Context, widgetId: Int): ClockCalendarBean? {
        val json = context.getSharedPreferences(PREF_NAME, 0).getString(KEY_DATA + widgetId, null)
            ?: return null
        return runCatching { Gson().fromJson(json, ClockCalendarBean::class.java) }.getOrNull()
    }

    @JvmStatic
    fun saveWidgetData(context: Context, widgetId: Int, json: String) {
        context.getSharedPreferences(PREF_NAME, 0).edit().putString(KEY_DATA + widgetId, json).commit()
    }
}
