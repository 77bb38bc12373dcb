/*
 * Describes the month calendar widget to the launcher through CustomAppWidget. Every getter
 * returns a fixed value except getLabel, which reads the label from the constructor's context on
 * each call.
 */
package com.soltalor.launcher.widget.custom

import android.content.Context
import androidx.annotation.Keep
import com.soltalor.launcher.CustomAppWidget
import com.soltalor.launcher.R

/** The month calendar (CalendarLibWrapView: month grid, week, typeface, events, agenda): 4x2; its theme screen can make it 2x2. */
@Keep
class CalendarLibWidget(val context: Context) : CustomAppWidget {
    /**
     * 0 names no icon resource; Android never assigns 0 as a resource id.
     */
    override fun getIcon(): Int {
        return 0
    }

    /**
     * The minimum spans match the default spans below, so the picker places it only at full size.
     */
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
        return R.drawable.calendar_lib_widget_preview
    }

    override fun getWidgetLayout(): Int {
        return R.layout.calendar_lib_widget_view
    }

    override fun getLabel(): String {
        return context.resources.getString(R.string.calendar_lib_widget_label)
    }
}
