/*
 * Holds a launcher reset request, a list of widget placements plus layout options, that Gson reads
 * from JSON and that can travel between components as a Parcelable. validate() checks each
 * WidgetConfig against a grid and collects every problem. The parcel writer and CREATOR must keep
 * the same field order, or the reads drift out of line.
 */
package com.android.customization.picker.data.config

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class LauncherResetConfig(
    val widgets: List<WidgetConfig> = emptyList(),
    @SerializedName("layout_gravity")
    val layoutGravity: LayoutGravity = LayoutGravity.TOP_BOTTOM,
    val homeScreenOnly: Boolean = true,
    val version: Int = 1,
    val timestamp: Long = System.currentTimeMillis(),
) : Parcelable {
    /**
     * The defaults give a 4x6 grid, and an empty widget list is Valid. Messages are prefixed with
     * the widget's list index, so a fault in the third widget reads "Widget[2]: ...".
     */
    fun validate(
        maxGridX: Int = 4,
        maxGridY: Int = 6,
    ): ValidationResult {
        val allMessages = mutableListOf<String>()
        widgets.forEachIndexed { index, widget ->
            val widgetResult = widget.validate(maxGridX, maxGridY)
            if (widgetResult is ValidationResult.Invalid) {
                allMessages.addAll(widgetResult.messages.map { "Widget[$index]: $it" })
            }
        }
        return if (allMessages.isEmpty()) ValidationResult.Valid
        else ValidationResult.Invalid(allMessages)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(
        dest: Parcel,
        flags: Int,
    ) {
        // The count goes first so that createFromParcel knows how many widgets to read back.
        dest.writeInt(widgets.size)
        widgets.forEach { it.writeToParcel(dest, flags) }
        // Gravity is written by enum name, which valueOf reads back, and the boolean is written as
        // 1 or 0.
        dest.writeString(layoutGravity.name)
        dest.writeInt(if (homeScreenOnly) 1 else 0)
        dest.writeInt(version)
        dest.writeLong(timestamp)
    }

    companion object {
        @JvmField
        val CREATOR =
            object : Parcelable.Creator<LauncherResetConfig> {
                // The timestamp read from the parcel replaces the constructor default, so the
                // original time is kept.
                override fun createFromParcel(parcel: Parcel) =
                    LauncherResetConfig(
                        mutableListOf<WidgetConfig>().also { list ->
                            repeat(parcel.readInt()) {
                                list.add(WidgetConfig.CREATOR.createFromParcel(parcel))
                            }
                        },
                        LayoutGravity.valueOf(parcel.readString()!!),
                        parcel.readInt() != 0,
                        parcel.readInt(),
                        parcel.readLong(),
                    )

                override fun newArray(size: Int) = arrayOfNulls<LauncherResetConfig>(size)
            }
    }
}
