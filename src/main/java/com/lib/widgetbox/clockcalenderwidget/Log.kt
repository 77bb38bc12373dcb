package com.lib.widgetbox.clockcalenderwidget

import android.util.Log

/** Logs this text (verbose) under the widget library's tag. */
internal fun String.v() {
    Log.v("ClockCalendarWidget", this)
}
