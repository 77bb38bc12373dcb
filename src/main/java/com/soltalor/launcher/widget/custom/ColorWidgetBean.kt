/*
 * Parses a JSON array of color classes into per-type lists of text colors and background colors,
 * then answers lookups by type. All parsing happens eagerly in the constructor; the getters only
 * read the map it fills.
 */
package com.soltalor.launcher.widget.custom

import android.graphics.Color
import androidx.annotation.Keep
import org.json.JSONArray

@Keep
class ColorWidgetBean(jsonStr: String) {

    /**
     * Keyed by each entry's "type" string; a later entry with the same type replaces an earlier
     * one.
     */
    private val typeColorMap = HashMap<String, TypeColors>()

    init {
        // Malformed JSON makes JSONArray throw, so construction fails instead of giving an empty
        // map; elements that are not objects are skipped.
        val array = JSONArray(jsonStr)
        val size = array.length()
        for (i in 0 until size) {
            val classObject = array.optJSONObject(i)
            if (classObject != null) {
                val type = classObject.optString("type")
                val textColorList = ArrayList<Int>()
                val textColorArray = classObject.optJSONArray("colors")
                // A missing "colors" array leaves an empty list, never null.
                if (textColorArray != null) {
                    val len = textColorArray.length()
                    for (j in 0 until len) {
                        val colorStr = textColorArray.optString(j)
                        // parseColor throws on any string it does not recognize, so one bad color
                        // aborts the whole constructor; "#FF0000" parses to 0xFFFF0000.
                        textColorList.add(Color.parseColor(colorStr))
                    }
                }
                val bgColorArray = classObject.optJSONArray("bg_color")
                val bgColorList = ArrayList<Int>()
                if (bgColorArray != null) {
                    val len = bgColorArray.length()
                    for (j in 0 until len) {
                        val colorStr = bgColorArray.optString(j)
                        bgColorList.add(Color.parseColor(colorStr))
                    }
                }

                typeColorMap.put(type, TypeColors(type, bgColorList, textColorList))
            }
        }
    }


    /**
     * The getters hand out the stored lists themselves, so a caller that changes them changes this
     * bean's data.
     */
    inner class TypeColors(
        private val type: String,
        private val bgColors: ArrayList<Int>,
        private val textColors: ArrayList<Int>
    ) {

        fun getBgColors(): ArrayList<Int> {
            return bgColors
        }

        fun getTextColors(): ArrayList<Int> {
            return textColors
        }

    }

    /**
     * Returns null only for a type no entry declared; a known type without colors gives an empty
     * list.
     */
    fun getBgColor(type: String): ArrayList<Int>? {
        return typeColorMap[type]?.getBgColors()
    }

    fun getTextColors(type: String): ArrayList<Int>? {
        return typeColorMap[type]?.getTextColors()
    }

}
