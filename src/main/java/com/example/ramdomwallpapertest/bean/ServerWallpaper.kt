package com.example.ramdomwallpapertest.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 服务端壁纸
 */
@Keep
data class ServerWallpaper(
    @SerializedName("wallpaper_name")
    val wallpaperName: String = "",  // 壁纸名称
    val preview: String = "",
    @SerializedName("download_url")
    val downloadUrl: String = "",  // 下载地址
    val version: Int = 0,
    val prime: Int = 0
) : Serializable
