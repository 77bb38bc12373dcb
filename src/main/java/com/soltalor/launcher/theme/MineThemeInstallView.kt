/*
 * Adds built-in theme entries to the list of themes already loaded for the launcher's theme
 * screen, and maps each built-in package name to a preview drawable. onThemesLoaded gets the
 * loaded list and runs the first branch whose Utilities flag is true. For each built-in entry it
 * sets the title, package name, applyResult from markApplied and position, then records package to
 * position in the inherited positionByPackage. getAdapter returns MineThemeInstallAdapter, whose
 * getPreviewResource needs a case for every package name that onThemesLoaded adds, or that row has
 * no preview. Entries are appended, so the order is loaded themes, then branch entries, then
 * native.
 */
package com.soltalor.launcher.theme

import android.content.Context
import android.util.AttributeSet

import com.soltalor.launcher.R
import com.soltalor.launcher.Utilities
import com.welrovan.lib.theme.ThemeAdapter
import com.welrovan.lib.theme.ThemeInstalledView
import model.ThemeItem

/**
 * Theme list view with no fields of its own; which built-in rows it shows depends on the Utilities
 * flags read on each call to onThemesLoaded.
 */
class MineThemeInstallView : ThemeInstalledView {

    /**
     * Two-argument form, as used for inflation from XML; it forwards a default style of 0.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Returns a new adapter on each call, built on this view's context for its resource lookups.
     */
    override fun getAdapter(): ThemeAdapter {
        return MineThemeInstallAdapter(context)
    }


    /**
     * Changes the loaded list in place. Only the first true condition in the if/else chain adds
     * entries, so a device flagged for both the androidL group and another group gets only the
     * androidL entry. Each position is result.size read just before the add, so positions continue
     * from the loaded themes: with 3 loaded themes, the five entries of the isGalaxyTheme branch
     * get 3 to 7 and native gets 8.
     */
    override fun onThemesLoaded(result: MutableList<ThemeItem>) {
        // Default Theme
        if (Utilities.isAndroidL || Utilities.isLegacy || Utilities.hasWallpaperStore) {
            // Android Lollipop Theme
            var pkg: String
            // This key is the app's own package name with androidL appended, not the name of
            // another package.
            var defaultItem = ThemeItem()
            defaultItem.title = context.getString(R.string.M1)
            pkg = context.packageName + "androidL"
            defaultItem.packageName = pkg
            // markApplied gets the key and the item before the item's position is set, and its
            // return is stored as applyResult.
            defaultItem.applyResult = markApplied(pkg, defaultItem)
            defaultItem.position = result.size
            result.add(defaultItem)
            // The map entry gets the same index as the item's position, so a package name leads
            // straight to its row.
            positionByPackage.put(defaultItem.packageName, defaultItem.position)
        } else if (Utilities.isGalaxyTheme) {
            // S20, S7 and S8
            var s20Item = ThemeItem()
            s20Item.title = context.getString(R.string.g3)
            s20Item.packageName = "com.soltalor.launcher.s20"
            s20Item.applyResult = markApplied(s20Item.packageName, s20Item)
            // In this branch the map entry is written before the add, using result.size directly.
            // That value still equals the position set here, so the order differs from the other
            // branches without changing the result.
            s20Item.position = result.size
            positionByPackage.put(s20Item.packageName, result.size)
            result.add(s20Item)
            var s7UnityItem = ThemeItem()
            s7UnityItem.title = context.getString(R.string.i3)
            s7UnityItem.packageName = "com.soltalor.launcher_unity"
            s7UnityItem.applyResult = markApplied(s7UnityItem.packageName, s7UnityItem)
            s7UnityItem.position = result.size
            positionByPackage.put(s7UnityItem.packageName, result.size)
            result.add(s7UnityItem)
            var s8UnityItem = ThemeItem()
            s8UnityItem.title = context.getString(R.string.k3)
            s8UnityItem.packageName = "com.soltalor.launcher.s8_unity"
            s8UnityItem.applyResult = markApplied(s8UnityItem.packageName, s8UnityItem)
            s8UnityItem.position = result.size
            positionByPackage.put(s8UnityItem.packageName, result.size)
            result.add(s8UnityItem)
            var s7Item = ThemeItem()
            s7Item.title = context.getString(R.string.h3)
            s7Item.packageName = "com.soltalor.launcher"
            s7Item.applyResult = markApplied(s7Item.packageName, s7Item)
            s7Item.position = result.size
            result.add(s7Item)
            positionByPackage.put(s7Item.packageName, s7Item.position)
            var s8Item = ThemeItem()
            s8Item.title = context.getString(R.string.j3)
            s8Item.packageName = "com.soltalor.launcher.s8"
            s8Item.applyResult = markApplied(s8Item.packageName, s8Item)
            s8Item.position = result.size
            result.add(s8Item)
            positionByPackage.put(s8Item.packageName, s8Item.position)
        } else if (Utilities.isSurfaceTheme) {
            var surface1Item = ThemeItem()
            surface1Item.title = context.getString(R.string.V3)
            surface1Item.packageName = "com.welrovan.color.theme_surface_1"
            surface1Item.applyResult = markApplied(surface1Item.packageName, surface1Item)
            surface1Item.position = result.size
            result.add(surface1Item)
            positionByPackage.put(surface1Item.packageName, surface1Item.position)
            var surface2Item = ThemeItem()
            surface2Item.title = context.getString(R.string.W3)
            surface2Item.packageName = "com.welrovan.color.theme_surface_2"
            surface2Item.applyResult = markApplied(surface2Item.packageName, surface2Item)
            surface2Item.position = result.size
            result.add(surface2Item)
            positionByPackage.put(surface2Item.packageName, surface2Item.position)
            var surface3Item = ThemeItem()
            surface3Item.title = context.getString(R.string.X3)
            surface3Item.packageName = "com.welrovan.color.theme_surface_3"
            surface3Item.applyResult = markApplied(surface3Item.packageName, surface3Item)
            surface3Item.position = result.size
            result.add(surface3Item)
            positionByPackage.put(surface3Item.packageName, surface3Item.position)
            var surface4Item = ThemeItem()
            surface4Item.title = context.getString(R.string.Y3)
            surface4Item.packageName = "com.welrovan.color.theme_surface_4"
            surface4Item.applyResult = markApplied(surface4Item.packageName, surface4Item)
            surface4Item.position = result.size
            result.add(surface4Item)
            positionByPackage.put(surface4Item.packageName, surface4Item.position)
            var material1Item = ThemeItem()
            material1Item.title = context.getString(R.string.Q3)
            material1Item.packageName = "com.welrovan.color.theme_material_1"
            material1Item.applyResult = markApplied(material1Item.packageName, material1Item)
            material1Item.position = result.size
            result.add(material1Item)
            positionByPackage.put(material1Item.packageName, material1Item.position)
            // Only this branch and the isFlowerTheme case call setFilterOnlineTheme, with the
            // filters "color" and "flower"; the other branches make no such call.
            setFilterOnlineTheme("color")
        } else if (Utilities.isFlowerTheme || Utilities.isFlowerPlus) {
            var flower1Item = ThemeItem()
            flower1Item.title = context.getString(R.string.L3)
            flower1Item.packageName = "com.welrovan.flower_theme_1"
            flower1Item.applyResult = markApplied(flower1Item.packageName, flower1Item)
            flower1Item.position = result.size
            result.add(flower1Item)
            positionByPackage.put(flower1Item.packageName, flower1Item.position)
            var flower2Item = ThemeItem()
            flower2Item.title = context.getString(R.string.M3)
            flower2Item.packageName = "com.welrovan.flower_theme_2"
            flower2Item.applyResult = markApplied(flower2Item.packageName, flower2Item)
            flower2Item.position = result.size
            result.add(flower2Item)
            positionByPackage.put(flower2Item.packageName, flower2Item.position)
            var flower3Item = ThemeItem()
            flower3Item.title = context.getString(R.string.N3)
            flower3Item.packageName = "com.welrovan.flower_theme_3"
            flower3Item.applyResult = markApplied(flower3Item.packageName, flower3Item)
            flower3Item.position = result.size
            result.add(flower3Item)
            positionByPackage.put(flower3Item.packageName, flower3Item.position)
            var flower4Item = ThemeItem()
            flower4Item.title = context.getString(R.string.O3)
            flower4Item.packageName = "com.welrovan.flower_theme_4"
            flower4Item.applyResult = markApplied(flower4Item.packageName, flower4Item)
            flower4Item.position = result.size
            result.add(flower4Item)
            positionByPackage.put(flower4Item.packageName, flower4Item.position)
            if (Utilities.isFlowerTheme) {
                var flower5Item = ThemeItem()
                flower5Item.title = context.getString(R.string.P3)
                flower5Item.packageName = "com.welrovan.flower_theme_5"
                flower5Item.applyResult = markApplied(flower5Item.packageName, flower5Item)
                flower5Item.position = result.size
                result.add(flower5Item)
                positionByPackage.put(flower5Item.packageName, flower5Item.position)
                setFilterOnlineTheme("flower")
            }
        }
        else if (Utilities.isWallpaperAdapter || Utilities.isWallpaperAdapterAlt) {
            var adapterItem = ThemeItem()
            adapterItem.title = context.getString(R.string.Z3)
            adapterItem.packageName = "com.welrovan.theme.wallpaper_adapter"
            adapterItem.applyResult = markApplied(adapterItem.packageName, adapterItem)
            adapterItem.position = result.size
            result.add(adapterItem)
            positionByPackage.put(adapterItem.packageName, adapterItem.position)
            var surfaceItem = ThemeItem()
            surfaceItem.title = context.getString(R.string.V3)
            surfaceItem.packageName = "com.welrovan.color.theme_surface_1"
            surfaceItem.applyResult = markApplied(surfaceItem.packageName, surfaceItem)
            surfaceItem.position = result.size
            result.add(surfaceItem)
            positionByPackage.put(surfaceItem.packageName, surfaceItem.position)
        }

        // Native is appended last whenever isFlowerPlus is false, including when no branch above
        // matched, in which case it is the only built-in entry.
        if (!Utilities.isFlowerPlus) {
            var nativeItem = ThemeItem()
            nativeItem.title = context.getString(R.string.N1)
            nativeItem.packageName = "native"
            nativeItem.applyResult = markApplied(nativeItem.packageName, nativeItem)
            nativeItem.position = result.size
            result.add(nativeItem)
            positionByPackage.put(nativeItem.packageName, nativeItem.position)
        }
    }


    /**
     * Resolves previews for the fixed set of built-in package names that onThemesLoaded can add.
     */
    class MineThemeInstallAdapter(context: Context) : ThemeAdapter(context) {

        /**
         * Packages not listed, such as themes from the loaded list, return 0 right away. Listed
         * ones are looked up by drawable name at run time.
         */
        override fun getPreviewResource(pkg: String): Int {
            val identifier: String
            when (pkg) {
            "com.soltalor.launcher.s20" -> identifier = "theme_preview_s20"
            "com.soltalor.launcher_unity" -> identifier = "theme_preview_s7_unity"
            "com.soltalor.launcher.s8_unity" -> identifier = "theme_preview_s8_unity"
            "com.soltalor.launcher" -> identifier = "theme_preview_s7"
            "com.soltalor.launcher.s8" -> identifier = "theme_preview_s8"
            "com.welrovan.color.theme_material_1" -> identifier =
            "theme_preview_mt_1_low"

            // Built from the adapter's context the same way as the key in onThemesLoaded. The two
            // match only while both use packageName + "androidL".
            context.packageName + "androidL" -> identifier = "theme_preview_default"
            "com.welrovan.color.theme_surface_1" -> identifier =
            "theme_preview_sf_1_low"

            "com.welrovan.color.theme_surface_2" -> identifier =
            "theme_preview_sf_2_low"

            "com.welrovan.color.theme_surface_3" -> identifier =
            "theme_preview_sf_3_low"

            "com.welrovan.color.theme_surface_4" -> identifier =
            "theme_preview_sf_4_low"

            "com.welrovan.flower_theme_1" -> identifier = "theme_preview_flower_1"
            "com.welrovan.flower_theme_3" -> identifier = "theme_preview_flower_3"
            "com.welrovan.flower_theme_2" -> identifier = "theme_preview_flower_2"
            "com.welrovan.flower_theme_5" -> identifier = "theme_preview_flower_5"
            "com.welrovan.flower_theme_4" -> identifier = "theme_preview_flower_4"
            "com.welrovan.theme.wallpaper_adapter" -> identifier =
            "theme_preview_wallpaper_adapter"

            "native" -> identifier = "theme_preview_native"
            else -> return 0
        }

        // The lookup is by name in the app's own package, and getIdentifier returns 0 when no
        // drawable of that name exists, so a missing resource gives the same 0 as an unknown
        // package.
        return context.getResources().getIdentifier(identifier, "drawable", context.getPackageName())
        }

        /**
         * Holds the constructor argument for getPreviewResource and is set at construction, before
         * any lookup can run.
         */
        private val context: Context = context
    }
}
