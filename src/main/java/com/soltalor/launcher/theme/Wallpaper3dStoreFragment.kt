/*
 * Shows a store page of 3D wallpapers: a cached list is displayed at once, and a background load
 * started five seconds later replaces it when it reports back through the handler. The handler
 * receives results by message code, stores the reported version in shared preferences, swaps in
 * the loaded list and rebuilds the single page of the ViewPager. A ten second timeout posted on
 * the same handler cancels tasks and shows a toast unless a message clears the queue first.
 * Tapping an item opens Wallpaper3dPreview with the matching entry as an extra. createView must
 * set viewPager and preferences before loading, since both are dereferenced when a list is shown
 * or a result arrives.
 */
package com.soltalor.launcher.theme

import adapter.WallpaperAdapter
import adapter.WallpaperPagerAdapter
import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import app.fragment.BaseTabFragment
import com.soltalor.launcher.R
import com.soltalor.launcher.Utilities
import com.test3dwallpaper.store.Wallpaper3dPreview
import com.test3dwallpaper.store.view.WallpaperMainView
import com.test3dwallpaper.store.wallpaper3dStoreMain
import dialog.LoadingDialog
import model.ThemeInfo
import task.CleanTask
import task.WallpaperLoadTask
import util.DeviceUtils

class Wallpaper3dStoreFragment : BaseTabFragment() {
    private var loadTask: WallpaperLoadTask? = null
    private var cleanTask: CleanTask? = null
    private var viewPager: ViewPager? = null
    private var toolbar: Toolbar? = null
    private var cleanButton: ImageView? = null
    private val pageViews = ArrayList<View>()
    private var wallpaperList: MutableList<ThemeInfo>? = null
    private var loadingDialog: LoadingDialog? = null
    private var cleanDialog: LoadingDialog? = null
    private var preferences: SharedPreferences? = null
    private var wallpaperVersion = 0
    /**
     * When true, wallpapers whose name contains "Flower" are sorted ahead of the rest after
     * shuffling.
     */
    private var flowerFirst = Utilities.IS_FLOWER_BUILD || Utilities.IS_FLOWER_VARIANT_BUILD
    /**
     * Every handled code except 5 clears all pending callbacks on this handler, which drops both
     * the delayed load start and the 10 s timeout posted by loadWallpapers.
     */
    private var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    wallpaperVersion = msg.arg1
                    this.removeCallbacksAndMessages(null as Any?)
                    // The version from arg1 is written only when it differs from the stored one;
                    // the -1 default means any first result other than -1 gets written.
                    if (wallpaperVersion !=
                        preferences!!.getInt("WALLPAPER_VERSION", -1)) {
                        preferences!!.edit().putInt("WALLPAPER_VERSION", wallpaperVersion).apply()
                    }
                    safeDismissLoadingDialog()
                    // An existing list is refilled in place, becoming a copy of the task's list;
                    // on first load the task's own list is adopted instead.
                    if (wallpaperList != null) {
                        wallpaperList!!.clear()
                        wallpaperList!!.addAll(loadTask!!.getmWallpaperBeanList())
                    } else {
                        wallpaperList = loadTask!!.getmWallpaperBeanList()
                    }
                    initWallpaperMainViewAdapter()
                }

                5 -> {
                    // The pending load start and its timeout are kept: the clean is not the load.
                    safeDismissCleanDialog()
                }

                2 -> {
                    this.removeCallbacksAndMessages(null as Any?)
                    // Code 2 clears the pending timeout and shows the same toast the timeout
                    // shows.
                    DeviceUtils.makeToast(activity, R.string.O1, 1).show()
                }

                3, 4, 6 -> this.removeCallbacksAndMessages(null as Any?)
            }
        }
    }

    private fun cancelAllTasks() {
        if (this.loadTask != null) {
            // Only a RUNNING task is cancelled; one still PENDING is left alone. cancel(true) lets
            // the worker thread be interrupted.
            if (!this.loadTask!!.isCancelled && this.loadTask!!.status == AsyncTask.Status.RUNNING) {
                this.loadTask!!.cancel(true)
            }
        }
        if (this.cleanTask != null) {
            if (!this.cleanTask!!.isCancelled && this.cleanTask!!.status == AsyncTask.Status.RUNNING) {
                this.cleanTask!!.cancel(true)
            }
        }
    }

    private fun safeDismissCleanDialog() {
        if (cleanDialog != null) {
            // The dialog's context must be a ContextWrapper or this cast throws. Dismissal is
            // skipped when the base is a finishing Activity, an IllegalArgumentException from a
            // detached window is swallowed, and the reference is cleared in every case.
            val context = (cleanDialog!!.context as ContextWrapper).baseContext
            if (context !is Activity || !context.isFinishing) {
                try {
                    cleanDialog!!.dismiss()
                } catch (_: IllegalArgumentException) {
                    //fall through
                }
            }
            cleanDialog = null
        }
    }

    private fun safeDismissLoadingDialog() {
        if (loadingDialog != null) {
            // Same rules as safeDismissCleanDialog, applied to the loading dialog.
            val context = (loadingDialog!!.context as ContextWrapper).baseContext
            if (context !is Activity || !context.isFinishing) {
                try {
                    loadingDialog!!.dismiss()
                } catch (_: IllegalArgumentException) {
                    //fall through
                }
            }
            loadingDialog = null
        }
    }

    private fun initViews(view: View) {
        toolbar = view.findViewById(R.id.c5)
        toolbar!!.visibility = View.GONE
        cleanButton = view.findViewById(R.id.c2)
        cleanButton!!.setOnClickListener {
            // The task is given the handler so that its results arrive as messages there.
            CleanTask(this.activity, this.handler).execute(*arrayOfNulls<Void>(0))
        }
    }

    private fun initWallpaperMainViewAdapter() {
        val wallpapers = this.wallpaperList
        // wallpaperList must be non-null here. An empty list builds nothing, so the pager keeps
        // whatever adapter it already had.
        if (!wallpapers!!.isEmpty()) {
            // sortWith on a MutableList is stable, so flower entries move to the front while both
            // groups keep the shuffled order: shuffled [Sky, Flower B, Rose, Flower A] sorts to
            // [Flower B, Flower A, Sky, Rose].
            wallpapers.shuffle()
            if (flowerFirst) {
                val comparator: (ThemeInfo, ThemeInfo) -> Int = ::compareFlowerFirst
                wallpapers.sortWith(Comparator { a, b -> compareWith(comparator, a, b) })
            }
            val wallpaperMainView = WallpaperMainView(requireContext())
            val homeRecyclerView = wallpaperMainView.homeRecyclerView
            // The featured entry is inserted at index 0 of wallpaperList itself, so openPreview
            // can also find it by id.
            wallpapers.let { FeaturedWallpaper?.let { featured -> it.add(0, featured) } }
            val wallpaperAdapter = WallpaperAdapter(activity, wallpapers)
            homeRecyclerView.adapter = wallpaperAdapter
            wallpaperAdapter.setOnItemClickListener(object :
                WallpaperAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int, wallpaperId: Int) {
                    openPreview(wallpaperId)
                }
            })
            wallpaperMainView.homeRecyclerView = homeRecyclerView
            pageViews.clear()
            // Each rebuild clears the pages first, so the pager holds exactly one page.
            pageViews.add(wallpaperMainView)
            this.viewPager!!.adapter = WallpaperPagerAdapter(this.pageViews)
        }
    }

    /**
     * The substring match is case-sensitive; the result is -1 when only a matches, 1 when only b
     * does, and 0 when both or neither do, so the sort only moves entries across the group
     * boundary.
     */
    private fun compareFlowerFirst(a: ThemeInfo, b: ThemeInfo): Int {
        val aFlower = a.name.contains("Flower")
        val bFlower = b.name.contains("Flower")
        return if (aFlower && bFlower) {
            0
        } else if (aFlower) {
            -1
        } else {
            if (bFlower) 1 else 0
        }
    }

    private fun compareWith(selector: (ThemeInfo, ThemeInfo) -> Int, a: ThemeInfo, b: ThemeInfo): Int {
        return selector(a, b)
    }

    private fun showLoadingDialog() {
        val loadingDialog = LoadingDialog(activity)
        this.loadingDialog = loadingDialog
        loadingDialog.setMessage("Loading...")
        loadingDialog.show()
        // Cancelling the dialog cancels the load only while it is RUNNING; the timeout stays
        // posted.
        loadingDialog.setOnCancelListener {
            if (this.loadTask != null) {
                if (!this.loadTask!!.isCancelled && this.loadTask!!.status == AsyncTask.Status.RUNNING) {
                    this.loadTask!!.cancel(true)
                }
            }
        }
    }

    fun loadWallpapers() {
        val wallpaperList = wallpaper3dStoreMain.getCachedWallpaperList(activity)
        this.wallpaperList = wallpaperList
        // Cached entries are shown immediately. The loading dialog appears only when the cache is
        // empty and the store is not already loading.
        if (!wallpaperList.isEmpty()) {
            this.initWallpaperMainViewAdapter()
        } else if (!wallpaper3dStoreMain.isStoreLoading) {
            this.showLoadingDialog()
        }
        // Start the load after 5 s; the 10 s timeout is dropped once the handler gets a message
        handler.postDelayed({
            this.handler.postDelayed({
                cancelAllTasks()
                if (this.loadingDialog != null && this.loadingDialog!!.isShowing()) {
                    this.safeDismissLoadingDialog()
                }
                DeviceUtils.makeToast(this.activity, R.string.O1, 1).show()
            }, 10000L)
            this.loadTask = WallpaperLoadTask(handler, activity)
            loadTask!!.execute()
        }, 5000L)
    }

    fun openPreview(wallpaperId: Int) {
        val intent = Intent(this.activity, Wallpaper3dPreview::class.java)
        if (wallpaperList != null) {
            // The first entry with a matching id is passed; with no match the preview still
            // starts, without the extra.
            val wallpaperBean = wallpaperList!!.firstOrNull { it.id == wallpaperId }
            if (wallpaperBean != null) {
                intent.putExtra("WallpaperBean", wallpaperBean)
            }
        }
        this.startActivity(intent)
    }

    protected override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.j1, container, false)
        // viewPager and preferences are set before loadWallpapers because cached entries build the
        // pager at once and handler results read preferences.
        viewPager = view.findViewById(R.id.u5)
        preferences = PreferenceManager.getDefaultSharedPreferences(activity)
        loadWallpapers()
        initViews(view)
        return view
    }

    override fun initData(bundle: Bundle?) {
    }

    override fun onPausePage() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // The delayed load start and timeout need the page; they are dropped with it.
        handler.removeCallbacksAndMessages(null)
        // The load task is cancelled whatever its status, unlike in cancelAllTasks, so a PENDING
        // task is cancelled too.
        if (loadTask != null && !loadTask!!.isCancelled) {
            loadTask!!.cancel(true)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // granted starts at 1, so only requestCode 1 with at least one denied result blocks the
        // reload; another request code or an empty result array still reloads.
        var granted = 1
        if (requestCode == 1 && grantResults.isNotEmpty()) {
            for (result in grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = 0
                }
            }
        }
        if (granted == 1) {
            this.loadWallpapers()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onResumePage() {
    }

    override fun onStartPage() {
    }

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
    }

    companion object {
        /**
         * Shared by every instance through the companion object; while it is null, no featured
         * item is put at the head of the list.
         */
        private var FeaturedWallpaper: ThemeInfo? = null
    }
}
