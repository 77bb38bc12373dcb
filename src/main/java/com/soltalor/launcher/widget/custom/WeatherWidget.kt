/*
 * Describes one launcher widget to the CustomAppWidget contract. Its minimum and default spans are
 * equal, so it has one size. It also supplies a preview drawable and the layout to inflate. The
 * label is resolved through the application context on each call.
 */
package com.soltalor.launcher.widget.custom

import androidx.annotation.Keep
import com.soltalor.launcher.CustomAppWidget
import com.soltalor.launcher.LauncherApplication
import com.soltalor.launcher.R

/** The weather widget (com.weather.widget.LiuDigtalClock): 4x2. */
@Keep
class WeatherWidget : CustomAppWidget {
    override fun getIcon(): Int {
        return 0
    }

    override fun getMinSpanX(): Int {
        return 4
    }

    override fun getMinSpanY(): Int {
        return 2
    }

    override fun getSpanX(): Int {
        return 4
    }

    override fun getSpanY(): Int {
        return 2
    }

    override fun getResizeMode(): Int {
        return 0
    }

    override fun getPreviewImage(): Int {
        return R.drawable.weather_widget_preview
    }

    override fun getWidgetLayout(): Int {
        return R.layout.app_custom_weather_widget
    }

    override fun getLabel(): String {
        return LauncherApplication.getAppContext().getString(R.string.weather_widget_label)
    }
}
