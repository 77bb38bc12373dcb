/*
 * Two vertical orderings whose serialized names Gson maps from JSON.
 */
package com.android.customization.picker.data.config

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class LayoutGravity {
    /**
     * Gson writes the primary name and also accepts each listed alternate spelling when reading.
     */
    @SerializedName("top_bottom", alternate = ["top-down", "td", "TOP_BOTTOM"])
    TOP_BOTTOM,
    @SerializedName("bottom_top", alternate = ["bottom-up", "bt", "BOTTOM_TOP"])
    BOTTOM_TOP,
    ;

    companion object
}
