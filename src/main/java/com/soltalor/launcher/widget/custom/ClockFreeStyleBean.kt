/*
 * Holds one free-style clock theme parsed from JSON: its names, preview and download locations,
 * layers, font and a default 2x2 span.
 */
package com.soltalor.launcher.widget.custom

import androidx.annotation.Keep

@Keep
class ClockFreeStyleBean {
    var version: Int = sLastVersion
    var name: String = ""
    var preview_name: String = ""
    var preivewUrl: String = ""
    var download_url: String = ""
    var layer: Array<ClockFreeStyleLayerBean> = arrayOf()
    var span_x: Int = 2
    var span_y: Int = 2
    var font: String = ""

    companion object {
        const val sLastVersion = 1
    }
}
