/*
 * Describes the simple colour calendar to the launcher through CustomAppWidget. Each getter
 * returns a constant apart from getLabel, which looks the label up through the constructor's
 * context.
 */
package com.soltalor.launcher.widget.custom

import android.content.Context
import androidx.annotation.Keep
import com.soltalor.launcher.CustomAppWidget
import com.soltalor.launcher.R

/** The simple colour calendar (ColorSimpleCalendarWidgetView, styles calendar_1..3): 2x2. */
@Keep
class ColorSimpleCalendarWidget(val context: Context) : CustomAppWidget {
    /**
     * No icon resource: 0 is never a valid Android resource id.
     */
    override fun getIcon(): Int {
        return 0
    }

    /**
     * Minimum spans equal the default spans, so the widget is placed at its one size, 2 by 2.
     */
    override fun getMinSpanX(): Int {
        return 2
    }

    override fun getMinSpanY(): Int {
        return 2
    }

    override fun getSpanX(): Int {
        return 2
    }

    override fun getSpanY(): Int {
        return 2
    }

    override fun getResizeMode(): Int {
        return 0
    }

    override fun getPreviewImage(): Int {
        return R.drawable.color_calendar_widget_preview
    }

    override fun getWidgetLayout(): Int {
        return R.layout.color_simple_calendar_widget
    }

    override fun getLabel(): String {
        return context.resources.getString(R.string.color_calendar_label)
    }
}
