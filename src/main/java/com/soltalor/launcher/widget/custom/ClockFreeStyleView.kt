/*
 * A home-screen widget view that builds its content from a JSON layer config and draws each layer
 * as a clock, styled text or free-style view. setAppWidget records the widget id and calls
 * setColorName. setColorName reads layer_cfg.json from the template folder, or falls back to the
 * embedded tempCfg, parses it with Gson into mClockFreeStyleBean and calls buildLayers.
 * buildLayers empties childs and container, then inflates one root per layer and styles its
 * children from ViewInfo entries through applyViewInfo, loading fonts and images from the template
 * directory. onMeasure sizes and places every view in childs from the fractional position stored
 * in its tag. Layer roots carry a ClockFreeStyleLayerBean tag and single child views carry a
 * ViewInfo tag.
 */
package com.soltalor.launcher.widget.custom

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.Icon
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AnalogClock
import android.widget.ImageView
import android.widget.TextClock
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.soltalor.launcher.R
import com.soltalor.launcher.databinding.ClockFreeStyleTextClockLayoutBinding
import com.soltalor.launcher.databinding.CustomTextClockLayoutBinding
import com.soltalor.launcher.databinding.CustomWidgetTextClockChildBinding
import com.soltalor.launcher.databinding.CustomWidgetTextViewChildBinding
import com.google.android.material.imageview.ShapeableImageView
import com.google.gson.Gson
import com.lib.request.PrefUtils
import com.lib.widgetbox.clockcalenderwidget.data.ViewInfo
import com.midelor.freestyle.FreeStyleWidgetView
import com.midelor.freestyle.util.FreeStyleSettingData
import com.midelor.util.Utilities

import app.widget.theme.WidgetThemeConfig

import widgetbinding.ClockBinding

import sizing.SizeHelper

import java.io.File

/**
 * Relies on container, widgetType and appWidgetId, which this class does not declare and takes
 * from OSBasicWidget.
 */
class ClockFreeStyleView : OSBasicWidget {

    companion object

    /**
     * Kept so that a later rebuild can take the previous free-style view out of container before
     * it adds a new one.
     */
    var freeStyleWidgetView: FreeStyleWidgetView? = null
    /**
     * Parsed layer config, null until the first successful parse; while it is null, buildLayers
     * adds nothing. A failed parse leaves the earlier value in place, because runCatching swallows
     * the exception before the assignment happens.
     */
    var mClockFreeStyleBean: ClockFreeStyleBean? = null
    /**
     * Fallback config returned by readLayerConfig. It has one clock_1 layer, whose four views name
     * the dial, hour, minute and second images, and one free_style layer. Positions are fractions
     * of the container, so x and y of 0 with width and height of 1 fill the whole container.
     */
    var tempCfg = """
        {
        "name": "clock_free_style_3",
        "version": 1,
        "layer": [
            {
                "type": "clock_1",
                "position": {
                    "x": 0,
                    "y": 0,
                    "width": 1,
                    "height": 1
                },
                "views": [
                    {
                        "view_id": "dial_1",
                        "bg": "clock_freestyle_dial_1.png"
                    },
                    {
                        "view_id": "hour_1",
                        "bg": "clock_freestyle_hour_1.png"
                    },
                    {
                        "view_id": "minute_1",
                        "bg": "clock_freestyle_minute_1.png"
                    },
                    {
                        "view_id": "second_1",
                        "bg": "clock_freestyle_second_1.png"
                    }
                ]
            },
            {
                "type": "free_style",
                "position": {
                    "x": 0,
                    "y": 0,
                    "width": 1,
                    "height": 1
                }
            }
        ],
        "span_x": 2,
        "span_y": 2,
        "可配置模板": ""
    }
    """

    /**
     * Config with one custom_text_clock_1 layer: a full-size ImageView with an empty bg, and four
     * TextClocks whose text is a date-format pattern. A width or height of 0 leaves that dimension
     * to the view's own size instead of a fraction of the container.
     */
    var tempCfg_custom = """
        {
        "name": "clock_free_style_3",
        "version": 1,
        "layer": [
            {
                "type": "custom_text_clock_1",
                "position": {
                    "x": 0,
                    "y": 0,
                    "width": 1,
                    "height": 1
                },
                "views": [
                    {
                        "view_type": "ImageView",
                        "bg":"",
                        "position":{
                            "x": 0,
                            "y": 0,
                            "width": 1,
                            "height": 1
                        }
                    },
                    {
                        "view_type": "TextClock",
                        "text": "HH",
                        "text_color":"#C46E6D",
                        "text_size": 38,
                        "position":{
                            "x": 0.125,
                            "y": 0.165,
                            "width": 0.15,
                            "height": 0
                        }
                    },
                    {
                        "view_type": "TextClock",
                        "text": "mm",
                        "text_color":"#C46E6D",
                        "text_size": 34,
                        "position":{
                            "x": 0.125,
                            "y": 0.44,
                            "width": 0.15,
                            "height": 0
                        }
                    },
                    {
                        "view_type": "TextClock",
                        "text": "MM/dd",
                        "text_color":"#FFC46E6D",
                        "text_size": 12,
                        "position":{
                            "x": 0.3155,
                            "y": 0.4,
                            "width": 0,
                            "height": 0
                        }
                    },
                    {
                        "view_type": "TextClock",
                        "text": "EEEE",
                        "text_color":"#C46E6D",
                        "text_size": 12,
                        "position":{
                            "x": 0.3156,
                            "y": 0.515,
                            "width": 0,
                            "height": 0
                        }
                    }
                ]
            }
        ],
        "span_x": 4,
        "span_y": 2,
        "可配置模板": ""
    }
    """

    /**
     * Returns the raw text of layer_cfg.json from the template directory for folder. A missing
     * directory, a missing file or any exception returns tempCfg instead. The text is not
     * validated here; a bad file only fails later, at the Gson parse in setColorName.
     */
    private fun readLayerConfig(folder: String): String {
        var result = tempCfg
        try {
            val ts = PrefUtils.getTemplateDir(context, folder)
            if (PrefUtils.dirExists(ts)) {
                val tsCfg = File(ts, "layer_cfg.json")
                if (PrefUtils.fileExists(tsCfg)) {
                    return PrefUtils.readText(tsCfg)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Passes a defStyle of 0 to the three-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    /**
     * Every view that onMeasure has to size and place; buildLayers clears it. onMeasure only
     * handles entries tagged with ClockFreeStyleLayerBean or ViewInfo and skips any other tag.
     */
    var childs = ArrayList<View>()


    override fun getTitle(): String = ""

    /**
     * Builds a fresh child for a view_type that has no matching id in the inflated layout. It is
     * inflated unattached, so the caller adds it to a parent. An unknown type returns null.
     * addCustomTextClockLayer later replaces the string tag with the ViewInfo.
     */
    private fun createChildView(type: String, layoutInflater: LayoutInflater): View? {
        return if (type == "TextClock") {
            val inflate = CustomWidgetTextClockChildBinding.inflate(layoutInflater, this, false)
            inflate.root.tag = "text_clock"
            inflate.root
        } else if (type == "TextView") {
            val inflate = CustomWidgetTextViewChildBinding.inflate(layoutInflater, this, false)
            inflate.root.tag = "text_view"
            inflate.root
        } else {
            null
        }
    }

    /**
     * Adds one custom text clock layer. For each ViewInfo it first looks for a view with that
     * view_id in the inflated layout, or else creates one from view_type. It then styles the view,
     * tracks it in childs, attaches it and sets its constraints.
     */
    private fun addCustomTextClockLayer(clock: ClockFreeStyleLayerBean, ts: File) {
        val layoutInflater = LayoutInflater.from(context)
        val inflate = CustomTextClockLayoutBinding.inflate(layoutInflater, this, false)
        // The root was inflated with attachToRoot false, so it has no parent yet and always passes
        // this check.
        if (inflate.root.parent == null) {
            inflate.root.tag = clock
            childs.add(inflate.root)
            container.addView(inflate.root)
        }
        clock.views?.forEach { viewInfo ->
            var childView: View? = null
            // getIdentifier resolves the id by name and returns 0 when no such id exists, so an
            // unknown view_id only falls through to the view_type path.
            if (viewInfo.view_id.isNotEmpty()) {
                val resId =
                    resources.getIdentifier(viewInfo.view_id, "id", context.packageName)
                if (resId > 0) {
                    childView = inflate.root.findViewById(resId)
                }
            }
            // An entry whose view_id matched nothing and whose view_type is unknown or empty
            // yields no view and is skipped.
            if (viewInfo.view_type.isNotEmpty() && childView == null) {
                childView = createChildView(viewInfo.view_type, layoutInflater)
            }
            if (childView != null) {

                applyViewInfo(viewInfo, childView!!, ts)
                childs.add(childView!!)
                // The ViewInfo tag is what onMeasure uses to recognise the view and read its
                // position.
                childView!!.tag = viewInfo
                // Views found in the layout already have a parent; only views made by
                // createChildView need adding.
                if (childView!!.parent == null) {
                    (inflate.root as ViewGroup).addView(childView)
                }
                // Pinning all four sides to the parent (0 is PARENT_ID) makes the biases act as
                // fractional offsets of the free space. For example, a 60-px-wide view in a 400-px
                // parent with an x of 0.125 starts (400 − 60) × 0.125 = 42.5 px from the start
                // edge.
                if (childView!!.parent is ConstraintLayout) {
                    viewInfo.position?.apply {
                        val layoutParams =
                            childView!!.layoutParams as ConstraintLayout.LayoutParams
                        layoutParams.topToTop = 0
                        layoutParams.bottomToBottom = 0
                        layoutParams.startToStart = 0
                        layoutParams.endToEnd = 0
                        layoutParams.verticalBias = y.toFloat()
                        layoutParams.horizontalBias = x.toFloat()
                        // Percent sizes are set only when both fractions lie in (0, 1]; otherwise
                        // the view keeps the size it was inflated with.
                        if (width > 0 && width <= 1.0 && height > 0 && height <= 1.0) {
                            layoutParams.matchConstraintPercentWidth = width.toFloat()
                            layoutParams.matchConstraintPercentHeight = height.toFloat()
                        }


                    }
                }

            }
        }
    }

    /**
     * Applies text and image settings from viewInfo to one view. TextClock counts as a TextView
     * here. A ShapeableImageView is also an ImageView, so it is checked first wherever both casts
     * succeed. Fonts and images are paths relative to the template directory ts.
     */
    private fun applyViewInfo(viewInfo: ViewInfo, childView: View, ts: File) {
        val textView = childView as? TextView
        val imageView = childView as? ImageView
        val shapeImageView = childView as? ShapeableImageView
        if (textView != null) {
            // A font that cannot be loaded gives null through runCatching, and the view keeps its
            // current typeface.
            val font = runCatching { Typeface.createFromFile(File(ts, viewInfo.text_font)) }.getOrNull()
            if (font != null && font != Typeface.DEFAULT) {
                textView.setTypeface(font)
            }
            if (viewInfo.text_color.isNotEmpty()) {
                // Two space-separated colors mean the first is used in the selected state and the
                // second in every other state, so "#FF0000 #00FF00" is red when selected and green
                // otherwise. A color that fails to parse becomes opaque white. The empty state set
                // matches everything, so it must stay last in states.
                val textColorArray = viewInfo.text_color.split(" ")
                if (textColorArray.size > 1) {
                    val textColorImportantArray =
                        intArrayOf(
                            runCatching {
                                Color.parseColor(
                                    textColorArray[0]
                                )
                            }.getOrNull() ?: 0xFFFFFFFF.toInt(),
                            runCatching {
                                Color.parseColor(
                                    textColorArray[1]
                                )
                            }.getOrNull() ?: 0xFFFFFFFF.toInt()
                        )
                    val states = arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf())
                    val csl = ColorStateList(states, textColorImportantArray)
                    textView.setTextColor(csl)
                } else {
                    // parseColor accepts #RRGGBB and #AARRGGBB, so "#C46E6D" and "#FFC46E6D" give
                    // the same opaque color. An unparsable value leaves the text color unchanged.
                    val color = runCatching { Color.parseColor(viewInfo.text_color) }.getOrNull()
                    if (color != null) {
                        textView.setTextColor(color)
                    }
                }
            }

            // For a TextClock the text is a format pattern. Setting it as both the 12-hour and the
            // 24-hour format makes "HH" or "EEEE" show the same way whatever the system time
            // setting.
            if (viewInfo.text.isNotEmpty()) {
                if (textView is TextClock) {
                    textView.format12Hour = viewInfo.text
                    textView.format24Hour = viewInfo.text
                } else {
                    textView.text = viewInfo.text
                }
            }
            // text_size is taken in sp; a value of 0 or less keeps the size from the layout.
            if (viewInfo.text_size > 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, viewInfo.text_size.toFloat())
            }
        }
        if (viewInfo.bg.isNotEmpty()) {
            var bg: Drawable? = null
            // Two space-separated image paths become a StateListDrawable with the first under
            // state_selected and the second for all other states. An image that fails to load adds
            // a null drawable for its state.
            val bgArray = viewInfo.bg.split(" ")
            if (bgArray.size > 1) {
                val bgData = bgArray[0].run {
                    runCatching { return@run Drawable.createFromPath(File(ts, this).absolutePath) }.getOrNull()
                }
                val bgDataSelected = bgArray[1].run {
                    runCatching { return@run Drawable.createFromPath(File(ts, this).absolutePath) }.getOrNull()
                }
                val stateDrawable = StateListDrawable()
                stateDrawable.addState(intArrayOf(android.R.attr.state_selected), bgData)
                stateDrawable.addState(intArrayOf(), bgDataSelected)

                // The images go into the background of a ShapeableImageView or TextView and into
                // the source of any other ImageView. Other view types get nothing, and the early
                // return skips the final assignment at the end.
                if (shapeImageView != null) {
                    shapeImageView.background = stateDrawable
                } else if (imageView != null) {
                    imageView.setImageDrawable(stateDrawable)
                } else if (textView != null) {
                    textView.background = stateDrawable
                }
                return
            } else {
                // A single image path is loaded as one drawable.
                val stateFile = File(ts, viewInfo.bg)
                with(stateFile.absolutePath) {
                    bg = runCatching { Drawable.createFromPath(this) }.getOrNull()
                }
                // If the image cannot be loaded, the view is left exactly as it was.
                if (bg == null) {
                    return
                }
                if (shapeImageView != null) {
                    // If the view already holds a stateful StateListDrawable, the new image is
                    // placed only under state_selected with nothing for other states. The image
                    // then shows only while the view is selected.
                    if (shapeImageView!!.background is StateListDrawable && shapeImageView!!.background!!.isStateful) {
                        StateListDrawable().apply {
                            addState(intArrayOf(android.R.attr.state_selected), bg)
                            addState(intArrayOf(), null)
                            shapeImageView!!.background = this
                        }
                        return
                    }
                    shapeImageView!!.background = bg
                    return
                } else if (imageView != null) {
                    if (imageView!!.drawable is StateListDrawable && imageView!!.drawable!!.isStateful) {
                        StateListDrawable().apply {
                            addState(intArrayOf(android.R.attr.state_selected), bg)
                            addState(intArrayOf(), null)
                            imageView.setImageDrawable(this)
                        }
                        return
                    }
                    // Otherwise the loaded image simply replaces the ImageView's source.
                    imageView!!.setImageDrawable(bg)
                    return
                } else if (textView != null) {
                    // A TextView without a stateful background falls through to the plain
                    // background assignment below.
                    if (textView.background is StateListDrawable && textView.background.isStateful) {
                        StateListDrawable().apply {
                            addState(intArrayOf(android.R.attr.state_selected), bg)
                            addState(intArrayOf(), null)
                            textView.background = this

                        }
                        return
                    }
                }
            }
            // Reached only by a TextView whose background was not a stateful StateListDrawable;
            // for any other view textView is null and nothing happens.
            textView?.background = bg
        }
    }

    /**
     * On API 31 and above, this uses the public AnalogClock.setDial, which takes an Icon. Only a
     * BitmapDrawable can be turned into an Icon here, so any other drawable is ignored, and null
     * restores the bundled dial. Below 31 the private mDial field is written by reflection, null
     * included; a failure is only printed.
     */
    private fun setDialDrawable(view: AnalogClock, drawable: Drawable?) {
        if (Utilities.isSdkAtLeast31) {
            if (drawable == null) {
                view.setDial(Icon.createWithResource(context, R.drawable.clock_freestyle_dial_1))
            } else if (drawable is BitmapDrawable) {
                view.setDial(Icon.createWithBitmap(drawable.bitmap))
            } else {
                return
            }
        } else {
            try {
                val declaredField = AnalogClock::class.java.getDeclaredField("mDial")
                declaredField.setAccessible(true)
                declaredField[view] = drawable
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Same split as setDialDrawable, for the hour hand. On API 31 and above a non-bitmap drawable
     * leaves the hand unchanged; below 31 the private mHourHand field is set by reflection.
     */
    private fun setHourHandDrawable(view: AnalogClock, drawable: Drawable) {
        if (Utilities.isSdkAtLeast31) {
            if (drawable is BitmapDrawable) {
                view.setHourHand(Icon.createWithBitmap(drawable.bitmap))
            }
        } else {
            try {
                val declaredField = AnalogClock::class.java.getDeclaredField("mHourHand")
                declaredField.setAccessible(true)
                declaredField[view] = drawable
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Same split for the minute hand, through setMinuteHand or the private mMinuteHand field.
     */
    private fun setMinuteHandDrawable(view: AnalogClock, drawable: Drawable) {
        if (Utilities.isSdkAtLeast31) {
            if (drawable is BitmapDrawable) {
                view.setMinuteHand(Icon.createWithBitmap(drawable.bitmap))
            }
        } else {
            try {
                val declaredField = AnalogClock::class.java.getDeclaredField("mMinuteHand")
                declaredField.setAccessible(true)
                declaredField[view] = drawable
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Same split for the second hand, except that null on API 31 and above is passed through to
     * setSecondHand, which removes the second hand.
     */
    private fun setSecondHandDrawable(view: AnalogClock, drawable: Drawable?) {
        if (Utilities.isSdkAtLeast31) {
            if (drawable == null) {
                view.setSecondHand(null)
            } else if (drawable is BitmapDrawable) {
                view.setSecondHand(Icon.createWithBitmap(drawable.bitmap))
            } else {
                return
            }
        } else {
            try {
                val declaredField = AnalogClock::class.java.getDeclaredField("mSecondHand")
                declaredField.setAccessible(true)
                declaredField[view] = drawable
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Sets both container colors to 0, which is the ARGB value for fully transparent.
     */
    override fun initViews() {
        super.initViews()
        container.setStartColor(0)
        container.setEndColor(0)
    }

    /**
     * colorName is used as the template folder name. It is stored, its config is read and parsed,
     * the layers are rebuilt, and a layout pass is requested so that onMeasure places the new
     * views.
     */
    override fun setColorName(colorName: String) {
        this.widgetType = colorName
        val cfgData = readLayerConfig(widgetType)
        runCatching {
            mClockFreeStyleBean = com.google.gson.Gson().fromJson(
                cfgData,
                ClockFreeStyleBean::class.java
            )
        }
        buildLayers()
        requestLayout()
    }

    /**
     * Rebuilds all layers in config order, so each layer is added to container after the layers
     * listed before it. An unknown layer type adds nothing.
     */
    fun buildLayers() {
        val layoutInflater = LayoutInflater.from(context)
        // Clearing childs together with container keeps onMeasure from sizing views that are no
        // longer shown.
        childs.clear()
        container.removeAllViews()
        mClockFreeStyleBean?.layer?.forEach {
            when (it.type) {
                "text_clock_1" -> {
                    if (it.type.equals("text_clock_1")) {
                        val inflate =
                            ClockFreeStyleTextClockLayoutBinding.inflate(
                                layoutInflater,
                                this,
                                false
                            )
                        if (inflate.root.parent == null) {
                            inflate.root.tag = it
                            childs.add(inflate.root)
                            container.addView(inflate.root)
                        }
                        // For text_clock_1, children are found only by view_id in the inflated
                        // layout. runCatching lets any failure end this layer without stopping the
                        // later layers.
                        runCatching {
                            // Assets come from the folder named by the config's name field, not
                            // from widgetType.
                            val ts = PrefUtils.getTemplateDir(context, mClockFreeStyleBean!!.name)
                            it.views?.forEach { item ->
                                val resId = resources.getIdentifier(
                                    item.view_id,
                                    "id",
                                    context.packageName
                                )
                                if (resId > 0) {
                                    val child = inflate.root.findViewById<View>(resId)
                                    if (child != null) {
                                        applyViewInfo(
                                            item,
                                            child,
                                            ts
                                        )
                                    }
                                }
                            }
                        }
                    }
                }

                "clock_1" -> {
                    if (it.type.equals("clock_1")) {
                        val inflate = ClockBinding.inflate(layoutInflater, this, false)
                        if (inflate.root.parent == null) {
                            inflate.root.tag = it
                            childs.add(inflate.root)
                            container.addView(inflate.root)
                        }
                        try {
                            // For clock_1 there are two passes over the views: the first applies
                            // the generic ViewInfo styling, and the second gives the dial and
                            // hands to the analog clocks.
                            val clockAssets = it.views
                            val ts = PrefUtils.getTemplateDir(context, mClockFreeStyleBean!!.name)
                            clockAssets?.forEach { viewInfo ->
                                val resId =
                                    resources.getIdentifier(
                                        viewInfo.view_id,
                                        "id",
                                        context.packageName
                                    )
                                if (resId > 0) {
                                    val child = inflate.root.findViewById<View>(resId)
                                    if (child != null) {
                                        applyViewInfo(viewInfo, child, ts)
                                    }
                                }
                            }
                            clockAssets?.forEach { viewInfo ->
                                var drawable: Drawable? = runCatching {
                                    Drawable.createFromPath(File(ts, viewInfo.bg).absolutePath)
                                }.getOrNull()
                                // fall back to the bundled clock parts when the file can't be loaded
                                if (drawable == null) {
                                    drawable = when (viewInfo.bg) {
                                        "clock_freestyle_hour_1.png" -> resources.getDrawable(R.drawable.clock_freestyle_hour_1)
                                        "clock_freestyle_second_1.png" -> resources.getDrawable(R.drawable.clock_freestyle_second_1)
                                        "clock_freestyle_dial_1.png" -> resources.getDrawable(R.drawable.clock_freestyle_dial_1)
                                        "clock_freestyle_minute_1.png" -> resources.getDrawable(R.drawable.clock_freestyle_minute_1)
                                        else -> ColorDrawable(0)
                                    }
                                }
                                // Ids ending in _1 go to analogClockDail and ids ending in _2 go
                                // to analogClock; any other view_id gets no clock part.
                                when (viewInfo.view_id) {
                                    "minute_1" -> {
                                        setMinuteHandDrawable(
                                            inflate.analogClockDail,
                                            drawable!!
                                        )
                                    }

                                    "minute_2" -> {
                                        setMinuteHandDrawable(
                                            inflate.analogClock,
                                            drawable!!
                                        )
                                    }

                                    "dial_1" -> {
                                        setDialDrawable(inflate.analogClockDail, drawable)
                                    }

                                    "dial_2" -> {
                                        setDialDrawable(inflate.analogClock, drawable)
                                    }

                                    "hour_1" -> {
                                        setHourHandDrawable(inflate.analogClockDail, drawable!!)
                                    }

                                    "hour_2" -> {
                                        setHourHandDrawable(inflate.analogClock, drawable!!)
                                    }

                                    "second_1" -> {
                                        setSecondHandDrawable(inflate.analogClockDail, drawable)
                                    }

                                    "second_2" -> {
                                        setSecondHandDrawable(inflate.analogClock, drawable)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // a broken clock template leaves the clock with its defaults
                        }
                    }
                }

                "free_style" -> {
                    // Before the new FreeStyleWidgetView is created, the whole parsed config is
                    // serialized with Gson and stored under this appWidgetId. The new view is
                    // tagged with its layer so onMeasure gives it the layer's position.
                    if (it.type.equals("free_style")) {
                        if (freeStyleWidgetView != null) {
                            container.removeView(freeStyleWidgetView!!)
                        }
                        FreeStyleSettingData.setFreeStyleConfig(
                            context, appWidgetId, Gson().toJson(
                                mClockFreeStyleBean
                            )
                        )
                        freeStyleWidgetView = FreeStyleWidgetView(context, appWidgetId)
                        freeStyleWidgetView!!.tag = it
                        childs.add(freeStyleWidgetView!!)
                        container.addView(freeStyleWidgetView!!)
                    }
                }

                "quote_widget_1" -> {
                    if (it.type.equals("quote_widget_1")) {

                    }
                }

                "custom_text_clock_1" -> {
                    // The template directory again comes from the config's name field.
                    if (it.type.equals("custom_text_clock_1")) {
                        addCustomTextClockLayer(
                            it,
                            PrefUtils.getTemplateDir(context, mClockFreeStyleBean!!.name)
                        )
                    }
                }
            }
        }
    }

    override fun onLayout(changed: Boolean, r: Int, b: Int, r3: Int, b2: Int) {
        super.onLayout(changed, r, b, r3, b2)
    }

    /**
     * After super measures, the container's measured size is passed to SizeHelper.updateSize. Each
     * tracked child is then given a size and position from its tag's fractions and measured again.
     * The margin casts assume the children's layout params are MarginLayoutParams.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = container.measuredWidth
        val height = container.measuredHeight
        SizeHelper.updateSize(width, height)
        for (childAt in childs) {
            // Size is the container size times the fraction, and the margins spread the leftover
            // space by x and y. For example, in a 400×200 container a width of 0.5 and an x of 0.5
            // give 200 px and a left margin of (400 × 0.5) × 0.5 = 100, which centres the layer. A
            // height of 1 gives 200 px and a top margin of 0.
            if (childAt.tag is ClockFreeStyleLayerBean) {
                val clock = childAt.tag as ClockFreeStyleLayerBean
                val position = clock.position ?: continue
                val widthNew = (width * position.width).toFloat()
                val heightNew = (height * position.height).toFloat()
                childAt.layoutParams.width = widthNew.toInt()
                childAt.layoutParams.height = heightNew.toInt()
                (childAt.layoutParams as MarginLayoutParams).leftMargin =
                    ((width * (1.0f - position.width)) * position.x).toInt()
                (childAt.layoutParams as MarginLayoutParams).topMargin =
                    ((height * (1.0f - position.height)) * position.y).toInt()
                // EXACTLY, so each layer is measured at exactly the size computed from its
                // fractions rather than the size the container offered.
                childAt.measure(
                    MeasureSpec.makeMeasureSpec(
                        childAt.layoutParams.width,
                        MeasureSpec.EXACTLY
                    ), MeasureSpec.makeMeasureSpec(childAt.layoutParams.height, MeasureSpec.EXACTLY)
                )
            } else if (childAt.tag is ViewInfo) {
                // A size is set only when both fractions are positive; otherwise the layout params
                // keep their earlier size.
                val viewInfo = childAt.tag as ViewInfo
                val position = viewInfo.position ?: continue

                if (position.width > 0 && position.height > 0) {
                    val widthNew = (width * position.width).toFloat()
                    val heightNew = (height * position.height).toFloat()
                    childAt.layoutParams.width = widthNew.toInt()
                    childAt.layoutParams.height = heightNew.toInt()
                }
                // Repeats the constraint setup from addCustomTextClockLayer on every measure. Here
                // each percent dimension is checked on its own rather than requiring both to be
                // valid.
                if (childAt.parent is ConstraintLayout) {
                    val layoutParams = childAt.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.topToTop = 0
                    layoutParams.bottomToBottom = 0
                    layoutParams.startToStart = 0
                    layoutParams.endToEnd = 0
                    layoutParams.verticalBias = position.y.toFloat()
                    layoutParams.horizontalBias = position.x.toFloat()
                    if (position.width > 0 && position.width <= 1.0) {
                        layoutParams.matchConstraintPercentWidth = position.width.toFloat()
                    }
                    if (position.height > 0 && position.height <= 1.0) {
                        layoutParams.matchConstraintPercentHeight = position.height.toFloat()
                    }
                } else {
                    (childAt.layoutParams as MarginLayoutParams).leftMargin =
                        ((width * (1.0f - position.width)) * position.x).toInt()
                    (childAt.layoutParams as MarginLayoutParams).topMargin =
                        ((height * (1.0f - position.height)) * position.y).toInt()
                }


                // A child with no positive width is measured UNSPECIFIED, so it takes whatever size
                // its content needs.
                val mWidth =
                    if (childAt.layoutParams.width <= 0) MeasureSpec.makeMeasureSpec(
                        0,
                        MeasureSpec.UNSPECIFIED
                    ) else MeasureSpec.makeMeasureSpec(childAt.layoutParams.width, MeasureSpec.EXACTLY)
                val mHeight =
                    if (childAt.layoutParams.width <= 0) MeasureSpec.makeMeasureSpec(
                        0,
                        MeasureSpec.UNSPECIFIED
                    ) else MeasureSpec.makeMeasureSpec(childAt.layoutParams.height, MeasureSpec.EXACTLY)
                childAt.measure(
                    mWidth, mHeight
                )
            }
        }
    }

    /**
     * Entry point for a placed widget. It stores the id, looks up that widget's type in
     * WidgetThemeConfig and applies it through setColorName, which reads the config and builds the
     * views.
     */
    override fun setAppWidget(appWidgetId: Int) {
        super.setAppWidget(appWidgetId)
        this.appWidgetId = appWidgetId
        setColorName(WidgetThemeConfig.getWidgetType(context, appWidgetId))
    }
}
