package com.midelor.util

import android.content.res.Resources

/**
 * Screen sizes in pixels, from the system display metrics. Java calls go through
 * ScreenUtils.INSTANCE.
 */
object ScreenUtils {

    /**
     * Settable: whatever is set here is what scaleWidth/scaleHeight measure against.
     */
    var screenWidth: Int = Resources.getSystem().displayMetrics.widthPixels
    var screenHeight: Int = Resources.getSystem().displayMetrics.heightPixels

    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    /**
     * percent of screenWidth, e.g. 50 gives half the width.
     */
    fun scaleWidth(percent: Int): Int = screenWidth * percent / 100

    /**
     * percent of screenHeight.
     */
    fun scaleHeight(percent: Int): Int = screenHeight * percent / 100

    fun screenWidthPercent(percent: Int): Int = scaleWidth(percent)
}
