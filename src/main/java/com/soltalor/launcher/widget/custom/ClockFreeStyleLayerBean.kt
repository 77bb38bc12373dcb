/*
 * Holds one layer of a free-style clock layout: a type tag, an optional position box and optional
 * views; toString prints only the position's size and offset.
 */
package com.soltalor.launcher.widget.custom

import androidx.annotation.Keep
import com.lib.widgetbox.clockcalenderwidget.data.ViewInfo
import com.lib.widgetbox.clockcalenderwidget.data.ViewPosition

@Keep
class ClockFreeStyleLayerBean {
    var type : String = ""
    var position: ViewPosition? = null
    var views: ArrayList<ViewInfo>? = null

    /**
     * Each value prints as "null" while position is unset.
     */
    override fun toString(): String {
        val w = position?.width
        val h = position?.height
        val x = position?.x
        val y = position?.y
        return "width=$w height=$h x=$x y=$y"
    }
}
