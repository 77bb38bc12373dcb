/*
 * Describes the free-style app grid widget to the launcher through CustomAppWidget. All getters
 * return constants except getLabel, which reads the X0 string through the constructor's context.
 */
package com.soltalor.launcher.widget.custom

import android.content.Context
import androidx.annotation.Keep
import com.soltalor.launcher.CustomAppWidget
import com.soltalor.launcher.R

/** The free-style app grid widget (FreeStyleWrapView): 4x2. */
@Keep
class FreeStyleWidget(val context: Context) : CustomAppWidget {
    /**
     * 0 names no icon resource; Android never gives 0 to a resource.
     */
    override fun getIcon(): Int {
        return 0
    }

    /**
     * Minimum spans equal the default spans, so the grid reserves the full 4 by 2.
     */
    override fun getMinSpanX(): Int {
        return 4
    }

    override fun getMinSpanY(): Int {
        return 2
    }

    override fun getSpanX(): Int {
        return 4
    }

    override fun getSpanY(): Int {
        return 2
    }

    override fun getResizeMode(): Int {
        return 0
    }

    override fun getPreviewImage(): Int {
        return R.drawable.free_style_widget_preview
    }

    override fun getWidgetLayout(): Int {
        return R.layout.free_style_wrap_widget
    }

    override fun getLabel(): String {
        return context.resources.getString(R.string.X0)
    }
}
