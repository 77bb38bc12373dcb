/*
 * Chooses black or white text for a wallpaper by measuring each against the wallpaper's primary
 * color with WCAG contrast, deferring to the wallpaper's dark-text hint when both contrasts are
 * adequate or nearly equal.
 */
package com.midelor.util.wallpaper

import android.graphics.Color
import androidx.core.graphics.ColorUtils
import com.midelor.util.Utilities
import timber.log.Timber
import kotlin.math.abs

object TextColorResolver {

    /**
     * Calculate the contrast ratio between two colors.
     */
    fun calculateContrast(foreground: Int, background: Int): Float {
        return ColorUtils.calculateContrast(foreground, background).toFloat()
    }

    /**
     * Resolve the optimal text color (black or white) based on wallpaper color information.
     */
    fun resolveTextColor(colorInfo: WallpaperColorInfo): Int = when (colorInfo) {
        is WallpaperColorInfo.Success -> {
            val blackContrast = calculateContrast(Color.BLACK, colorInfo.primaryColor)
            val whiteContrast = calculateContrast(Color.WHITE, colorInfo.primaryColor)
            Timber.tag("TextColorResolver").d("%s",
                "resolveTextColor: ${String.format("#%08x", colorInfo.primaryColor)} " +
                        "hint=${colorInfo.colorHints} " +
                        "contrastBlack=$blackContrast " +
                        "contrastWhite=$whiteContrast " +
                        "isLightBg=${WallpaperColorInfo.isLightBackground(colorInfo)}"
            )
            // The hint rules apply only when colorHints is nonzero; with the black/transparent
            // setting any case where both contrasts exceed 2 follows the hint, otherwise only
            // contrasts both above 4.2 and within 0.5 of each other do.
            when {
                Utilities.isBlackTransparentTrick
                    && blackContrast > 2.0f && whiteContrast > 2.0f
                    && colorInfo.colorHints > 0 ->
                    if (WallpaperColorInfo.isLightBackground(colorInfo)) Color.BLACK else Color.WHITE

                blackContrast > 4.2 && whiteContrast > 4.2 && abs(blackContrast - whiteContrast) < 0.5
                    && colorInfo.colorHints > 0 ->
                    if (WallpaperColorInfo.isLightBackground(colorInfo)) Color.BLACK else Color.WHITE

                else -> selectTextColor(blackContrast, whiteContrast)
            }
        }
        is WallpaperColorInfo.Skipped, is WallpaperColorInfo.Error -> Color.BLACK
    }

    private fun selectTextColor(blackContrast: Float, whiteContrast: Float): Int {
        // With both contrasts at least 2 the higher wins, ties going to black; otherwise black
        // only if it alone reaches 2, so black 1.5 against white 14 gives white, and neither
        // reaching 2 gives white.
        return if (if (blackContrast >= 2.0f && whiteContrast >= 2.0f) blackContrast >= whiteContrast else blackContrast >= 2.0f) Color.BLACK else Color.WHITE
    }
}
