/*
 * Provides the settings screen for a geometry clock widget, where the user picks a shape set, a
 * color palette, and whether the third slot shows weather or an alarm schedule. onCreate starts a
 * node fetch and fills the preset tables, then builds two grids. Fetched nodes are grouped into
 * threes in onShapesLoaded and applied on the UI thread, and refresh then restores the saved
 * choice for this widget id. Taps update the shared selectedIndex and colorIndex, and
 * applyCurrentSelection rebuilds the preview. Save builds the same three-item list, stores it as
 * JSON, pushes it to GeometryClockView's static pendingPermissionView, and finishes. Shape grid
 * positions list downloaded groups first, then one entry per iconSets row, and each row lines up
 * with shapePresets by index.
 */
package com.soltalor.launcher.widget.custom

import android.annotation.SuppressLint
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.Keep
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.widget.theme.WidgetThemeConfig
import com.soltalor.launcher.R
import com.soltalor.launcher.ToolBarActivity
import com.soltalor.launcher.databinding.GeometryClockActivityLayoutBinding
import com.soltalor.launcher.databinding.GeometryClockColorItemBinding
import com.soltalor.launcher.databinding.GeometryClockShapeItemBinding
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lib.request.NodeBean
import com.lib.request.Request
import com.midelor.util.ScreenUtils
import com.midelor.util.ToastUtil
import com.midelor.util.Utilities

class GeometryClockSettingActivity : ToolBarActivity() {
    lateinit var binding: GeometryClockActivityLayoutBinding
    /**
     * Key under which the config is read and written through WidgetThemeConfig.
     */
    private var appWidgetId = -1
    /**
     * Thumbnail drawables for the built-in presets. Row i matches shapePresets[i], and an empty
     * row is drawn as the random placeholder.
     */
    val iconSets = arrayListOf<IntArray>()
    /**
     * Position in the combined shape list: downloaded groups first, then presets. While
     * shapesGroup is still empty, 2 selects the third preset; once groups arrive, a preset value
     * is shifted by the change in group count so it keeps pointing at the same preset.
     */
    var selectedIndex = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utilities.setImmersiveWindow(this.window)
        Utilities.setCutoutModeShortEdges(this.window)
        // Bundle.getInt returns 0 when the extras exist but lack the key. -1 is used only when
        // there is no intent or no extras bundle.
        appWidgetId = intent?.extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID) ?: -1
        binding =
            DataBindingUtil.setContentView(this, R.layout.geometry_clock_activity_layout)
        // Stays visible until refresh runs, which happens after shapes load or after a fetch
        // error.
        binding.loading.visibility = View.VISIBLE
        // The mask covers the color grid while a downloaded group is selected. Tapping it only
        // shows a toast.
        binding.colorMask.setOnClickListener { showColorUnchangeableToast(it) }
        loadGeometryBeans()
        initData()
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // pendingPermissionView is a static reference that save pushes the new config to. It is
        // cleared when this screen is destroyed.
        GeometryClockView.pendingPermissionView = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home arrow acts as back, then still falls through to the base handling.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun setupWindowInsets(view: View?) {
        // This screen always passes false to the base implementation
        super.applyWindowInsets(view, false)
    }

    override fun applyBarStyle() {
        super.applyBarStyle()
        toolbar?.apply {
            title = ""
            setTitleTextColor(Color.WHITE)
            navigationIcon?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
            background = ColorDrawable(Color.TRANSPARENT)
        }
        statusBarSpacer?.background = ColorDrawable(Color.TRANSPARENT)

        // Top padding is the larger of the status bar and cutout insets plus half the toolbar
        // height. Example: status 72px, cutout 96px, toolbar 168px gives 96 + 84 = 180px of
        // padding and a panel height of 200dp + 168px.
        ViewCompat.setOnApplyWindowInsetsListener(binding.topPanel) { v: View, insets: WindowInsetsCompat ->
            val systemBars =
                insets.getInsets(WindowInsetsCompat.Type.statusBars())
            val cutout =
                insets.getInsets(WindowInsetsCompat.Type.displayCutout())

            // Uses the toolbar's minimum height, or 56dp when there is no toolbar.
            val statusHeight = toolbar?.minimumHeight ?: ScreenUtils.dpToPx(56)
            binding.topPanel.setPadding(
                0,
                systemBars.top.coerceAtLeast(cutout.top) + statusHeight / 2,
                0,
                0
            )
            binding.topPanel.apply {
                layoutParams.height = ScreenUtils.dpToPx(200) + statusHeight
            }
            insets
        }
    }

    /**
     * Both tables start with an empty entry that stands for random. A colorSets index is what gets
     * saved as colorIndex.
     */
    private fun initData() {
        iconSets.add(intArrayOf())
        iconSets.add(intArrayOf(R.drawable.q2, R.drawable.z2, R.drawable.k2))
        iconSets.add(intArrayOf(R.drawable.H2, R.drawable.y2, R.drawable.v2))
        iconSets.add(intArrayOf(R.drawable.s2, R.drawable.q2, R.drawable.s2))
        iconSets.add(intArrayOf(R.drawable.p2, R.drawable.n2, R.drawable.F2))
        iconSets.add(intArrayOf(R.drawable.k2, R.drawable.s2, R.drawable.q2))
        iconSets.add(intArrayOf(R.drawable.q2, R.drawable.H2, R.drawable.q2))
        iconSets.add(intArrayOf(R.drawable.q2, R.drawable.F2, R.drawable.q2))
        iconSets.add(intArrayOf(R.drawable.p2, R.drawable.q2, R.drawable.z2))
        colorSets.add(intArrayOf())
        colorSets.add(GeometryClockView.tintPalette1)
        colorSets.add(GeometryClockView.tintPalette2)
        colorSets.add(GeometryClockView.tintPalette3)
        colorSets.add(GeometryClockView.tintPalette4)
        colorSets.add(GeometryClockView.tintPalette5)
        colorSets.add(GeometryClockView.tintPalette6)
        colorSets.add(GeometryClockView.tintPalette7)
        colorSets.add(GeometryClockView.tintPalette8)
        colorSets.add(GeometryClockView.tintPalette9)
        colorSets.add(GeometryClockView.tintPalette10)
    }

    private fun initView() {
        binding.shapeList.adapter = ShapeAdapter()
        binding.shapeList.layoutManager = GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
        // Two columns of 166dp items. The outer gap is a third of the free width and column 1 is
        // shifted left by the difference. Example at density 3 on a 1080px screen: w = 996 and
        // free = 84, so screenWide = 28 and gapWide = 42, which gives a left offset of 28 for
        // column 0 and 28 - 14 = 14 for column 1.
        binding.shapeList.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val position = parent.getChildAdapterPosition(view)
                outRect.top = ScreenUtils.dpToPx(12)
                outRect.bottom = ScreenUtils.dpToPx(12)
                val index = position % 2
                val w = ScreenUtils.dpToPx(166) * 2
                val wide = ScreenUtils.screenWidthPercent(100) - w
                val gapWide = wide / 2
                val screenWide = (ScreenUtils.screenWidthPercent(100) - w) / 3
                outRect.left = screenWide - index * (gapWide - screenWide)
            }
        })

        binding.colorList.adapter = ColorAdapter()
        binding.colorList.layoutManager = GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        // Three columns of 115dp items with a quarter of the free width as the gap. Example at
        // density 3 on 1080px: w = 1035 and free = 45, so screenWide = 11 and gapWide = 15, which
        // gives left offsets of 11, 7 and 3 for columns 0, 1 and 2.
        binding.colorList.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val position = parent.getChildAdapterPosition(view)
                outRect.top = ScreenUtils.dpToPx(12)
                outRect.bottom = ScreenUtils.dpToPx(12)
                val index = position % 3
                val w = ScreenUtils.dpToPx(115) * 3
                val wide = ScreenUtils.screenWidthPercent(100) - w
                val gapWide = wide / 3
                val screenWide = (ScreenUtils.screenWidthPercent(100) - w) / 4
                outRect.left = screenWide - index * (gapWide - screenWide)
            }
        })

        binding.weatherTab.setOnClickListener {
            // 选中天气
            binding.weatherTab.isSelected = true
            binding.alarmTab.isSelected = false
            // 显示天气
            binding.weatherView.visibility = View.VISIBLE
            // 隐藏闹钟
            binding.alarmView.visibility = View.GONE
            // The preview is rebuilt because the third item's type is chosen by which view is
            // visible.
            applyCurrentSelection()
        }

        binding.alarmTab.setOnClickListener {
            // 选中闹钟
            binding.weatherTab.isSelected = false
            binding.alarmTab.isSelected = true
            // 隐藏天气
            binding.weatherView.visibility = View.GONE
            // 显示闹钟
            binding.alarmView.visibility = View.VISIBLE
            applyCurrentSelection()
        }

        // Builds clock, date, then weather or alarm-schedule items, in that order, because refresh
        // reads them back by position. Weather is chosen when weatherView is visible.
        binding.save.setOnClickListener {
            val list = ArrayList<GeometryItemBean>(3)
            // A downloaded group also copies each bean's preview_url and text_color. A preset
            // carries only its shape names.
            if (selectedIndex < shapesGroup.size) {
                val temp = shapesGroup[selectedIndex]
                val item1 = GeometryItemBean("geometry_type_clock", colorIndex, temp[0].preview_name)
                item1.preview_url = temp[0].preview_url
                item1.text_color = temp[0].text_color
                list.add(item1)
                val item2 = GeometryItemBean("geometry_type_date", colorIndex, temp[1].preview_name)
                item2.preview_url = temp[1].preview_url
                item2.text_color = temp[1].text_color
                list.add(item2)
                if (binding.weatherView.visibility == View.VISIBLE) {
                    val item3 = GeometryItemBean("geometry_type_weather", colorIndex, temp[2].preview_name)
                    item3.preview_url = temp[2].preview_url
                    item3.text_color = temp[2].text_color
                    list.add(item3)
                } else {
                    val item3 =
                        GeometryItemBean("geometry_type_alarm_schedule", colorIndex, temp[2].preview_name)
                    item3.preview_url = temp[2].preview_url
                    item3.text_color = temp[2].text_color
                    list.add(item3)
                }
            } else {
                // Preset position after the downloaded groups. An out-of-range value falls back to
                // preset 0, the random entry.
                var index = selectedIndex - shapesGroup.size
                val temp = shapePresets
                if (index >= temp.size) index = 0
                val item1 = GeometryItemBean("geometry_type_clock", colorIndex, temp[index][0])
                list.add(item1)
                val item2 = GeometryItemBean("geometry_type_date", colorIndex, temp[index][1])
                list.add(item2)
                if (binding.weatherView.visibility == View.VISIBLE) {
                    val item3 = GeometryItemBean("geometry_type_weather", colorIndex, temp[index][2])
                    list.add(item3)
                } else {
                    val item3 =
                        GeometryItemBean("geometry_type_alarm_schedule", colorIndex, temp[index][2])
                    list.add(item3)
                }
            }
            // Stored per widget id and also sent to the live view, if one is registered.
            val configJson = Gson().toJson(list)
            WidgetThemeConfig.saveWidgetType(this, appWidgetId, configJson)
            GeometryClockView.pendingPermissionView?.updateTypeLegacy(configJson)
            // 清除随机形状
            GeometryClockView.randomShapes = null
            GeometryClockView.randomColorIndex = -1
            finish()
        }
    }

    private fun showColorUnchangeableToast(view: View) {
        ToastUtil.makeText(this, "This shape can not change color", Toast.LENGTH_SHORT).show()
    }

    private fun onShapesLoaded(beans: ArrayList<NodeBean>) {
        // Skips the rebuild when the group count already matches a non-empty result, so a network
        // result with the same size as the cached one does not reset the list. Beans are grouped
        // in threes in arrival order, and a shorter last group from a count that is not a multiple
        // of 3 is dropped.
        if (shapesGroup.size * 3 != beans.size || beans.isEmpty()) {
            val shapesGroup = ArrayList<ArrayList<GeometryBean>>()
            var shapesGroupItem = ArrayList<GeometryBean>()
            for (index in beans.indices) {
                // Starts a new inner list once the current one holds three. Each inner list is
                // added to the outer list while still empty and then filled by reference. Example:
                // 7 beans give groups of 3, 3 and 1, and the last one is dropped below.
                if (shapesGroupItem.size >= 3) shapesGroupItem = ArrayList()
                if (shapesGroupItem.size == 0) shapesGroup.add(shapesGroupItem)
                val bean = beans[index]
                // The fetch asks for GeometryBean resources, and this cast throws if a node
                // carries another type. The node's name and preview then overwrite the parsed
                // fields.
                val item = bean.resources as GeometryBean
                shapesGroupItem.add(item)
                item.name = bean.name
                item.preview_url = bean.preview
            }
            if (shapesGroup.isNotEmpty() && shapesGroup.last().size < 3) shapesGroup.removeAt(shapesGroup.size - 1)
            // The list and views are changed only on the UI thread. An empty result still gets
            // here, so refresh runs and hides the spinner.
            runOnUiThread { applyShapeGroups(shapesGroup) }
        }
    }

    private fun applyShapeGroups(shapesGroup: ArrayList<ArrayList<GeometryBean>>) {
        // Example: selectedIndex 2 with 0 groups, then 4 groups arrive, gives 2 + 4 = 6, which is
        // still preset 2. A downloaded-group index is kept as a number, and refresh may then
        // replace either kind from the saved config.
        if (selectedIndex >= this.shapesGroup.size) selectedIndex += shapesGroup.size - this.shapesGroup.size
        this.shapesGroup.clear()
        this.shapesGroup.addAll(shapesGroup)
        refresh()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun refresh() {
        // Restores the saved selection. Only a three-item config restores a shape, the tab and the
        // mask, and its first item supplies colorIndex.
        val json = WidgetThemeConfig.getWidgetType(this, appWidgetId)
        if (json.isNotEmpty()) {
            val type =
                object : TypeToken<List<GeometryItemBean>>() {}.type
            val list: List<GeometryItemBean> = Gson().fromJson(json, type)
            if (list.size == 3) {
                colorIndex = list[0].bgColorIndex
                // Compares each group's bean names with the saved bgShape values. When several
                // groups match, the last match wins.
                for (n in shapesGroup) {
                    if (n.size == 3 && n[0].name == list[0].bgShape && n[1].name == list[1].bgShape && n[2].name == list[2].bgShape) {
                        selectedIndex = shapesGroup.indexOf(n)
                    }
                }
                // Runs after the group search, so a preset match overrides a group match. Its
                // index is offset past the downloaded groups.
                for (n in shapePresets) {
                    if (list[0].bgShape == n[0] && list[1].bgShape == n[1] && list[2].bgShape == n[2]) {
                        selectedIndex = shapePresets.indexOf(n) + shapesGroup.size
                    }
                }
                // 天气类型
                if (list[2].type == "geometry_type_weather") {
                    binding.weatherTab.isSelected = true
                    binding.alarmTab.isSelected = false
                    binding.weatherView.visibility = View.VISIBLE
                    binding.alarmView.visibility = View.GONE
                } else {
                    binding.weatherTab.isSelected = false
                    binding.alarmTab.isSelected = true
                    binding.weatherView.visibility = View.GONE
                    binding.alarmView.visibility = View.VISIBLE
                }
                // A downloaded group's colors cannot be changed, so the mask blocks the color grid
                // for it.
                binding.colorMask.visibility = when {
                    selectedIndex < shapesGroup.size -> View.VISIBLE
                    else -> View.GONE
                }
            }
            // The preview gets the saved JSON even when it does not hold exactly three items.
            binding.preview.setColorName(json)
        } else {
            // With no saved config, the weather tab is shown, and selectedIndex and colorIndex
            // keep their defaults.
            binding.weatherTab.isSelected = true
            binding.alarmTab.isSelected = false
            binding.weatherView.visibility = View.VISIBLE
            binding.alarmView.visibility = View.GONE
        }
        // Reached on every path, so the spinner is hidden and the grid shows the current groups.
        binding.loading.visibility = View.GONE
        binding.shapeList.adapter?.notifyDataSetChanged()
    }

    private fun loadGeometryBeans() {
        // Cached and network results both go through onShapesLoaded. The size check there stops
        // the second result from rebuilding when it has the same group count.
        val type = TypeToken.get(GeometryBean::class.java).type
        Request.fetchNodes(
            this,
            Request.baseUrl(this, "geometry_clock_url", R.string.geometry_clock_url),
            "geometry_widget",
            "geometry-clock",
            object : Request.Callback<GeometryBean> {
                override fun onNodesLoaded(beans: ArrayList<NodeBean>) =
                    onShapesLoaded(beans)

                override fun onCachedNodesLoaded(beans: ArrayList<NodeBean>) =
                    onShapesLoaded(beans)

                override fun onError(t: Throwable) {
                    // On error the screen still restores saved state, using whatever groups are
                    // already held.
                    runOnUiThread { refresh() }
                }
            },
            type
        )
    }

    /**
     * Builds the same three-item list as save but only feeds the preview. It does not store
     * anything.
     */
    private fun applyCurrentSelection() {
        val list = ArrayList<GeometryItemBean>(3)
        if (selectedIndex < shapesGroup.size) {
            val temp = shapesGroup[selectedIndex]
            val item1 = GeometryItemBean("geometry_type_clock", colorIndex, temp[0].preview_name)
            item1.preview_url = temp[0].preview_url
            item1.text_color = temp[0].text_color
            list.add(item1)
            val item2 = GeometryItemBean("geometry_type_date", colorIndex, temp[1].preview_name)
            item2.preview_url = temp[1].preview_url
            item2.text_color = temp[1].text_color
            list.add(item2)
            if (binding.weatherView.visibility == View.VISIBLE) {
                val item3 = GeometryItemBean("geometry_type_weather", colorIndex, temp[2].preview_name)
                item3.preview_url = temp[2].preview_url
                item3.text_color = temp[2].text_color
                list.add(item3)
            } else {
                val item3 =
                    GeometryItemBean("geometry_type_alarm_schedule", colorIndex, temp[2].preview_name)
                item3.preview_url = temp[2].preview_url
                item3.text_color = temp[2].text_color
                list.add(item3)
            }
        } else {
            var index = selectedIndex - shapesGroup.size
            val temp = shapePresets
            // Same random-preset fallback as in save.
            if (index >= temp.size) index = 0
            val item1 = GeometryItemBean("geometry_type_clock", colorIndex, temp[index][0])
            list.add(item1)
            val item2 = GeometryItemBean("geometry_type_date", colorIndex, temp[index][1])
            list.add(item2)
            if (binding.weatherView.visibility == View.VISIBLE) {
                val item3 = GeometryItemBean("geometry_type_weather", colorIndex, temp[index][2])
                list.add(item3)
            } else {
                val item3 = GeometryItemBean("geometry_type_alarm_schedule", colorIndex, temp[index][2])
                list.add(item3)
            }
        }
        binding.preview.setColorName(Gson().toJson(list))
    }

    inner class ColorAdapter :
        RecyclerView.Adapter<ColorHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorHolder {
            return ColorHolder(
                GeometryClockColorItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }

        override fun onBindViewHolder(holder: ColorHolder, position: Int) {
            // Position is compared with colorIndex, so after a tap only the old and new rows need
            // rebinding.
            holder.binding.root.isSelected = position == colorIndex
            holder.binding.selectedMark.visibility = if (position == colorIndex) View.VISIBLE else View.GONE
            val colorSets = colorSets[position]
            // An empty palette is the random entry. Otherwise the first three colors of the
            // palette tint the swatches, so each palette needs at least three entries.
            if (colorSets.isEmpty()) {
                holder.binding.color1.setColorFilter(null)
                holder.binding.color2.setColorFilter(null)
                holder.binding.color3.setColorFilter(null)
                holder.binding.color1.setImageResource(R.drawable.b2)
                holder.binding.color2.setImageResource(R.drawable.b2)
                holder.binding.color3.setImageResource(R.drawable.b2)

                holder.binding.random1.visibility = View.VISIBLE
                holder.binding.random2.visibility = View.VISIBLE
                holder.binding.random3.visibility = View.VISIBLE
            } else {
                holder.binding.color1.setImageResource(R.drawable.q2)
                holder.binding.color2.setImageResource(R.drawable.q2)
                holder.binding.color3.setImageResource(R.drawable.q2)

                holder.binding.color1.setColorFilter(colorSets[0])
                holder.binding.color2.setColorFilter(colorSets[1])
                holder.binding.color3.setColorFilter(colorSets[2])

                holder.binding.random1.visibility = View.GONE
                holder.binding.random2.visibility = View.GONE
                holder.binding.random3.visibility = View.GONE
            }
            holder.binding.root.setOnClickListener {
                // Re-tapping the selected color does nothing, except for the random entry at 0,
                // which always re-applies. The old row is notified before colorIndex changes so
                // both rows redraw.
                if (colorIndex != position || position == 0) {
                    notifyItemChanged(colorIndex)
                    colorIndex = position
                    notifyItemChanged(colorIndex)
                    applyCurrentSelection()
                }
            }
        }

        override fun getItemCount(): Int {
            return colorSets.size
        }
    }

    class ColorHolder(val binding: GeometryClockColorItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    inner class ShapeAdapter :
        RecyclerView.Adapter<ShapeHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShapeHolder {
            return ShapeHolder(
                GeometryClockShapeItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }

        /**
         * Tints for the preset thumbnails, cycled by preset index modulo 8.
         */
        private val shapeColors = arrayListOf(
            R.color.geometry_shape_color_1, R.color.geometry_shape_color_2, R.color.geometry_shape_color_3, R.color.geometry_shape_color_4,
            R.color.geometry_shape_color_5, R.color.geometry_shape_color_6, R.color.geometry_shape_color_7, R.color.geometry_shape_color_8
        )

        override fun onBindViewHolder(holder: ShapeHolder, position: Int) {
            // Downloaded groups load their previews through Request.setPreview with no tint.
            // Presets use local drawables tinted from shapeColors.
            if (position < shapesGroup.size) {
                holder.binding.random1.visibility = View.GONE
                holder.binding.random2.visibility = View.GONE
                holder.binding.random3.visibility = View.GONE
                Request.setPreview(this@GeometryClockSettingActivity, holder.binding.shape1, shapesGroup[position][0].preview_name, shapesGroup[position][0].preview_url, 0, null)
                Request.setPreview(this@GeometryClockSettingActivity, holder.binding.shape2, shapesGroup[position][1].preview_name, shapesGroup[position][1].preview_url, 0, null)
                Request.setPreview(this@GeometryClockSettingActivity, holder.binding.shape3, shapesGroup[position][2].preview_name, shapesGroup[position][2].preview_url, 0, null)
                holder.binding.shape1.setColorFilter(null)
                holder.binding.shape2.setColorFilter(null)
                holder.binding.shape3.setColorFilter(null)
            } else {
                // Preset index after the downloaded groups. It lines up with both iconSets and
                // shapePresets.
                val i = position - shapesGroup.size
                val iconSets = iconSets[i]
                if (iconSets.isEmpty()) {
                    holder.binding.shape1.setImageDrawable(resources.getDrawable(R.drawable.q2))
                    holder.binding.shape2.setImageDrawable(resources.getDrawable(R.drawable.q2))
                    holder.binding.shape3.setImageDrawable(resources.getDrawable(R.drawable.q2))

                    holder.binding.random1.visibility = View.VISIBLE
                    holder.binding.random2.visibility = View.VISIBLE
                    holder.binding.random3.visibility = View.VISIBLE
                } else {
                    holder.binding.shape1.setImageDrawable(resources.getDrawable(iconSets[0]))
                    holder.binding.shape2.setImageDrawable(resources.getDrawable(iconSets[1]))
                    holder.binding.shape3.setImageDrawable(resources.getDrawable(iconSets[2]))

                    holder.binding.random1.visibility = View.GONE
                    holder.binding.random2.visibility = View.GONE
                    holder.binding.random3.visibility = View.GONE
                }
                holder.binding.shape1.setColorFilter(resources.getColor(shapeColors[i % shapeColors.size]))
                holder.binding.shape2.setColorFilter(resources.getColor(shapeColors[i % shapeColors.size]))
                holder.binding.shape3.setColorFilter(resources.getColor(shapeColors[i % shapeColors.size]))
            }
            holder.binding.root.isSelected = position == selectedIndex
            holder.binding.selectedMark.visibility = if (position == selectedIndex) View.VISIBLE else View.GONE
            holder.binding.root.setOnClickListener {
                // Re-tapping the selected item is ignored, except at position shapesGroup.size,
                // the random preset, which always re-applies.
                if (selectedIndex != position || position == shapesGroup.size) {
                    notifyItemChanged(selectedIndex)
                    selectedIndex = position
                    binding.colorMask.visibility = when {
                        selectedIndex < shapesGroup.size -> View.VISIBLE
                        else -> View.GONE
                    }
                    notifyItemChanged(selectedIndex)
                    applyCurrentSelection()
                }
            }
        }

        override fun getItemCount(): Int {
            // Every preset row plus every downloaded group, with the groups first.
            return iconSets.size + shapesGroup.size
        }
    }

    class ShapeHolder(val binding: GeometryClockShapeItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    /**
     * Filled by Gson from each node's resources. name and preview_url are then set from the node
     * itself in onShapesLoaded.
     */
    @Keep
    class GeometryBean {
        var name = ""
        var preview_url = ""
        var preview_name = ""
        var text_color = ""
    }

    /**
     * After onShapesLoaded, every inner list holds exactly three beans, which lets the code read
     * indices 0 to 2 directly.
     */
    val shapesGroup = arrayListOf<ArrayList<GeometryBean>>()
    val colorSets = arrayListOf<IntArray>()
    /**
     * Index into colorSets, where 0 is the random entry. It is restored from bgColorIndex of the
     * first saved item.
     */
    var colorIndex = 0

    companion object {
        /**
         * Shape names saved as bgShape for preset choices. Row order must match iconSets, and row
         * 0 is the random set.
         */
        private val shapePresets = arrayListOf(
            arrayOf("random", "random", "random"),
            arrayOf("circle", "round_square", "shape3"),
            arrayOf("square_small_corner", "round_pentagon", "hive"),
            arrayOf("heart", "circle", "heart"),
            arrayOf("amber", "shape8", "teardrop"),
            arrayOf("shape3", "heart", "circle"),
            arrayOf("circle", "square_small_corner", "circle"),
            arrayOf("circle", "teardrop", "circle"),
            arrayOf("amber", "circle", "round_square")
        )

        /**
         * Returns the same list object, so changes a caller makes are seen by this screen.
         */
        fun getPresets(): ArrayList<Array<String>> {
            return shapePresets
        }

        /**
         * Opens this screen for one widget, passing its id as EXTRA_APPWIDGET_ID, which onCreate
         * reads back.
         */
        fun start(context: Context, appWidgetId: Int) {
            val intent = Intent(context, GeometryClockSettingActivity::class.java)
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            context.startActivity(intent)
        }
    }
}
