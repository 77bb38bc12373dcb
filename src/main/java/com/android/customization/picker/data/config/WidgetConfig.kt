/*
 * Describes one widget, its type, name, optional download URL and grid cell and span, for Gson and
 * for parceling. validate() reports every bounds and type problem at once rather than stopping at
 * the first, and the parcel writer and CREATOR share a fixed field order.
 */
package com.android.customization.picker.data.config

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class WidgetConfig(
    @SerializedName("widget_category")
    val widgetCategory: String? = null,
    @SerializedName("widget_type")
    val widgetType: String = "",
    @SerializedName("widget_name")
    val widgetName: String = "",
    val downloadUrl: String? = null,
    @SerializedName("cell_x")
    val cellX: Int = 0,
    @SerializedName("cell_y")
    val cellY: Int = 0,
    @SerializedName("span_x")
    val spanX: Int = 4,
    @SerializedName("span_y")
    val spanY: Int = 2,
) : Parcelable {
    /**
     * A non-null widgetCategory, even an empty one, takes precedence over widgetType.
     */
    val widgetTypeIdentifier: String
        get() = widgetCategory ?: widgetType ?: ""

    fun validate(
        maxGridX: Int,
        maxGridY: Int,
    ): ValidationResult {
        val messages = mutableListOf<String>()
        // The start cell must fall in 0 until max, so with maxGridX 4 a cellX of 4 is rejected.
        if (cellX !in 0 until maxGridX) {
            messages.add("cellX($cellX) out of bounds [0, $maxGridX)")
        }
        if (cellY !in 0 until maxGridY) {
            messages.add("cellY($cellY) out of bounds [0, $maxGridY)")
        }
        // The span checks run separately from the cell checks, so one widget can give two
        // messages. With cellX 5, spanX 4 and maxGridX 4, it is reported both as out of bounds and
        // as overflowing (9 > 4).
        if (spanX < 1) {
            messages.add("spanX($spanX) must be >= 1")
        } else if (cellX + spanX > maxGridX) {
            messages.add(
                "spanX($spanX) out of bounds, " +
                    "cellX($cellX) + spanX($spanX) > maxGridX($maxGridX)",
            )
        }
        if (spanY < 1) {
            messages.add("spanY($spanY) must be >= 1")
        } else if (cellY + spanY > maxGridY) {
            messages.add(
                "spanY($spanY) out of bounds, " +
                    "cellY($cellY) + spanY($spanY) > maxGridY($maxGridY)",
            )
        }
        // Validate widget type identifier
        val typeId = widgetTypeIdentifier
        // The identifier must match an entry in WidgetType.getTypeIdentifiers(), for example
        // "clock" or "internal_os_weather".
        if (typeId.isEmpty()) {
            messages.add("Widget type identifier is empty (both widgetCategory and widgetType are null)")
        } else if (typeId !in WidgetType.getTypeIdentifiers()) {
            messages.add("Unknown widget type identifier: $typeId")
        }
        return if (messages.isEmpty()) ValidationResult.Valid
        else ValidationResult.Invalid(messages)
    }

    override fun describeContents(): Int = 0

    /**
     * Nullable strings are written as they are. CREATOR's !! reads rely on widgetType and
     * widgetName never being null here.
     */
    override fun writeToParcel(
        dest: Parcel,
        flags: Int,
    ) {
        dest.writeString(widgetCategory)
        dest.writeString(widgetType)
        dest.writeString(widgetName)
        dest.writeString(downloadUrl)
        dest.writeInt(cellX)
        dest.writeInt(cellY)
        dest.writeInt(spanX)
        dest.writeInt(spanY)
    }

    companion object {
        @JvmField
        val CREATOR =
            object : Parcelable.Creator<WidgetConfig> {
                override fun createFromParcel(parcel: Parcel) =
                    WidgetConfig(
                        parcel.readString(),
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt(),
                    )

                override fun newArray(size: Int) = arrayOfNulls<WidgetConfig>(size)
            }
    }
}
