package com.example.ramdomwallpapertest.bean

import androidx.annotation.Keep

/**
 * 壁纸预览
 */
@Keep
data class WallpaperPreviewBean(
    val wallpaper: String = "",
    val type: Int = 0,
    val preview: String = ""
)
