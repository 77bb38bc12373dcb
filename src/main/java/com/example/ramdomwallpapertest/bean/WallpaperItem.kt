/*
 * An entry is either a local wallpaper by creatorId or a ServerWallpaper.
 */
package com.example.ramdomwallpapertest.bean

import androidx.annotation.Keep

@Keep
sealed class WallpaperItem {
    data class Local(val creatorId: Int) : WallpaperItem()
    data class Server(val serverWallpaper: ServerWallpaper) : WallpaperItem()
}
