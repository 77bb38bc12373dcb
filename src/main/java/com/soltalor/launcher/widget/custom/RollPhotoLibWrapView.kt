/*
 * Hosts a roll photo strip inside a widget frame, scrolls it automatically and reacts to in-app
 * broadcasts. setAppWidget builds the RollPhotoViewPreview from two stored photo lists and puts it
 * in the container; attaching to a window registers the receiver and starts the scroll loop, and
 * detaching stops both. The receiver applies new style data for this widget id, opens the photo
 * editor on taps and passes theme changes to setColorName. dispatchTouchEvent and the scroll loop
 * share inTouchState, which pauses scrolling while a finger is down.
 */
package com.soltalor.launcher.widget.custom

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.lib.widgetbox.clockcalenderwidget.data.ClockCalendarBean
import com.midelor.util.ToastUtil
import photo.roll.RollPhotoViewPreview
import widgetdata.WidgetDataStore

class RollPhotoLibWrapView(context: Context) : OSBasicWidget(context) {

    /**
     * attrs is dropped, so layout attributes have no effect on this view.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context)

    var rollPhotoViewPreview: RollPhotoViewPreview? = null

    /**
     * Creation time; the receiver ignores display taps that arrive within 1000 ms of it.
     */
    var times: Long = System.currentTimeMillis()

    /**
     * True only while a down or move event is in progress; up, cancel and every other action clear
     * it.
     */
    var inTouchState = false
    /**
     * Current scroll direction; the runnable flips it at each end of the list.
     */
    var toRight = true

    override fun onColorsLoaded(colors: ArrayList<Int?>) {
        super.onColorsLoaded(colors)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        inTouchState = (ev.action == MotionEvent.ACTION_DOWN) || (ev.action == MotionEvent.ACTION_MOVE)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * An empty type becomes "0". A non-numeric name still reaches the base class but the parse
     * failure is swallowed, so "3" applies style 3 while "abc" leaves the preview unchanged.
     */
    override fun setColorName(type: String) {
        var color = type
        if(color.isEmpty()) {
            color = "0"
        }
        super.setColorName(color)
        try {
            val num = color.toInt()
            rollPhotoViewPreview?.applyStyle(num, null)
        } catch (_: Throwable) {
        }
    }

    override fun getTitle(): String {
        return ""
    }


    val receiver : BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("clock_calendar_refresh_action" == intent.action) {
                // A missing extra reads as 0, which only matches a view whose id is 0.
                val appWidgetId = intent.getIntExtra("widget_id", 0)
                if (this@RollPhotoLibWrapView.appWidgetId == appWidgetId) {

                    val beanGson = intent.getStringExtra("widget_bean")

                    // If Gson fails, bean stays null and nothing is saved or applied.
                    if(!beanGson.isNullOrEmpty()) {
                        var bean: ClockCalendarBean? = null
                        try {
                            bean = Gson().fromJson(beanGson, ClockCalendarBean::class.java)
                        }catch (_:Throwable) {}

                        if(bean != null) {
                            WidgetDataStore.run {
                                // Stores the type and the raw JSON under this widget's id before
                                // styling the preview.
                                this.saveWidgetType(context, this@RollPhotoLibWrapView.appWidgetId, bean.type)
                                this.saveWidgetData(context,this@RollPhotoLibWrapView.appWidgetId,beanGson)
                            }
                            // A type that is null or not a number falls back to style 0, e.g. "5"
                            // gives 5 and null gives 0.
                            this@RollPhotoLibWrapView.rollPhotoViewPreview?.applyStyle(bean.type.toString().toIntOrNull() ?: 0,null)
                            ToastUtil.makeText(context, "Apply change", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            } else if ("Roll_Photo_Display_Action" == intent.action) {
                if (System.currentTimeMillis() - times > 1000 && this@RollPhotoLibWrapView.windowVisibility == View.VISIBLE) {
                    val clickIndex = intent.getIntExtra("click_position", 0)
                    RollPhotoEditActivity.launch(this@RollPhotoLibWrapView.context, this@RollPhotoLibWrapView.appWidgetId, clickIndex)
                }
            } else if (intent.action == "theme_change") {
                try {
                    // A missing "theme" extra throws here and the catch drops the broadcast.
                    val colorName : String = intent.getStringExtra("theme")!!
                    this@RollPhotoLibWrapView.setColorName(colorName)
                }catch (_:Throwable) { }
            }
        }
    }

    // Scrolls the photo strip back and forth, pausing at each end and while touched.
    val runnable: Runnable = object : Runnable {
        // Each pass moves the strip 2 px and reposts itself: after 10 ms normally, 1000 ms after
        // turning at an end and 2000 ms while touched.
        override fun run() {
            val delay = if (!inTouchState) {
                var autoDelay = 10L
                rollPhotoViewPreview?.let {
                    val lm = it.getRollPhotoView().recyclerView.layoutManager as LinearLayoutManager
                    // Snapshot of the field so this pass follows the direction it started with,
                    // even though the field is flipped below.
                    val toRight = toRight
                    val recyclerView = it.getRollPhotoView().recyclerView
                    if (toRight) {
                        recyclerView?.scrollBy(2, 0)
                        // With an empty list both sides are -1, so the direction flips on every
                        // pass with a 1000 ms pause.
                        if (lm.findLastCompletelyVisibleItemPosition() == (lm.itemCount - 1)) {
                            this@RollPhotoLibWrapView.toRight = false
                            autoDelay = 1000L
                        }
                    } else {
                        recyclerView?.scrollBy(-2, 0)
                        // With an empty list this returns -1, not 0, so the left-going branch
                        // never flips by itself.
                        if (lm.findFirstCompletelyVisibleItemPosition() == 0) {
                            this@RollPhotoLibWrapView.toRight = true
                            autoDelay = 1000L
                        }
                    }
                }
                autoDelay
            } else {
                2000L
            }
            // Reposts on every pass, so the loop runs until onDetachedFromWindow removes it.
            this@RollPhotoLibWrapView.postDelayed(this, delay)
        }

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        try {
            // The same receiver is registered once per action and is not exported, so only
            // broadcasts from this app reach it; registration failures are swallowed.
            ContextCompat.registerReceiver(
                context,
                receiver,
                IntentFilter("clock_calendar_refresh_action"),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
            ContextCompat.registerReceiver(
                context,
                receiver,
                IntentFilter("Roll_Photo_Display_Action"),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
            ContextCompat.registerReceiver(
                context,
                receiver,
                IntentFilter("theme_change"),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }catch (_: Throwable){}
        // Runs the first pass at once, which then schedules the rest; detach removes the pending
        // pass, so each attach starts exactly one loop.
        runnable.run()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(runnable)
        try {
            // One unregister call drops the receiver for all three registrations.
            context.unregisterReceiver(receiver)
        }catch (_: Throwable){}
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Gives the preview the container's exact measured size, so it needs the container
        // measured first by super.
        val w = container.measuredWidth
        val h = container.measuredHeight
        rollPhotoViewPreview?.measure(
            View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY)
        )
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
    }

    override fun setAppWidget(appWidgetId: Int) {
        super.setAppWidget(appWidgetId)
        // Removes any earlier preview so binding again does not stack views.
        container.removeAllViews()
        val pastYearDataList =
            RollPhotoUtils.readList(context, "past_year_today_photos")
        val pickedDataList =
            RollPhotoUtils.readList(context, "pref_selected_pictures")

        // The !! makes binding throw if either stored list reads as null.
        rollPhotoViewPreview = RollPhotoViewPreview(context,appWidgetId,pastYearDataList!!,pickedDataList!!)
        // Re-applies the current style now that the preview exists, since setColorName only styles
        // a non-null preview.
        setColorName(widgetType)
        container.addView(rollPhotoViewPreview)
        container.setStartColor(0)
        container.setEndColor(0)

        RollPhotoUtils.refreshPhotos(context)
    }

}
