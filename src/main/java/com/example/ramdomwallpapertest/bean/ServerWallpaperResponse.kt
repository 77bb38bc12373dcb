/*
 * Gson reads the JSON "wallpapers" array into data, which stays null when absent, alongside a
 * version.
 */
package com.example.ramdomwallpapertest.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ServerWallpaperResponse(
    val version: Int = 0,
    @SerializedName("wallpapers")
    val data: List<ServerWallpaper>? = null
)
