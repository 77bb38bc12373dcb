/*
 * Gson fills data from the JSON "stickers" array; it stays null when missing.
 */
package com.example.ramdomwallpapertest.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class StickerResponse(
    val version: Int = 0,
    @SerializedName("stickers")
    val data: List<Sticker>? = null
)
