/*
 * Lets the user pick a clock-calendar theme for one widget and hands the choice back by broadcast.
 * start() launches it with the widget id and type; onCreate reads them and sets isExcludeMode. It
 * then builds a three-column grid and asks ThemeLoader for "calendar" nodes, with this activity as
 * the callback. Both cached and fresh node results go through updateData, which filters them and
 * swaps them into items on the UI thread. Tapping a preview may download its resource before
 * setting selectedBean, which the adapter reads when binding; the confirm button broadcasts that
 * bean and finishes.
 */
package com.lib.widgetbox.clockcalenderwidget

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.lib.request.NodeBean
import com.lib.request.PrefUtils
import com.lib.request.Request
import com.lib.widgetbox.clockcalenderwidget.data.ClockCalendarBean
import com.midelor.ToolbarActivity
import com.midelor.util.ScreenUtils
import com.midelor.util.ToastUtil
import com.midelor.util.Utilities
import res.LayoutIds
import databinding.ActivityClockCalenderThemeBinding
import databinding.ItemClockCalenderThemeBinding
import loader.ThemeLoader
import java.io.File

class ClockCalenderThemeActivity : ToolbarActivity(), Request.Callback<ClockCalendarBean> {

    private var widgetId: Int = -1
    private var widgetType: String = ""

    /**
     * Gap in pixels used by the item decoration; the adapter computes the same 16dp value on its
     * own, so their size maths agree only while both stay equal.
     */
    val spacing = ScreenUtils.dpToPx(16)
    lateinit var binding: ActivityClockCalenderThemeBinding
    /**
     * Shared list backing the adapter, the span lookup and the decoration; only refreshList
     * replaces its contents.
     */
    val items = ArrayList<ClockCalendarBean>()

    // True when the widget is one of themeTypes; then only those themes are listed
    var isExcludeMode: Boolean = false
        private set
    private var themeTypes = arrayListOf(
        "nice_calendar_1",
        "nice_calendar_2",
        "nice_calendar_3",
        "nice_calendar_4",
        "nice_calendar_5",
        "nice_calendar_6"
    )
    /**
     * Null until a theme is picked; the adapter shows the selected marker only once this is set,
     * and confirm sends it as JSON.
     */
    var selectedBean: ClockCalendarBean? = null

    companion object {
        /**
         * Extras keys here must match those read in onCreate; any exception from startActivity is
         * caught inside runCatching and not rethrown.
         */
        fun start(context: Context, widgetId: Int, widgetType: String) {
            runCatching {
                val intent = Intent(context, ClockCalenderThemeActivity::class.java)
                intent.putExtra("widget_id", widgetId)
                intent.putExtra("widget_type", widgetType)
                context.startActivity(intent)
            }.onFailure {
                "start: fail ${it.message}"
            }
        }
    }

    private fun setupRecyclerView() {
        val spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Grid has 3 spans: in exclude mode every item fills a row, otherwise items with
                // span_x above 2 take two columns and the rest take one.
                return if (isExcludeMode) 3 else {
                    if (items[position].span_x > 2) 2 else 1
                }
            }

            override fun getSpanGroupIndex(adapterPosition: Int, spanCount: Int): Int {
                return super.getSpanGroupIndex(adapterPosition, spanCount)
            }
        }
        binding.recyclerView.adapter = ThemeAdapter()
        binding.recyclerView.layoutManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false).apply {
            this.spanSizeLookup = spanSizeLookup
        }
        binding.recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

                // Width of one column item after four gaps, e.g. a 1080px list with 48px spacing
                // gives (1080 - 192) / 3 = 296.
                val itemMore = ((parent.measuredWidth - spacing * 4) / 3)
                val childAdapterPosition = parent.getChildAdapterPosition(view)

                outRect.apply {
                    top = ScreenUtils.dpToPx(8)
                    bottom = ScreenUtils.dpToPx(8)
                }
                // Shift each column so the items of a row sit evenly spaced across the width
                if (!isExcludeMode && spanSizeLookup.getSpanIndex(childAdapterPosition, 3) != 0) {
                    val spanIndex = spanSizeLookup.getSpanIndex(childAdapterPosition, 3)
                    // Each cell starts at measuredWidth / 3 * spanIndex, so this offset moves the
                    // item to spacing * (spanIndex + 1) + itemMore * spanIndex; with 1080 and 48,
                    // span 1 gets 96 + 296 - 360 = 32 (item at 392) and span 2 gets 144 + 592 -
                    // 720 = 16 (item at 736).
                    outRect.left =
                        spacing * (if (spanIndex == 2) 3 else 2) + (if (spanIndex == 2) itemMore * 2 else itemMore) - parent.measuredWidth / 3 * spanIndex
                } else {
                    // First column gets one spacing; in exclude mode each item gets a left offset
                    // of (measuredWidth - 2 * itemMore) / 2.
                    outRect.left = if (isExcludeMode) {
                        (parent.measuredWidth - itemMore * 2) / 2
                    } else {
                        spacing
                    }
                }
            }
        })
    }

    /**
     * While the loading overlay shows, back only hides it; the download is not cancelled here, so
     * its onComplete can still select the bean later.
     */
    override fun onBackPressed() {
        if (binding.loadingView.isVisible) {
            binding.loadingView.visibility = View.GONE
            return
        }

        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        widgetId = intent.getIntExtra("widget_id", 0)
        widgetType = intent.getStringExtra("widget_type") ?: ""
        // Must be set before setupRecyclerView and updateData, which both branch on it.
        isExcludeMode = themeTypes.contains(widgetType)
        binding = DataBindingUtil.setContentView(this, LayoutIds.activity_clock_calender_theme)
        Utilities.setImmersiveWindow(window)
        Utilities.setCutoutModeShortEdges(window)
        setupRecyclerView()
        loadThemeData()

        binding.back.setOnClickListener {
            finish()
        }
        // Confirm always finishes the activity; the broadcast is limited to this app's package and
        // carries the widget id, the bean as Gson JSON and its type.
        binding.confirm.setOnClickListener {
            if (selectedBean != null) {
                val intent = Intent("clock_calendar_refresh_action")
                intent.setPackage(packageName)
                intent.putExtra("widget_id", widgetId)
                intent.putExtra("widget_bean", Gson().toJson(selectedBean))
                intent.putExtra("widget_type", selectedBean?.type)
                sendBroadcast(intent)

            } else {
                ToastUtil.makeText(this, "No Change", Toast.LENGTH_SHORT).show()
            }
            finish()
        }
    }

    /**
     * Ignores the view it is given and applies insets to the bound root instead.
     */
    override fun setupWindowInsets(view: View?, isFloating: Boolean) {
        super.setupWindowInsets(binding.root, isFloating)
    }


    private fun loadThemeData() {
        ThemeLoader.load(this, "calendar", this)
    }

    /**
     * Copies each node's name and preview URL into its bean, then skips beans whose type falls on
     * the wrong side of themeTypes for the current mode and beans with version below 1.
     */
    private fun updateData(nodes: ArrayList<NodeBean>) {
        "updateData: ${nodes.size}"
        val themes = ArrayList<ClockCalendarBean>()
        for (node in nodes) {
            (node.resources as ClockCalendarBean).name = node.name
            (node.resources as ClockCalendarBean).preivewUrl = node.preview
            val resources = node.resources as ClockCalendarBean
            val exludeCheck = if (!isExcludeMode) {
                themeTypes.contains(resources.type)
            } else {
                !themeTypes.contains(resources.type)
            }
            if (exludeCheck) {
                continue
            }
            if (resources.version < 1) {
                continue
            }
            themes.add(resources)
        }
        // Posted to the UI thread so refreshList touches views on the main thread whichever thread
        // delivered the nodes.
        runOnUiThread {
            refreshList(themes)
        }
    }

    /**
     * Clears before adding, so a fresh load after a cached one replaces the list instead of
     * appending to it.
     */
    private fun refreshList(list: ArrayList<ClockCalendarBean>) {
        binding.loadingView.visibility = View.GONE
        items.clear()
        items.addAll(list)
        binding.recyclerView.adapter!!.notifyDataSetChanged()
    }

    override fun onNodesLoaded(nodes: ArrayList<NodeBean>) {
        updateData(nodes)
    }

    override fun onError(e: Throwable) {
        super.onError(e)
    }

    override fun onCachedNodesLoaded(nodes: ArrayList<NodeBean>) {
        updateData(nodes)
    }

    class ThemeViewHolder(val binding: ItemClockCalenderThemeBinding) :
        RecyclerView.ViewHolder(binding.root)


    /**
     * Inner class so it can read items and selectedBean and reach the activity's binding and
     * runOnUiThread.
     */
    inner class ThemeAdapter : RecyclerView.Adapter<ThemeViewHolder>() {


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThemeViewHolder {
            return ThemeViewHolder(
                ItemClockCalenderThemeBinding.inflate(
                    layoutInflater,
                    parent,
                    false
                )
            )
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun getItemViewType(position: Int): Int {
            return super.getItemViewType(position)
        }

        /**
         * Keeps the RecyclerView so onBindViewHolder can size previews from its measured width.
         */
        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            this.rv = recyclerView
        }

        private lateinit var rv: RecyclerView
        /**
         * Position last bound with the selected bean; -1 until a selected bean has been bound.
         */
        var selectedPosition: Int = -1
            private set

        override fun onBindViewHolder(holder: ThemeViewHolder, position: Int) {
            val bean = items[position]
            val itemMore = ScreenUtils.dpToPx(16)
            // Same column width as the decoration's itemMore, e.g. (1080 - 4 * 48) / 3 = 296.
            val itemFull = (rv.measuredWidth - itemMore * 4) / 3

            // When nothing is selected the marker's visibility is left as the layout sets it.
            if (selectedBean != null) {
                if (selectedBean == bean) {
                    holder.binding.selected.visibility = View.VISIBLE
                    selectedPosition = position
                } else {
                    holder.binding.selected.visibility = View.GONE
                }
            }
            // span_x 2 gets a square one column wide; span_x 4 gets two columns plus the gap
            // between them; any other value keeps the inflated size.
            if (bean.span_x == 2) {
                holder.binding.iv.layoutParams.width = itemFull
                holder.binding.iv.layoutParams.height = itemFull
            } else if (bean.span_x == 4) {
                holder.binding.iv.layoutParams.width = itemFull * 2 + itemMore
                holder.binding.iv.layoutParams.height = itemFull
            }
            Request.setPreview(
                this@ClockCalenderThemeActivity,
                holder.binding.iv,
                bean.preview_name,
                bean.preivewUrl,
                24,
                null
            )


            // The resource is saved under the "widget_cfg_res" storage directory, named by the
            // bean's name.
            holder.binding.iv.setOnClickListener {
                val file = File(
                    PrefUtils.getStorageDir(
                        this@ClockCalenderThemeActivity,
                        "widget_cfg_res"
                    ), bean.name
                )
                // Beans with a download URL are selected only after the download completes; those
                // without are selected at once.
                if (bean.download_url.isNotEmpty()) {
                    binding.loadingView.visibility = View.VISIBLE
                    Request.download(
                        this@ClockCalenderThemeActivity,
                        bean.download_url,
                        file,
                        false,
                        object : Request.DownloadCallback {
                            override fun onProgress(downloadedBytes: Long, totalBytes: Long) {

                            }

                            // Sets the selection before posting, then redraws the old and new
                            // selected rows; indexOf is checked because items may have been
                            // replaced during the download.
                            override fun onComplete() {
                                selectedBean = bean

                                runOnUiThread {
                                    notifyItemChanged(selectedPosition)
                                    val beanPosition = items.indexOf(bean)
                                    if (beanPosition >= 0) notifyItemChanged(beanPosition)
                                    binding.loadingView.visibility = View.GONE
                                }
                            }

                            // On failure the overlay is hidden and selectedBean is left as it was.
                            override fun onFailed() {
                                runOnUiThread {
                                    binding.loadingView.visibility = View.GONE
                                    ToastUtil.makeText(this@ClockCalenderThemeActivity, "Download failed", Toast.LENGTH_SHORT).show()
                                }
                            }
                        })
                } else {
                    // Redraws the previous selection and this row so the marker moves between
                    // them.
                    selectedBean = bean
                    notifyItemChanged(selectedPosition)
                    notifyItemChanged(holder.adapterPosition)
                }
            }
        }
    }
}
