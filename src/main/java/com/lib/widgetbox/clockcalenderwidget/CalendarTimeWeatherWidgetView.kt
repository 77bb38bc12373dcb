/*
 * Renders one home-screen widget whose layout is picked by a type string: six calendar or battery
 * layouts and one analog clock, each built from a view binding. The widgetId constructor reads
 * that widget's stored config and type, then calls applyType. applyType clears the children and
 * runs one setup method, which inflates or reattaches its binding and wires taps to the calendar
 * or clock app. It then applies a font and per-view overrides (colors, texts, sizes, images) from
 * files in a folder named after the config. onMeasure sizes every cached binding to the parent.
 * Wallpaper changes retint the first calendar layout.
 */
package com.lib.widgetbox.clockcalenderwidget

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.Icon
import android.graphics.drawable.StateListDrawable
import android.os.BatteryManager
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AnalogClock
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import androidx.core.view.ViewCompat
import com.google.android.material.imageview.ShapeableImageView
import com.lib.request.PrefUtils
import com.lib.widgetbox.clockcalenderwidget.data.ClockCalendarBean
import com.lib.widgetbox.clockcalenderwidget.data.ViewInfo
import com.midelor.util.Utilities
import com.midelor.util.WallpaperChangeUtil
import com.midelor.util.WallpaperViewUtils
import com.weather.widget.WallpaperPaletteUtil
import widgetres.WidgetDrawables
import widgetres.WidgetStyles
import widgetbinding.BatteryBinding
import widgetbinding.CalendarFiveBinding
import widgetbinding.CalendarFourBinding
import widgetbinding.CalendarOneBinding
import widgetbinding.CalendarSixBinding
import widgetbinding.CalendarTwoBinding
import widgetbinding.ClockBinding
import widgetdata.WidgetDataStore
import com.soltalor.launcher.util.AppUtil
import intents.IntentFactory
import sizing.SizeHelper
import java.io.File
import java.util.Calendar

class CalendarTimeWeatherWidgetView : FrameLayout, WallpaperChangeUtil.WallpaperChangeListener {

    /**
     * Each binding is inflated on first use and kept afterwards, so switching types reuses it
     * instead of inflating again; a binding stays non-null after another type replaces it.
     */
    var binding6: CalendarSixBinding? = null

    var clockBinding1: ClockBinding? = null

    var binding5: CalendarFiveBinding? = null

    var binding4: CalendarFourBinding? = null

    var binding3: BatteryBinding? = null

    var binding2: CalendarTwoBinding? = null

    var binding: CalendarOneBinding? = null

    /**
     * Last type passed to applyType; it starts as "calendar_1", but no layout is built until
     * applyType runs.
     */
    var type = "calendar_1"
    var widgetId = 0
    /**
     * Assigned only by the widgetId constructor, so the setup methods (reached through applyType
     * and updateWidgetConfig) need that constructor to have run first.
     */
    lateinit var layoutInflater: LayoutInflater

    /**
     * Per-widget styling; when null, the setup methods keep the layout's own fonts and drawables.
     */
    var typeConfig: ClockCalendarBean? = null

    constructor(context: Context) : super(context)

    /**
     * Builds the inflater with the widget theme before applyType, because every setup method
     * inflates through layoutInflater.
     */
    constructor(context: Context, widgetId: Int) : this(context) {
        this.widgetId = widgetId
        layoutInflater = LayoutInflater.from(
            ContextThemeWrapper(
                context,
                WidgetStyles.widgetTheme
            )
        )
        // Config and type are read separately; the type stored for the widget, not
        // typeConfig.type, picks the layout here.
        typeConfig = WidgetDataStore.getWidgetConfig(context, widgetId)
        val widgetType1 = WidgetDataStore.getWidgetType(this.context, widgetId)
        "CalendarTimeWeatherWidgetView: widgetId${widgetId} ${widgetType1} ${typeConfig}".v()
        applyType(widgetType1)
    }

    /**
     * attrs is not used; this behaves like the single-argument constructor and builds no layout.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(
        context
    )

    /**
     * Calendar layout for type "calendar_6": only the time text is tappable (it opens the clock
     * app), and config errors are caught and dropped, leaving whatever styling was applied before
     * the failure.
     */
    private fun setupLayout6() {
        if (binding6 == null) {
            binding6 = CalendarSixBinding.inflate(layoutInflater, this, true)
        }
        // The inflate above passes attachToParent = true, so on first use root.parent is this view
        // and nothing is added twice; after removeAllViews in applyType the parent is null and the
        // root is added again.
        val binding6 = this.binding6!!
        if (binding6.root.parent == null) {
            addView(binding6.root)
        }
        binding6.timeText.setOnClickListener { openClockApp() }
        try {
            typeConfig?.apply {
                val views = this.views
                // Resource files for this config live in <storage dir "widget_cfg_res">/<config
                // name>; font and image names below resolve against it.
                val widgetDir =
                    File(PrefUtils.getStorageDir(context, "widget_cfg_res"), this.name)
                // A missing or unreadable font file makes createFromFile throw, and runCatching
                // turns that into null; a result equal to Typeface.DEFAULT is dropped as well, so
                // the layout's own font stays.
                val typeface = this.font.runCatching {
                    Typeface.createFromFile(File(widgetDir, this)).takeIf { it != Typeface.DEFAULT }
                }.getOrNull()
                typeface?.let {
                    binding6.timeText.typeface = it
                    binding6.dateText.typeface = it
                }
                // The config font is set first and the per-view entries after it, so a view's own
                // text_font wins. getIdentifier returns 0 for an unknown name, and findViewById
                // may still return null when the id belongs to another layout; applyViewInfo
                // ignores a null view.
                views?.forEach { info ->
                    val viewId = resources.getIdentifier(info.view_id, "id", context.packageName)
                    if (viewId > 0) {
                        val findViewById = binding6.root.findViewById<View>(viewId)
                        applyViewInfo(info, findViewById, widgetDir)
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Week-strip layout for "calendar_5": a row of seven date numbers with day labels beneath, in
     * which today's column is marked selected. A tap on the root opens the calendar app and a tap
     * on the time opens the clock app.
     */
    private fun setupLayout5() {
        if (binding5 == null) {
            binding5 = CalendarFiveBinding.inflate(layoutInflater, this, true)
        }
        val binding5 = this.binding5!!

        try {
            if (binding5.root.parent == null) {
                addView(binding5.root)
            }

            binding5.root.setOnClickListener {
                openCalendarApp()
            }

            binding5.timeText.setOnClickListener {
                openClockApp()
            }


            // 创建星期和日期映射
            val time = Calendar.getInstance().timeInMillis
            val calendar = Calendar.getInstance()
            // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 1 gives the index
            // 0..6 used by the Sunday-first lists below.
            val currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1
            val dayTextViews = arrayListOf(
                binding5.sunDate, binding5.monDate, binding5.tueDate, binding5.wedDate,
                binding5.thuDate, binding5.friDate, binding5.satDate
            )
            val selectedDateTextViews = arrayListOf(
                binding5.sunLabel, binding5.monLabel, binding5.tueLabel, binding5.wedLabel,
                binding5.thuLabel, binding5.friLabel, binding5.satLabel

            )
            // Both lists are in the same Sunday-first order, so one index addresses a date number
            // and its label.
            dayTextViews.forEachIndexed { index, bean ->
                val n = selectedDateTextViews[index]
                n.isSelected = currentDayOfWeek == index
                bean.isSelected = currentDayOfWeek == index
                // Selected views (today) get white text and the others get the semi-transparent
                // value; the list is keyed on state_selected, so it follows the isSelected flags
                // set just above.
                val colorStateList = ColorStateList(
                    arrayOf(
                        intArrayOf(android.R.attr.state_selected),
                        intArrayOf()
                    ), intArrayOf(
                        Color.WHITE,
                        0x33FFFFFF
                    )
                )
                bean.setTextColor(colorStateList)
                n.setTextColor(colorStateList) // 非选中日期半透明

                // Every column is counted from today: on Wednesday the 15th the index is 3, so
                // Sunday gets offset -3 and shows 12 and Saturday gets +3 and shows 18. The
                // calendar is reset to the same instant before each add, so offsets never
                // accumulate, and Calendar.add rolls across months (for a Tuesday the 1st, Sunday
                // shows the last day but one of the previous month).
                val offset = index - currentDayOfWeek
                calendar.timeInMillis = time
                calendar.add(Calendar.DATE, offset)
                bean.text = "${calendar.get(Calendar.DATE)}"
            }
            typeConfig?.apply {
                val views = this.views
                val widgetDir =
                    File(PrefUtils.getStorageDir(context, "widget_cfg_res"), this.name)
                val typeface = this.font.runCatching {
                    Typeface.createFromFile(File(widgetDir, this)).takeIf { it != Typeface.DEFAULT }
                }.getOrNull()
                typeface?.let {
                    binding5.timeText.typeface = it
                    dayTextViews.forEach {
                        it.typeface = typeface
                    }
                    selectedDateTextViews.forEach {
                        it.typeface = typeface
                    }
                }
                views?.forEach { info ->
                    val viewId = resources.getIdentifier(info.view_id, "id", context.packageName)
                    if (viewId > 0) {
                        val findViewById = binding5.root.findViewById<View>(viewId)
                        applyViewInfo(info, findViewById, widgetDir)
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Layout for "calendar_4": root taps open the calendar app, time taps open the clock app, and
     * the config font goes to its five text views.
     */
    private fun setupLayout4() {
        if (binding4 == null) {
            binding4 = CalendarFourBinding.inflate(layoutInflater, this, true)
        }
        val binding4 = this.binding4!!
        try {
            if (binding4.root.parent == null) {
                addView(binding4.root)
            }
            binding4.root.setOnClickListener {
                openCalendarApp()
            }
            binding4.timeText.setOnClickListener {
                openClockApp()
            }
            typeConfig?.apply {
                val views = this.views
                val widgetDir =
                    File(PrefUtils.getStorageDir(context, "widget_cfg_res"), this.name)
                val typeface = this.font.runCatching {
                    Typeface.createFromFile(File(widgetDir, this)).takeIf { it != Typeface.DEFAULT }
                }.getOrNull()
                typeface?.let {
                    binding4.timeText.typeface = it
                    binding4.dateText.typeface = it
                    binding4.monthText.typeface = it
                    binding4.weekText.typeface = it
                    binding4.dayText.typeface = it
                }
                views?.forEach { info ->
                    val viewId = resources.getIdentifier(info.view_id, "id", context.packageName)
                    if (viewId > 0) {
                        val findViewById = binding4.root.findViewById<View>(viewId)
                        applyViewInfo(info, findViewById, widgetDir)
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Battery layout for "calendar_3". Unlike the other calendar setups, nothing here is wrapped
     * in try/catch, so an exception from the battery read or the config propagates to applyType's
     * caller.
     */
    private fun setupLayout3() {
        if (binding3 == null) {
            binding3 = BatteryBinding.inflate(
                layoutInflater, this, true
            )
        }
        val binding3 = this.binding3!!

        if (binding3.root.parent == null) {
            addView(binding3.root)
        }

        binding3.root.setOnClickListener {
            openCalendarApp()
        }

        binding3.hourText.setOnClickListener {
            openClockApp()
        }
        binding3.minuteText.setOnClickListener {
            openClockApp()
        }

        val batteryStatusFilter = IntentFilter("android.intent.action.BATTERY_CHANGED")
        // 检查initialStatus是否为null
        var initialStatus: Intent? = null
        // With a null receiver, registerReceiver registers nothing and only returns the current
        // sticky BATTERY_CHANGED intent, or null. The percentage is therefore read once, when this
        // layout is built, and is not updated afterwards.
        initialStatus = ContextCompat.registerReceiver(
            context,
            null, batteryStatusFilter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        initialStatus?.apply {
            // EXTRA_LEVEL is shown as-is after "Battery:"; when the extra is absent the text reads
            // 100%.
            val level = getIntExtra(BatteryManager.EXTRA_LEVEL, 100)
            binding3.batteryText.text = "Battery:$level%"
        }

        typeConfig?.apply {
            val views = this.views
            val widgetDir =
                File(PrefUtils.getStorageDir(context, "widget_cfg_res"), this.name)
            val typeface = this.font.runCatching {
                Typeface.createFromFile(File(widgetDir, this)).takeIf { it != Typeface.DEFAULT }
            }.getOrNull()
            typeface?.let {
                binding3.batteryText.typeface = it
                binding3.dateText.typeface = it
                binding3.hourText.typeface = it
                binding3.minuteText.typeface = it
                binding3.weekText.typeface = it
            }
            views?.forEach { info ->
                val viewId = resources.getIdentifier(info.view_id, "id", context.packageName)
                if (viewId > 0) {
                    val findViewById = binding3.root.findViewById<View>(viewId)
                    applyViewInfo(info, findViewById, widgetDir)
                }
            }
        }
    }


    /**
     * Layout for "calendar_2": a bundled asset font, a Sunday-first week row in which today's date
     * gets a selected background and a light text color, and then the config overrides. Errors are
     * caught and dropped.
     */
    private fun setupLayout2() {
        if (binding2 == null) {
            binding2 = CalendarTwoBinding.inflate(layoutInflater, this, true)
        }
        val binding2 = this.binding2!!
        try {
            if (binding2.root.parent == null) {
                addView(binding2.root)
            }

            binding2.root.setOnClickListener {
                openCalendarApp()
            }

            binding2.hourText.setOnClickListener {
                openClockApp()
            }
            binding2.minuteText.setOnClickListener {
                openClockApp()
            }
            // 创建字体
            val font = Typeface.createFromAsset(context.assets, "fonts/jingnanmaiyuan.ttf")
            // 应用字体到时间文本
            binding2.hourText.typeface = font
            binding2.minuteText.typeface = font
            binding2.weekText.typeface = font
            binding2.dateText.typeface = font
            binding2.sunDate.typeface = font
            binding2.monDate.typeface = font
            binding2.tueDate.typeface = font
            binding2.wedDate.typeface = font
            binding2.thuDate.typeface = font
            binding2.friDate.typeface = font
            binding2.satDate.typeface = font
            // 创建星期和日期映射
            val time = Calendar.getInstance().timeInMillis
            val calendar = Calendar.getInstance()
            val currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1

            val dayTextViews = arrayListOf(
                binding2.sunDate, binding2.monDate, binding2.tueDate, binding2.wedDate,
                binding2.thuDate, binding2.friDate, binding2.satDate
            )
            // The same index and offset scheme as setupLayout5 fills in the date numbers; only the
            // selected (today) cell shows the selectedDayBg drawable.
            dayTextViews.forEachIndexed { index, bean ->
                // 高亮当前星期几
                bean.isSelected = currentDayOfWeek == index
                val drawable = StateListDrawable()
                drawable.addState(
                    intArrayOf(android.R.attr.state_selected), resources.getDrawable(
                        WidgetDrawables.selectedDayBg
                    )
                )
                // The empty state set matches every other state, and its null drawable leaves
                // unselected days without a background.
                drawable.addState(intArrayOf(), null)
                bean.background = drawable

                val colorStateList = ColorStateList(
                    arrayOf(
                        intArrayOf(android.R.attr.state_selected),
                        intArrayOf()
                    ), intArrayOf(
                        0xFFFEECE0.toInt(),
                        0xFF4A5F7D.toInt()
                    )
                )
                bean.setTextColor(colorStateList)

                val offset = index - currentDayOfWeek
                calendar.timeInMillis = time
                calendar.add(Calendar.DATE, offset)
                bean.text = "${calendar.get(Calendar.DATE)}"
            }

            // A config font replaces the asset font set above on the same eleven views; per-view
            // entries are applied after it.
            typeConfig?.apply {
                val views = this.views
                val widgetDir =
                    File(PrefUtils.getStorageDir(context, "widget_cfg_res"), this.name)
                val typeface = this.font.runCatching {
                    Typeface.createFromFile(File(widgetDir, this)).takeIf { it != Typeface.DEFAULT }
                }.getOrNull()
                typeface?.let {
                    binding2.hourText.typeface = it
                    binding2.minuteText.typeface = it
                    binding2.weekText.typeface = it
                    binding2.dateText.typeface = it
                    binding2.sunDate.typeface = it
                    binding2.monDate.typeface = it
                    binding2.tueDate.typeface = it
                    binding2.wedDate.typeface = it
                    binding2.thuDate.typeface = it
                    binding2.friDate.typeface = it
                    binding2.satDate.typeface = it
                }
                views?.forEach { info ->
                    val viewId = resources.getIdentifier(info.view_id, "id", context.packageName)
                    if (viewId > 0) {
                        val findViewById = binding2.root.findViewById<View>(viewId)
                        applyViewInfo(info, findViewById, widgetDir)
                    }
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Default layout (type "" or "calendar_1"): date, month and week texts open the calendar app,
     * and hour and minute open the clock app. This layout reads nothing from typeConfig; its cards
     * are resized by fitTexts in onMeasure and tinted by onWallpaperChange.
     */
    private fun setupLayout1() {
        if (binding == null) {
            binding = CalendarOneBinding.inflate(layoutInflater, this, true)
        }
        val binding = this.binding!!
        if (binding.root.parent == null) {
            addView(binding.root)
        }
        val findViewName = this.resources.getResourceName(binding.bgView.id)
        val findViewId = binding.bgView.id

        // WEEK_OF_YEAR comes from a default-locale Calendar, so the week's first day and the
        // numbering of week 1 follow the device locale.
        val weekOfYear = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR)
        binding.dateText.setOnClickListener {
            openCalendarApp()
        }
        binding.monthText.setOnClickListener {
            openCalendarApp()
        }
        binding.weekText.setOnClickListener {
            openCalendarApp()
        }
        binding.hourText.setOnClickListener {
            openClockApp()
        }
        binding.minuteText.setOnClickListener {
            openClockApp()
        }

        binding.weekText.text = "Week $weekOfYear"
        // Called directly so the tint is set on first build; the wallpaper listener is only
        // registered once the view is attached.
        onWallpaperChange()
    }

    /**
     * Analog clock layout for "clock_1": each config entry names a clock part by view_id and an
     * image file in bg, which replaces that part of the dial.
     */
    private fun setupClockLayout() {
        if (clockBinding1 == null) {
            clockBinding1 = ClockBinding.inflate(layoutInflater, this, true)
        }
        val clockBinding1 = this.clockBinding1!!
        if (clockBinding1.root.parent == null) {
            addView(clockBinding1.root)
        }
        try {
            typeConfig?.apply {
                val views = this.views
                val widgetDir =
                    File(PrefUtils.getStorageDir(context, "widget_cfg_res"), this.name)
                views?.forEach { info ->
                    val dial1 = info.bg.runCatching {
                        Drawable.createFromPath(File(widgetDir, this).absolutePath)
                    }.onFailure { ColorDrawable(Color.TRANSPARENT) }.getOrNull()
                    // Entries are matched by view_id. For hour and minute a null drawable is
                    // replaced by a transparent one.
                    val dial2 = dial1
                    "initClock1: ${info.view_id} ${dial2} + ${info.bg}".v()
                    // "dial_2" goes to the clock that also holds the hands, and "dial_1" goes to
                    // the separate analogClockDail view. Entries with any other view_id are
                    // skipped.
                    when (info.view_id) {
                        "dial_2" -> setClockDial(clockBinding1.analogClock, dial2)
                        "dial_1" -> setClockDial(clockBinding1.analogClockDail, dial2)
                        "hour" -> setClockHourHand(clockBinding1.analogClock, dial2 ?: ColorDrawable(Color.TRANSPARENT))
                        "minute" -> setClockMinuteHand(clockBinding1.analogClock, dial2 ?: ColorDrawable(Color.TRANSPARENT))
                        "second" -> setClockSecondHand(clockBinding1.analogClock, dial2)
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Applies one config entry to one view. Text settings apply only to a TextView. The bg image
     * goes to a ShapeableImageView's background, to an ImageView's image or to a TextView's
     * background, checked in that order; any other view type ignores bg.
     */
    private fun applyViewInfo(info: ViewInfo, view: View?, widgetDir: File) {
        view?.apply {
            val textView = this as? TextView
            val imageView = this as? ImageView
            // ShapeableImageView extends ImageView, so both casts succeed for it; the shapeView
            // checks come first below so it gets a background rather than an image.
            val shapeView = this as? ShapeableImageView
            textView?.apply {
                // As in the setup methods, an unreadable font yields null and Typeface.DEFAULT is
                // ignored.
                val font = info.text_font.runCatching {
                    Typeface.createFromFile(File(widgetDir, this))
                }.getOrNull()
                font?.let {
                    if (font != Typeface.DEFAULT) {
                        typeface = it
                    }
                }
                if (info.text_color.isNotEmpty()) {
                    // text_color is either one color or two separated by a space, selected first:
                    // "#FFFFFF #80FFFFFF" makes white the selected color and the half-alpha value
                    // the normal one. In the two-color form an unparsable part falls back to
                    // white; a single unparsable color is skipped.
                    val split = info.text_color.split(" ")
                    if (split.size > 1) {
                        val selected = split[0].runCatching {
                            this.toColorInt()
                        }.getOrDefault(Color.WHITE)
                        val normal = split[1].runCatching {
                            this.toColorInt()
                        }.getOrDefault(Color.WHITE)
                        val colorStateList = ColorStateList(
                            arrayOf(
                                intArrayOf(android.R.attr.state_selected),
                                intArrayOf()
                            ), intArrayOf(
                                selected,
                                normal
                            )
                        )
                        setTextColor(colorStateList)
                    } else {
                        val textColor = info.text_color.runCatching {
                            this.toColorInt()
                        }.getOrNull()
                        textColor?.let {
                            setTextColor(it)
                        }
                    }
                }
                // Empty text and a text_size of zero or less mean "keep the layout's value";
                // text_size is in dp.
                if (!info.text.isEmpty()) {
                    text = info.text
                }
                if (info.text_size > 0) {
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, info.text_size.toFloat())
                }
            }
            // bg also uses the "selected normal" pair form: two file names become a
            // StateListDrawable whose unreadable half is stored as null.
            if (info.bg.isNotEmpty()) {
                val split = info.bg.split(" ")
                val bgDrawable = if (split.size > 1) {
                    val selectedDrawable =
                        split[0].runCatching { Drawable.createFromPath(File(widgetDir, this).absolutePath) }.getOrNull()
                    val normalDrawable =
                        split[1].runCatching { Drawable.createFromPath(File(widgetDir, this).absolutePath) }.getOrNull()
                    val stateListDrawable = StateListDrawable()
                    stateListDrawable.addState(intArrayOf(android.R.attr.state_selected), selectedDrawable)
                    stateListDrawable.addState(intArrayOf(), normalDrawable)
                    stateListDrawable
                } else {
                    val bgFile = File(widgetDir, info.bg)
                    val bgDrawable = bgFile.runCatching {
                        Drawable.createFromPath(this.absolutePath)
                    }.getOrNull() ?: return
                    bgDrawable.apply {
                        if (shapeView != null) {
                            // When the view's current background is a stateful StateListDrawable
                            // (such as a selected-day highlight), the new image is shown only in
                            // the selected state and unselected views keep no background.
                            if (shapeView.background is StateListDrawable && shapeView.background.isStateful) {
                                val stateListDrawable = StateListDrawable()
                                stateListDrawable.addState(
                                    intArrayOf(android.R.attr.state_selected),
                                    bgDrawable
                                )
                                stateListDrawable.addState(intArrayOf(), null)
                                shapeView.background = stateListDrawable
                                return
                            }
                            shapeView.background = bgDrawable
                            return
                        }
                        // The same stateful check for an ImageView, made against its image
                        // drawable rather than its background.
                        if (imageView != null) {
                            if (imageView.drawable is StateListDrawable && imageView.drawable.isStateful) {
                                val stateListDrawable = StateListDrawable()
                                stateListDrawable.addState(intArrayOf(android.R.attr.state_selected), bgDrawable)
                                stateListDrawable.addState(intArrayOf(), null)
                                imageView.setImageDrawable(stateListDrawable)
                                return
                            }
                            imageView.setImageDrawable(bgDrawable)
                            return
                        }
                        // A TextView without a stateful StateListDrawable background does not
                        // return here; it falls through and gets the plain image as its background
                        // below.
                        if (textView != null) {
                            if (textView.background is StateListDrawable && textView.background.isStateful) {
                                val stateListDrawable = StateListDrawable()
                                stateListDrawable.addState(intArrayOf(android.R.attr.state_selected), bgDrawable)
                                stateListDrawable.addState(intArrayOf(), null)
                                textView.background = stateListDrawable
                                return
                            }
                        }
                    }
                    bgDrawable
                }
                // Reached for the two-file pair and for a TextView whose background is not a
                // stateful StateListDrawable; shapeView is tested first for the subclass reason
                // noted above.
                if (shapeView != null) {
                    shapeView.background = bgDrawable
                } else if (imageView != null) {
                    imageView.setImageDrawable(bgDrawable)
                } else if (textView != null) {
                    textView.background = bgDrawable
                }
            }
        }
    }


    /**
     * On API 31+ the public setDial(Icon) is used: null selects the default dial resource, a
     * bitmap is wrapped in an Icon, and any other drawable type returns with the dial unchanged.
     * Below 31 the private field mDial is set by reflection, again falling back to the default
     * dial, and a failure is only printed.
     */
    private fun setClockDial(analogClock: AnalogClock, drawable: Drawable?) {
        if (Utilities.isSdkAtLeast31) {
            val icon = if (drawable == null) {
                Icon.createWithResource(
                    context,
                    WidgetDrawables.defaultClockDial
                )
            } else if (drawable is BitmapDrawable) {
                android.graphics.drawable.Icon.createWithBitmap(drawable.bitmap)
            } else {
                return
            }
            analogClock.setDial(icon)
        } else {
            try {
                val dialField = AnalogClock::class.java.getDeclaredField("mDial")
                dialField.isAccessible = true
                dialField.set(
                    analogClock,
                    drawable ?: ContextCompat.getDrawable(context, WidgetDrawables.defaultClockDial)
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * On API 31+ only a BitmapDrawable is applied, so the transparent ColorDrawable that
     * setupClockLayout passes for a missing file leaves the hand as it was. Below 31 that
     * drawable, or null, is written into the private field mHourHand.
     */
    private fun setClockHourHand(analogClock: AnalogClock, drawable: Drawable?) {
        if (Utilities.isSdkAtLeast31) {
            if (drawable is BitmapDrawable) {
                analogClock.setHourHand(android.graphics.drawable.Icon.createWithBitmap(drawable.bitmap))
            }
        } else {
            try {
                val dialField = AnalogClock::class.java.getDeclaredField("mHourHand")
                dialField.isAccessible = true
                dialField.set(analogClock, drawable)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Same rules as the hour hand, applied through setMinuteHand or the field mMinuteHand.
     */
    private fun setClockMinuteHand(analogClock: AnalogClock, drawable: Drawable?) {
        if (Utilities.isSdkAtLeast31) {
            if (drawable is BitmapDrawable) {
                analogClock.setMinuteHand(
                    android.graphics.drawable.Icon.createWithBitmap(
                        drawable.bitmap
                    )
                )
            }
        } else {
            try {
                val dialField = AnalogClock::class.java.getDeclaredField("mMinuteHand")
                dialField.isAccessible = true
                dialField.set(analogClock, drawable)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * On API 31+ a null drawable is passed to setSecondHand as a null Icon, a bitmap is wrapped in
     * an Icon, and any other drawable type returns with no change. Below 31 the drawable, null
     * included, is written into the field mSecondHand.
     */
    private fun setClockSecondHand(analogClock: AnalogClock, drawable: Drawable?) {
        if (Utilities.isSdkAtLeast31) {
            val icon = if (drawable == null) {
                null
            } else if (drawable is BitmapDrawable) {
                android.graphics.drawable.Icon.createWithBitmap(drawable.bitmap)
            } else {
                return
            }
            analogClock.setSecondHand(icon)
        } else {
            try {
                val dialField = AnalogClock::class.java.getDeclaredField("mSecondHand")
                dialField.isAccessible = true
                dialField.set(analogClock, drawable)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        private val dayNames = arrayOf("SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT")
    }

    /**
     * Any exception from building or starting the intent is swallowed, so a tap with no matching
     * app does nothing.
     */
    private fun openCalendarApp() {
        try {
            val intent = AppUtil.getCalendarIntent()
            context.startActivity(intent)
        } catch (E: Exception) {
        }
    }

    /**
     * Same handling as openCalendarApp, using the clock intent from IntentFactory.
     */
    private fun openClockApp() {
        try {
            val intent = IntentFactory.createClockIntent(context)
            context.startActivity(intent)
        } catch (E: Exception) {
        }
    }

    /**
     * The config is stored before applyType because every setup method reads typeConfig. Here the
     * layout is chosen by the config's own type.
     */
    fun updateWidgetConfig(widgetCfg: ClockCalendarBean) {
        typeConfig = widgetCfg
        applyType(widgetCfg.type)
    }

    fun applyType(type: String) {
        this.type = type
        "updateType: $type".v()
        // This detaches whichever binding root is showing; the setup method that follows
        // reattaches its own root. A type that matches no branch leaves the widget empty.
        removeAllViews()
        when {
            "" == type -> setupLayout1()
            "calendar_1" == type -> setupLayout1()
            "calendar_2" == type -> setupLayout2()
            "calendar_3" == type -> setupLayout3()
            "calendar_4" == type -> setupLayout4()
            "calendar_5" == type -> setupLayout5()
            "calendar_6" == type -> setupLayout6()
            "clock_1" == type -> setupClockLayout()
        }
    }

    /**
     * Returns an empty string for every widget type.
     */
    fun getTitle(): String {
        return ""
    }

    /**
     * The listener is registered only while the view is attached and removed on detach, so
     * onWallpaperChange runs from this path only during that window.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        WallpaperChangeUtil.addWallpaperChangeListener(context, this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        WallpaperChangeUtil.removeWallpaperChangeListener(this)
    }

    fun onColorsChanged(colors: java.util.ArrayList<Int>) {

    }

    /**
     * super.onMeasure runs first to set this view's own size. Each cached binding's content is
     * then measured at exactly the parent's size, including bindings of types no longer shown.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // 获取父视图传入的宽度（可能是精确值或最大值）
        val parentWidth = MeasureSpec.getSize(widthMeasureSpec)
        val parentHeight = MeasureSpec.getSize(heightMeasureSpec)

        val width = SizeHelper.getSize(parentWidth, parentHeight)

        // Layout 1 is measured twice: the first pass gives the cards the measuredWidth that
        // fitTexts reads, and the second lays the rescaled texts out again.
        binding?.contentLayout?.let {
            val w = View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
            val h = View.MeasureSpec.makeMeasureSpec(parentHeight, View.MeasureSpec.EXACTLY)
            it.measure(w, h)
            // The cards take their widths from the widget's size (a 2x2 one is half as wide as a
            // 4x2 one): their texts are fitted to them and measured again.
            binding?.let { b -> listOf(b.timeCard, b.weekCard, b.dateCard).forEach { card -> fitTexts(card as ViewGroup) } }
            it.measure(w, h)
        }
        binding2?.contentLayout?.let {
            val w = View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
            val h = View.MeasureSpec.makeMeasureSpec(parentHeight, View.MeasureSpec.EXACTLY)
            it.measure(w, h)
        }
        binding3?.contentLayout?.let {
            val w = View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
            val h = View.MeasureSpec.makeMeasureSpec(parentHeight, View.MeasureSpec.EXACTLY)
            it.measure(w, h)
        }
        binding4?.contentLayout?.let {
            val w = View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
            val h = View.MeasureSpec.makeMeasureSpec(parentHeight, View.MeasureSpec.EXACTLY)
            it.measure(w, h)
        }
        binding5?.contentLayout?.let {
            val w = View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
            val h = View.MeasureSpec.makeMeasureSpec(parentHeight, View.MeasureSpec.EXACTLY)
            it.measure(w, h)
        }
        binding6?.contentLayout?.let {
            val w = View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
            val h = View.MeasureSpec.makeMeasureSpec(parentHeight, View.MeasureSpec.EXACTLY)
            it.measure(w, h)
        }
        // The clock layout has no contentLayout, so its root is measured instead.
        clockBinding1?.root?.let {
            val w = View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
            val h = View.MeasureSpec.makeMeasureSpec(parentHeight, View.MeasureSpec.EXACTLY)
            it.measure(w, h)
        }
    }

    /** The text sizes of the layout, before fitTexts scaled them. */
    private val layoutTextSizes = HashMap<TextView, Float>()

    /**
     * Fits a card's row of texts into its width on one line: their layout sizes, scaled down as
     * far as the card is narrower than they need (2 px a text for rounding).
     */
    private fun fitTexts(card: ViewGroup) {
        // Every child of a card is cast to TextView, so a card holding any other view type throws
        // ClassCastException.
        val texts = (0 until card.childCount).map { card.getChildAt(it) as TextView }
        // getOrPut records each text's size the first time it is seen, and later passes measure
        // from that recorded size, so repeated measures never shrink a text further. A copy of the
        // Paint is used so the measuring does not change the view's paint.
        val wanted = texts.sumOf {
            Paint(it.paint).apply { textSize = layoutTextSizes.getOrPut(it) { it.textSize } }
                .measureText(it.text.toString()).toDouble()
        }
        // Worked example: a 200 px card with 10 px padding on each side and three texts gives room
        // = 200 - 20 - 6 = 174. If the texts need 232 px, scale = 174 / 232 = 0.75, so a 40 px
        // text becomes 30 px.
        val room = card.measuredWidth - card.paddingLeft - card.paddingRight - 2 * texts.size
        // When the texts fit, the scale is 1 and every text returns to its recorded layout size,
        // which undoes any earlier shrinking.
        val scale = if (wanted > room) (room / wanted).toFloat() else 1f
        // Sizes are set in pixels because the recorded sizes came from TextView.textSize, which is
        // in pixels.
        texts.forEach { it.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutTextSizes[it]!! * scale) }
    }

    /**
     * Runs directly from setupLayout1 and from the wallpaper listener. WallpaperViewUtils.update
     * runs at once; the palette check is posted to run one second later.
     */
    override fun onWallpaperChange() {
        WallpaperViewUtils.update(this)
        postDelayed({
            val colors = WallpaperPaletteUtil.getInstance().getPalette(context)
            val bottomNavigationDarkMode =
                WallpaperPaletteUtil.getInstance().isDarkPalette(colors)
            val binding = this.binding
            // A dark palette gives layout 1's background and three cards a translucent dark tint;
            // otherwise those tints are cleared. Only layout 1's binding is touched, and only if
            // it has been inflated.
            if (bottomNavigationDarkMode) {
                if (binding != null) {
                    ViewCompat.setBackgroundTintList(
                        binding.bgView,
                        ColorStateList.valueOf(0x33000000)
                    )
                    ViewCompat.setBackgroundTintList(
                        binding.bgView,
                        ColorStateList.valueOf(0x33000000)
                    )
                    ViewCompat.setBackgroundTintList(
                        binding.weekCard,
                        ColorStateList.valueOf(0x33000000)
                    )
                    ViewCompat.setBackgroundTintList(
                        binding.dateCard,
                        ColorStateList.valueOf(0x33000000)
                    )
                    ViewCompat.setBackgroundTintList(
                        binding.timeCard,
                        ColorStateList.valueOf(0x33000000)
                    )
                }
            } else if (binding != null) {
                ViewCompat.setBackgroundTintList(
                    binding.bgView,
                    null
                )
                ViewCompat.setBackgroundTintList(
                    binding.weekCard,
                    null
                )
                ViewCompat.setBackgroundTintList(
                    binding.dateCard,
                    null
                )
                ViewCompat.setBackgroundTintList(
                    binding.timeCard,
                    null
                )
            }

        }, 1000L)
    }
}
