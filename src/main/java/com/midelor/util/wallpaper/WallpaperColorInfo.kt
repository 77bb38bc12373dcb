/*
 * Models one extraction outcome: Success holds color and hints, Skipped a reason, Error a cause.
 */
package com.midelor.util.wallpaper

/**
 * Sealed class holding wallpaper color data and state.
 * Distinguishes Success, Skipped, and Error states.
 */
sealed class WallpaperColorInfo {

    data class Success(
        val primaryColor: Int,
        val colorHints: Int,
        val wallpaperId: Int,
        val extractTimestamp: Long
    ) : WallpaperColorInfo()

    data class Skipped(val reason: String) : WallpaperColorInfo()

    data class Error(
        val throwable: Throwable,
        val message: String
    ) : WallpaperColorInfo()

    companion object {
        val DARK_TEXT_HINT = 0x1

        /**
         * True when the 0x1 bit is set, so hints 0x5 gives true and 0x4 gives false.
         */
        fun isLightBackground(info: Success): Boolean =
            (info.colorHints and DARK_TEXT_HINT) != 0

        fun createSkipped(reason: String) = Skipped(reason)
    }
}
