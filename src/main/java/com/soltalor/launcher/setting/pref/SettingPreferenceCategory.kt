/*
 * A preference category header that tints its title with the theme's default color each time it is
 * bound, but only while the global Utilities.customTitleColor switch is on.
 */
package com.soltalor.launcher.setting.pref

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceViewHolder
import com.soltalor.launcher.Utilities
import com.soltalor.launcher.theme.ThemeColor

class SettingPreferenceCategory : PreferenceCategory {
    /**
     * Holds the title view from the most recent bind and stays null until onBindViewHolder has
     * run.
     */
    private var titleView : TextView? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )
    /**
     * Does nothing before the first bind, or while Utilities.customTitleColor is false.
     */
    fun setTitleColor(color: Int) {
        if (Utilities.customTitleColor) {
            titleView?.setTextColor(color)
        }
    }
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        if (holder.findViewById(android.R.id.title) is TextView) {
            titleView = holder.findViewById(android.R.id.title) as TextView
        }
        setTitleColor(ThemeColor.getDefaultColor())
    }
}
