/*
 * Renders one of six calendar widget layouts inside a FrameLayout and opens the calendar app on
 * taps. The widgetId constructor reads the stored type for that widget and calls updateType, which
 * clears the children and runs the matching initLayout method. Each initLayout method inflates its
 * own binding once, re-adds the root as a child, and fills a grid from getCalendarItems, marking
 * the cell whose text equals today's day of the month. Layouts 5 and 6 also hand queryEvents to
 * AsynHttpRequest and post the resulting list to bindEventViews or bindAgendaViews, which fill up
 * to three event rows. The companion holds a static currentWidget that is set when some
 * READ_CALENDAR requests are made.
 */
package com.lib.widgetbox.calendarwidget

import android.Manifest.permission.READ_CALENDAR
import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.database.Cursor
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.CalendarContract
import android.text.TextUtils
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.ViewCompat

import app.widget.theme.WidgetThemeConfig
import com.soltalor.launcher.util.AppUtil

import com.midelor.util.AsynHttpRequest
import com.midelor.util.ScreenUtils
import com.midelor.util.Utilities

import databinding.CalendarAgendaBinding
import databinding.CalendarEventsBinding
import databinding.CalendarMonthBinding
import databinding.CalendarTypefaceBinding
import databinding.CalendarWeekBinding

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.dmfs.rfc5545.DateTime
import org.dmfs.rfc5545.recur.InvalidRecurrenceRuleException
import org.dmfs.rfc5545.recur.RecurrenceRule

import sizing.SizeHelper


/**
 * Only the constructor that takes a widgetId chooses and builds a layout. The other two
 * constructors leave the view empty and layoutInflater unset.
 */
class CalendarWidgetView(context: Context) : FrameLayout(context) {
    /**
     * Wraps the context in R.style.CalendarWidgetTheme, so every inflated layout and grid cell
     * uses that theme. It is assigned only in the widgetId constructor, so any initLayout call on
     * a view built another way throws UninitializedPropertyAccessException.
     */
    lateinit var layoutInflater: LayoutInflater
    /**
     * Each binding is inflated on the first initLayout call for its type and then kept, so
     * switching types with updateType reuses it instead of inflating again. binding1 and binding2
     * share the month binding class but are separate instances.
     */
    var binding1: CalendarMonthBinding? = null
    var binding2: CalendarMonthBinding? = null
    var binding3: CalendarWeekBinding? = null
    var binding4: CalendarTypefaceBinding? = null
    var binding5: CalendarEventsBinding? = null
    var binding6: CalendarAgendaBinding? = null

    /**
     * These labels start on Sunday. getCalendarItems puts them in cells 0 to 6 and shifts day 1 by
     * DAY_OF_WEEK - 1, which is 0 for Sunday, so the columns line up.
     */
    private val weekdays = arrayListOf("S", "M", "T", "W", "T", "F", "S")

    /**
     * Stays 0 unless the widgetId constructor sets it. It is the key for the WidgetThemeConfig
     * lookup and save.
     */
    var widgetId: Int = 0

    /**
     * Order matters here: the inflater must exist before updateType runs, because every initLayout
     * method inflates through it.
     */
    constructor(context: Context, widgetId: Int) : this(context) {
        this.widgetId = widgetId
        layoutInflater = LayoutInflater.from(
            ContextThemeWrapper(
                context,
                R.style.CalendarWidgetTheme
            )
        )
        val type = WidgetThemeConfig.getWidgetType(this.context, widgetId)
        // When no type is stored for this widgetId, "nice_calendar_2" is stored and used, so the
        // theme screen is given the type the widget shows.
        if (type.isNullOrEmpty()) WidgetThemeConfig.saveWidgetType(this.context, widgetId, "nice_calendar_2")
        updateType(if (type.isNullOrEmpty()) "nice_calendar_2" else type)
        // Taps on this FrameLayout itself open the calendar app. Taps that land on a child with
        // its own listener, such as a layout root or a grid cell, are handled there instead.
        setOnClickListener { onWidgetClicked(context, it) }
    }

    /**
     * Leaves widgetId at 0, layoutInflater unset and no layout inflated. attrs is not used.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context)

    // 7 weekday labels followed by the day cells of the current month
    private fun getCalendarItems(): ArrayList<String> {
        // There are 49 slots, seven rows of seven. The first row holds the weekday labels and up
        // to six rows hold days, and every slot after the labels starts as an empty string.
        val items = ArrayList<String>()
        var overflow = false
        for (i in 0..48) {
            items.add(if (i < 7) weekdays[i] else "")
        }
        val month = Calendar.getInstance().get(Calendar.MONTH)
        // 0, 2, 4, 6, 7, 9 and 11 are the zero-based Calendar.MONTH values of January, March, May,
        // July, August, October and December, which have 31 days. February asks the calendar for
        // its actual length, 28 or 29.
        val monthDays: Array<Int> =
            if (month == 0 || month == 2 || month == 4 || month == 9 || month == 11 || month == 6 || month == 7) {
                Array(31) { it + 1 }
            } else if (month == 1) {
                Array(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH)) { it + 1 }
            } else {
                Array(30) { it + 1 }
            }
        val idx = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        val ca: Calendar = Calendar.getInstance()
        // Moving to noon before stepping back whole days keeps the result inside the 1st, even if
        // a daylight-saving change shifts the clock by an hour in between.
        ca.set(Calendar.HOUR_OF_DAY, 12)
        val time = ca.timeInMillis
        // This is the time from the 1st to today. On the 15th it is 14 days, or 1,209,600,000 ms,
        // so ca lands on the 1st of the month.
        val timeElpased = 86400 * (idx - 1).toLong() * 1000
        ca.timeInMillis = time - timeElpased
        // This is the column of day 1, from 0 for Sunday to 6 for Saturday. For a month starting
        // on Wednesday, DAY_OF_WEEK is 4 and the offset is 3.
        val daysOffset = ca[Calendar.DAY_OF_WEEK] - 1
        for (i in items.indices) {
            // Cell i holds day index + 1. With an offset of 3, cell 10 gets day 1 and cells 7 to 9
            // stay empty.
            val index = i - 7 - daysOffset
            if (index >= 0 && index < monthDays.size) {
                items[i] = monthDays[index].toString()
            }
            // Once any cell index passes monthDays.size + 5, the last row of seven is dropped. A
            // 30-day month starting on Sunday reaches index 41 > 35 at i = 48, which leaves 42
            // items.
            if (index > monthDays.size + 5) {
                overflow = true
            }
        }
        // The seven removals from the end drop exactly the bottom row, so the list length stays a
        // multiple of seven, 49 or 42.
        if (overflow) {
            items.removeLast()
            items.removeLast()
            items.removeLast()
            items.removeLast()
            items.removeLast()
            items.removeLast()
            items.removeLast()
        }
        return items
    }

    /**
     * Builds the agenda layout. It starts the event query, shows a permission button when
     * READ_CALENDAR is missing, and fills the month grid, whose cells open the calendar app or ask
     * for the permission.
     */
    fun initLayout6() {
        // The binding is attached to this view when first inflated, so the addView below runs only
        // on later calls, after updateType's removeAllViews has detached the root.
        if (null == binding6) binding6 = CalendarAgendaBinding.inflate(
            layoutInflater, this, true
        )
        binding6?.let {
            if (it.getRoot().parent == null) addView(it.getRoot())
            // The three event rows and the button are hidden on every call. bindAgendaViews
            // reveals only the rows it fills, and the permission check below reveals the button.
            it.eventRow1.visibility = GONE
            it.eventRow2.visibility = GONE
            it.eventRow3.visibility = GONE
            it.permissionButton.visibility = GONE

            // The query lambda writes this and the completion lambda reads it. It is still null
            // only if the completion runs without the query having assigned it, and
            // bindAgendaViews ignores null.
            var events: ArrayList<CalendarEvent>? = null

            // queryEvents runs in the first lambda. The completion posts bindAgendaViews to this
            // view's message queue, so the event rows are changed on the UI thread whatever thread
            // calls the completion.
            AsynHttpRequest.execute({
                events =
                    queryEvents(context, System.currentTimeMillis())
            }, { _, _ -> post { bindAgendaViews(events, it) } })


            // The check only runs when the context is an Activity, because requestPermissions is
            // an Activity method. With any other context the button stays hidden.
            if (Utilities.isSdkAtLeast23 && context is Activity) {
                if ((context as Activity).checkSelfPermission(READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                    if (context is Activity) {
                        it.permissionButton.visibility = VISIBLE
                        it.permissionButton.setOnClickListener { v: View ->
                            (context as Activity).requestPermissions(
                                arrayOf("android.permission.READ_CALENDAR"),
                                3002
                            )
                            // Stores this view in the companion's currentWidget right after the
                            // request, so it can be read back through getWidget().
                            setWidget(this@CalendarWidgetView)
                        }
                    }
                }
            }
            val items = getCalendarItems()
            // Today's day of the month as text, such as "7", compared with the cell strings. Day
            // numbers appear once each in the list, so at most one cell matches.
            val cdate = Calendar.getInstance().get(Calendar.DAY_OF_MONTH).toString()
            it.calendarGrid.setAdapter(object : BaseAdapter() {
                override fun getCount(): Int {
                    return items.size
                }

                override fun getItem(position: Int): Any {
                    return position
                }

                override fun getItemId(position: Int): Long {
                    return 0
                }

                // Cells are recycled through convertView, so both branches for day cells set the
                // text color and the background image, undoing whatever a previous position left.
                override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                    var convertView = convertView
                    if (convertView == null) {
                        convertView = layoutInflater.inflate(R.layout.calendar_date_item, parent, false)
                    }
                    val backgroundView = convertView!!.findViewById<ImageView?>(R.id.date_background)
                    val dateView = convertView.findViewById<TextView?>(R.id.date_text)

                    // Positions 0 to 6 are the weekday labels. They get black text and are never
                    // compared with today's date.
                    if (position < 7) {
                        dateView!!.setTextColor(Color.BLACK)
                    } else {
                        var blackColor = 0
                        if (items[position] == cdate) {
                            dateView!!.setTextColor(Color.WHITE)
                            backgroundView!!.setImageResource(R.drawable.calendar_date_redbkg)
                            blackColor = -0xb9bf0a
                        } else {
                            dateView!!.setTextColor(Color.BLACK)
                            backgroundView!!.setImageDrawable(null)
                        }
                        backgroundView!!.setColorFilter(blackColor)
                    }
                    dateView!!.text = items[position]
                    // Every cell, labels included, gets this listener. Without READ_CALENDAR it
                    // requests the permission, records this view and stops; with the permission it
                    // opens the calendar app.
                    convertView.setOnClickListener { v: View? ->
                        if (Utilities.isSdkAtLeast23 && context is Activity && (context as Activity).checkSelfPermission(
                                READ_CALENDAR
                            ) != PackageManager.PERMISSION_GRANTED && context is Activity
                        ) {
                            (context as Activity).requestPermissions(
                                arrayOf("android.permission.READ_CALENDAR"),
                                3002
                            )
                            setWidget(this@CalendarWidgetView)
                            return@setOnClickListener
                        }
                        openCalendarApp(context)
                    }
                    return convertView
                }
            })
        }
    }

    /**
     * Only the six type strings below build anything. Any other value leaves the view with no
     * children after the removal.
     */
    fun updateType(type: String) {
        // Detaches the current layout root, so only the chosen type's root is shown. The detached
        // bindings stay in their fields and are reused if their type is chosen again.
        removeAllViews()
        when (type) {
            "nice_calendar_1" -> initLayout1()
            "nice_calendar_2" -> initLayout2()
            "nice_calendar_3" -> initLayout3()
            "nice_calendar_4" -> initLayout4()
            "nice_calendar_5" -> initLayout5()
            "nice_calendar_6" -> initLayout6()
        }
    }

    /**
     * After the normal pass, the size goes to SizeHelper and every inflated layout root, attached
     * or not, is measured again at exactly this view's width and height.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        SizeHelper.setSize(width, height)
        binding1?.root?.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        binding2?.root?.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        binding3?.root?.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        binding4?.root?.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        binding5?.root?.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        binding6?.root?.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }

    /**
     * Month layout whose whole root opens the calendar app. Day cells only display, and today's
     * cell gets the date background with a Color.RED filter.
     */
    fun initLayout1() {
        if (null == binding1) binding1 = CalendarMonthBinding.inflate(
            layoutInflater, this, true
        )

        binding1?.let {
            if (it.root.parent == null) addView(it.root)
            it.root.setOnClickListener { v: View? -> onLayout1Click() }

            // The items include the seven weekday labels, so adapter positions below 7 are labels.
            val items = getCalendarItems()
            val cdate = Calendar.getInstance().get(Calendar.DAY_OF_MONTH).toString()

            if (cdate.length < 49) {
                it.calendarGrid.setPadding(0, ScreenUtils.dpToPx(5), 0, ScreenUtils.dpToPx(5))
            }
            it.calendarGrid.setAdapter(object : BaseAdapter() {
                override fun getCount(): Int {
                    return items.size
                }

                override fun getItem(position: Int): Any {
                    return position
                }

                override fun getItemId(position: Int): Long {
                    return 0
                }

                override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                    var convertView = convertView
                    if (convertView == null) convertView = layoutInflater.inflate(
                        R.layout.calendar_date_item, parent, false
                    )
                    val backgroundView = convertView!!.findViewById<ImageView?>(R.id.date_background)
                    val dateView = convertView.findViewById<TextView?>(R.id.date_text)

                    if (position < 7) {
                        dateView!!.setTextColor(0x80000000.toInt())
                    } else {
                        var blackColor = 0
                        if (items[position] == cdate) {
                            dateView!!.setTextColor(Color.WHITE)
                            blackColor = Color.RED
                            backgroundView!!.setImageResource(R.drawable.calendar_date_redbkg)
                        } else {
                            dateView!!.setTextColor(Color.BLACK)
                        }
                        backgroundView!!.setColorFilter(blackColor)
                    }
                    dateView!!.text = items[position]
                    return convertView
                }
            })
        }
    }


    /**
     * Uses the same month binding class as layout 1, drawn over weather_widget_bkg with white
     * month, day and week text. Today's cell gets the date background filtered with Color.BLACK.
     */
    fun initLayout2() {
        if (null == binding2) binding2 = CalendarMonthBinding.inflate(
            layoutInflater, this, true
        )
        binding2?.let {
            if (it.root.parent == null) addView(it.root)
            it.root.setOnClickListener { view ->
                onLayout2Click()
            }
            it.backgroundImage.setImageResource(R.drawable.weather_widget_bkg)
            it.monthText.setTextColor(Color.WHITE)
            it.dayText.setTextColor(Color.WHITE)
            it.weekText.setTextColor(Color.WHITE)
            val items = getCalendarItems()
            val cdate = Calendar.getInstance().get(Calendar.DAY_OF_MONTH).toString()

            if (cdate.length < 49) {
                it.calendarGrid.setPadding(0, ScreenUtils.dpToPx(5), 0, ScreenUtils.dpToPx(5))
            }
            it.calendarGrid.setAdapter(object : BaseAdapter() {
                override fun getCount(): Int {
                    return items.size
                }

                override fun getItem(position: Int): Any {
                    return position
                }

                override fun getItemId(position: Int): Long {
                    return 0
                }

                override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                    var convertView = convertView
                    if (convertView == null) convertView = layoutInflater.inflate(
                        R.layout.calendar_date_item, parent, false
                    )
                    val backgroundView = convertView!!.findViewById<ImageView?>(R.id.date_background)
                    val dateView = convertView.findViewById<TextView?>(R.id.date_text)

                    if (position < 7) {
                        dateView!!.setTextColor(0x80FFFFFF.toInt())
                    } else {
                        dateView!!.setTextColor(Color.WHITE)
                        if (items[position] == cdate) {
                            backgroundView!!.setImageResource(R.drawable.calendar_date_redbkg)
                            backgroundView.setColorFilter(Color.BLACK)
                        } else {
                            backgroundView!!.setImageDrawable(null)
                        }
                    }
                    dateView!!.text = items[position]
                    return convertView
                }
            })
        }
    }

    /**
     * Week binding. The grid shows only day cells, and tapping any cell opens the calendar app
     * through the item click listener.
     */
    fun initLayout3() {
        if (null == binding3) binding3 = CalendarWeekBinding.inflate(
            layoutInflater, this, true
        )

        binding3?.let {
            if (it.root.parent == null) addView(it.root)

            val items = getCalendarItems()
            // The seven removeAt(0) calls strip the weekday labels, so 42 items become 35.
            // Position 0 is then the first cell of the first week row, which is blank unless the
            // month starts on Sunday.
            items.removeAt(0)
            items.removeAt(0)
            items.removeAt(0)
            items.removeAt(0)
            items.removeAt(0)
            items.removeAt(0)
            items.removeAt(0)
            val currentDate = Calendar.getInstance().get(Calendar.DAY_OF_MONTH).toString()
            // Uses item clicks rather than per-cell listeners: getView sets no click listener on
            // the cells, so the grid delivers taps here.
            it.calendarGrid.setOnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long -> onLayout3ItemClick() }
            it.calendarGrid.setAdapter(object : BaseAdapter() {
                override fun getCount(): Int {
                    return items.size
                }

                override fun getItem(position: Int): Any {
                    return position
                }

                override fun getItemId(position: Int): Long {
                    return 0
                }

                override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                    var convertView = convertView
                    if (convertView == null) convertView = layoutInflater.inflate(
                        R.layout.calendar_date_item, parent, false
                    )
                    val backgroundView = convertView!!.findViewById<ImageView?>(R.id.date_background)
                    val dateView = convertView.findViewById<TextView?>(R.id.date_text)

                    // Every cell, blank or not, is compared with today. Blank cells are "" and
                    // never match.
                    dateView!!.setTextColor(Color.BLACK)
                    if (items[position] == currentDate) {
                        backgroundView!!.setImageResource(R.drawable.calendar_weekdate_redbkg)
                    } else {
                        backgroundView!!.setImageDrawable(null)
                    }
                    dateView.text = items[position]
                    return convertView
                }
            })
        }
    }

    /**
     * Layout drawn in the calendar_4_font asset typeface. The binding has its own weekday text
     * views, so the grid drops the label cells.
     */
    fun initLayout4() {
        if (null == binding4) binding4 = CalendarTypefaceBinding.inflate(
            layoutInflater, this, true
        )
        binding4?.let {
            if (it.root.parent == null) addView(it.root)
            // The font is loaded from assets on every call and captured by the adapter, which
            // applies it to each cell.
            val typeFace = Typeface.createFromAsset(context.assets, "fonts/calendar_4_font.ttf")
            it.root.setOnClickListener { v: View? -> onLayout4Click() }
            it.monthText.typeface = typeFace
            it.dayText.typeface = typeFace
            it.yearText.typeface = typeFace
            it.wednesdayText.typeface = typeFace
            it.mondayText.typeface = typeFace
            it.saturdayText.typeface = typeFace
            it.fridayText.typeface = typeFace
            it.thursdayText.typeface = typeFace
            it.sundayText.typeface = typeFace
            it.tuesdayText.typeface = typeFace
            val items = getCalendarItems()
            items.removeAt(0)
            items.removeAt(0)
            items.removeAt(0)
            items.removeAt(0)
            items.removeAt(0)
            items.removeAt(0)
            items.removeAt(0)
            val currentDate = Calendar.getInstance().get(Calendar.DAY_OF_MONTH).toString()

            it.calendarGrid.setAdapter(object : BaseAdapter() {
                override fun getCount(): Int {
                    return items.size
                }

                override fun getItem(position: Int): Any {
                    return position
                }

                override fun getItemId(position: Int): Long {
                    return 0
                }

                override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                    var convertView = convertView
                    if (convertView == null) convertView = layoutInflater.inflate(
                        R.layout.calendar_date_item, parent, false
                    )
                    val backgroundView = convertView!!.findViewById<ImageView?>(R.id.date_background)
                    val dateView = convertView.findViewById<TextView?>(R.id.date_text)

                    dateView!!.setTextColor(Color.BLACK)
                    dateView.typeface = typeFace
                    // Today's cell gets the red date background and its own text color. Other
                    // cells get white text and no background, which clears any background left on
                    // a recycled cell.
                    if (items[position] == currentDate) {
                        backgroundView!!.setImageResource(R.drawable.calendar_date_redbkg)
                        dateView.setTextColor(-0x17ab95)
                    } else {
                        dateView.setTextColor(Color.WHITE)
                        backgroundView!!.setImageDrawable(null)
                    }
                    dateView.text = items[position]
                    return convertView
                }
            })
        }
    }

    /**
     * Event layout. It follows the same flow as initLayout6, but the results go to bindEventViews,
     * which sets no color swatch.
     */
    fun initLayout5() {
        if (null == binding5) binding5 = CalendarEventsBinding.inflate(
            layoutInflater, this, true
        )
        binding5?.let {
            if (it.root.parent == null) addView(it.root)
            it.eventRow1.visibility = GONE
            it.eventRow2.visibility = GONE
            it.eventRow3.visibility = GONE
            it.permissionButton.visibility = GONE
            var events: ArrayList<CalendarEvent>? = null
            AsynHttpRequest.execute({
                events =
                    queryEvents(context, System.currentTimeMillis())
            }, { _, _ -> post { bindEventViews(events, it) } })
            // Only the button's click records this view with setWidget. The cell click below
            // requests the permission without doing so.
            if (Utilities.isSdkAtLeast23 && context is Activity) {
                if ((context as Activity).checkSelfPermission(READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                    if (context is Activity) {
                        it.permissionButton.visibility = VISIBLE
                        it.permissionButton.setOnClickListener { v: View? ->
                            (context as Activity).requestPermissions(
                                arrayOf("android.permission.READ_CALENDAR"),
                                3002
                            )
                            setWidget(this@CalendarWidgetView)
                        }
                    }
                }
            }
            val items = getCalendarItems()
            val cdate = Calendar.getInstance().get(Calendar.DAY_OF_MONTH).toString()
            it.calendarGrid.setAdapter(object : BaseAdapter() {
                override fun getCount(): Int {
                    return items.size
                }

                override fun getItem(position: Int): Any {
                    return position
                }

                override fun getItemId(position: Int): Long {
                    return 0
                }

                override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                    var convertView = convertView
                    if (convertView == null) convertView = layoutInflater.inflate(
                        R.layout.calendar_date_item, parent, false
                    )
                    val backgroundView = convertView!!.findViewById<ImageView?>(R.id.date_background)
                    val dateView = convertView.findViewById<TextView?>(R.id.date_text)

                    if (position < 7) {
                        dateView!!.setTextColor(-0x5f000001)
                    } else {
                        dateView!!.setTextColor(Color.WHITE)
                        var blackColor = 0
                        if (items[position] == cdate) {
                            backgroundView!!.setImageResource(R.drawable.calendar_date_redbkg)
                            blackColor = -0x48536
                        }
                        backgroundView!!.setColorFilter(blackColor)
                    }
                    dateView!!.text = items[position]
                    // The first permission test here uses the Context form of checkSelfPermission,
                    // and only the Activity check guards the request. A non-Activity context
                    // without the permission falls through to openCalendarApp.
                    convertView.setOnClickListener { v: View? ->
                        if (Utilities.isSdkAtLeast23 && context.checkSelfPermission(
                                READ_CALENDAR
                            ) != PackageManager.PERMISSION_GRANTED && context is Activity
                        ) {
                            (context as Activity).requestPermissions(
                                arrayOf("android.permission.READ_CALENDAR"),
                                3002
                            )
                            return@setOnClickListener
                        }
                        openCalendarApp(context)
                    }
                    return convertView
                }
            })
        }
    }

    /**
     * onLayout1Click, onLayout2Click, onLayout3ItemClick, onLayout4Click and onWidgetClicked all
     * end in openCalendarApp.
     */
    private fun onLayout1Click() {
        openCalendarApp(context)
    }

    private fun onLayout2Click() {
        openCalendarApp(context)
    }

    private fun onLayout3ItemClick() {
        openCalendarApp(context)
    }

    private fun onLayout4Click() {
        openCalendarApp(context)
    }

    /**
     * The view argument is not used. The constructor's listener passes the same context the view
     * was built with.
     */
    private fun onWidgetClicked(context: Context, view: View?) {
        openCalendarApp(context)
    }

    /**
     * Any exception from startActivity is swallowed, such as ActivityNotFoundException when
     * nothing handles the intent from AppUtil.getCalendarIntent(). The tap then does nothing.
     */
    private fun openCalendarApp(context: Context) {
        try {
            context.startActivity(AppUtil.getCalendarIntent())
        } catch (_: Exception) {
        }
    }

    /**
     * One entry in the event lists. queryEvents builds these, and the bind methods read title,
     * timeRange and, for the agenda, color.
     */
    open class CalendarEvent {
        var title: String
        var timeRange: String? = null
        var color: Int = 0
        /**
         * For recurring rows this is the next occurrence found by queryEvents, not the series
         * start. It is the sort key in compareEvents.
         */
        var startMillis: Long = 0

        /**
         * Used for the no-events placeholder. timeRange stays null, so the bind methods hide its
         * time view, and color and startMillis stay 0.
         */
        constructor(title: String) {
            this.title = title
        }

        /**
         * color arrives as the CALENDAR_COLOR column read as text. queryEvents passes "" when that
         * column is null.
         */
        constructor(title: String, timeRange: String?, color: String, startMillis: Long) {
            this.title = title
            this.timeRange = timeRange
            try {
                this.color = color.toInt()
            } catch (e: Exception) {
                e.printStackTrace()
                // A color string that is not an Int, such as "", lands here, and the fixed
                // fallback color is used instead.
                this.color = -0xddde
            }
            this.startMillis = startMillis
        }
    }

    companion object {
        /**
         * A static slot shared by all instances. The last view passed to setWidget wins, and null
         * clears it.
         */
        private var currentWidget: CalendarWidgetView? = null

        /**
         * Sorts ascending by startMillis, so the earliest occurrence comes first. Equal times keep
         * their cursor order, because sortWith is stable.
         */
        private fun compareEvents(a: CalendarEvent, b: CalendarEvent): Int {
            return a.startMillis.compareTo(b.startMillis)
        }

        // Converts an RFC 2445 duration such as P1DT2H30M into seconds
        fun parseDurationSeconds(duration: String): Int {
            // Strings under three characters give 0, for example "P" or "".
            if (duration.length < 3) return 0
            // The leading P is dropped, so "P1DT2H30M" becomes "1DT2H30M".
            var s = if (duration.startsWith("P")) duration.substring(1) else duration
            var d = 0
            var h = 0
            var m = 0
            var sec = 0
            var w = 0
            try {
                // A T splits the date part from the time part, and only a D right before it is
                // read. In "1DT2H30M", d becomes 1 and s continues as "2H30M".
                var pos = s.indexOf("T")
                if (pos >= 0) {
                    if (pos > 0 && s[pos - 1] == 'D') d = s.substring(0, pos - 1).toInt()
                    // When T is the last character, as in "1DT", only the days read so far are
                    // returned: 86,400 for one day.
                    if (pos == s.length - 1) return w * 7 * 24 * 60 * 60 + d * 24 * 60 * 60 + h * 60 * 60 + m * 60 + sec
                    else s = s.substring(pos + 1)
                } else {
                    // Without a T, a D is read directly: "P2D" sets d = 2 and returns 172,800.
                    pos = s.indexOf("D")
                    if (pos > 0) {
                        d = s.substring(0, pos).toInt()
                        if (pos == s.length - 1) return w * 7 * 24 * 60 * 60 + d * 24 * 60 * 60 + h * 60 * 60 + m * 60 + sec
                        else s = s.substring(pos + 1)
                    }
                }

                //w
                pos = s.indexOf("W")
                // "P1W" gives 604,800. The pos > 0 test skips a unit letter at index 0, which has
                // no number before it.
                if (pos > 0) {
                    w = s.substring(0, pos).toInt()
                    if (pos == s.length - 1) return w * 7 * 24 * 60 * 60 + d * 24 * 60 * 60 + h * 60 * 60 + m * 60 + sec
                    else s = s.substring(pos + 1)
                }

                // The units are read in the order W, H, M, S, each from the front of the remaining
                // string. "2H30M" sets h = 2 and leaves "30M".
                pos = s.indexOf("H")
                if (pos > 0) {
                    h = s.substring(0, pos).toInt()
                    if (pos == s.length - 1) return w * 7 * 24 * 60 * 60 + d * 24 * 60 * 60 + h * 60 * 60 + m * 60 + sec
                    else s = s.substring(pos + 1)
                }


                // M counts as minutes because any date part has already been cut off. "30M" sets m
                // = 30 and returns 95,400 for "P1DT2H30M".
                pos = s.indexOf("M")
                if (pos > 0) {
                    m = s.substring(0, pos).toInt()
                    if (pos >= s.length - 1) return w * 7 * 24 * 60 * 60 + d * 24 * 60 * 60 + h * 60 * 60 + m * 60 + sec
                    else s = s.substring(pos + 1)
                }

                // Seconds alone: "P3600S" reaches here with s = "3600S" and returns 3600.
                pos = s.indexOf("S")
                if (pos > 0) sec = s.substring(0, pos).toInt()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // A number that does not parse, such as in "PXD", throws NumberFormatException, which
            // is caught. The sum then uses only the units read before it, 0 in that case.
            return w * 7 * 24 * 60 * 60 + d * 24 * 60 * 60 + h * 60 * 60 + m * 60 + sec
        }

        /**
         * Reads events in the 24 hours from startMillis from the calendar provider and moves
         * recurring ones to their next occurrence. It returns at most five, sorted by start time,
         * or a single placeholder when none qualify. Any exception, such as a SecurityException
         * without READ_CALENDAR, is swallowed and leaves the returned list empty.
         */
        fun queryEvents(context: Context, startMillis: Long): ArrayList<CalendarEvent> {
            val events = ArrayList<CalendarEvent>()
            try {
                val found = ArrayList<CalendarEvent>()
                var cursor: Cursor? = null

                var cc: Cursor? = null
                // Values for the three ? marks: "0" for the RRULE test, then startMillis and
                // startMillis + 86,400,000 as the window bounds.
                val selArgs = arrayOf(
                    "0",
                    startMillis.toString() + "",
                    (startMillis + 24 * 3600 * 1000).toString() + ""
                )
                val startDayTime = Calendar.getInstance()
                startDayTime.setTime(Date())
                startDayTime.set(Calendar.HOUR_OF_DAY, 8)
                startDayTime.set(Calendar.MINUTE, 0)
                startDayTime.set(Calendar.SECOND, 0)
                startDayTime.set(Calendar.MILLISECOND, 0)

                // The cursor reads below use column indexes 0 to 5, so this order must match them.
                val projection = arrayOf(
                    CalendarContract.Events.TITLE,
                    CalendarContract.Events.CALENDAR_COLOR,
                    CalendarContract.Events.DTSTART,
                    CalendarContract.Events.DTEND,
                    CalendarContract.Events.RRULE,
                    CalendarContract.Events.DURATION
                )
                // When Utilities.isSdkAtLeast28 is true, the query goes through the Bundle form of
                // ContentResolver.query. Otherwise the older selection and sort arguments carry
                // the same SQL.
                if (Utilities.isSdkAtLeast28) {
                    val cr = context.contentResolver
                    val uriBuilder: Uri.Builder =
                        CalendarContract.Events.CONTENT_URI.buildUpon()
                    var uri: Uri = uriBuilder.build()

                    // In SQL, RRULE != '0' is not true for a NULL RRULE. Rows with no rule
                    // therefore pass only through the time window, while any row with a rule
                    // passes here and is filtered later by its next occurrence. The TITLE sort is
                    // replaced later by the sort on start time.
                    val mSelectionBundle = Bundle()
                    //the sql selection field
                    mSelectionBundle.putString(
                        ContentResolver.QUERY_ARG_SQL_SELECTION,
                        CalendarContract.Events.RRULE + " != ? or " +
                                "(" +
                                CalendarContract.Events.DTSTART + " >= ? and " +
                                CalendarContract.Events.DTEND + " <= ? " +
                                ")"
                    )

                    //the sql selection arguments to replace the ? in selection fields
                    mSelectionBundle.putStringArray(
                        ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS,
                        selArgs
                    )
                    //the sql sorting field and order
                    mSelectionBundle.putString(
                        ContentResolver.QUERY_ARG_SQL_SORT_ORDER,
                        CalendarContract.Events.TITLE
                    )

                    cursor = cr.query(uri, projection, mSelectionBundle, null)

                    // On devices whose Build.BRAND matches this literal, ignoring case, a second
                    // events provider is also queried with the same projection and selection. Its
                    // rows join the same list.
                    if ("realme".equals(
                            Build.BRAND,
                            ignoreCase = true
                        )
                    ) {
                        uri =
                            Uri.parse("content://com.coloros.calendar/events").buildUpon()
                                .build()
                        cc = cr.query(uri, projection, mSelectionBundle, null)
                    }
                } else {
                    cursor = context.contentResolver.query(
                        CalendarContract.Events.CONTENT_URI,
                        projection,
                        CalendarContract.Events.RRULE + " != ? or " +
                                "(" +
                                CalendarContract.Events.DTSTART + " >= ? and " +
                                CalendarContract.Events.DTEND + " <= ? " +
                                ")",
                        selArgs, CalendarContract.Events.TITLE
                    )
                }
                try {
                if (cursor != null) {
                    val format2: DateFormat = SimpleDateFormat("HH:mm", Locale.ENGLISH)
                    // Rows with an empty title are skipped. Recurring rows are kept only if their
                    // next occurrence falls in the window, and plain rows are kept as the SQL
                    // returned them.
                    while (cursor.moveToNext()) {
                        val title = cursor.getString(0)
                        val color = cursor.getString(1)
                        var begin = cursor.getLong(2)
                        val end = cursor.getLong(3)
                        val rule = cursor.getString(4)
                        val duration = cursor.getString(5)
                        if (TextUtils.isEmpty(title)) continue
                        var timeRange: String? = null
                        if (!TextUtils.isEmpty(rule)) {
                            try {
                                // The iterator starts at the series start, DTSTART. fastForward
                                // skips occurrences before startMillis, so nextDateTime gives the
                                // first one at or after it.
                                val event = RecurrenceRule(rule)
                                    .iterator(DateTime(begin))
                                event.fastForward(startMillis)
                                // When the rule has no occurrence left, the row is skipped.
                                if (event.hasNext()) {
                                    // begin is overwritten with the occurrence time, so the time
                                    // range and the sort key both use it.
                                    begin = event.nextDateTime().timestamp
                                    val event_day = Date(startMillis)
                                    // The hour, minutes, seconds and milliseconds are cleared, so
                                    // a start of 14:25:10 gives 00:00:00 that day. The accepted
                                    // window then runs to 00:00:00 the next day.
                                    event_day.hours = 0
                                    event_day.minutes = 0
                                    event_day.seconds = 0
                                    // Subtracting the remainder clears the milliseconds too, so
                                    // dayEnd is 00:00:00.000 on the day of startMillis.
                                    val dayEnd = event_day.time - event_day.time % 1000

                                    // With startMillis at 14:25, an occurrence at 18:00 today is
                                    // kept and one at 09:00 tomorrow is skipped. An occurrence
                                    // exactly at the next midnight still passes, because the range
                                    // is inclusive.
                                    if (begin in startMillis..(dayEnd + 24 * 3600 * 1000)) {
                                        if (!TextUtils.isEmpty(duration)) {
                                            // Recurring rows are timed from DURATION: begin 18:00
                                            // with "P3600S" shows "18:00 - 19:00". Without a
                                            // DURATION the row keeps a null timeRange and shows
                                            // its title only.
                                            val eventEnd =
                                                begin + parseDurationSeconds(duration) * 1000L
                                            timeRange =
                                                format2.format(Date(begin)) + " - " + format2.format(
                                                    Date(eventEnd)
                                                )
                                        }
                                    } else {
                                        continue
                                    }
                                } else {
                                    continue
                                }
                            } catch (e: InvalidRecurrenceRuleException) {
                                // A rule that RecurrenceRule cannot parse drops only that row, not the
                                // whole query.
                                continue
                            }
                        } else if (begin > startMillis && begin != end && end - begin != 24 * 3600 * 1000L) {
                            // Plain rows get a range only when they start after startMillis, have
                            // a nonzero length and are not exactly one day long. An event from
                            // 15:00 to 16:30 shows "15:00 - 16:30", while a 24-hour block, or one
                            // that has already started, shows the title alone.
                            timeRange =
                                format2.format(Date(begin)) + " - " + format2.format(
                                    Date(end)
                                )
                        }
                        // A null color becomes "", which CalendarEvent turns into its fallback
                        // color.
                        found.add(CalendarEvent(title, timeRange, color ?: "", begin))
                        // found is shared by both cursors, so the cap counts rows from both. The
                        // cap is applied after sorting by time.
                    }
                    // The cursor is closed here when the loop ends normally, and in the finally
                    // block below when an exception is thrown.
                    cursor.close()
                }
                // The second cursor gets the same handling as the first and appends to the same
                // found list.
                if (cc != null) {
                    val format2: DateFormat = SimpleDateFormat("HH:mm", Locale.ENGLISH)
                    while (cc.moveToNext()) {
                        val title = cc.getString(0)
                        val color = cc.getString(1)
                        var begin = cc.getLong(2)
                        val end = cc.getLong(3)
                        val rule = cc.getString(4)
                        val duration = cc.getString(5)
                        if (TextUtils.isEmpty(title)) continue
                        var timeRange: String? = null
                        if (!TextUtils.isEmpty(rule)) {
                            try {
                                val event = RecurrenceRule(rule)
                                    .iterator(DateTime(begin))
                                event.fastForward(startMillis)
                                if (event.hasNext()) {
                                    begin = event.nextDateTime().timestamp
                                    val event_day = Date(startMillis)
                                    event_day.hours = 0
                                    event_day.minutes = 0
                                    event_day.seconds = 0
                                    val dayEnd = event_day.time - event_day.time % 1000

                                    if (begin in startMillis..(dayEnd + 24 * 3600 * 1000)) {
                                        if (!TextUtils.isEmpty(duration)) {
                                            val eventEnd =
                                                begin + parseDurationSeconds(duration) * 1000L
                                            timeRange =
                                                format2.format(Date(begin)) + " - " + format2.format(
                                                    Date(eventEnd)
                                                )
                                        }
                                    } else {
                                        continue
                                    }
                                } else {
                                    // As with the first cursor, a rule with no occurrence left
                                    // skips the row here.
                                    continue
                                }
                            } catch (_: InvalidRecurrenceRuleException) {
                                continue
                            }
                        } else if (begin > startMillis && begin != end && end - begin != 24 * 3600 * 1000L) {
                            timeRange =
                                format2.format(Date(begin)) + " - " + format2.format(
                                    Date(end)
                                )
                        }
                        found.add(CalendarEvent(title, timeRange, color ?: "", begin))
                    }
                    cc.close()
                }
                } finally {
                    cursor?.close()
                    cc?.close()
                }

                // The placeholder is added only when both cursors yield no kept row, so it never
                // mixes with real events.
                if (found.isEmpty()) found.add(CalendarEvent(context.resources.getString(R.string.no_events)))
                found.sortWith { a: CalendarEvent, b: CalendarEvent ->
                    compareEvents(
                        a,
                        b
                    )
                }
                // Keeps the five earliest. The bind methods then show at most three of them.
                if (found.size > 5) found.subList(5, found.size).clear()
                // The result is copied into events under its lock. events is a fresh local list,
                // so this copy is its only writer.
                synchronized(events) {
                    events.clear()
                    events.addAll(found)
                }
            } catch (ignored: Exception) {
            }
            // The list is empty if anything above threw before the copy, and the bind methods then
            // leave every row hidden.
            return events
        }

        /**
         * Fills rows 1 to 3 from the first three events. The when ignores indexes 3 and 4, and
         * rows without an event stay hidden as initLayout5 left them. A null list changes nothing.
         */
        private fun bindEventViews(events: ArrayList<CalendarEvent>?, binding5: CalendarEventsBinding) {
            if (events != null) {
                for (i in events.indices) {
                    when (i) {
                        0 -> {
                            binding5.eventTitle1.setText(events[i].title)
                            binding5.eventTime1.setText(events[i].timeRange)
                            // The time line is shown only for a non-empty timeRange, so the
                            // placeholder and untimed entries show a title alone.
                            if (events[i].timeRange != null && events[i].timeRange!!.isNotEmpty()
                            ) binding5.eventTime1.visibility = VISIBLE
                            else binding5.eventTime1.visibility = GONE
                            binding5.eventRow1.visibility = VISIBLE
                        }
                        1 -> {
                            binding5.eventTitle2.setText(events[i].title)
                            binding5.eventTime2.setText(events[i].timeRange)
                            if (events[i].timeRange != null && events[i].timeRange!!.isNotEmpty()
                            ) binding5.eventTime2.visibility = VISIBLE
                            else binding5.eventTime2.visibility = GONE
                            binding5.eventRow2.visibility = VISIBLE
                        }
                        2 -> {
                            binding5.eventTitle3.setText(events[i].title)
                            binding5.eventTime3.setText(events[i].timeRange)
                            if (events[i].timeRange != null && events[i].timeRange!!.isNotEmpty()
                            ) binding5.eventTime3.visibility = VISIBLE
                            else binding5.eventTime3.visibility = GONE
                            binding5.eventRow3.visibility = VISIBLE
                        }
                    }
                }
            }
        }

        /**
         * Fills rows the same way as bindEventViews, for the agenda binding, and also tints each
         * row's color view with the event's color.
         */
        private fun bindAgendaViews(events: ArrayList<CalendarEvent>?, binding5: CalendarAgendaBinding) {
            if (events != null) {
                for (i in events.indices) {
                    when (i) {
                        0 -> {
                            binding5.eventTitle1.setText(events[i].title)
                            binding5.eventTime1.setText(events[i].timeRange)
                            ViewCompat.setBackgroundTintList(
                                binding5.eventColor1,
                                ColorStateList.valueOf(events[i].color)
                            )
                            if (events[i].timeRange != null && events[i].timeRange!!.isNotEmpty()
                            ) binding5.eventTime1.visibility = VISIBLE
                            else binding5.eventTime1.visibility = GONE
                            binding5.eventRow1.visibility = VISIBLE
                        }
                        1 -> {
                            binding5.eventTitle2.setText(events[i].title)
                            binding5.eventTime2.setText(events[i].timeRange)
                            ViewCompat.setBackgroundTintList(
                                binding5.eventColor2,
                                ColorStateList.valueOf(events[i].color)
                            )
                            if (events[i].timeRange != null && events[i].timeRange!!.isNotEmpty()
                            ) binding5.eventTime2.visibility = VISIBLE
                            else binding5.eventTime2.visibility = GONE
                            binding5.eventRow2.visibility = VISIBLE
                        }
                        2 -> {
                            binding5.eventTitle3.setText(events[i].title)
                            binding5.eventTime3.setText(events[i].timeRange)
                            ViewCompat.setBackgroundTintList(
                                binding5.eventColor3,
                                ColorStateList.valueOf(events[i].color)
                            )
                            if (events[i].timeRange != null && events[i].timeRange!!.isNotEmpty()
                            ) binding5.eventTime3.visibility = VISIBLE
                            else binding5.eventTime3.visibility = GONE
                            binding5.eventRow3.visibility = VISIBLE
                        }
                    }
                }
            }
        }

        /**
         * Returns whatever setWidget last stored, possibly null.
         */
        fun getWidget(): CalendarWidgetView? {
            return currentWidget
        }

        /**
         * Called by the permission requests in initLayout5 and initLayout6. Passing null clears
         * the slot.
         */
        fun setWidget(widget: CalendarWidgetView?) {
            currentWidget = widget
        }
    }
}
