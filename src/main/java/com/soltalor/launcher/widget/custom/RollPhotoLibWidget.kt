/*
 * Describes the roll photo widget to the launcher: a fixed 4 by 3 cell size that is also its
 * minimum, resize mode 0, icon 0, and the roll photo preview drawable and layout.
 */
package com.soltalor.launcher.widget.custom

import android.content.Context
import androidx.annotation.Keep
import com.soltalor.launcher.CustomAppWidget
import com.soltalor.launcher.R

@Keep
class RollPhotoLibWidget(val context: Context) : CustomAppWidget {
    override fun getIcon(): Int {
        return 0
    }

    override fun getMinSpanX(): Int {
        return  4
    }

    override fun getMinSpanY(): Int {
        return  3
    }

    override fun getSpanX(): Int {
        return 4
    }

    override fun getSpanY(): Int {
        return 3
    }

    override fun getResizeMode(): Int {
        return  0
    }

    override fun getPreviewImage(): Int {
        return  R.drawable.roll_photo_widget_preview
    }

    override fun getWidgetLayout(): Int {
        return  R.layout.roll_photo_widget
    }

    /**
     * Unlike the other widgets, this label is a literal rather than a string resource, so it is
     * not localized.
     */
    override fun getLabel(): String {
        return "RollPhoto"
    }
}
