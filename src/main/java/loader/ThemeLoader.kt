package loader

import android.content.Context
import com.lib.request.Request
import com.lib.widgetbox.clockcalenderwidget.data.ClockCalendarBean
import com.soltalor.launcher.R

/** Loads the calendar widgets' theme lists from the content server. */
object ThemeLoader {
    /** The list named kind ("calendar"), each node's resources a ClockCalendarBean. */
    fun load(context: Context, kind: String, callback: Request.Callback<ClockCalendarBean>) {
        Request.fetchNodes(
            context,
            Request.baseUrl(context, "calendar_theme_url", R.string.calendar_theme_url),
            "clock_calendar",
            kind,
            callback,
            ClockCalendarBean::class.java
        )
    }
}
