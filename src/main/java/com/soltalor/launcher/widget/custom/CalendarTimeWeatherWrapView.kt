/*
 * Hosts a CalendarTimeWeatherWidgetView inside the launcher's widget frame and lets broadcasts
 * reconfigure it. setAppWidget builds the inner view for an id. While the view is attached, a
 * receiver listens for clock_calendar_refresh_action broadcasts that carry this id and a JSON
 * ClockCalendarBean. An accepted bean first resizes the widget on the workspace to 2x2 or 4x2,
 * then is stored through WidgetDataStore and pushed to the inner view. Colour, type and
 * measurement changes are forwarded to the inner view once it exists.
 */
package com.soltalor.launcher.widget.custom

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.soltalor.launcher.CellLayout
import com.soltalor.launcher.Launcher
import com.soltalor.launcher.LauncherAppWidgetInfo
import com.soltalor.launcher.LauncherModel
import com.soltalor.launcher.R
import com.soltalor.launcher.Workspace
import com.google.gson.Gson
import com.lib.widgetbox.clockcalenderwidget.CalendarTimeWeatherWidgetView
import com.lib.widgetbox.clockcalenderwidget.data.ClockCalendarBean
import com.midelor.util.ToastUtil
import java.io.IOException
import widgetdata.WidgetDataStore

class CalendarTimeWeatherWrapView @Throws(IOException::class) constructor(context: Context) :
    OSBasicWidget(context) {

    @Throws(IOException::class)
    constructor(context: Context, attrs: AttributeSet?) : this(context)

    /**
     * Null until setAppWidget runs, which is why every forwarding call below goes through a safe
     * call.
     */
    var calendarTimeView: CalendarTimeWeatherWidgetView? = null

    override fun getTitle(): String = ""

    override fun setAppWidget(appWidgetId: Int) {
        super.setAppWidget(appWidgetId)
        // Clearing first means a repeated call replaces the previous inner view instead of adding
        // a second one beside it.
        container.removeAllViews()
        calendarTimeView = CalendarTimeWeatherWidgetView(context, appWidgetId).also {
            container.addView(it)
        }
        container.setStartColor(Color.TRANSPARENT)
        container.setEndColor(Color.TRANSPARENT)
    }

    /**
     * Broadcasts for other widget ids are ignored; an intent without widget_id reads as 0. An
     * empty payload is dropped, and so is JSON that Gson cannot parse, because runCatching turns
     * the failure into null.
     */
    val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("clock_calendar_refresh_action" == intent.action
                && appWidgetId == intent.getIntExtra(
                    "widget_id", 0
                )
            ) {
                val data = intent.getStringExtra("widget_bean")
                if (!data.isNullOrEmpty()) {
                    val clockCalendarBean = runCatching {
                        Gson().fromJson(data, ClockCalendarBean::class.java)
                    }.getOrNull()
                    if (clockCalendarBean != null) {
                        // A span_x of 2 shrinks the widget to 2x2. Any other value asks for 4x2,
                        // and when no 4x2 area is free the handler returns before saving, so the
                        // stored type and data stay as they were.
                        if (clockCalendarBean.span_x == 2) {
                            moveToTwoByTwo()
                        } else {
                            if (!moveToFourByTwo()) {
                                ToastUtil.makeTextRes(context, R.string.no_space_for_widget, Toast.LENGTH_SHORT).show()
                                return
                            }
                        }
                        // Type and raw JSON are saved only after the resize step has passed; then
                        // the inner view applies the bean.
                        WidgetDataStore.saveWidgetType(
                            context,
                            appWidgetId,
                            clockCalendarBean.type
                        )
                        WidgetDataStore.saveWidgetData(
                            context,
                            appWidgetId,
                            data
                        )
                        calendarTimeView?.updateWidgetConfig(clockCalendarBean)
                        ToastUtil.makeText(context, "Apply change", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Not exported, so other apps cannot deliver the refresh action. runCatching swallows a
        // registration failure, which leaves the widget deaf to broadcasts rather than crashing.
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
        // Unregistering a receiver that is not registered throws IllegalArgumentException;
        // runCatching keeps that from breaking detachment.
        runCatching {
            context.unregisterReceiver(receiver)
        }
    }

    /**
     * Resizes the workspace item to 2x2. The item info comes from this view's tag or, when that is
     * null, from the parent's tag, and then the parent is the view moved in the grid. Nothing
     * happens if it is already 2 wide. cellX moves one cell right, so a 4x2 at cellX 0 becomes a
     * 2x2 at cellX 1. The view is removed, re-added at the new span and the change written to the
     * database.
     */
    fun moveToTwoByTwo() {
        var info = tag
        var self: View = this
        if (info == null) {
            self = parent as View
            info = self.tag
        }
        if (info is LauncherAppWidgetInfo
            && (info as LauncherAppWidgetInfo).spanX == 2
        ) {
            return
        }
        // The context must be the Launcher activity; otherwise this cast throws.
        val workspace = (context as Launcher).getWorkspace()
        if (workspace != null && info is LauncherAppWidgetInfo) {
            info.spanX = 2
            info.spanY = 2
            info.cellX = info.cellX + 1

            val container = workspace.getParentCellLayoutForView(self)
            val screenId = workspace.getIdForScreen(container)
            container.removeView(self)
            workspace.addInScreen(
                self,
                Workspace.CONTAINER_DESKTOP,
                screenId,
                info.cellX, info.cellY, info.spanX, info.spanY
            )
            LauncherModel.updateItemInDatabase(context, info)
        }
    }


    /**
     * Returns true when the item is already 4 wide or has been moved, and false when no 4x2 area
     * is free or the tag is not a LauncherAppWidgetInfo.
     */
    fun moveToFourByTwo(): Boolean {
        var info = tag
        var self: View = this
        if (info == null) {
            self = parent as View
            info = self.tag
        }
        if (info is LauncherAppWidgetInfo
            && (info as LauncherAppWidgetInfo).spanX == 4
        ) {
            return true
        }
        val workspace = (context as Launcher).getWorkspace() as Workspace
        if (info is LauncherAppWidgetInfo) {
            val container: CellLayout = workspace.getParentCellLayoutForView(self)
            val screenId: Long = workspace.getIdForScreen(container)
            val pos = intArrayOf(0, 0)
            // The widget's own cells are freed first so findCellForSpan can count the area it
            // already covers; pos receives the top-left cell of the area found.
            container.markCellsAsUnoccupiedForView(self)
            val space: Boolean = container.findCellForSpan(pos, 4, 2)
            if (space) {
                container.removeView(self)
                info.cellX = pos[0]
                info.cellY = pos[1]
                info.spanX = 4
                info.spanY = 2

                workspace.addInScreen(
                    self,
                    Workspace.CONTAINER_DESKTOP,
                    screenId,
                    info.cellX, info.cellY, info.spanX, info.spanY
                )
                LauncherModel.updateItemInDatabase(context, info)
                return true
            } else {
                // No fit: the freed cells are marked occupied again so the grid matches the
                // unchanged widget.
                container.markCellsAsOccupiedForView(self)
            }
        }
        return false
    }

    override fun onColorsLoaded(colors: ArrayList<Int>) {
        super.onColorsLoaded(colors)
        calendarTimeView?.onColorsChanged(colors)
    }

    override fun setColorName(type: String) {
        super.setColorName(type)
        calendarTimeView?.applyType(type)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // After the normal pass, the inner view is measured again at exactly the container's
        // measured size.
        val w = container.measuredWidth
        val h = container.measuredHeight
        calendarTimeView?.measure(
            MeasureSpec.makeMeasureSpec(
                w,
                MeasureSpec.EXACTLY
            ), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
        )
    }
}
