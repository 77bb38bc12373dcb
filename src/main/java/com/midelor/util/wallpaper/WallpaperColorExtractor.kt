/*
 * Reads the system wallpaper's primary color and color hints on the IO dispatcher and returns a
 * WallpaperColorInfo. extractColor first checks a small cache keyed by wallpaper id, rejects live
 * wallpapers, then uses platform WallpaperColors from API 27 or a Palette dominant swatch below
 * it. Only successes with a known id are cached, and any failure becomes a Skipped result instead
 * of an exception.
 */
package com.midelor.util.wallpaper

import android.app.WallpaperColors
import android.app.WallpaperManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.util.LruCache
import androidx.palette.graphics.Palette
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Extracts wallpaper colors using Palette or system WallpaperColors.
 * Results are cached per wallpaper id.
 */
object WallpaperColorExtractor {

    /**
     * Holds up to five results keyed by wallpaper id, evicting the least recently used.
     */
    private val colorCache = LruCache<Int, WallpaperColorInfo>(5)

    suspend fun extractColor(
        context: Context,
        forceRefresh: Boolean = false
    ): WallpaperColorInfo = withContext(Dispatchers.IO) {
        val id = readWallpaperId(context)

        // An id of -1 means it could not be read (below API 24 or on error), so it is never looked
        // up or stored; forceRefresh skips the lookup, but a fresh success still replaces the
        // entry.
        if (!forceRefresh && id != -1) {
            val cached = colorCache[id]
            if (cached != null) return@withContext cached
        }

        if (isLiveWallpaper(context)) {
            return@withContext WallpaperColorInfo.createSkipped("Dynamic wallpaper detected")
        }
        if (isParallaxWallpaper(context)) {
            return@withContext WallpaperColorInfo.createSkipped("Parallax wallpaper detected")
        }

        val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            readWallpaperColors(context, id)
        } else {
            readWallpaperDrawable(context, id)
        }

        if (result is WallpaperColorInfo.Success && id != -1) {
            colorCache.put(id, result)
        }

        // A null from either reader, meaning no colors, no usable bitmap or a caught exception,
        // becomes Skipped, not Error.
        result ?: WallpaperColorInfo.createSkipped("Extraction failed")
    }

    private fun readWallpaperColors(context: Context, id: Int): WallpaperColorInfo? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) return null
        return try {
            val wm = WallpaperManager.getInstance(context)
            val colors = wm.getWallpaperColors(WallpaperManager.FLAG_SYSTEM) ?: return null
            // colorHints is read directly only from API 31; on 27 to 30 it is fetched
            // reflectively, falling back to 0.
            val hints = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                colors.colorHints
            } else {
                readColorHints(colors)
            }
            WallpaperColorInfo.Success(
                primaryColor = colors.primaryColor.toArgb(),
                colorHints = hints,
                wallpaperId = id,
                extractTimestamp = System.currentTimeMillis()
            )
        } catch (_: Exception) {
            null
        }
    }

    private fun readWallpaperDrawable(context: Context, id: Int): WallpaperColorInfo? {
        return try {
            val drawable = WallpaperManager.getInstance(context).drawable ?: return null
            // Palette needs a bitmap, so any non-bitmap drawable or a recycled bitmap yields null.
            val bitmap = (drawable as? BitmapDrawable)?.bitmap ?: return null
            if (bitmap.isRecycled) return null
            // No Vibrant-swatch scoring — plain dominant color
            val palette = Palette.from(bitmap).clearTargets().generate()
            // Falls back to the first swatch, then to gray if Palette found none; colorHints is 0
            // here, so TextColorResolver skips its hint rules and compares contrast only.
            val color = palette.dominantSwatch?.rgb ?: palette.swatches.firstOrNull()?.rgb ?: Color.GRAY
            WallpaperColorInfo.Success(
                primaryColor = color,
                colorHints = 0,
                wallpaperId = id,
                extractTimestamp = System.currentTimeMillis()
            )
        } catch (_: Exception) {
            null
        }
    }

    private fun readColorHints(colors: WallpaperColors): Int {
        return try {
            // getDeclaredMethod only finds methods declared on the runtime class itself; any
            // lookup, access or cast failure gives 0.
            val method = colors.javaClass.getDeclaredMethod("getColorHints")
            method.isAccessible = true
            method.invoke(colors) as Int
        } catch (_: Exception) {
            0
        }
    }

    private fun readWallpaperId(context: Context): Int {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return -1
        return try {
            WallpaperManager.getInstance(context).getWallpaperId(WallpaperManager.FLAG_SYSTEM)
        } catch (_: Exception) {
            -1
        }
    }

    private fun isLiveWallpaper(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return false
        return try {
            val info = WallpaperManager.getInstance(context).wallpaperInfo
            // Any wallpaper whose info has a service component counts as live; a static image
            // wallpaper has no info and passes.
            info != null && info.component != null
        } catch (_: Exception) {
            false
        }
    }

    private fun isParallaxWallpaper(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return false
        return try {
            val info = WallpaperManager.getInstance(context).wallpaperInfo ?: return false
            val component = info.component?.className ?: ""
            component.contains("PreviewGLSurfaceView") ||
                    component.contains("LiveWallpaperRender") ||
                    component.contains("ParallaxWallpaper")
        } catch (_: Exception) {
            false
        }
    }
}
