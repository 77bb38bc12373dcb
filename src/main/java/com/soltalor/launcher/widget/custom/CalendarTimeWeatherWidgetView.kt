/*
 * Shows one of six calendar faces in the base widget's container, chosen by a type string.
 * setColorName stores the type, clears the container and calls the matching show method. Each show
 * method inflates its binding once and reuses it later, re-attaches the root when it is detached,
 * then sets fonts, dates or the battery level. initViews starts on the week-number face with a
 * transparent background. onMeasure sizes the content of every binding inflated so far to the
 * container, including faces not currently shown.
 */
package com.soltalor.launcher.widget.custom

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Typeface
import android.os.BatteryManager
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.core.content.ContextCompat
import com.soltalor.launcher.R
import com.midelor.util.CollectionUtils
import widgetbinding.BatteryBinding
import widgetbinding.CalendarFiveBinding
import widgetbinding.CalendarFourBinding
import widgetbinding.CalendarOneBinding
import widgetbinding.CalendarSixBinding
import widgetbinding.CalendarTwoBinding
import java.io.IOException
import java.util.Calendar

class CalendarTimeWeatherWidgetView @Throws(IOException::class) constructor(
    context: Context
) : OSBasicWidget(context) {

    /**
     * Each binding stays null until its face is first shown and is kept after removal so the next
     * switch reuses it.
     */
    var binding: CalendarOneBinding? = null

    var binding2: CalendarTwoBinding? = null

    var binding3: BatteryBinding? = null

    var binding4: CalendarFourBinding? = null

    var binding5: CalendarFiveBinding? = null

    var binding6: CalendarSixBinding? = null

    /**
     * Last type passed to setColorName; the initial value matches the face that initViews shows.
     */
    var type = "calendar_1"

    @Throws(IOException::class)
    constructor(context: Context, attrs: AttributeSet?) : this(context)

    /**
     * Week view
     */
    private fun showWeekNumber() {
        // On first use, inflating with attachToRoot true already adds the root. A reused binding
        // was detached by removeAllViews, so the check below re-adds it.
        binding = binding ?: CalendarOneBinding.inflate(
            LayoutInflater.from(context), container, true
        )
        if (binding!!.root.parent == null) {
            container.addView(binding!!.root)
        }

        // WEEK_OF_YEAR follows the default locale's rules for the first day of the week.
        val weekNumber = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR)
        binding!!.weekText.text = "week $weekNumber"
    }

    /**
     * Dates of the current week
     */
    private fun showDateRowStyleTwo() {
        binding2 = binding2 ?: CalendarTwoBinding.inflate(
            LayoutInflater.from(context), container, true
        )

        // Any exception, such as a missing font asset, is swallowed and leaves the remaining text
        // unstyled.
        try {
            if (binding2!!.root.parent == null) {
                container.addView(binding2!!.root)
            }

            // A new Typeface is loaded from assets each time this face is shown.
            val typeface = Typeface.createFromAsset(
                context.assets, "fonts/jingnanmaiyuan.ttf"
            )
            binding2!!.titleText.typeface = typeface
            binding2!!.subtitleText.typeface = typeface
            binding2!!.captionText.typeface = typeface
            binding2!!.noteText.typeface = typeface
            binding2!!.sunDate.typeface = typeface
            binding2!!.monDate.typeface = typeface
            binding2!!.tueDate.typeface = typeface
            binding2!!.wedDate.typeface = typeface
            binding2!!.thuDate.typeface = typeface
            binding2!!.friDate.typeface = typeface
            binding2!!.satDate.typeface = typeface

            val curTimeMills = Calendar.getInstance().timeInMillis
            val calendar = Calendar.getInstance()
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives the
            // index of the matching cell. Wednesday is 4 and maps to index 3, monDate to 1.
            val today = calendar[Calendar.DAY_OF_WEEK] - 1
            for (i in arrayListOf(
                binding2!!.sunDate, binding2!!.monDate, binding2!!.tueDate, binding2!!.wedDate,
                binding2!!.thuDate, binding2!!.friDate, binding2!!.satDate
            ).indices) {
                val tx = arrayListOf(
                    binding2!!.sunDate, binding2!!.monDate, binding2!!.tueDate, binding2!!.wedDate,
                    binding2!!.thuDate, binding2!!.friDate, binding2!!.satDate
                )[i]
                // Only today's cell gets the highlight drawable; every other cell has its
                // background cleared.
                tx.background = if (today == i) resources.getDrawable(R.drawable.L) else null
                tx.setTextColor(if (today == i) 0xFFFEECE0.toInt() else 0xFF4A5F7D.toInt())
                // Each cell is today shifted by whole days. With today at index 3, i = 0
                // gives 3 days back and i = 6 gives 3 days ahead.
                calendar.timeInMillis = curTimeMills
                calendar.add(Calendar.DATE, i - today)
                tx.text = "${calendar[Calendar.DAY_OF_MONTH]}"
            }
        } catch (_: Exception) { }
    }

    /**
     * Check the battery
     */
    private fun showBatteryStyle() {

        binding3 = binding3 ?: BatteryBinding.inflate(
            LayoutInflater.from(context), container, true
        )

        if (binding3!!.root.parent == null) {
            container.addView(binding3!!.root)
        }

        val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // Registering a null receiver registers nothing and returns the last sticky
        // ACTION_BATTERY_CHANGED intent.
        val batteryIntent = ContextCompat.registerReceiver(
            context,
            null,
            ifilter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        // With no sticky battery broadcast the text keeps its previous value.
        if (batteryIntent != null) {
            // The level is shown as given, so a level of 57 reads "Battery:57%"; a missing extra
            // shows 100.
            val level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100)
            binding3!!.batteryText.text = "Battery:${level}%"
        }
    }

    /**
     * Serif style
     */
    private fun showSerifClockStyle() {

        // This face only applies the serif font to its five text views; their text is left as
        // inflated.
        binding4 = binding4 ?: CalendarFourBinding.inflate(
            LayoutInflater.from(context), container, true
        )

        try {
            if (binding4!!.root.parent == null) {
                container.addView(binding4!!.root)
            }

            val typeface = Typeface.createFromAsset(
                context.assets, "fonts/NotoSerif-Medium.ttf"
            )
            binding4!!.primaryText.typeface = typeface
            binding4!!.secondaryText.typeface = typeface
            binding4!!.tertiaryText.typeface = typeface
            binding4!!.detailText.typeface = typeface
            binding4!!.footerText.typeface = typeface
        } catch (_: Exception) { }
    }

    /**
     * Dates of the current week
     */
    private fun showQuicksandStyle() {

        binding5 = binding5 ?: CalendarFiveBinding.inflate(
            LayoutInflater.from(context), container, true
        )

        try {
            if (binding5!!.root.parent == null) {
                container.addView(binding5!!.root)
            }

            val typeface = Typeface.createFromAsset(
                context.assets, "fonts/Quicksand-Bold.ttf"
            )
            binding5!!.titleText.typeface = typeface

            val curTimeMills = Calendar.getInstance().timeInMillis
            val calendar = Calendar.getInstance()
            // Same mapping as style two: Sunday gives 0 and Saturday gives 6.
            val today = calendar[Calendar.DAY_OF_WEEK] - 1
            for (i in
            arrayListOf(
                binding5!!.sunDate, binding5!!.monDate, binding5!!.tueDate, binding5!!.wedDate,
                binding5!!.thuDate, binding5!!.friDate, binding5!!.satDate).indices) {
                val tx = arrayListOf(
                    binding5!!.sunDate, binding5!!.monDate, binding5!!.tueDate, binding5!!.wedDate,
                    binding5!!.thuDate, binding5!!.friDate, binding5!!.satDate
                )[i]
                val week = arrayListOf(
                    binding5!!.sunLabel, binding5!!.monLabel, binding5!!.tueLabel, binding5!!.wedLabel,
                    binding5!!.thuLabel, binding5!!.friLabel, binding5!!.satLabel
                )[i]
                tx.typeface = typeface
                week.typeface = typeface
                // Today's label and date are opaque white, and the other days are white at alpha
                // 0x33.
                week.setTextColor(if (today == i) 0xFFFFFFFF.toInt() else 0x33FFFFFF)
                tx.setTextColor(if (today == i) 0xFFFFFFFF.toInt() else 0x33FFFFFF)
                calendar.timeInMillis = curTimeMills
                // Same day offset as style two, so each cell shows the day of the month for its
                // weekday in the current week.
                calendar.add(Calendar.DATE, i - today)
                tx.text = "${calendar.get(Calendar.DAY_OF_MONTH)}"
            }
        } catch (_: Exception) { }
    }

    /**
     * Only inflates and attaches the simple face; no text is set here.
     */
    private fun showSimpleDateStyle() {
        binding6 = binding6 ?: CalendarSixBinding.inflate(
            LayoutInflater.from(context), container, true
        )

        if (binding6!!.root.parent == null) {
            container.addView(binding6!!.root)
        }

        try {
        } catch (_: Exception) { }
    }

    @Throws(IOException::class)
    override fun initViews() {
        super.initViews()
        showWeekNumber()
        container.setStartColor(Color.TRANSPARENT)
        container.setEndColor(Color.TRANSPARENT)
    }

    override fun onColorsLoaded(colors: ArrayList<Int>) {
        // Hands the list to CollectionUtils.normalize and does not call the superclass handler.
        CollectionUtils.normalize(colors)
    }

    override fun setColorName(type: String) {
        super.setColorName(type)
        // The qualified receiver makes sure the field is assigned, not the parameter with the same
        // name.
        this@CalendarTimeWeatherWidgetView.type = type
        // An unknown type still updates the stored type, but it leaves the current face in place
        // because the container is not cleared.
        when (type) {
            "calendar_1" -> {
                container.removeAllViews()
                showWeekNumber()
            }

            "calendar_2" -> {
                container.removeAllViews()
                showDateRowStyleTwo()
            }

            "calendar_3" -> {
                container.removeAllViews()
                showBatteryStyle()
            }

            "calendar_4" -> {
                container.removeAllViews()
                showSerifClockStyle()
            }

            "calendar_5" -> {
                container.removeAllViews()
                showQuicksandStyle()
            }

            "calendar_6" -> {
                container.removeAllViews()
                showSimpleDateStyle()
            }
        }
    }

    override fun getTitle(): String {
        return ""
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val w = container.measuredWidth
        val h = container.measuredHeight
        // Passes the container size to SizeHelper before any face is measured.
        sizing.SizeHelper.updateSize(w, h)
        // Every inflated face is measured to the exact container size, attached or not, so
        // switching faces finds them already sized.
        binding?.let {
            it.contentLayout.measure(
                MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
            )
        }
        binding2?.let {
            it.contentLayout.measure(
                MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
            )
        }
        binding3?.let {
            it.contentLayout.measure(
                MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
            )
        }
        binding4?.let {
            it.contentLayout.measure(
                MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
            )
        }
        binding5?.let {
            it.contentLayout.measure(
                MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
            )
        }
        binding6?.let {
            it.contentLayout.measure(
                MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
            )
        }
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
    }

    companion object {
        // Short weekday names, Sunday first
        private val WEEK_DAYS = arrayOf("SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT")
    }
}
