/*
 * Shows the color-theme list as a two-column grid, adds five built-in color themes, then sorts and
 * filters what is displayed. onThemesLoaded appends the built-in entries and sets
 * filterOnlineTheme to "color". refreshAdapter then builds a sorted, filtered copy of
 * displayedThemes, swaps it in under a lock and hands over to the superclass. The nested adapter
 * supplies a local preview drawable for each package name and stretches each card to a fixed
 * aspect ratio. getAdapter returns that adapter marked as an online source.
 */
package com.soltalor.launcher.theme

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.ViewGroup
import com.soltalor.launcher.R
import com.welrovan.lib.theme.ThemeAdapter
import com.welrovan.lib.theme.ThemeInstalledView
import model.ThemeItem

/**
 * Only the two- and three-argument constructors exist, so the view can be inflated from XML but
 * not built from a Context alone.
 */
class MIneColorThemeInstallView : ThemeInstalledView {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr
    )

    override fun setupRecycler() {
        super.setupRecycler()
        // Must follow super.setupRecycler() so the span count of 2 is applied to the recyclerView
        // the superclass prepared.
        recyclerView.setSpanCount(2)
    }

    /**
     * Maps theme package names to preview drawables bundled in this app and gives each card a
     * tall, fixed aspect ratio.
     */
    class MineThemeInstallAdapter(private val context: Context) : ThemeAdapter(context) {
        /**
         * Looks each preview up by drawable name at runtime in the app's own package. The result
         * is 0 for any package not listed, and also when a listed drawable name does not exist,
         * since getIdentifier returns 0 for a missing resource. In both cases 0 means there is no
         * local preview.
         */
        override fun getPreviewResource(packageName: String): Int {
            return when (packageName) {
                "native" -> {
                    context.resources.getIdentifier(
                            "theme_preview_native",
                            "drawable",
                            context.packageName
                    )
                }
                // This key is the app's own package name with "androidL" appended directly, so it
                // depends on the installing package, unlike the literal keys around it.
                context.packageName + "androidL" -> {
                    context.resources.getIdentifier(
                            "theme_preview_default",
                            "drawable",
                            context.packageName
                    )
                }
                "com.soltalor.launcher" -> {
                    context.resources.getIdentifier(
                            "theme_preview_s7",
                            "drawable",
                            context.packageName
                    )
                }
                "com.soltalor.launcher.s8" -> {
                    context.resources.getIdentifier(
                            "theme_preview_s8",
                            "drawable",
                            context.packageName
                    )
                }
                "com.soltalor.launcher_unity" -> {
                    context.resources.getIdentifier(
                            "theme_preview_s7_unity",
                            "drawable",
                            context.packageName
                    )
                }
                "com.soltalor.launcher.s8_unity" -> {
                    context.resources.getIdentifier(
                            "theme_preview_s8_unity",
                            "drawable",
                            context.packageName
                    )
                }
                "com.soltalor.launcher.s20" -> {
                    context.resources.getIdentifier(
                            "theme_preview_s20",
                            "drawable",
                            context.packageName
                    )
                }
                "com.welrovan.color.theme_surface_1" -> {
                    context.resources.getIdentifier(
                            "theme_preview_sf_1",
                            "drawable",
                            context.packageName
                    )
                }
                "com.welrovan.color.theme_surface_2"  -> {
                    context.resources.getIdentifier(
                            "theme_preview_sf_2",
                            "drawable",
                            context.packageName
                    )
                }
                "com.welrovan.color.theme_surface_3"  -> {
                    context.resources.getIdentifier(
                            "theme_preview_sf_3",
                            "drawable",
                            context.packageName
                    )
                }
                "com.welrovan.color.theme_surface_4"  -> {
                    context.resources.getIdentifier(
                            "theme_preview_sf_4",
                            "drawable",
                            context.packageName
                    )
                }
                "com.welrovan.color.theme_material_1"  -> {
                    context.resources.getIdentifier(
                            "theme_preview_mt_1",
                            "drawable",
                            context.packageName
                    )
                }
                "com.welrovan.flower_theme_1" -> {
                    context.resources.getIdentifier(
                            "theme_preview_flower_1",
                            "drawable",
                            context.packageName
                    )
                }
                "com.welrovan.flower_theme_2" -> {
                    context.resources.getIdentifier(
                            "theme_preview_flower_2",
                            "drawable",
                            context.packageName
                    )
                }
                "com.welrovan.flower_theme_3" -> {
                    context.resources.getIdentifier(
                            "theme_preview_flower_3",
                            "drawable",
                            context.packageName
                    )
                }
                "com.welrovan.flower_theme_4" -> {
                    context.resources.getIdentifier(
                            "theme_preview_flower_4",
                            "drawable",
                            context.packageName
                    )
                }
                "com.welrovan.flower_theme_5" -> {
                    context.resources.getIdentifier(
                            "theme_preview_flower_5",
                            "drawable",
                            context.packageName
                    )
                }
                "com.welrovan.theme.wallpaper_adapter" -> {
                    context.resources.getIdentifier(
                            "theme_preview_wallpaper_adapter",
                            "drawable",
                            context.packageName
                    )
                }
                else -> 0
            }
        }

        /**
         * Height comes from the width the superclass set on the item: a 300 px wide card becomes
         * (300 * 2.167).toInt() = 650 px tall. This assumes layoutParams.width is a concrete pixel
         * size rather than a MATCH_PARENT or WRAP_CONTENT constant.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThemeAdapter.ThemeViewHolder {
            val holder = super.onCreateViewHolder(parent, viewType)
            val width = holder.itemView.layoutParams.width
            val height = (width * 2.167f).toInt()
            holder.itemView.layoutParams.height = height
            return holder
        }
    }

    /**
     * Appends five built-in color themes to the list the loader produced. Each entry's position is
     * read before it is added, so position equals its index in themes, and positionByPackage
     * records that index by package name. Each entry's category is filterOnlineTheme, which is
     * assigned first, so all five pass the category filter in refreshAdapter.
     */
    override fun onThemesLoaded(themes: MutableList<ThemeItem>) {
        filterOnlineTheme = "color"
        run {
            var theme = ThemeItem()
            theme.mThemeName = context.getString(R.string.V3)
            theme.packageName = "com.welrovan.color.theme_surface_1"
            theme.applied =
                    markApplied("com.welrovan.color.theme_surface_1", theme)
            theme.position = themes.size
            theme.category = filterOnlineTheme
            themes.add(theme)
            positionByPackage.put(theme.packageName, theme.position)
            theme = ThemeItem()
            theme.mThemeName = context.getString(R.string.W3)
            theme.packageName = "com.welrovan.color.theme_surface_2"
            theme.applied =
                    markApplied("com.welrovan.color.theme_surface_2", theme)
            theme.position = themes.size
            theme.category = filterOnlineTheme
            themes.add(theme)
            positionByPackage.put(theme.packageName, theme.position)
            theme = ThemeItem()
            theme.mThemeName = context.getString(R.string.X3)
            theme.packageName = "com.welrovan.color.theme_surface_3"
            theme.applied =
                    markApplied("com.welrovan.color.theme_surface_3", theme)
            theme.position = themes.size
            theme.category = filterOnlineTheme
            themes.add(theme)
            positionByPackage.put(theme.packageName, theme.position)
            theme = ThemeItem()
            theme.mThemeName = context.getString(R.string.Y3)
            theme.packageName = "com.welrovan.color.theme_surface_4"
            theme.applied =
                    markApplied("com.welrovan.color.theme_surface_4", theme)
            theme.position = themes.size
            theme.category = filterOnlineTheme
            themes.add(theme)
            positionByPackage.put(theme.packageName, theme.position)
            theme = ThemeItem()
            theme.mThemeName = context.getString(R.string.Q3)
            theme.packageName = "com.welrovan.color.theme_material_1"
            theme.applied =
                    markApplied("com.welrovan.color.theme_material_1", theme)
            theme.position = themes.size
            theme.category = filterOnlineTheme
            themes.add(theme)
            positionByPackage.put(theme.packageName, theme.position)
        }
    }

    override fun refreshAdapter() {
        // Works on a copy and swaps it into displayedThemes only at the end.
        val installedList = ArrayList(displayedThemes)
        // String.compareTo is case-sensitive, so names starting with an upper-case letter sort
        // before lower-case ones.
        val comparator = { a: ThemeItem, b: ThemeItem -> a.mThemeName.compareTo(b.mThemeName) }
        installedList.sortWith { a, b -> comparator(a, b) }
        // Internal themes go first, then only themes of the other categories are kept.
        installedList.removeAll(installedThemes)
        // installedThemes are re-inserted at index 0 in their own order, so they are not
        // alphabetized with the rest. The removeAll before this keeps them from appearing twice.
        installedList.addAll(0, installedThemes)
        // Keeps only items whose category equals filterOnlineTheme, which is "color" once
        // onThemesLoaded has run. TextUtils.equals treats two nulls as equal, and a null category
        // against a non-null filter is removed.
        installedList.removeIf { !TextUtils.equals(filterOnlineTheme, it.category) }
        for (theme in installedList) {
            // The badge comes from the third extra only when extras has exactly three entries.
            // That entry must be a String, or the cast throws ClassCastException.
            if (theme.extras.size == 3) {
                theme.badge = theme.extras[2] as String
            }
        }
        // Clears and refills under the same lock, so code synchronizing on displayedThemes never
        // sees it half-filled.
        synchronized(displayedThemes) { displayedThemes.clear();displayedThemes.addAll(installedList) }
        // Called after the swap so the superclass works from the refreshed displayedThemes.
        super.refreshAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    /**
     * Each call builds a new adapter bound to this view's context and marks it as an online
     * source.
     */
    override fun getAdapter(): ThemeAdapter {
        val adapter = MineThemeInstallAdapter(context)
        adapter.setSource(ThemeAdapter.ThemeSource.ONLINE)
        return adapter
    }
}
