package com.lib.widgetbox.clockcalenderwidget.data

import androidx.annotation.Keep

/**
 * A calendar/clock widget theme (Gson): its style type ("calendar_1".."calendar_6", "clock_1",
 * "nice_calendar_1".."6"), its width in cells (2 or 4), the files its downloaded folder holds and
 * the views it restyles. Sent as JSON with the theme screen's "clock_calendar_refresh_action".
 */
@Keep
class ClockCalendarBean {
    var name: String = ""
    var type: String = ""
    var span_x: Int = 4
    var version: Int = 0
    var preview_name: String = ""
    var preivewUrl: String = ""
    var download_url: String = ""
    var font: String = ""
    var views: ArrayList<ViewInfo>? = null
}
