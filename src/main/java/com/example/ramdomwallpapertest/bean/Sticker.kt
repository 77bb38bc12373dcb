/*
 * Holds one sticker's name, read from the JSON key "name", and its preview; the constructor
 * defaults source to StickerSource.LOCAL.
 */
package com.example.ramdomwallpapertest.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class Sticker(
    @SerializedName("name")
    val stickerName: String = "",
    val preview: String = "",
    val source: StickerSource = StickerSource.LOCAL
) : Serializable
