/*
 * Holds one sticker's placement: position as fractions from 0 to 1, scale, rotation in degrees,
 * opacity and stacking order, with range checks for position, scale and opacity.
 */
package com.example.ramdomwallpapertest.bean

import androidx.annotation.Keep

/**
 * 贴纸放置信息
 */
@Keep
data class StickerPlacement(
    val sticker: Sticker,
    val x: Float = 0f,  // X坐标（0-1）
    val y: Float = 0f,  // Y坐标（0-1）
    val scale: Float = 1.0f,  // 缩放比例
    val rotation: Float = 0f,  // 旋转角度（度）
    val alpha: Float = 1.0f,  // 透明度（0-1）
    val zIndex: Int = 0  // 层级索引
) {
    /**
     * 获取对360取余后的旋转角度
     */
    val normalizedRotation: Float
        get() = rotation % 360f

    /**
     * 检查位置是否有效（在0-1范围内）
     */
    fun isValidPosition(): Boolean {
        // Bounds are inclusive, so 0 and 1 pass while 1.2 fails.
        return x in 0f..1f && y in 0f..1f
    }

    /**
     * 检查缩放是否有效
     */
    fun isValidScale(): Boolean {
        // Zero scale fails too.
        return scale > 0f
    }

    /**
     * 检查透明度是否有效
     */
    fun isValidAlpha(): Boolean {
        return alpha in 0f..1f
    }
}
