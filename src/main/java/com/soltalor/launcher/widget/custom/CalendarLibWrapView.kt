/*
 * Wraps a library calendar view in the launcher's basic widget frame and lets a broadcast change
 * its style and its size on the workspace. setAppWidget puts a new CalendarWidgetView for the
 * given id into the container, and onMeasure sizes it to fill the container exactly. While the
 * view is attached, a non-exported receiver reads a JSON bean meant for this widget id. It resizes
 * the widget to 2 wide via moveToDesktop or to 4 by 2 via tryPlaceWide. It then stores the type
 * and JSON and forwards the type to the calendar through setColorName.
 */
package com.soltalor.launcher.widget.custom

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.AttributeSet
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.soltalor.launcher.Launcher
import com.soltalor.launcher.LauncherAppWidgetInfo
import com.soltalor.launcher.LauncherModel
import com.soltalor.launcher.R
import com.soltalor.launcher.Workspace
import com.google.gson.Gson
import com.lib.widgetbox.calendarwidget.CalendarWidgetView
import com.lib.widgetbox.clockcalenderwidget.data.ClockCalendarBean
import com.midelor.util.ToastUtil
import widgetdata.WidgetDataStore
import java.io.IOException

class CalendarLibWrapView @Throws(IOException::class) constructor(
    context: Context
) : OSBasicWidget(context) {

    /**
     * Null until setAppWidget runs; setColorName and onMeasure skip it while it is null.
     */
    var calendar: CalendarWidgetView? = null

    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without widget_id is read as id 0, so it only matches a widget whose id
            // is 0.
            if ("clock_calendar_refresh_action" == intent.action && appWidgetId == intent.getIntExtra("widget_id", 0)) {
                val json = intent.getStringExtra("widget_bean")
                if (!json.isNullOrEmpty()) {
                    // Malformed JSON gives a null bean, and the broadcast is then ignored.
                    val bean = runCatching { Gson().fromJson(json, ClockCalendarBean::class.java) }.getOrNull()
                    if (bean != null) {
                        // A span_x of 2 shrinks the widget. Any other value asks for 4 by 2, and
                        // when no free area is found the method returns before saving, so the
                        // stored type and data stay as they were.
                        if (bean.span_x == 2) {
                            moveToDesktop()
                        } else if (!tryPlaceWide()) {
                            ToastUtil.makeText(context, R.string.Z1, Toast.LENGTH_SHORT).show()
                            return
                        }
                        // Type and raw JSON are saved under this widget id before the new style is
                        // applied.
                        WidgetDataStore.saveWidgetType(context, appWidgetId, bean.type)
                        WidgetDataStore.saveWidgetData(context, appWidgetId, json)
                        setColorName(bean.type)
                        ToastUtil.makeText(context, "Apply change", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    @Throws(IOException::class)
    constructor(context: Context, attrs: AttributeSet?) : this(context)

    override fun onColorsLoaded(colors: ArrayList<Int>) {
        super.onColorsLoaded(colors)
    }

    override fun setColorName(type: String) {

        // An empty type falls back to the default style, so "" becomes "nice_calendar_1".
        val colorType = type.ifEmpty { "nice_calendar_1" }
        super.setColorName(colorType)

        calendar?.updateType(colorType)
    }

    /**
     * Shrinks the widget to 2 by 2 and re-adds it one column to the right on the same screen. It
     * does nothing if the tag is not a LauncherAppWidgetInfo, if the widget is already 2 wide or
     * if the workspace is null. The context must be a Launcher or the cast throws.
     */
    fun moveToDesktop() {
        // The widget info is the tag of this view or, if that is unset, of its parent container.
        var hostTag = tag
        var v: View = this
        if (hostTag == null) {
            // Needs a parent when the tag is unset; the cast throws on a null parent.
            val hostView = parent as View
            hostTag = hostView.tag
            v = hostView
        }

        val info = hostTag as? LauncherAppWidgetInfo
        if (info != null && info.spanX == 2) return // already 2 cells wide
        val parent = (context as Launcher).workspace ?: return
        if (info != null) {
            info.spanX = 2
            info.spanY = 2
            // The column moves right by one, so a widget at cellX 1 ends at cellX 2 with spanX 2
            // and spanY 2.
            info.cellX++
            val cellLayout = parent.getCellLayout(v)
            val screenId = parent.getScreenIdForLayout(cellLayout)

            // The view is detached first because a view cannot be added while it still has a
            // parent.
            cellLayout.removeView(v)
            parent.addInScreen(
                v, Workspace.CONTAINER_DESKTOP,
                screenId, info.cellX, info.cellY, info.spanX, info.spanY
            )
            // Persists the new cell and span so the layout survives a reload.
            LauncherModel.updateItemInDatabase(context, info)
        }

    }

    override fun getTitle(): String {
        return ""
    }

    /**
     * Returns true if the widget is already 4 wide, or if it was moved to the first free 4 by 2
     * area on its screen. Returns false when there is no room or the tag holds no
     * LauncherAppWidgetInfo.
     */
    fun tryPlaceWide(): Boolean {
        var hostTag = tag
        var v: View = this
        if (hostTag == null) {
            val hostView = parent as View
            hostTag = hostView.tag
            v = hostView
        }

        val info = hostTag as? LauncherAppWidgetInfo
        if (info != null && info.spanX == 4) return true
        val parent = (context as Launcher).workspace
        if (info != null) {
            val cellLayout = parent.getCellLayout(v)
            val screenId = parent.getScreenIdForLayout(cellLayout)
            val cellXY = intArrayOf(0, 0)

            // The widget's own cells are freed first so its current area counts as free during the
            // search.
            cellLayout.markCellsAsUnoccupiedForView(v)

            // On success findCellForSpan writes the found column and row into cellXY.
            if (cellLayout.findCellForSpan(cellXY, 4, 2)) {
                cellLayout.removeView(v)
                info.cellX = cellXY[0]
                info.cellY = cellXY[1]
                info.spanX = 4
                info.spanY = 2
                parent.addInScreen(
                    v, Workspace.CONTAINER_DESKTOP,
                    screenId, info.cellX, info.cellY, info.spanX, info.spanY
                )
                LauncherModel.updateItemInDatabase(context, info)
                return true
            }
            // No room was found, so the widget's cells are marked occupied again and the grid
            // stays as it was.
            cellLayout.markCellsAsOccupiedForView(v)
        }
        return false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration failures are swallowed and the widget then simply receives no refreshes.
        runCatching {
            ContextCompat.registerReceiver(
                context,
                receiver,
                IntentFilter("clock_calendar_refresh_action"),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        runCatching {
            // runCatching absorbs the IllegalArgumentException thrown when the receiver was never
            // registered.
            context.unregisterReceiver(receiver)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The container is only measured after super.onMeasure, so its size is read here.
        val w = container.measuredWidth
        val h = container.measuredHeight
        calendar?.measure(
            MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
        )
    }

    override fun setAppWidget(widgetId: Int) {
        super.setAppWidget(widgetId)
        // Any previous calendar is dropped and a new one is built for this widget id.
        container.removeAllViews()
        calendar = CalendarWidgetView(context, widgetId)
        container.addView(calendar)
        // Start and end colors of 0 make the container gradient fully transparent.
        container.setStartColor(0)
        container.setEndColor(0)
    }

}
