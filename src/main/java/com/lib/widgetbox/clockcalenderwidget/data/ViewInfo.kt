package com.lib.widgetbox.clockcalenderwidget.data

import androidx.annotation.Keep

/**
 * How a theme restyles one view, found by its id name (view_id): background file(s) ("a.png" or
 * "selected.png normal.png"), text, colour(s) ("#RRGGBB" or "selected normal"), size in dp, font
 * file, and its place in a layered template.
 */
@Keep
class ViewInfo {
    var view_id: String = ""
    var view_type: String = ""
    var bg: String = ""
    var text: String = ""
    var text_color: String = ""
    var text_size: Float = 0f
    var text_font: String = ""
    var position: ViewPosition? = null
}
