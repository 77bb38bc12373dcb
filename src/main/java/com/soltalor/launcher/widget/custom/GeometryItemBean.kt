/*
 * Carries one geometry widget style: a background color index and shape, a preview URL, a text
 * color and a nullable type.
 */
package com.soltalor.launcher.widget.custom

import androidx.annotation.Keep

@Keep
class GeometryItemBean(
    type: String,
    var bgColorIndex:Int,
    var bgShape:String
) {
    var preview_url : String = ""
    var text_color : String = ""
    var type: String? = type
}
