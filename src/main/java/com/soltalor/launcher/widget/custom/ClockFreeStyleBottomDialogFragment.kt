/*
 * Shows a bottom sheet with a two-column grid of free-style clock themes and applies the one
 * tapped to a ClockFreeStyleView. The caller must assign clockFreeStyleView before the view is
 * created; otherwise the sheet dismisses itself. Themes arrive through ClockFreeStyleReqUtil,
 * first from cache and then fresh, and each result replaces the shared themes list on the UI
 * thread. A tap applies a theme at once when its template file exists and is non-empty; otherwise
 * the template is downloaded first and applied when the download completes, as long as the
 * fragment is still usable.
 */
package com.soltalor.launcher.widget.custom

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soltalor.launcher.R
import com.soltalor.launcher.databinding.WidgetThemesItemLayoutBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lib.request.NodeBean
import com.lib.request.PrefUtils
import com.lib.request.Request
import com.midelor.util.ScreenUtils
import java.io.File
import app.widget.theme.WidgetThemeConfig

class ClockFreeStyleBottomDialogFragment : BottomSheetDialogFragment() {

    lateinit var clockFreeStyleView: ClockFreeStyleView

    /**
     * Wraps the item binding so onBindViewHolder can reach the preview image and the selection
     * mark.
     */
    class Holder(itemBinding: WidgetThemesItemLayoutBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {
        val binding: WidgetThemesItemLayoutBinding = itemBinding
    }

    /**
     * Spaces the 2-column grid so that the left edge, the gap between columns and the right edge
     * are equal. For a width of 1080 px and an item size of 360 px, margin is (1080-720)/3 = 120
     * and offset is 540-360-120 = 60. Left-column items get a left inset of 120, so they span 120
     * to 480. Right-column items get 60, so they span 600 to 960, leaving 120 on every side.
     */
    private fun addSpacingDecoration(
        recyclerView: RecyclerView,
        themes: ArrayList<ClockFreeStyleBean>
    ) {
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect, view: View,
                parent: RecyclerView, state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val size = ScreenUtils.dpToPx(120)
                val width = parent.measuredWidth

                val position = parent.getChildAdapterPosition(view)
                val margin: Int = (width - size * 2) / 3
                val left = margin
                val offset = (width / 2 - size - margin)
                outRect.left = left - offset * (position % 2)

                // The first row gets a full top margin and later rows half, so two stacked items
                // are a full margin apart.
                if (position < 2) {
                    outRect.top = margin
                } else {
                    outRect.top = margin / 2
                }
                // Only the item at the final position gets a full bottom margin; every other item
                // gets half. themes is read by reference, so the list's current size is used.
                if (position <= themes.size - 2) {
                    outRect.bottom = margin / 2
                } else {
                    outRect.bottom = margin
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Together with the cleared outState below, this keeps the sheet from being restored with
        // saved state.
        retainInstance = false
        savedInstanceState?.clear()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A recreated instance has no clockFreeStyleView, so it closes instead of showing an empty
        // sheet.
        if (!this::clockFreeStyleView.isInitialized) {
            dismissAllowingStateLoss()
            return null
        }

        val frag = this
        val view = inflater.inflate(R.layout.clock_free_style_dialog, container, false)
        val recyclerView = view.requireViewById<RecyclerView>(R.id.recycler_view)
        val progressView = view.requireViewById<View>(R.id.progress)
        progressView.visibility = View.VISIBLE

        val layoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        val themes = ArrayList<ClockFreeStyleBean>()
        // The decoration is added in a later message-loop pass; it captures the same themes list
        // that the loaders fill later.
        view.postDelayed({
            addSpacingDecoration(recyclerView, themes)
        }, 0)

        val adapter = object : RecyclerView.Adapter<Holder>() {
            override fun getItemCount(): Int {
                return themes.size
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
                val itemBinding =
                    WidgetThemesItemLayoutBinding.inflate(
                        LayoutInflater.from(
                            context
                        )
                    )
                return Holder(itemBinding)
            }

            override fun onBindViewHolder(holder: Holder, position: Int) {
                val layoutParams = FrameLayout.LayoutParams(
                    ScreenUtils.dpToPx(120),
                    ScreenUtils.dpToPx(120)
                )
                holder.binding.root.layoutParams = layoutParams
                val theme = themes[position]
                // A theme with an empty name uses the bundled default preview instead of a remote
                // one.
                if (theme.name.isEmpty()) {
                    holder.binding.iv.setImageResource(R.drawable.clock_free_style_default_preview)
                } else {
                    Request.setPreview(
                        requireContext(),
                        holder.binding.iv,
                        theme.preview_name,
                        theme.preivewUrl,
                        0,
                        null
                    )
                }
                // The mark shows on the theme whose name equals the widget's current type, so each
                // refresh moves it to the latest choice.
                holder.binding.selectedMark.visibility =
                    if (theme.name == clockFreeStyleView.widgetType)
                        View.VISIBLE else View.GONE
                holder.binding.iv.setOnClickListener {
                    applyOrDownload(theme, recyclerView, progressView, frag, it)
                }
            }

            // A non-empty local template is applied at once: the type is saved for the widget id,
            // setColorName applies it, and the grid is redrawn to move the selection mark.
            // Otherwise the template is downloaded into the same file and applied on completion.
            private fun applyOrDownload(
                theme: ClockFreeStyleBean,
                recyclerView: RecyclerView,
                progressView: View,
                frag: ClockFreeStyleBottomDialogFragment,
                it: View?
            ) {
                val fname = theme.name
                val context: Context = recyclerView.context
                val file: File = PrefUtils.getTemplateDir(context, theme.name)
                if (file.exists() && file.length() != 0L) {
                    WidgetThemeConfig.saveWidgetType(
                        frag.requireContext(), frag.clockFreeStyleView.appWidgetId, fname
                    )
                    frag.clockFreeStyleView.setColorName(fname)
                    recyclerView.adapter?.notifyDataSetChanged()
                } else {
                    Toast.makeText(context, "Loading", Toast.LENGTH_SHORT).show()
                    progressView.visibility = View.VISIBLE
                    Request.download(
                        context,
                        theme.download_url,
                        file,
                        false,
                        object : Request.DownloadCallback {
                            // Download callbacks may come off the main thread, so both paths
                            // switch to the UI thread and skip all work if the fragment has no
                            // activity.
                            override fun onComplete() {
                                val activity = frag.activity
                                if (activity != null) {
                                    activity.runOnUiThread { applyDownloaded(frag, this, progressView, fname) }
                                }
                            }

                            override fun onProgress(v: Long, t: Long) {}
                            override fun onFailed() {
                                frag.activity?.runOnUiThread {
                                    progressView.visibility = View.GONE
                                    Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show()
                                }
                            }
                            // Runs the same steps as the local case, but only while the activity
                            // is not finishing and the fragment not detached. runCatching swallows
                            // any exception, such as requireContext failing on a fragment that is
                            // no longer attached.
                            private fun applyDownloaded(
                                frag: ClockFreeStyleBottomDialogFragment,
                                downloadResult: Request.DownloadCallback,
                                progressView: View,
                                fname: String
                            ) {
                                val activity = frag.activity
                                if (activity != null) {
                                    runCatching {
                                        if (!activity.isFinishing && !frag.isDetached) {
                                            progressView.visibility = View.GONE
                                            WidgetThemeConfig.saveWidgetType(
                                                frag.requireContext(),
                                                frag.clockFreeStyleView.appWidgetId,
                                                fname
                                            )
                                            frag.clockFreeStyleView.setColorName(fname)
                                            recyclerView.adapter?.notifyDataSetChanged()
                                        }
                                    }
                                }
                            }
                        }
                    )
                }
            }
        }
        recyclerView.adapter = adapter
        val activity = requireContext()
        ClockFreeStyleReqUtil.loadFreeStyles(
            activity,
            object : Request.Callback<ClockFreeStyleBean> {
                // Fresh results replace the list only when their count differs from what is shown,
                // so a fresh list the same size as the cached one causes no redraw.
                override fun onNodesLoaded(freeStyles: ArrayList<NodeBean>) {
                    val styles = ClockFreeStyleReqUtil.toStyleList(freeStyles)
                    if (styles.size != themes.size) {
                        // The list is changed inside a post so the adapter only sees it change on
                        // the UI thread. Progress is hidden and the grid refreshed only while the
                        // RecyclerView is still attached.
                        view.post(Runnable {
                            themes.clear()
                            themes.addAll(styles)
                            if (recyclerView.isAttachedToWindow) {
                                progressView.visibility = View.GONE
                                recyclerView.adapter?.notifyDataSetChanged()
                            }
                        })
                    }
                }

                // Cached results always replace the current list.
                override fun onCachedNodesLoaded(freeStyles: ArrayList<NodeBean>) {
                    val styles = ClockFreeStyleReqUtil.toStyleList(freeStyles)
                    view.post {
                        themes.clear()
                        themes.addAll(styles)
                        if (recyclerView.isAttachedToWindow) {
                            progressView.visibility = View.GONE
                            recyclerView.adapter?.notifyDataSetChanged()
                        }
                    }
                }
            }
        )
        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // super is not called and outState is cleared, so nothing from this sheet is saved for
        // restoration.
        outState.clear()
    }
}
