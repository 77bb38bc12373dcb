/*
 * Describes the flower clock to the launcher through CustomAppWidget. The getters return
 * constants; having no constructor context, getLabel reads its string from the application context
 * on each call.
 */
package com.soltalor.launcher.widget.custom

import androidx.annotation.Keep
import com.soltalor.launcher.CustomAppWidget
import com.soltalor.launcher.LauncherApplication
import com.soltalor.launcher.R

/** The flower clock (FlowerClockView, 12 themes): 2x2. */
@Keep
class FlowerClockWidget : CustomAppWidget {
    /**
     * 0 stands for no icon, since Android never assigns 0 as a resource id.
     */
    override fun getIcon(): Int {
        return 0
    }

    /**
     * The minimum spans repeat the default spans, so the clock takes its full 2 by 2.
     */
    override fun getMinSpanX(): Int {
        return 2
    }

    override fun getMinSpanY(): Int {
        return 2
    }

    override fun getSpanX(): Int {
        return 2
    }

    override fun getSpanY(): Int {
        return 2
    }

    override fun getResizeMode(): Int {
        return 0
    }

    override fun getPreviewImage(): Int {
        return R.drawable.flower_clock_widget_preview
    }

    override fun getWidgetLayout(): Int {
        return R.layout.flower_clock_view
    }

    override fun getLabel(): String {
        return LauncherApplication.getAppContext().getString(R.string.flower_clock_label)
    }
}
