package com.lib.widgetbox.clockcalenderwidget.data

import androidx.annotation.Keep

/** A box within a widget, as fractions (0..1) of its size; dim_ratio is "W:H" when fixed. */
@Keep
class ViewPosition {
    var x: Float = 0f
    var y: Float = 0f
    var width: Float = 0f
    var height: Float = 0f
    var dim_ratio: String? = null
}
