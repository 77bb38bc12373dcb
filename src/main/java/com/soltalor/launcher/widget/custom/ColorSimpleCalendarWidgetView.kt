/*
 * Shows a calendar widget in one of three inflated layouts, each with its own clock fonts, weekday
 * labels and a click action that starts the activity from AppUtil.getCalendarIntent. Construction
 * always attaches the first layout. setColorName later swaps layouts by detaching the other two
 * roots from the shared container and re-running the matching init method, which reuses a binding
 * once it has been inflated. Layouts two and three fill their date and weekday fields from a text
 * watcher on their clock, so those labels are recomputed whenever the clock text changes.
 * onColorsLoaded restyles only the layout whose root is currently attached: a non-transparent
 * first color tints it directly, while a transparent one falls back to fixed colors and then to
 * the theme config's colors for the current type.
 */
package com.soltalor.launcher.widget.custom

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater

import com.soltalor.launcher.R
import com.soltalor.launcher.databinding.ColorSimpleCalendarWidgetLayout2Binding
import com.soltalor.launcher.databinding.ColorSimpleCalendarWidgetLayout3Binding
import com.soltalor.launcher.databinding.ColorSimpleCalendarWidgetLayoutBinding
import com.soltalor.launcher.util.AppUtil
import com.midelor.util.CollectionUtils
import com.midelor.util.Utilities
import sizing.SizeHelper

import app.widget.theme.WidgetThemeConfig

import java.io.IOException
import java.text.DecimalFormat
import java.util.Calendar

class ColorSimpleCalendarWidgetView @Throws(IOException::class) constructor(context: Context) :
    OSBasicWidget(context) {
    /**
     * Each binding is inflated on first use and kept afterwards, even while its root is detached,
     * so switching back to a layout reuses its views and its one-time text watcher; null means
     * that layout has never been shown.
     */
    var binding: ColorSimpleCalendarWidgetLayoutBinding? = null
    var binding2: ColorSimpleCalendarWidgetLayout2Binding? = null
    var binding3: ColorSimpleCalendarWidgetLayout3Binding? = null
    /**
     * Theme-supplied colors, read once in the init block and consulted only when onColorsLoaded
     * receives a transparent first color.
     */
    var typeConfig: ColorWidgetBean? = null
    /**
     * Key of the layout currently shown and the lookup key into typeConfig; setColorName updates
     * it even for strings that match none of the three layouts.
     */
    var type = "calendar_1"

    override fun getTitle(): String = "Calendar"

    /**
     * The attribute set is ignored; delegating to the primary constructor means instances built
     * from XML also run the init block and start on the first layout.
     */
    @Throws(IOException::class)
    constructor(context: Context, attrs: AttributeSet?) : this(context) {

    }

    /**
     * Builds or re-attaches the first layout. It can run again after setColorName detached the
     * root: the binding and its decorator image are kept, and only the re-attach, the fonts and
     * the click listener are redone.
     */
    private fun initCalendar1() {
        // 初始化 color_simple_calendar_widget_layout.xml
        if (binding == null) {
            // Inflating with attachToParent true already adds the root to container, so on the
            // first call the parent check below finds it attached and skips addView.
            binding = ColorSimpleCalendarWidgetLayoutBinding.inflate(
                LayoutInflater.from(context),
                container, true
            )
            // The decorator image is set only at inflation, passing the theme key and
            // R.drawable.e1 to the theme loader; later re-attaches don't reload it.
            binding!!.imageView.setImageDrawable(
                WidgetThemeConfig.loadThemeDrawable(
                    context,
                    "color_calendar_1_decorator", R.drawable.e1
                )
            )
        }
        // 检查binding.root是否已经添加到container中
        if (binding!!.root.parent == null) {
            // Reached when setColorName removed this root earlier; re-adding restores the kept
            // views without inflating again.
            container.addView(binding!!.root)
        }
        // 设置字体
        try {
            // The font is reloaded from assets on every call; a failed load is swallowed and the
            // layout's own typefaces stay.
            val typeface =
                Typeface.createFromAsset(context.assets, "fonts/Oswald-Medium.ttf")
            binding!!.clock.typeface = typeface
            binding!!.secondClock.typeface = typeface
        } catch (e: Exception) {
        }
        // setOnClickListener replaces the earlier listener, so repeated calls don't stack
        // handlers; if starting the activity throws, the Throwable is caught and the tap does
        // nothing.
        binding!!.root.setOnClickListener{
            val launchIntent = AppUtil.getCalendarIntent()
            try {
                context.startActivity(launchIntent)
            } catch (t: Throwable) {
            }
        }
    }

    /**
     * Same attach sequence as initCalendar1, plus a watcher that derives today's weekday and
     * yesterday's and tomorrow's dates from the current time.
     */
    private fun initCalendar2() {
        // 初始化 color_simple_calendar_widget_layout2.xml
        val firstInit = binding2 == null
        if (binding2 == null) {
            binding2 = ColorSimpleCalendarWidgetLayout2Binding.inflate(
                LayoutInflater.from(context),
                container, true
            )
        }
        // 检查binding2.root是否已经添加到container中
        if (binding2!!.root.parent == null) {
            container.addView(binding2!!.root)
        }
        // 设置字体
        try {
            // One SemiBold face for the main clock and one Regular face shared by the six smaller
            // fields; if the first asset fails, none of the assignments in the block run, and if
            // the second fails, only the clock gets its face.
            val typeface2 =
                Typeface.createFromAsset(context.assets, "fonts/Oswald-SemiBold.ttf")
            binding2!!.clock.typeface = typeface2
            val typefact2 =
                Typeface.createFromAsset(context.assets, "fonts/Oswald-Regular.ttf")
            binding2!!.prevDate.typeface = typefact2
            binding2!!.secondClock.typeface = typefact2
            binding2!!.nextDate.typeface = typefact2
            binding2!!.prevWeekday.typeface = typefact2
            binding2!!.weekday.typeface = typefact2
            binding2!!.nextWeekday.typeface = typefact2
        } catch (e: Exception) {
        }
        // Non-null local captured by the watcher, so its callbacks don't go through the nullable
        // field.
        val calendarBinding = binding2!!
        // Guarded by firstInit, so returning to this layout doesn't register a second watcher; the
        // new text itself is ignored and the change only triggers a fresh read of the system time.
        if (firstInit) binding2!!.clock.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 显示当前是星期几
                val currentTime = Calendar.getInstance()
                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes
                // weekdays directly; a Wednesday gives 4 - 1 = 3, which is WED.
                val currentDayOfWeek = currentTime[Calendar.DAY_OF_WEEK]
                calendarBinding.weekday.text = weekdays[currentDayOfWeek - 1]

                // 显示前一天及相应的周几
                currentTime.timeInMillis = currentTime.timeInMillis - 24 * 60 * 60 * 1000
                // Read after the timestamp was moved back 86,400,000 ms (24 * 60 * 60 * 1000, well
                // within Int range), so on 1 March of a non-leap year this yields 28, with the
                // month rollover done by Calendar.
                val previousDay = currentTime[Calendar.DAY_OF_MONTH]
                val previousDayWeek = currentTime[Calendar.DAY_OF_WEEK]
                // The "00" pattern pads single digits, so day 5 is shown as 05 while 28 stays 28.
                val decimalFormat = DecimalFormat("00")
                calendarBinding.prevDate.text = decimalFormat.format(previousDay)
                calendarBinding.prevWeekday.text = weekdays[previousDayWeek - 1]

                // 显示下一天及相应的周几
                val nextTime = Calendar.getInstance()
                // A fresh instance is needed because currentTime was already shifted a day back;
                // reusing it would take a two-day step.
                nextTime.timeInMillis = nextTime.timeInMillis + 24 * 60 * 60 * 1000
                val nextDay = nextTime[Calendar.DAY_OF_MONTH]
                val nextDayWeek = nextTime[Calendar.DAY_OF_WEEK]
                calendarBinding.nextDate.text = decimalFormat.format(nextDay)
                calendarBinding.nextWeekday.text = weekdays[nextDayWeek - 1]
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        // refreshTime is called only where isSdkAtLeast30 holds; otherwise the date and weekday
        // fields are filled only once the clock text next changes and fires the watcher.
        if (Utilities.isSdkAtLeast30) binding2!!.clock.refreshTime()
        binding2!!.root.setOnClickListener{
            val launchIntent = AppUtil.getCalendarIntent()
            try {
                context.startActivity(launchIntent)
            } catch (t: Throwable) {
            }
        }
    }

    /**
     * Same attach flow for the third layout, whose watcher writes only today's weekday into
     * textView.
     */
    private fun initCalendar3() {
        // 初始化 color_simple_calendar_widget_layout3.xml
        val firstInit = binding3 == null
        if (binding3 == null) {
            binding3 = ColorSimpleCalendarWidgetLayout3Binding.inflate(
                LayoutInflater.from(context),
                container, true
            )
        }
        // 检查binding3.root是否已经添加到container中
        if (binding3!!.root.parent == null) {
            container.addView(binding3!!.root)
        }
        // 设置字体
        try {
            // Both text fields share one face; a failed asset load leaves the layout's own
            // typefaces.
            val typeface =
                Typeface.createFromAsset(context.assets, "fonts/Inter-SemiBold.ttf")
            binding3!!.textClock.typeface = typeface
            binding3!!.textView.typeface = typeface
        } catch (e: Exception) {
        }
        val calendarBinding = binding3!!
        // Added only when the binding was just created, so repeated switches to this layout keep a
        // single watcher.
        if (firstInit) binding3!!.textClock.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 显示当前是星期几
                val currentTime = Calendar.getInstance()
                val currentDayOfWeek = currentTime[Calendar.DAY_OF_WEEK]
                // Same 1-based indexing as in initCalendar2: a Saturday gives 7 - 1 = 6, which is
                // SAT.
                calendarBinding.textView.text = weekdays[currentDayOfWeek - 1]
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        // Below the flag, the weekday label keeps its layout text until textClock's text first
        // changes.
        if (Utilities.isSdkAtLeast30) binding3!!.textClock.refreshTime()
        binding3!!.root.setOnClickListener{
            val launchIntent = AppUtil.getCalendarIntent()
            try {
                context.startActivity(launchIntent)
            } catch (t: Throwable) {
            }
        }
    }

    // Runs after the fields above are set; initViews runs from the base constructor, before them.
    init {
        // Every instance starts on the first layout; typeConfig is loaded only afterwards, so it
        // is still null while initCalendar1 runs.
        initCalendar1()
        container.setStartColor(Color.TRANSPARENT)
        container.setEndColor(Color.TRANSPARENT)
        typeConfig = WidgetThemeConfig.loadWidgetConfig(context)
    }

    /**
     * An empty list changes nothing, and only colors[0] is read. Color.TRANSPARENT there selects
     * the fallback path: fixed colors first, then overrides from typeConfig for the current type.
     * Each block runs only if that layout's root is attached to container, so detached layouts
     * keep their last styling.
     */
    override fun onColorsLoaded(colors: ArrayList<Int>) {
        if (CollectionUtils.isNotEmpty(colors)) {
            if (binding != null && binding!!.root.parent == container) {
                // 更新颜色 color_simple_calendar_widget_layout.xml
                val drawable = binding!!.constraintLayout.background
                // Filters and shaders from an earlier call are cleared first, so a solid color set
                // below isn't hidden by an old gradient and the background shows its drawable's
                // own color unless a filter is applied again.
                drawable?.clearColorFilter()
                binding!!.clock.paint.shader = null
                binding!!.secondClock.paint.shader = null
                if (colors[0] != Color.TRANSPARENT) {
                    binding!!.secondClock.setTextColor(ColorStateList.valueOf(colors[0]))
                    binding!!.clock.setTextColor(ColorStateList.valueOf(colors[0]))
                    // Alpha 178 of 255, about 70%, on the first color's RGB; SRC_IN keeps the
                    // image's shape and replaces its pixels with that color.
                    binding!!.imageView.setColorFilter(
                        PorterDuffColorFilter(
                            Color.argb(
                                178,
                                Color.red(colors[0]),
                                Color.green(colors[0]),
                                Color.blue(colors[0])
                            ), PorterDuff.Mode.SRC_IN
                        )
                    )
                } else {
                    // Fixed fallback text color, which stays when typeConfig has no background
                    // list for type or no text list of a handled size.
                    binding!!.secondClock.setTextColor(ColorStateList.valueOf(0xFFFF3D80.toInt()))
                    binding!!.clock.setTextColor(ColorStateList.valueOf(0xFFFF3D80.toInt()))
                    binding!!.imageView.clearColorFilter()
                    val colorBean = typeConfig
                    // Text colors are applied only inside this check, so a config without
                    // background colors for type leaves the fallback text colors even if it has
                    // text colors.
                    if (colorBean != null && colorBean.getBgColor(type) != null) {
                        val bgColorArrayList = colorBean.getBgColor(type)
                        val textColorArrayList = colorBean.getTextColors(type)
                        // An empty list is skipped; only the first background color is used,
                        // painted over the drawable's shape through SRC_IN.
                        if (bgColorArrayList != null && !bgColorArrayList.isEmpty()) {
                            val backImageView = binding!!.constraintLayout.background
                            backImageView?.setColorFilter(
                                PorterDuffColorFilter(
                                    bgColorArrayList[0],
                                    PorterDuff.Mode.SRC_IN
                                )
                            )
                        }
                        // Lists of 1, 2 or 3 colors are handled; any other size keeps the fallback
                        // color.
                        if (textColorArrayList != null) {
                            if (textColorArrayList.size == 1) {
                                binding!!.secondClock.setTextColor(
                                    ColorStateList.valueOf(
                                        textColorArrayList[0]
                                    )
                                )
                                binding!!.clock.setTextColor(
                                    ColorStateList.valueOf(
                                        textColorArrayList[0]
                                    )
                                )
                            } else if (textColorArrayList.size == 2) {
                                // Two colors run top to bottom: each gradient lies along the
                                // view's horizontal center from y = 0 down to its height.
                                val textColors =
                                    intArrayOf(textColorArrayList[0], textColorArrayList[1])
                                val stops = floatArrayOf(0.0f, 1.0f)
                                // The gradient takes the view's size at this call, so a later
                                // resize doesn't move it; once on the paint, the shader overrides
                                // the solid text color when drawing.
                                val shader: Shader = LinearGradient(
                                    binding!!.clock.width / 2f,
                                    0f,
                                    binding!!.clock.width / 2f,
                                    binding!!.clock.height.toFloat(),
                                    textColors,
                                    stops,
                                    Shader.TileMode.CLAMP
                                )
                                binding!!.clock.paint.shader = shader
                                val shader1: Shader = LinearGradient(
                                    binding!!.secondClock.width / 2f,
                                    0f,
                                    binding!!.secondClock.width / 2f,
                                    binding!!.secondClock.height.toFloat(),
                                    textColors,
                                    stops,
                                    Shader.TileMode.CLAMP
                                )
                                binding!!.secondClock.paint.shader = shader1
                            } else if (textColorArrayList.size == 3) {
                                val textColors = intArrayOf(
                                    textColorArrayList[0],
                                    textColorArrayList[1],
                                    textColorArrayList[2]
                                )
                                // Even stops: on a 90 px tall clock, color 0 is at the top, color
                                // 1 at 45 px and color 2 at the bottom row.
                                val stops = floatArrayOf(0.0f, 0.5f, 1.0f)
                                val shader: Shader = LinearGradient(
                                    binding!!.clock.width / 2f,
                                    0f,
                                    binding!!.clock.width / 2f,
                                    binding!!.clock.height.toFloat(),
                                    textColors,
                                    stops,
                                    Shader.TileMode.CLAMP
                                )
                                binding!!.clock.paint.shader = shader
                                val shader1: Shader = LinearGradient(
                                    binding!!.secondClock.width / 2f,
                                    0f,
                                    binding!!.secondClock.width / 2f,
                                    binding!!.secondClock.height.toFloat(),
                                    textColors,
                                    stops,
                                    Shader.TileMode.CLAMP
                                )
                                binding!!.secondClock.paint.shader = shader1
                            }
                        }
                    }
                }
            }
            if (binding2 != null && binding2!!.root.parent == container) {
                // 更新颜色 color_simple_calendar_widget_layout2.xml
                binding2!!.clock.paint.shader = null
                if (colors[0] != Color.TRANSPARENT) {
                    binding2!!.clock.setTextColor(ColorStateList.valueOf(colors[0]))
                    // The three weekday labels use the first color at alpha 178, while the clock,
                    // date fields and second clock get it fully opaque.
                    val weekdaysColor = Color.argb(
                        178, Color.red(colors[0]),
                        Color.green(colors[0]),
                        Color.blue(colors[0])
                    )
                    binding2!!.prevWeekday.setTextColor(ColorStateList.valueOf(weekdaysColor))
                    binding2!!.weekday.setTextColor(ColorStateList.valueOf(weekdaysColor))
                    binding2!!.nextWeekday.setTextColor(ColorStateList.valueOf(weekdaysColor))
                    binding2!!.clock.setTextColor(ColorStateList.valueOf(colors[0]))
                    binding2!!.prevDate.setTextColor(ColorStateList.valueOf(colors[0]))
                    binding2!!.secondClock.setTextColor(ColorStateList.valueOf(colors[0]))
                    binding2!!.nextDate.setTextColor(ColorStateList.valueOf(colors[0]))
                    val drawable2 = binding2!!.constraintLayout.background
                    // -0x1 is 0xFFFFFFFF, opaque white, so SRC_IN paints the background shape
                    // white behind the tinted text.
                    drawable2?.setColorFilter(PorterDuffColorFilter(-0x1, PorterDuff.Mode.SRC_IN))
                } else {
                    // Three fixed fallback colors: one for the clock, one for the weekday labels
                    // and one for the dates and second clock; theme colors below may override
                    // them.
                    binding2!!.clock.setTextColor(ColorStateList.valueOf(0xFF333333.toInt()))
                    binding2!!.prevWeekday.setTextColor(ColorStateList.valueOf(0xFFF7305A.toInt()))
                    binding2!!.weekday.setTextColor(ColorStateList.valueOf(0xFFF7305A.toInt()))
                    binding2!!.nextWeekday.setTextColor(ColorStateList.valueOf(0xFFF7305A.toInt()))
                    binding2!!.prevDate.setTextColor(ColorStateList.valueOf(0xFF40403E.toInt()))
                    binding2!!.secondClock.setTextColor(ColorStateList.valueOf(0xFF40403E.toInt()))
                    binding2!!.nextDate.setTextColor(ColorStateList.valueOf(0xFF40403E.toInt()))
                    val drawable2 = binding2!!.constraintLayout.background
                    // Drops the white filter left by a previous non-transparent call, so the
                    // background shows its drawable's own color unless the theme supplies one.
                    drawable2?.clearColorFilter()
                    val colorBean = typeConfig
                    if (colorBean != null && colorBean.getBgColor(type) != null) {
                        val bgColorArrayList = colorBean.getBgColor(type)
                        val textColorArrayList = colorBean.getTextColors(type)
                        if (bgColorArrayList != null && !bgColorArrayList.isEmpty()) {
                            val backImageView = binding2!!.constraintLayout.background
                            backImageView?.setColorFilter(
                                PorterDuffColorFilter(
                                    bgColorArrayList[0],
                                    PorterDuff.Mode.SRC_IN
                                )
                            )
                        }
                        if (textColorArrayList != null) {
                            if (textColorArrayList.size == 1) {
                                binding2!!.clock.setTextColor(
                                    ColorStateList.valueOf(
                                        textColorArrayList[0]
                                    )
                                )
                                binding2!!.prevWeekday.setTextColor(
                                    ColorStateList.valueOf(
                                        textColorArrayList[0]
                                    )
                                )
                                binding2!!.weekday.setTextColor(
                                    ColorStateList.valueOf(
                                        textColorArrayList[0]
                                    )
                                )
                                binding2!!.nextWeekday.setTextColor(
                                    ColorStateList.valueOf(
                                        textColorArrayList[0]
                                    )
                                )
                                binding2!!.prevDate.setTextColor(
                                    ColorStateList.valueOf(
                                        textColorArrayList[0]
                                    )
                                )
                                binding2!!.secondClock.setTextColor(
                                    ColorStateList.valueOf(
                                        textColorArrayList[0]
                                    )
                                )
                                binding2!!.nextDate.setTextColor(
                                    ColorStateList.valueOf(
                                        textColorArrayList[0]
                                    )
                                )
                            } else if (textColorArrayList.size == 2) {
                                // With two colors, index 0 goes to the clock and date fields and
                                // index 1 to the three weekday labels.
                                binding2!!.clock.setTextColor(
                                    ColorStateList.valueOf(
                                        textColorArrayList[0]
                                    )
                                )
                                binding2!!.prevWeekday.setTextColor(
                                    ColorStateList.valueOf(
                                        textColorArrayList[1]
                                    )
                                )
                                binding2!!.weekday.setTextColor(
                                    ColorStateList.valueOf(
                                        textColorArrayList[1]
                                    )
                                )
                                binding2!!.nextWeekday.setTextColor(
                                    ColorStateList.valueOf(
                                        textColorArrayList[1]
                                    )
                                )
                                binding2!!.prevDate.setTextColor(
                                    ColorStateList.valueOf(
                                        textColorArrayList[0]
                                    )
                                )
                                binding2!!.secondClock.setTextColor(
                                    ColorStateList.valueOf(
                                        textColorArrayList[0]
                                    )
                                )
                                binding2!!.nextDate.setTextColor(
                                    ColorStateList.valueOf(
                                        textColorArrayList[0]
                                    )
                                )
                            } else if (textColorArrayList.size == 3) {
                                // With three colors, dates use index 0 and weekdays index 1, while
                                // the clock keeps the fixed fallback color and is drawn with the
                                // gradient below.
                                binding2!!.prevWeekday.setTextColor(
                                    ColorStateList.valueOf(
                                        textColorArrayList[1]
                                    )
                                )
                                binding2!!.weekday.setTextColor(
                                    ColorStateList.valueOf(
                                        textColorArrayList[1]
                                    )
                                )
                                binding2!!.nextWeekday.setTextColor(
                                    ColorStateList.valueOf(
                                        textColorArrayList[1]
                                    )
                                )
                                binding2!!.prevDate.setTextColor(
                                    ColorStateList.valueOf(
                                        textColorArrayList[0]
                                    )
                                )
                                binding2!!.secondClock.setTextColor(
                                    ColorStateList.valueOf(
                                        textColorArrayList[0]
                                    )
                                )
                                binding2!!.nextDate.setTextColor(
                                    ColorStateList.valueOf(
                                        textColorArrayList[0]
                                    )
                                )
                                // Colors are reversed and the stops pulled in to 0.25–0.75, and
                                // CLAMP holds the end colors: on a 100 px clock, rows 0–25 show
                                // color 2, row 50 color 1 and rows 75–100 color 0.
                                val textColors = intArrayOf(
                                    textColorArrayList[2],
                                    textColorArrayList[1],
                                    textColorArrayList[0]
                                )
                                val stops = floatArrayOf(0.25f, 0.5f, 0.75f)
                                val shader: Shader = LinearGradient(
                                    binding2!!.clock.width / 2f,
                                    0f,
                                    binding2!!.clock.width / 2f,
                                    binding2!!.clock.height.toFloat(),
                                    textColors,
                                    stops,
                                    Shader.TileMode.CLAMP
                                )
                                binding2!!.clock.paint.shader = shader
                            }
                        }
                    }
                }
            }
            if (binding3 != null && binding3!!.root.parent == container) {
                // 更新颜色 color_simple_calendar_widget_layout3.xml
                binding3!!.constraintLayout.setBackgroundResource(R.drawable.f1)
                if (colors[0] != Color.TRANSPARENT) {
                    binding3!!.textView.setTextColor(ColorStateList.valueOf(-0x1)) // 白色
                    binding3!!.textClock.setTextColor(ColorStateList.valueOf(-0x1)) // 白色
                    val drawable3 = binding3!!.constraintLayout.background
                    // The first color fills the background shape through SRC_IN.
                    drawable3?.setColorFilter(PorterDuffColorFilter(colors[0], PorterDuff.Mode.SRC_IN))
                } else {
                    binding3!!.textView.setTextColor(ColorStateList.valueOf(0xFFFF3D80.toInt()))
                    binding3!!.textClock.setTextColor(ColorStateList.valueOf(0xFFFF3D80.toInt()))
                    val drawable3 = binding3!!.constraintLayout.background
                    drawable3?.clearColorFilter()
                    val colorBean = typeConfig
                    // Unlike the other layouts, background and text colors are applied
                    // independently here, and text colors only when the list holds exactly one
                    // entry.
                    if (colorBean != null) {
                        val bgColorArrayList = colorBean.getBgColor(type)
                        if (bgColorArrayList != null) {
                            // One color tints the current drawable through backgroundTintList; two
                            // or more replace the background with a GradientDrawable; an empty
                            // list changes nothing.
                            if (bgColorArrayList.size == 1) {
                                binding3!!.constraintLayout.backgroundTintList =
                                    ColorStateList.valueOf(bgColorArrayList[0])
                            } else if (bgColorArrayList.size > 1) {
                                // GradientDrawable's default orientation is top to bottom with the
                                // colors spread evenly; the corners are rounded by a 20 dp radius
                                // converted to pixels by Utilities.dpToPx.
                                val gradient = GradientDrawable()
                                gradient.colors = bgColorArrayList.toIntArray()
                                gradient.cornerRadius = Utilities.dpToPx(20f, resources.displayMetrics).toFloat()
                                binding3!!.constraintLayout.background = gradient
                            }
                        }
                        val textColorArrayList = colorBean.getTextColors(type)
                        if (textColorArrayList != null && textColorArrayList.size == 1) {
                            val hexTextColor = Integer.toHexString(textColorArrayList[0])
                            "updateColor: textColor$hexTextColor"
                            binding3!!.textClock.setTextColor(ColorStateList.valueOf(textColorArrayList[0]))
                            binding3!!.textView.setTextColor(ColorStateList.valueOf(textColorArrayList[0]))
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Ordered Sunday first so that DAY_OF_WEEK - 1 lines up with Calendar's 1-based numbering.
         */
        val weekdays = arrayOf("SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT")
    }

    /**
     * Detaches the other two layouts' roots before setting up the requested one, so only its root
     * remains in container; any other string updates type but leaves the current layout in place.
     * Detached bindings are kept, so switching back needs no new inflation.
     */
    override fun setColorName(type: String) {
        super.setColorName(type)
        this.type = type
        when (type) {
            "calendar_1" -> {
                if (binding2 != null && binding2!!.root.parent == container) container.removeView(
                    binding2!!.root
                )
                if (binding3 != null && binding3!!.root.parent == container) {
                    container.removeView(binding3!!.root)
                }
                initCalendar1()
            }

            "calendar_2" -> {
                if (binding != null && binding!!.root.parent == container) container.removeView(
                    binding!!.root
                )
                if (binding3 != null && binding3!!.root.parent == container) {
                    container.removeView(binding3!!.root)
                }
                initCalendar2()
            }

            "calendar_3" -> {
                if (binding != null && binding!!.root.parent == container) container.removeView(
                    binding!!.root
                )
                if (binding2 != null && binding2!!.root.parent == container) {
                    container.removeView(binding2!!.root)
                }
                initCalendar3()
            }
        }
    }

    /**
     * After the base class measures, each inflated layout, including detached ones, is measured
     * again at exactly the container's measured width and height.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val actualWidth = container.measuredWidth
        val actualHeight = container.measuredHeight
        SizeHelper.getSize(actualWidth, actualHeight)
        if (binding != null && binding!!.constraintLayout != null) binding!!.constraintLayout.measure(
            MeasureSpec.makeMeasureSpec(actualWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(actualHeight, MeasureSpec.EXACTLY)
        )
        if (binding2 != null && binding2!!.constraintLayout != null) binding2!!.constraintLayout.measure(
            MeasureSpec.makeMeasureSpec(actualWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(actualHeight, MeasureSpec.EXACTLY)
        )
        if (binding3 != null && binding3!!.constraintLayout != null) binding3!!.constraintLayout.measure(
            MeasureSpec.makeMeasureSpec(actualWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(actualHeight, MeasureSpec.EXACTLY)
        )
    }
}
