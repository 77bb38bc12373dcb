/*
 * Pairs a version number with a list of previews declared non-null.
 */
package com.example.ramdomwallpapertest.bean

import androidx.annotation.Keep

@Keep
data class WallpaperResponse constructor(
    val version: Int,
    val data: List<WallpaperPreviewBean>
)
