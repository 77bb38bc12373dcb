/*
 * Shows a full-screen preview of one theme: its wallpaper, a four-column grid of app icons drawn
 * through the theme's icon provider, and buttons to download, apply or delete it. onCreate reads
 * the theme bean from the launching intent, builds the grid with setupRecyclerView, then calls
 * loadThemes. loadThemes tops the shared companion list up to twelve items on the IO dispatcher
 * and switches the icon provider to the theme. loadPreviewBitmaps then replaces each item's bitmap
 * with a themed icon and refreshes the adapter. The shared list and provider outlive one screen
 * and are reset in onDestroy, and a refresh broadcast reruns the grid setup and loading.
 */
package com.welrovan.theme.store

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast

import androidx.core.view.WindowCompat
import androidx.annotation.NonNull
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import beans.ThemeDataBeans

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.welrovan.lib.theme.KKStoreTabHostActivity
import com.welrovan.lib.theme.ThemeInstalledView
import com.welrovan.lib.theme.ThemeOnlineView
import com.midelor.ToolbarActivity
import com.midelor.util.Themes
import com.midelor.util.Utilities
import iconpack.WallpaperUtils

import databinding.ThemeItemBinding
import databinding.ThemePreviewBinding

import java.io.File

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import model.ThemeInfo
import model.ThemeItem

import app.ui.theme.LayoutIds
import app.ui.theme.StringIds

import iconpack.BitmapLoader
import iconpack.BlurTransformation
import iconpack.DownloadTask2
import iconpack.FileUtils2
import iconpack.IconProvider
import iconpack.LocaleUtils
import util.ThemeIconProvider

/**
 * Acts as its own coroutine scope through MainScope, so launch and async here start on the main
 * thread unless given a dispatcher. It is also the listener for DownloadTask2 progress and state.
 */
class ThemePreviewActivity : ToolbarActivity(), CoroutineScope, DownloadTask2.DownloadListener {

    /**
     * Set in loadThemes before any icon is themed; createThemeDrawable reads it.
     */
    lateinit var themeUtil: IconProvider
    /**
     * Listens for ThemeOnlineView.ACTION_REFRESH; registered at the end of onCreate and
     * unregistered in onDestroy.
     */
    lateinit var receiver: BroadcastReceiver
    lateinit var binding: ThemePreviewBinding
    /**
     * The theme's folder under the store's theme path, named after the theme. Whether it exists
     * decides the delete button's visibility and whether an installed theme must be downloaded
     * first.
     */
    lateinit var fileRoot: File
    lateinit var bean: ThemeDataBeans
    /**
     * Cancelled in onDestroy, which stops every coroutine started through this activity's scope.
     */
    private val scope = MainScope()
    /**
     * Its widthPixels sizes the grid cells, the decoration spacing and the name label's margin.
     */
    lateinit var dm: DisplayMetrics
    lateinit var adapter: ThemeAdapter

    companion object {
        /**
         * Shared across instances and read directly by the adapter; loadThemes tops it up to
         * twelve entries and onDestroy empties it.
         */
        val themes = ArrayList<ThemeInfo>()

        /**
         * Filled from KKStoreTabHostActivity.themeConfig in onCreate when still null, and cleared
         * in onDestroy; loadThemes makes a new ThemeIconProvider when it is null.
         */
        private var sharedThemeUtil: IconProvider? = null

        /**
         * The bean travels as the "theme_data" extra, the key onCreate reads back and casts to
         * ThemeDataBeans.
         */
        fun launch(context: Context, bean: ThemeDataBeans) {
            val intent = Intent(context, ThemePreviewActivity::class.java)
                .putExtra("theme_data", bean)
            context.startActivity(intent)
        }

        /** Previews a theme of the store's online or installed tab. */
        fun start(context: Context, item: ThemeItem) = launch(context, ThemeDataBeans.from(item))

        /**
         * Identical to start.
         */
        fun open(context: Context, item: ThemeItem) = launch(context, ThemeDataBeans.from(item))
    }

    /**
     * Records the choice, broadcasts it, then sets the wallpaper. The toast appears at once
     * because the wallpaper work runs in the background.
     */
    private fun applyTheme() {
        KKStoreTabHostActivity.saveThemePackageName(this, bean.mThemePackageName)
        KKStoreTabHostActivity.saveThemeName(this, bean.mThemeName)
        KKStoreTabHostActivity.setThemeFileName(this, bean.mThemeName)

        sendBroadcast(
            Intent(ThemeInstalledView.ACTION_REFRESH).setPackage(
                packageName
            )
        )

        sendBroadcast(
            Intent("ACTION_APPLY_THEME").let { intent ->
                intent.putExtra("EXTRA_THEME_FILE_NAME", bean.mThemeName)
                intent.putExtra("EXTRA_THEME_PKG", bean.mThemePackageName)
                intent.putExtra("EXTRA_THEME_NAME", bean.mThemeName)

                intent.setPackage(packageName)
            }
        )

        // The store's own theme folder is tried first, with the theme name trimmed of surrounding
        // spaces before "/wallpaper.jpg" is appended.
        val themeFolder = KKStoreTabHostActivity.getThemePath() + bean.mThemeName.trim() + "/wallpaper.jpg"
        if (FileUtils2.fileExists(themeFolder)) {
            applyWallpaper(themeFolder)
        } else {
            // The fallback looks under .ThemePlay in external storage; any exception is swallowed,
            // and with neither file present the wallpaper is left unchanged.
            try {
                val themePath =
                    Environment.getExternalStorageDirectory().toString() + "/.ThemePlay/" +
                        bean.mThemeName.trim() +
                        "/wallpaper.jpg"
                if (FileUtils2.fileExists(themePath)) {
                    applyWallpaper(themePath)
                }
            } catch (ignored: Exception) {
            }
        }

        Toast.makeText(this, "Theme applied, go back to desktop to use", Toast.LENGTH_SHORT).show()

    }

    /**
     * Runs on the IO dispatcher and is not awaited, so the caller continues at once.
     */
    private fun applyWallpaper(path: String) {
        async(Dispatchers.IO) {
                // Nothing is applied unless the file at the given path is present.
                if (File(path).exists()) {
                        val bitmap = BitmapLoader.decodeFileSafely(path)
                    if (bitmap != null) {
                            // The target size comes from the display through the window manager;
                            // the bitmap is scaled to it, set, and the same size is then recorded.
                            val dims = WallpaperUtils.getWallpaperSize(
                            resources, getSystemService(Context.WINDOW_SERVICE) as WindowManager
                        )
                        WallpaperUtils.setWallpaper(
                            this@ThemePreviewActivity,
                            WallpaperUtils.scaleBitmap(bitmap, dims, null), dims
                        )
                        WallpaperUtils.setWallpaperSize(this@ThemePreviewActivity, dims)
                    }
                }
            }
        }


    /**
     * Prefers the theme's own icon for the item's component. If the provider maps no icon name, or
     * the theme lacks that icon, it tints the item's original bitmap instead. The component name,
     * item name and theme name must be non-null.
     */
    private fun createThemeDrawable(info: ThemeInfo, bitmap: Bitmap): Drawable =
        themeUtil.let { themes ->
            themes.getIconName(info.componentName!!)?.let { iconName ->
                themes.loadIcon(this, iconName, bean.mThemeName!!) ?: themes.tintIcon(
                    this, BitmapDrawable(bitmap), info.name!!
                )
            } ?: themes.tintIcon(this, BitmapDrawable(bitmap), info.name!!)
        }

    private fun loadThemes() {
        // Reuses the shared provider when there is one, so every preview screen works with the
        // same instance.
        themeUtil = sharedThemeUtil ?: ThemeIconProvider(this, true)
        if (themes.size < 12) {
            // For example, with 5 entries already present, 7 more app items are requested.
            val missing = 12 - themes.size
            launch {
                val items = withContext(Dispatchers.IO) {
                    val loaded = LocaleUtils.loadAppItems(
                        this@ThemePreviewActivity,
                        missing
                    )
                    // Installed themes are addressed by theme name, others by package name. The
                    // switch happens on IO before the bitmaps are themed.
                    themeUtil.applyTheme(
                        this@ThemePreviewActivity, when (bean.installed) {
                            true -> bean.mThemeName
                            false -> bean.mThemePackageName
                        }!!
                    )
                    loaded
                }
                // Free room is recomputed after the IO work because the list may have grown
                // meanwhile. With 5 entries and 7 loaded, all 7 are added; if another load already
                // filled the list to 12, none are.
                themes.addAll(items.take((12 - themes.size).coerceAtLeast(0)))
                loadPreviewBitmaps()
            }
        } else {
            // With the list already full, only the provider switch happens, here on the main
            // thread.
            themeUtil.applyTheme(
                this,
                when (bean.installed) {
                    true -> bean.mThemeName
                    false -> bean.mThemePackageName
                }!!
            )
            loadPreviewBitmaps()
        }

        // Runs after onCreate set this from bean.installed, so whether the folder exists decides
        // the final visibility.
        binding.deleteButton.visibility = if (fileRoot.exists()) View.VISIBLE else View.GONE

    }

    /**
     * Called from onCreate and again from the refresh receiver; each call makes a new adapter and
     * a new layout manager.
     */
    private fun setupRecyclerView() {
        if (fileRoot.exists()) {
            var wallpaper = File(fileRoot, "wallpaper.jpg")
            // A PNG is tried when no JPEG exists; with neither, the image view keeps what it
            // already shows, such as the blurred preview.
            if (!wallpaper.exists()) {
                wallpaper = File(fileRoot, "wallpaper.png")
            }

            if (wallpaper.exists()) {
                binding.wallpaperImage.setImageBitmap(BitmapFactory.decodeFile(wallpaper.path))
            }
        }

        adapter = ThemeAdapter(this)

        binding.iconList.adapter = adapter
        binding.iconList.layoutManager = adapter.getLayoutManager()

        // Added only once so that repeated calls do not stack spacing; the decoration attached
        // first stays in place.
        if (binding.iconList.itemDecorationCount == 0) {
            binding.iconList.addItemDecoration(adapter.getItemDecoration())
        }
    }

    private fun loadPreviewBitmaps() {
        // Takes a snapshot so the IO loop is not disturbed when the main thread adds to or clears
        // the shared list. Items without a source bitmap are skipped.
        val items = ArrayList(themes)
        // invokeOnCompletion fires on success, failure and cancellation alike, so onLoadError
        // refreshes the grid every time, with a null cause on success.
        async(Dispatchers.IO) {
            items.forEach {
                it.bitmap?.let { bitmap ->
                    it.icon = LocaleUtils.drawableToBitmap(createThemeDrawable(it, bitmap), this@ThemePreviewActivity)
                }
            }
        }.invokeOnCompletion { onLoadError(it) }
    }

    /**
     * Prints the cause only when there is one. The refresh is posted to the main dispatcher
     * because the completion handler may run on an IO thread.
     */
    private fun onLoadError(cause: Throwable?) {
        cause?.printStackTrace()
        launch(Dispatchers.Main) { adapter.notifyDataSetChanged() }
    }

    private fun onPreviewClick(view: View) {}

    private fun onApplyClick(view: View) {
        applyTheme()
    }


    /**
     * On OK, the folder name is the package name from index 19 on, used only when the name is
     * longer than 22 characters; for example, a 25-character name yields its last 6 characters.
     */
    private fun onDeleteClick(view: View) = MaterialAlertDialogBuilder(this, Themes.getDialogTheme(this)).run {
        setMessage(StringIds.deleteThemeMessage)
        setPositiveButton(android.R.string.ok) { _, _ ->
            bean.mThemePackageName.run {
                if (length > 22) substring(19) else null
            }?.run {
                // When either the folder or the same name plus ".zip" exists under dirPath, both
                // are deleted, a refresh goes to this package and the screen closes. Otherwise the
                // screen stays open.
                File(bean.dirPath + this).let { folder ->
                    File(bean.dirPath + "$this.zip").run {
                        if (folder.exists() or exists()) {
                            folder.path.let(FileUtils2::deleteRecursively)
                            path.let(FileUtils2::deleteRecursively)
                            sendBroadcast(Intent().apply {
                                action = ThemeInstalledView.ACTION_REFRESH
                                setPackage(packageName)
                            })
                            finish()
                        }
                    }
                }
            }
        }
        setNegativeButton(StringIds.cancel) { dialog, _ -> dialog.dismiss() }
        show()
    }

    /**
     * State 0 starts a download and state 2 applies the theme; any other state, such as 1 while
     * downloading, is ignored.
     */
    private fun onDownloadButtonClick(view: View, state: Int) {
        when (state) {
            0 -> runCatching {
                // The button moves to state 1 and the progress bar appears; results then arrive
                // through onProgress and onStateChanged. If anything here throws, runCatching
                // turns it into the failure toast.
                DownloadTask2(
                    bean.downloadUrl, bean.dirPath, this
                ).let { download ->
                    binding.downloadButton.setState(1)
                    download.setListener(this)
                    download.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                    binding.progressBar.visibility = View.VISIBLE
                }
            }.run {
                if (isFailure) {
                    Toast.makeText(
                        this@ThemePreviewActivity, StringIds.downloadFailed,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            2 -> applyTheme()
        }
    }
    /**
     * Passes the task's value straight to the button.
     */
    override fun onProgress(i: Int) {
        binding.downloadButton.setDownLoadProgress(i)
    }

    override fun onStateChanged(i: Int) {
        // The finished state (2) and a failed download (0, to try again) are handled. Other
        // states leave the button and progress bar as they are.
        if (i == 2 || i == 0) {
            binding.downloadButton.setState(i)
            binding.progressBar.visibility = View.GONE
        }
    }

    /**
     * Backed by MainScope, so coroutines started here default to the main thread and end with
     * scope.cancel() in onDestroy.
     */
    override val coroutineContext: CoroutineContext get() = scope.coroutineContext

    /**
     * Ignores the requested colour and always passes white.
     */
    override fun applyToolbarTextColor(textColor: Int) {
        super.applyToolbarTextColor(Color.WHITE)
    }

    /**
     * Ignores both arguments: insets always go to the binding root, with no bottom inset.
     */
    override fun setupWindowInsets(content: View?, applyBottomInset: Boolean) {
        super.setupWindowInsets(binding.root, false)
    }

    override fun onCreate(bundle: Bundle?) {
        // Edge to edge: the build does not resolve androidx.activity's top-level enableEdgeToEdge.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        super.onCreate(bundle)
        Utilities.setupWindow(window)

        // Keeps an existing shared provider, otherwise takes the store's themeConfig.
        sharedThemeUtil =
            sharedThemeUtil ?: KKStoreTabHostActivity.themeConfig

        Utilities.setupWindowBars(window)

        binding = DataBindingUtil.setContentView(
            this, LayoutIds.themePreview
        )

        // Throws if the extra is absent, so the activity has to be started through launch or its
        // wrappers.
        bean = intent.getSerializableExtra("theme_data") as ThemeDataBeans
        fileRoot = File(KKStoreTabHostActivity.getThemePath(), bean.mThemeName)

        dm = resources.displayMetrics

        // The label sits above the grid. Its bottom margin is one cell height plus a tenth of the
        // width; a 1080 px screen gives 243 + 108 = 351 px.
        binding.themeNameText.text = bean.mThemeName
        (binding.themeNameText.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = (
            (
                ((dm.widthPixels * 0.9) / 4.0) + (dm.widthPixels * 0.1)
                ).toInt()
            )

        binding.previewButton.setOnClickListener(::onPreviewClick)
        binding.previewButton.visibility = View.GONE

        binding.applyButton.setOnClickListener(::onApplyClick)
        // Later overridden by loadThemes according to whether fileRoot exists.
        binding.deleteButton.visibility = if (bean.installed) View.VISIBLE else View.GONE
        binding.deleteButton.setOnClickListener(::onDeleteClick)

        binding.downloadButton.setOnDownLoadButtonClickListener(::onDownloadButtonClick)

        // Must come before loadThemes, because the load's completion refreshes the adapter, which
        // is only assigned here.
        setupRecyclerView()

        // An installed theme whose folder is missing must be downloaded. The blurred online
        // preview fills the wallpaper view, and the download button is tapped automatically after
        // one second.
        if (bean.installed && !fileRoot.exists()) {
            binding.progressBar.visibility = View.VISIBLE
            binding.downloadButton.visibility = View.VISIBLE
            binding.applyButton.visibility = View.GONE

            Glide.with(this@ThemePreviewActivity)
                .load(bean.previewUrl)
                .apply(
                    RequestOptions.bitmapTransform(
                        BlurTransformation(
                            this@ThemePreviewActivity,
                            24,
                            32
                        )
                    )
                )
                .into(binding.wallpaperImage)

            binding.downloadButton.postDelayed({
                binding.downloadButton.performClick()
            }, 1000)
        } else {
            binding.downloadButton.visibility = View.GONE
            binding.applyButton.visibility = View.VISIBLE
        }

        loadThemes()

        // A refresh rebuilds the grid and reloads the icons for the same bean.
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                setupRecyclerView()
                loadThemes()
            }
        }

        // Registered as not exported, so only broadcasts from this app arrive. Any failure is
        // swallowed, and the unregister in onDestroy is guarded the same way.
        runCatching {
            ContextCompat.registerReceiver(
                this,
                receiver,
                IntentFilter(ThemeOnlineView.ACTION_REFRESH),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()

        // Emptying the shared list and provider makes the next preview load its items afresh and
        // take the provider again from themeConfig.
        themes.clear()
        sharedThemeUtil = null

        runCatching {
            unregisterReceiver(receiver)
        }
    }

    class ThemeViewHolder(
        val binding: ThemeItemBinding
    ) : RecyclerView.ViewHolder(binding.root)

    inner class ThemeAdapter(
        private var context: Context
    ) : RecyclerView.Adapter<ThemeViewHolder>() {
        /**
         * Four columns with reversed layout, so the first four items form the bottom row.
         */
        private val layoutManager = GridLayoutManager(context, 4, RecyclerView.VERTICAL, true)
        private var itemDecoration: RecyclerView.ItemDecoration = ThemeItemDecoration(this@ThemePreviewActivity)

        inner class ThemeItemDecoration(private val activity: ThemePreviewActivity) : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                @NonNull outRect: Rect,
                @NonNull view: View,
                @NonNull parent: RecyclerView,
                @NonNull state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val position = parent.getChildLayoutPosition(view)
                // A fifth of the screen width, e.g. 216 px on 1080 px, goes below items 4 to 7
                // only, opening a gap above the bottom row. Every other item keeps the zero
                // offsets from super.
                val spacingBottom = ((0.2 * activity.dm.widthPixels).toInt())
                if (4 <= position && position < 8) {
                    outRect.set(0, 10, 0, spacingBottom)
                }
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup, i: Int
        ) = DataBindingUtil.inflate<ThemeItemBinding>(
            LayoutInflater.from(context), LayoutIds.themeItem,
            parent, false
        ).let(::ThemeViewHolder)

        override fun getItemCount(): Int {
            // Reads the shared companion list directly, so new entries show after
            // notifyDataSetChanged.
            return themes.size
        }

        override fun onBindViewHolder(holder: ThemeViewHolder, i: Int) {
            bindThemeItem(holder, i)

        }

        /**
         * Each cell is a square of 0.9 times the width split four ways, e.g. 243 px on a 1080 px
         * screen, matching the label margin set in onCreate.
         */
        private fun bindThemeItem(holder: ThemeViewHolder, i: Int) {
            holder.itemView.layoutParams.let { params ->
                params.height = ((0.9 * dm.widthPixels) / 4.0).toInt()
                params.width = params.height
                holder.itemView.layoutParams = params
            }

            // The image is the themed icon once loadPreviewBitmaps has produced one, otherwise the
            // item's original bitmap.
            holder.binding.labelText.text = themes[i].name

            (themes[i].icon?.let { themes[i].icon } ?: themes[i].bitmap).run {
                holder.binding.iconImage.setImageBitmap(this)
            }
        }

        fun getLayoutManager(): GridLayoutManager {
            return layoutManager
        }

        fun getItemDecoration(): RecyclerView.ItemDecoration {
            return itemDecoration
        }
    }
}
