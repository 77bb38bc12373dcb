/*
 * Renders a home-screen widget from a JSON layer configuration. setAppWidget or setColorName loads
 * the JSON for a widget type and parses it into mClockFreeStyleBean, and rebuildLayers then
 * empties the container and adds one child per layer according to its type. Each layer's view
 * entries are matched to views in an inflated layout by resource id, or created by view type.
 * applyViewStyle then styles them with fonts, colours, text and images, looked up first in the
 * template directory and then in app resources. onMeasure later sizes and places every view in
 * addedViews from the fractional position stored in its tag. Battery, music and gallery layers
 * keep view references in shared fields, which the battery receiver, media session callbacks and
 * image-pick observer write into; attaching registers the receiver and reconnects music controls,
 * and detaching undoes both.
 */
package com.soltalor.launcher.widget.custom

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.Icon
import android.graphics.drawable.StateListDrawable
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.net.Uri
import android.os.BatteryManager
import android.service.notification.NotificationListenerService
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AnalogClock
import android.widget.ImageView
import android.widget.TextClock
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.soltalor.launcher.R
import com.soltalor.launcher.Utilities
import com.soltalor.launcher.databinding.ClockFreeStyleTextClockLayoutBinding
import com.soltalor.launcher.databinding.CustomTextClockLayoutBinding
import com.soltalor.launcher.databinding.CustomWidgetImageViewChildBinding
import com.soltalor.launcher.databinding.CustomWidgetMarqueeTextViewChildBinding
import com.soltalor.launcher.databinding.CustomWidgetShapeImageViewChildBinding
import com.soltalor.launcher.databinding.CustomWidgetTextClockChildBinding
import com.soltalor.launcher.databinding.CustomWidgetTextViewChildBinding
import com.soltalor.launcher.util.FileUtil
import com.soltalor.launcher.widget.afastview.ProcessUtil
import com.google.android.material.imageview.ShapeableImageView
import com.google.gson.Gson
import com.lib.request.PrefUtils
import com.lib.widgetbox.clockcalenderwidget.data.ViewInfo
import com.midelor.freestyle.FreeStyleWidgetView
import com.midelor.freestyle.util.FreeStyleSettingData
import com.midelor.imageselect.ActivityImagePickObservable
import com.midelor.imageselect.ActivityImagePickObserver
import com.midelor.notify.badge.setting.NotificationBadgeAdapter
import com.midelor.notify.badge.setting.NotifyPref
import com.midelor.theme.ThemeUtil
import com.midelor.util.AsynHttpRequest
import com.midelor.util.FileUtils
import com.weather.widget.CustomInspectLiuDigitalClock
import app.widget.theme.WidgetThemeConfig
import widgetbinding.ClockBinding
import sizing.SizeHelper

import java.io.File
import java.text.DecimalFormat
import java.util.Calendar

/**
 * Draws into the container inherited from OSBasicWidget; every layer is rebuilt from scratch on
 * each setColorName call, so view references held in fields are valid only until the next rebuild.
 */
@SuppressLint("DiscouragedApi", "PrivateApi")
open class ComposeWidgetView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    OSBasicWidget(context, attrs, defStyleAttr) {

    /**
     * Two-argument constructor for inflation from XML, passing a default style attribute of 0.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Returns an empty title for every widget type.
     */
    override fun getTitle(): String {
        return ""
    }

    /**
     * Tag used by the media callback's debug logs.
     */
    private val logTag = "ComposeWidgetView"

    /**
     * Free-style child from the most recent free_style layer, kept so that a later free_style
     * layer can remove it before adding a new one.
     */
    var freeStyleWidgetView: FreeStyleWidgetView? = null

    override fun initViews() {
        super.initViews()
        val now = Throwable()
        // Both the start and the end colour of the container are made transparent, so only the
        // layer views are visible.
        container.setStartColor(Color.TRANSPARENT)
        container.setEndColor(Color.TRANSPARENT)
    }

    /**
     * The argument is stored as widgetType and selects which JSON config loadWidgetConfig reads.
     */
    override fun setColorName(colorName: String?) {
        this.widgetType = colorName
        val jsonString = loadWidgetConfig(widgetType)
        try {
            // A parse failure is swallowed, and mClockFreeStyleBean keeps whatever it held before,
            // so rebuildLayers then redraws the previous layout, or nothing if there was none.
            mClockFreeStyleBean = Gson().fromJson(jsonString, ClockFreeStyleBean::class.java)
        } catch (t: Throwable) {
        }
        // Layers are rebuilt and a new layout pass is requested, because onMeasure derives child
        // sizes from the new bean's spans and positions.
        rebuildLayers()
        requestLayout()
    }

    override fun setAppWidget(appWidgetId: Int) {
        super.setAppWidget(appWidgetId)
        // widgetId must be set before setColorName, because addFreeStyleLayer stores config under
        // it and the gallery cache folder is named after it.
        widgetId = appWidgetId
        setColorName(WidgetThemeConfig.getWidgetType(context, appWidgetId))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        try {
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver runs with the current
            // level right after registering, which refreshes battery text, clip and icons.
            ContextCompat.registerReceiver(
                context,
                batteryReceiver,
                IntentFilter(Intent.ACTION_BATTERY_CHANGED),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        } catch (t: Throwable) {
        }
        // Music controls are reconnected on re-attach because detaching released the media
        // controller; musicButton is non-null only when the current layout has a music_play view.
        if (musicButton != null) {
            setupMusicControls()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // runCatching absorbs the IllegalArgumentException thrown when the receiver was never
        // registered, for example because the registration in onAttachedToWindow failed.
        runCatching {
            context.unregisterReceiver(batteryReceiver)
        }
        releaseMediaController()
    }

    /**
     * Forces the container to the aspect the template's span requires, then sizes and places each
     * added view from the position fractions in its tag.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The base measure pass gives the container's natural size, which is adjusted below before
        // any child is placed.
        var width = container.measuredWidth
        var height = container.measuredHeight
        val calculate = SizeHelper.getSize(width, height)
        mClockFreeStyleBean?.let {
            // A 2x2 template becomes a square whose side is the value SizeHelper.getSize returns
            // for the measured width and height.
            if (it.span_x == 2 && it.span_y == 2) {
                width = calculate
                height = width
            } else if (it.span_x == 4 && it.span_y == 2) {
                // A 4x2 template is held at a height/width ratio of 0.48 by shrinking whichever
                // side is too large. For example, 1000x600 has ratio 0.6, so height becomes 480,
                // while 1000x400 has ratio 0.4, so width becomes 833. Other spans keep the
                // measured size.
                if (height.toFloat() / width > 0.48) {
                    height = (width * 0.48).toInt()
                } else {
                    width = (height / 0.48).toInt()
                }
            }
        }
        logDebugOnly("onMeasure:calculate $width $height")

        // The container is forced to the adjusted size, and the children below are sized against
        // the same width and height.
        container.measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY),
        )

        // Layer roots carry their ClockFreeStyleLayerBean in the tag and child views carry their
        // ViewInfo; a view whose tag is neither is skipped.
        addedViews.forEach { childView ->
                val position =  (childView.tag as? ClockFreeStyleLayerBean)?.position ?: (childView.tag as? ViewInfo)?.position
                position?.let {
                // Positive fractions scale the adjusted container size, so a width of 0.5 of 400
                // gives 200 px; zero or negative values leave the existing layout size.
                if (it.width > 0) {
                    childView.layoutParams.width = (width * it.width).toInt()
                }
                if (it.height > 0) {
                    childView.layoutParams.height = (height * it.height).toInt()
                }
                // Inside a ConstraintLayout the view is pinned to all four parent edges and the
                // bias places it: x 0 is the start edge, 0.5 is centred and 1 is the end edge.
                if (childView.parent is ConstraintLayout) {
                    (childView.layoutParams as ConstraintLayout.LayoutParams).apply {
                        topToTop = PARENT_ID
                        bottomToBottom = PARENT_ID
                        startToStart = PARENT_ID
                        endToEnd = PARENT_ID
                        verticalBias = it.y
                        horizontalBias = it.x
                        dimensionRatio = it.dim_ratio
                        // Percent sizes are set only for fractions in (0, 1]; values outside that
                        // range keep only the pixel size computed above.
                        if (it.width > 0 && it.width <= 1) {
                            matchConstraintPercentWidth = it.width
                        }
                        if (it.height > 0 && it.height <= 1) {
                            matchConstraintPercentHeight = it.height
                        }
                    }
                } else {
                    (childView.layoutParams as ViewGroup.MarginLayoutParams)
                        .apply {
                            // Outside a ConstraintLayout the bias is emulated with margins over
                            // the free space. A width fraction of 0.5 in a 400 px parent leaves
                            // 200 px free, and x 0.5 then gives a 100 px left margin, which
                            // centres the view.
                            leftMargin = ((1 - it.width) * width * it.x).toInt()
                            topMargin = ((1 - it.height) * height * it.y).toInt()
                        }
                }
                    // Each child is measured at once with an EXACTLY spec for a positive size,
                    // otherwise with UNSPECIFIED so it takes its content size.
                    childView.measure(
                        if(childView.layoutParams.width > 0) MeasureSpec.makeMeasureSpec(childView.layoutParams.width, MeasureSpec.EXACTLY) else MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        if(childView.layoutParams.height > 0) MeasureSpec.makeMeasureSpec(childView.layoutParams.height, MeasureSpec.EXACTLY) else MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    )
            }
            }
        }

    /**
     * App widget id from setAppWidget; it names the free-style config slot and the gallery cache
     * folder widget_<id>, and stays 0 until setAppWidget runs.
     */
    var widgetId = 0
    /**
     * Updates every battery-bound view from one ACTION_BATTERY_CHANGED intent; a missing level
     * extra counts as 100.
     */
    private val batteryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100)
            batteryTextView?.text = "$level%"
            (batteryClipView?.drawable as? ClipDrawable)?.let {
                // ClipDrawable levels run from 0 to 10000, so a percentage is multiplied by 100:
                // 45 becomes 4500 and 45% of the drawable shows.
                it.level = (level * 100)
            }
            // The icon row reads the level again through getBatteryLevel rather than from this
            // intent.
            updateBatteryIcons()
        }
    }

    /**
     * The TextView whose text was the battery_level keyword; applyTextValue sets it and every
     * rebuild clears it.
     */
    var batteryTextView: TextView? = null

    /**
     * ImageView whose view_id contains battery_clip; applyBatteryClip replaces its drawable with a
     * ClipDrawable.
     */
    var batteryClipView: ImageView? = null

    var galleryView: ImageView? = null

    /**
     * Built-in fallback config that loadWidgetConfig returns when no template file is found: a 2x2
     * analog clock layer with a dial and three hands, plus a full-size free-style layer over it.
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
     * Every view whose tag holds a position, in the order added; onMeasure walks this list, and
     * rebuildLayers empties it together with the container.
     */
    private val addedViews = ArrayList<View>()

    private var textParts: List<String>? = null

    /**
     * ImageViews whose id contains battery_list_icon, in layout order; updateBatteryIcons shows a
     * leading run of them according to the level.
     */
    private var batteryIcons = ArrayList<ImageView>()

    /**
     * Drops references to views from the previous layout, so the receiver stops writing to views
     * that are no longer shown.
     */
    private fun clearBatteryState() {
        batteryClipView = null
        batteryTextView = null
        batteryIcons.clear()
    }

    /**
     * Controller of the media session currently bound; null when none is bound or after a release.
     */
    var mediaController: MediaController? = null
    /**
     * Created once in bindMediaController and reused, so it can be unregistered from the old
     * controller when switching to a new one.
     */
    private var mediaCallback: MediaController.Callback? = null

    /**
     * Created lazily and reused, so that removing it before re-adding finds the same instance.
     */
    private var sessionsListener: MediaSessionManager.OnActiveSessionsChangedListener? = null

    /**
     * Set from the views with ids music_play, song_title and song_singer by addCustomTextLayer;
     * the media callback writes into them.
     */
    var musicButton: ImageView? = null
    var songTv: TextView? = null
    var singerTv: TextView? = null

    /**
     * Parsed layer config; null until a config parses, and afterwards replaced only by a
     * successful parse.
     */
    var mClockFreeStyleBean: ClockFreeStyleBean? = null

    /**
     * All per-layout state is cleared before the container is emptied, so no field points at a
     * removed view. Each layer is then added in config order, later layers drawing above earlier
     * ones, and unknown layer types are skipped.
     */
    private fun rebuildLayers() {
        addedViews.clear()
        clearBatteryState()
        // clearMusicState also releases the media controller and the session listener.
        clearMusicState()
        container.removeAllViews()
        mClockFreeStyleBean?.layer?.forEach {
            when (it.type) {
                "text_clock_1" -> addTextClockLayer(it, currentWidgetDir())
                "free_style" -> addFreeStyleLayer(it)
                "analog_clock_1" -> initAnalogClockLayer(it, currentWidgetDir())
                "weather_widget_1" -> addWeatherLayer(it, currentWidgetDir())
                "quote_widget_1",
                "music_widget_1",
                "custom_text_clock_1",
                "countdown_widget_1",
                "gallery_widget_1" -> addCustomTextLayer(it, currentWidgetDir())
                "battery_widget_1" -> initBatteryLayer(it, currentWidgetDir())
            }
        }
    }

    /**
     * The !! holds because this is called only while iterating mClockFreeStyleBean's layers; the
     * directory is looked up by the template's name.
     */
    private fun currentWidgetDir(): File {
        return PrefUtils.getTemplateDir(context, mClockFreeStyleBean!!.name)
    }

    /**
     * Shared builder for quote, music, custom text clock, countdown and gallery layers. Each entry
     * is matched to the view with the same resource id inside the inflated layout; failing that, a
     * new view of its view_type is created and appended. Entries that match neither are skipped.
     */
    private fun addCustomTextLayer(
        layer: ClockFreeStyleLayerBean,
        dir: File,
    ) {
        logDebug("parseCustomTextWidget: ${layer.type}")
        val layoutInflater = LayoutInflater.from(context)
        // Inflated with this as the parent only for layout params; attachToParent is false, so the
        // root has no parent and the check below passes.
        val binding = CustomTextClockLayoutBinding.inflate(layoutInflater, this, false)
        if (binding.root.parent == null) {
            binding.root.tag = layer
            addedViews.add(binding.root)
            container.addView(binding.root)
        }
        layer.views?.forEach {
            val viewId = if (it.view_id.isEmpty() == false) {
                // getIdentifier returns 0 when no id of that name exists, which sends the entry to
                // the view_type path.
                resources.getIdentifier(it.view_id, "id", context.packageName)
            } else {
                0
            }
            var childView = if (viewId > 0) {
                binding.root.findViewById<View>(viewId)
            } else {
                null
            }
            if (it.view_type.isEmpty() == false && childView == null) {
                childView = createChildView(it.view_type, layoutInflater)
            }
            childView?.let { view ->
                if (view is TextView) {
                    // Quote text is limited to two lines and centred vertically.
                    if (layer.type == "quote_widget_1") {
                        view.setLines(2)
                        view.gravity = Gravity.CENTER_VERTICAL
                    }
                }
                applyViewStyle(it, view, dir)
                // Special handling for gallery widget
                if (view is ImageView && layer.type == "gallery_widget_1") {
                    // For gallery entries the view_id itself names the mask image file, for
                    // example photo_1.png, which getBackgroundDrawable resolves in the template
                    // directory.
                    val bg = getBackgroundDrawable(it.view_id, dir)
                    setupGalleryClick(view, bg, it.view_id)
                }
                // These ids wire the views into the music controls; each cast requires the matched
                // view to be an ImageView or TextView respectively.
                if (it.view_id == "music_play") {
                    musicButton = view as ImageView
                }
                if (it.view_id == "song_title") {
                    songTv = view as TextView
                }
                if (it.view_id == "song_singer") {
                    singerTv = view as TextView
                }
                addedViews.add(view)
                // The ViewInfo tag replaces the string tag that createChildView set, so onMeasure
                // can read the view's position.
                view.tag = it
                if (view.parent == null) {
                    (binding.root as ViewGroup).addView(view)
                }
                // Percent constraints are set here as well as in onMeasure, so the layout already
                // has them before the first measure.
                if (view.parent is ConstraintLayout && it.position != null) {
                    val width = it.position!!.width
                    val height = it.position!!.height
                    (view.layoutParams as ConstraintLayout.LayoutParams)
                        .apply {
                            topToTop = PARENT_ID
                            bottomToBottom = PARENT_ID
                            startToStart = PARENT_ID
                            endToEnd = PARENT_ID
                            verticalBias = it.position!!.y
                            horizontalBias = it.position!!.x
                            dimensionRatio = it.position!!.dim_ratio
                            if (width > 0 && width <= 1) {
                                // The percent width applies only to a MATCH_CONSTRAINT width.
                                this.width = MATCH_CONSTRAINT
                                matchConstraintPercentWidth = width
                            }
                            if (height > 0 && height <= 1) {
                                this.height = MATCH_CONSTRAINT
                                matchConstraintPercentHeight = height
                            }
                        }
                }
            }
        }
        // Called after every entry has been processed, so musicButton, songTv and singerTv are
        // already assigned.
        if (layer.type == "music_widget_1") {
            setupMusicControls()
        }
    }

    /**
     * Unlike the other builders, every entry gets a newly created view of its view_type, with its
     * id set to the resource id named by view_id, or 0 if there is none; entries without a
     * view_type are skipped.
     */
    private fun addWeatherLayer(
        layer: ClockFreeStyleLayerBean,
        dir: File,
    ) {
        val layoutInflater = LayoutInflater.from(context)
        val rootView = CustomInspectLiuDigitalClock(context)
        rootView.tag = layer
        addedViews.add(rootView)
        container.addView(rootView)

        layer.views?.forEach {
            val viewId = if (it.view_id.isEmpty() == false) {
                resources.getIdentifier(it.view_id, "id", context.packageName)
            } else {
                0
            }
            var childView = if (it.view_type.isEmpty() == false) {
                createChildView(it.view_type, layoutInflater)
            } else {
                null
            }
            childView?.let { view ->
                view.id = viewId
                applyViewStyle(it, view, dir)
                addedViews.add(view)
                view.tag = it
                rootView.addView(view)

                // Constraint params are set only when the weather root is a ConstraintLayout;
                // otherwise onMeasure's margin path positions the child.
                if (view.parent is ConstraintLayout && it.position != null) {
                    val width = it.position!!.width
                    val height = it.position!!.height
                    (view.layoutParams as ConstraintLayout.LayoutParams)
                        .apply {
                            topToTop = PARENT_ID
                            bottomToBottom = PARENT_ID
                            startToStart = PARENT_ID
                            endToEnd = PARENT_ID
                            verticalBias = it.position!!.y
                            horizontalBias = it.position!!.x
                            dimensionRatio = it.position!!.dim_ratio
                            if (width > 0 && width <= 1) {
                                this.width = MATCH_CONSTRAINT
                                matchConstraintPercentWidth = width
                            }
                            if (height > 0 && height <= 1) {
                                this.height = MATCH_CONSTRAINT
                                matchConstraintPercentHeight = height
                            }
                        }
                }
            }
        }
        // initViews runs only after every child has been added and styled.
        rootView.initViews()
    }

    /**
     * The whole config is serialised and stored under widgetId before the FreeStyleWidgetView is
     * constructed with that same id.
     */
    private fun addFreeStyleLayer(layer: ClockFreeStyleLayerBean) {
        // Removes the previous free-style child if it is still in the container.
        freeStyleWidgetView?.let {
            container.removeView(it)
        }
        FreeStyleSettingData.setFreeStyleConfig(
            context,
            widgetId,
            Gson().toJson(mClockFreeStyleBean)
        )
        val freeStyleView = FreeStyleWidgetView(context, widgetId)
        freeStyleView.tag = layer
        addedViews.add(freeStyleView)
        freeStyleWidgetView = freeStyleView
        container.addView(freeStyleView)
    }

    /**
     * Only restyles views that already exist in the text clock layout. Entries whose view_id
     * matches no id there are ignored, and any exception ends the loop silently, leaving later
     * entries unstyled.
     */
    private fun addTextClockLayer(layer: ClockFreeStyleLayerBean, dir: File) {
        //text clock
        val binding = ClockFreeStyleTextClockLayoutBinding.inflate(
            LayoutInflater.from(context),
            this,
            false
        )
        binding.root.tag = layer
        addedViews.add(binding.root)
        container.addView(binding.root)
        try {
            layer.views?.forEach {
                val viewId =
                    resources.getIdentifier(it.view_id, "id", context.packageName)
                if (viewId > 0) {
                    val childView = binding.root.findViewById<View>(viewId)
                    childView?.let { view ->
                        applyViewStyle(it, view, dir)
                    }
                }
            }
        } catch (t: Throwable) {
        }
    }

    /**
     * Ids ending in _1 style the analogClockDail clock and ids ending in _2 style the analogClock
     * clock in the inflated binding; each entry's bg image becomes the dial or a hand. An
     * exception stops the remaining entries.
     */
    private fun initAnalogClockLayer(layer: ClockFreeStyleLayerBean, dir: File) {
        val binding = ClockBinding.inflate(LayoutInflater.from(context), this, false)
        if (binding.root.parent == null) {
            binding.root.tag = layer
            addedViews.add(binding.root)
            container.addView(binding.root)
        }
        try {
            layer.views?.forEach {
                val viewId =
                    resources.getIdentifier(it.view_id, "id", context.packageName)
                if (viewId > 0) {
                    val childView = binding.root.findViewById<View>(viewId)
                    childView?.let { view ->
                        applyViewStyle(it, view, dir)
                    }
                }
                // getBackgroundDrawable never returns null; a missing image gives a transparent
                // ColorDrawable. On API 31 and up such a drawable changes nothing, and below that
                // reflection installs it as it is.
                val bg = getBackgroundDrawable(it.bg, dir)
                logDebug("initClock1: ${it.view_id} $bg + ${it.bg}")
                when (it.view_id) {
                    "minute_1" -> setClockMinuteHand(binding.analogClockDail, bg)
                    "dial_1" -> setClockDial(binding.analogClockDail, bg)
                    "hour_1" -> setClockHourHand(binding.analogClockDail, bg)
                    "second_1" -> setClockSecondHand(binding.analogClockDail, bg)
                    "minute_2" -> setClockMinuteHand(binding.analogClock, bg)
                    "dial_2" -> setClockDial(binding.analogClock, bg)
                    "hour_2" -> setClockHourHand(binding.analogClock, bg)
                    "second_2" -> setClockSecondHand(binding.analogClock, bg)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * On API 31 and up the public setHourHand(Icon) is used, and only a BitmapDrawable is
     * converted. Older releases lack that setter, so the private mHourHand field is written by
     * reflection, and a failure is only printed.
     */
    private fun setClockHourHand(clock: AnalogClock, drawable: Drawable?) {
        if (com.midelor.util.Utilities.isSdkAtLeast31) {
            if (drawable is BitmapDrawable) {
                val icon = Icon.createWithBitmap(drawable.bitmap)
                clock.setHourHand(icon)
            }
        } else {
            try {
                val clockHandField = AnalogClock::class.java.getDeclaredField("mHourHand")
                clockHandField.isAccessible = true
                clockHandField.set(clock, drawable)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Same split as setClockHourHand. On API 31 and up a null drawable selects the app's
     * clock_dial_default resource, and any drawable that is not a bitmap leaves the dial
     * unchanged.
     */
    private fun setClockDial(clock: AnalogClock, drawable: Drawable?) {
        if (com.midelor.util.Utilities.isSdkAtLeast31) {
            val icon = if (drawable == null) {
                Icon.createWithResource(context, R.drawable.clock_dial_default)
            } else if (drawable is BitmapDrawable) {
                Icon.createWithBitmap(drawable.bitmap)
            } else {
                null
            }
            icon?.let { clock.setDial(it) }
        } else {
            try {
                val clockHandField = AnalogClock::class.java.getDeclaredField("mDial")
                clockHandField.isAccessible = true
                clockHandField.set(clock, drawable)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * On API 31 and up a null drawable is passed on as a null Icon, a bitmap is converted, and any
     * other drawable returns without change; older releases write mSecondHand by reflection.
     */
    private fun setClockSecondHand(clock: AnalogClock, drawable: Drawable?) {
        if (com.midelor.util.Utilities.isSdkAtLeast31) {
            val icon = if (drawable == null) {
                null
            } else if (drawable is BitmapDrawable) {
                Icon.createWithBitmap(drawable.bitmap)
            } else {
                return
            }
            clock.setSecondHand(icon)
        } else {
            try {
                val clockHandField = AnalogClock::class.java.getDeclaredField("mSecondHand")
                clockHandField.isAccessible = true
                clockHandField.set(clock, drawable)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Mirrors setClockHourHand for the minute hand and the mMinuteHand field.
     */
    private fun setClockMinuteHand(clock: AnalogClock, drawable: Drawable?) {
        if (com.midelor.util.Utilities.isSdkAtLeast31) {
            if (drawable is BitmapDrawable) {
                val icon = Icon.createWithBitmap(drawable.bitmap)
                clock.setMinuteHand(icon)
            }
        } else {
            try {
                val clockHandField = AnalogClock::class.java.getDeclaredField("mMinuteHand")
                clockHandField.isAccessible = true
                clockHandField.set(clock, drawable)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun applyFont(textView: TextView, font: String, dir: File) {
        // The font file in the widget dir is tried first, then assets/fonts/<font>. Missing files
        // make either call fail quietly; when both fail the layout's own typeface stays.
        val tf = runCatching { Typeface.createFromFile(File(dir, font)) }.getOrNull()
            ?: runCatching { Typeface.createFromAsset(context.assets, "fonts/$font") }
                .getOrNull()
        // A load that yields Typeface.DEFAULT is not applied either, so the layout's typeface
        // stays in that case too.
        if (tf != null && tf != Typeface.DEFAULT) {
            textView.typeface = tf
        }
    }

    /**
     * Applies one ViewInfo to a view: a text view gets font, colour, text and size, then any view
     * gets bg as its background or image. Empty fields leave the current value. ShapeableImageView
     * is checked before ImageView because it is also an ImageView, and it takes bg as its
     * background rather than its image.
     */
    private fun applyViewStyle(viewInfo: ViewInfo, view: View, dir: File) {
        val textView = view as? TextView
        val imageView = view as? ImageView
        val shapeView = view as? ShapeableImageView
        if (textView != null) {
            applyFont(textView, viewInfo.text_font, dir)
            if (viewInfo.text_color.isEmpty() == false) {
                // Two space-separated colours mean selected and default: "#FFFFFF #000000" gives
                // white when selected and black otherwise. A colour that fails to parse becomes
                // white, and parts beyond the second are ignored.
                val colorStr = viewInfo.text_color.split(" ")
                if (colorStr.size > 1) {
                    val color1 = runCatching {
                        Color.parseColor(colorStr[0])
                    }.getOrNull() ?: Color.WHITE
                    val color2 = runCatching {
                        Color.parseColor(colorStr[1])
                    }.getOrNull() ?: Color.WHITE
                    textView.setTextColor(
                        ColorStateList(
                            // View states
                            arrayOf(
                                intArrayOf(android.R.attr.state_selected),    // When selected
                                intArrayOf()                         // Default
                            ),
                            // Colors corresponding to each state
                            intArrayOf(
                                color1,    // When selected
                                color2                      // Default
                            )
                        )
                    )
                } else {
                    // A single colour that fails to parse leaves the text colour unchanged.
                    runCatching {
                        Color.parseColor(viewInfo.text_color)
                    }.getOrNull()?.let {
                        textView.setTextColor(it)
                    }
                }
            }
            if (viewInfo.text.isEmpty() == false) {
                // TextClock text is a date/time pattern used for both the 12- and 24-hour modes;
                // other text views go through applyTextValue's keywords.
                if (Utilities.isTextClockSupported && textView is TextClock) {
                    // For this exact pattern the quoted week literal gets the week number, so week
                    // 23 yields MMMM dd'th', 'week 23'. The number is fixed when styling runs and
                    // stays until the layout is rebuilt.
                    if (viewInfo.text == "MMMM dd'th', 'week'") {
                        val weekString = "week " + Calendar.getInstance().get(Calendar.WEEK_OF_YEAR)
                        val realTimeFormat = viewInfo.text.replace("week", weekString)
                        textView.format12Hour = realTimeFormat
                        textView.format24Hour = realTimeFormat
                    } else {
                        textView.format12Hour = viewInfo.text
                        textView.format24Hour = viewInfo.text
                    }
                } else {
                    applyTextValue(viewInfo.text, textView)
                }
            }
            if (viewInfo.text_size > 0) {
                // Size is in dp; zero or negative keeps the layout's size.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, viewInfo.text_size.toFloat())
            }
        }

        if (viewInfo.bg.isEmpty() == false) {
            // Two space-separated names build a selector: the first image when the view is
            // selected, the second otherwise.
            val bgSelection = viewInfo.bg.split(" ")
            if (bgSelection.size > 1) {
                val selectedBg = getBackgroundDrawable(bgSelection[0], dir)
                val notSelectedBg = getBackgroundDrawable(bgSelection[1], dir)
                val bg = StateListDrawable()
                bg.addState(intArrayOf(android.R.attr.state_selected), selectedBg)
                bg.addState(intArrayOf(), notSelectedBg)
                if (shapeView != null) {
                    shapeView.background = bg
                } else if (imageView != null) {
                    imageView.setImageDrawable(bg)
                } else if (textView != null) {
                    if (textView.background is StateListDrawable &&
                        textView.background.isStateful) {
                        textView.background = bg
                    } else {
                        textView.background = bg
                    }
                }
            } else {
                // With one name, a view whose current drawable is already a stateful
                // StateListDrawable gets a new selector that shows the image only when selected
                // and nothing otherwise; any other view gets the image directly.
                val bg = getBackgroundDrawable(viewInfo.bg, dir)
                if (shapeView != null) {
                    if (shapeView.background is StateListDrawable &&
                        shapeView.background.isStateful
                    ) {
                        val stateListDrawable = StateListDrawable()
                        stateListDrawable.addState(
                            intArrayOf(android.R.attr.state_selected),
                            bg
                        )
                        stateListDrawable.addState(
                            intArrayOf(),
                            null
                        )
                        shapeView.background = stateListDrawable
                    } else {
                        shapeView.background = bg
                    }
                } else if (imageView != null) {
                    if (imageView.drawable is StateListDrawable &&
                        imageView.drawable.isStateful
                    ) {
                        val stateListDrawable = StateListDrawable()
                        stateListDrawable.addState(
                            intArrayOf(android.R.attr.state_selected),
                            bg
                        )
                        stateListDrawable.addState(
                            intArrayOf(),
                            null
                        )
                        imageView.setImageDrawable(stateListDrawable)
                    } else {
                        imageView.setImageDrawable(bg)
                    }
                } else if (textView != null) {
                    if (textView.background is StateListDrawable &&
                        textView.background.isStateful
                    ) {
                        val stateListDrawable = StateListDrawable()
                        stateListDrawable.addState(
                            intArrayOf(android.R.attr.state_selected),
                            bg
                        )
                        stateListDrawable.addState(
                            intArrayOf(),
                            null
                        )
                        textView.background = stateListDrawable
                    } else {
                        textView.background = bg
                    }
                }
            }
        }
    }

    /**
     * Builds a battery layer the same way addCustomTextLayer builds its layers, then records clip
     * views and icon-row views for the battery receiver.
     */
    private fun initBatteryLayer(layer: ClockFreeStyleLayerBean, dir: File) {
        val layoutInflater = LayoutInflater.from(context)
        val binding = CustomTextClockLayoutBinding.inflate(layoutInflater, this, false)
        if (binding.root.parent == null) {
            binding.root.tag = layer
            addedViews.add(binding.root)
            container.addView(binding.root)
        }
        layer.views?.forEach {
            val viewId = if (it.view_id.isEmpty() == false) {
                resources.getIdentifier(it.view_id, "id", context.packageName)
            } else {
                0
            }
            var childView = if (viewId > 0) {
                binding.root.findViewById<View>(viewId)
            } else {
                null
            }
            if (it.view_type.isEmpty() == false && childView == null) {
                childView = createChildView(it.view_type, layoutInflater)
            }
            childView?.let { view ->
                applyViewStyle(it, view, dir)
                addedViews.add(view)
                view.tag = it
                if (view.parent == null) {
                    (binding.root as ViewGroup).addView(view)
                }

                if (view.parent is ConstraintLayout && it.position != null) {
                    val width = it.position!!.width
                    val height = it.position!!.height
                    (view.layoutParams as ConstraintLayout.LayoutParams)
                        .apply {
                            topToTop = PARENT_ID
                            bottomToBottom = PARENT_ID
                            startToStart = PARENT_ID
                            endToEnd = PARENT_ID
                            verticalBias = it.position!!.y
                            horizontalBias = it.position!!.x
                            dimensionRatio = it.position!!.dim_ratio
                            if (width > 0 && width <= 1) {
                                this.width = MATCH_CONSTRAINT
                                matchConstraintPercentWidth = width
                            }
                            if (height > 0 && height <= 1) {
                                this.height = MATCH_CONSTRAINT
                                matchConstraintPercentHeight = height
                            }
                        }
                }

                // A view id containing battery_clip makes the view the clip view; applyViewStyle
                // has already set its image, which applyBatteryClip now wraps. Each match
                // overwrites batteryClipView, so only the last one is kept.
                if (it.view_id.contains("battery_clip")) {
                    batteryClipView = view as ImageView
                    batteryClipView?.let { clipView ->
                        applyBatteryClip(clipView, it.view_id)
                    }
                } else if (it.view_id.contains("battery_list_icon")) {
                    batteryIcons.add(view as ImageView)
                }
            }
            // Runs after each entry, so the icons added so far are updated immediately.
            updateBatteryIcons()
        }
    }

    /**
     * Registering a null receiver for the sticky ACTION_BATTERY_CHANGED returns the last broadcast
     * intent without registering anything; a missing intent or extra gives 100.
     */
    private fun getBatteryLevel(): Int {
        val batteryIntent = context.registerReceiver(
            null,
            IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        )
        val level = batteryIntent?.getIntExtra(BatteryManager.EXTRA_LEVEL, 100) ?: 100
        return level
    }

    /**
     * Used memory is total minus available, divided by 1024 three times and printed with one
     * decimal, so 3758096384 becomes 3.5GB.
     */
    private fun getRamSize(): String {
        val usedMemory = ProcessUtil.getTotalMemory() - ProcessUtil.getAvailableMemory(context)
        return DecimalFormat("###0.0").format(usedMemory.toDouble() / 1024 / 1024 / 1024) + "GB"
    }

    /**
     * Percent of the day elapsed in whole minutes, truncated: 18:00 is 1080 of 1440 minutes, which
     * gives 75%.
     */
    private fun getTodayLength(): String {
        val totalMinutes = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE)
        return "${(totalMinutes.toFloat() / (60 * 24) * 100).toInt()}%"
    }

    /**
     * Wraps the view's current drawable in a ClipDrawable anchored by the view_id suffix, so
     * battery_clip_horizontal_left grows from the left edge as the level rises, then sets the
     * current level. Any other battery_clip id keeps the drawable and sets a level only if that
     * drawable is already a ClipDrawable.
     */
    private fun applyBatteryClip(clipView: ImageView, viewId: String) {
        val batteryLevel = getBatteryLevel()
        var clipDrawable:Drawable? = clipView.drawable
        when (viewId) {
            "battery_clip_horizontal_left" -> {
                clipDrawable = ClipDrawable(
                    clipView.drawable,
                    Gravity.LEFT,
                    ClipDrawable.HORIZONTAL // 水平裁剪
                )
            }

            "battery_clip_horizontal_right" -> {
                clipDrawable = ClipDrawable(
                    clipView.drawable,
                    Gravity.RIGHT,
                    ClipDrawable.HORIZONTAL // 水平裁剪
                )
            }

            "battery_clip_vertical_top" -> {
                clipDrawable = ClipDrawable(
                    clipView.drawable,
                    Gravity.TOP,
                    ClipDrawable.VERTICAL // 垂直裁剪
                )
            }

            "battery_clip_vertical_bottom" -> {
                clipDrawable = ClipDrawable(
                    clipView.drawable,
                    Gravity.BOTTOM,
                    ClipDrawable.VERTICAL // 垂直裁剪
                )
            }
        }
        (clipDrawable as? ClipDrawable)?.let {
            // A level of 45 becomes 4500 of ClipDrawable's 10000, showing 45% of the image.
            it.level = (batteryLevel * 100)
            clipView.setImageDrawable(it)
        }
    }

    /**
     * Each icon stands for 100/size percent, and icons with index below level/step + 1 are shown.
     * With 5 icons the step is 20, so level 45 shows icons 0 to 2 and level 100 shows all; level 0
     * still shows the first.
     */
    private fun updateBatteryIcons() {
        if (batteryIcons.isEmpty() == false) {
            val totalLevel = getBatteryLevel()
            val itemLevel = 100 / batteryIcons.size
            batteryIcons.forEachIndexed { index, it ->
                it.visibility = if (index < totalLevel / itemLevel + 1) VISIBLE else INVISIBLE
            }
        }
    }

    /**
     * Works only when the hosting context implements ActivityImagePickObservable. The view first
     * shows any cached masked image for its id, then each click registers an observer that loads
     * the picked image masked by the bg bitmap.
     */
    private fun setupGalleryClick(galleryView: ImageView, bgDrawable: Drawable?, viewId: String) {
        if (context is ActivityImagePickObservable) {
            // Only a BitmapDrawable can serve as a mask; otherwise the picked image is shown
            // unmasked and is not cached.
            val bitmap = (bgDrawable as? BitmapDrawable)?.bitmap
            // The cache key is the part of view_id before the first dot, so photo_1.png gives
            // photo_1, the same name saveBitmap uses.
            val imageId = viewId.split(".")[0]
            val cacheBmp = loadCachedBitmap(imageId)
            cacheBmp?.let {
                galleryView.setImageBitmap(it)
            }
            galleryView.setOnClickListener {
                (context as ActivityImagePickObservable).setObserver(object : ActivityImagePickObserver {
                    override fun onImagePicked(uri: Uri?) {
                        super.onImagePicked(uri)
                        uri?.let { imageUri ->
                            galleryView.apply {
                                loadGalleryImage(this, imageUri, bitmap, null, imageId)
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * Reads widget_<id>/<fileName> under compose_widget_cache in the external cache dir, creating
     * the folder if needed; a missing file decodes to null, and any exception also yields null.
     */
    private fun loadCachedBitmap(fileName: String): Bitmap? {
        return runCatching {
            File(context.externalCacheDir, "compose_widget_cache").run {
                File(this, "widget_$widgetId").run {
                    mkdirs()
                    BitmapFactory.decodeFile(File(this, fileName).absolutePath)
                }
            }
        }.getOrNull()
    }

    /**
     * Decodes the picked image inside AsynHttpRequest.execute. When a mask bitmap is given, the
     * masked result is also saved under name so loadCachedBitmap can restore it later. post hands
     * the bitmap to the view on the UI thread, and any failure is swallowed, leaving the view as
     * it was.
     */
    fun loadGalleryImage(iv: ImageView, uri: Uri, bgBitmap:Bitmap?,
                         selectedBitmap: Bitmap?, name: String) {
        AsynHttpRequest.execute {
            runCatching {
                context.contentResolver.openInputStream(uri)?.use { inputStream ->
                    val originalBitmap = BitmapFactory.decodeStream(inputStream)
                    val finalBitmap = if (bgBitmap != null) {
                        maskBitmap(originalBitmap, bgBitmap, selectedBitmap).also {
                            saveBitmap(it, name)
                        }
                    } else {
                        originalBitmap
                    }
                    post {
                        iv.setImageBitmap(finalBitmap)
                    }
                }
            }
        }
    }

    /**
     * Scales the mask to the photo's height, crops the photo's centre to the scaled mask width,
     * then cuts the photo away where the mask is opaque. A 1200x800 photo and a 300x400 mask give
     * scale 2, width 600 and cropX 300, so the 600x800 result comes from photo columns 300 to 900.
     */
    private fun maskBitmap(originBmp: Bitmap, maskBmp: Bitmap, overlayBmp: Bitmap?): Bitmap {
        // 1. 计算缩放比例（使背景掩码高度与原始图片一致）
        val scale = originBmp.height.toFloat() / maskBmp.height.toFloat()
        val scaledMaskWidth = (maskBmp.width * scale).toInt()
        val scaledMaskHeight = originBmp.height

        // 2. 计算居中裁剪区域
        val cropX = (originBmp.width - scaledMaskWidth) / 2
        val cropWidth = scaledMaskWidth

        // 3. 创建结果Bitmap
        val resultBitmap = Bitmap.createBitmap(cropWidth, originBmp.height, originBmp.config ?: Bitmap.Config.ARGB_8888)
        val canvas = Canvas(resultBitmap)

        // 4. 准备裁剪和绘制参数
        val srcRect = Rect()
        val dstRect = Rect()

        // 5. 绘制裁剪后的原始图片（居中裁剪）
        srcRect.set(cropX, 0, cropX + cropWidth, originBmp.height)
        dstRect.set(0, 0, cropWidth, scaledMaskHeight)
        canvas.drawBitmap(originBmp, srcRect, dstRect, null)

        // 6. 应用mask（考虑缩放和裁剪后的尺寸）
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // DST_OUT keeps the photo only where the mask is transparent: each pixel's alpha is
            // multiplied by one minus the mask's alpha.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        }

        // 使用与缩放后尺寸匹配的dstRect
        dstRect.set(0, 0, cropWidth, scaledMaskHeight)
        // srcRect is reset to cover the whole mask, so the mask is stretched over the full result.
        canvas.drawBitmap(maskBmp, srcRect.apply {
            set(0, 0, maskBmp.width, maskBmp.height)
        }, dstRect, paint)

        // 7. 绘制前景（缩放）
        if (overlayBmp != null) {
            // The overlay draws normally on top, stretched to the result size; setupGalleryClick
            // passes null, so this step is skipped on that path.
            paint.xfermode = null

            srcRect.set(0, 0, overlayBmp.width, overlayBmp.height)
            dstRect.set(0, 0, cropWidth, scaledMaskHeight)

            canvas.drawBitmap(overlayBmp, srcRect, dstRect, paint)
        }

        // Detaches the canvas from the bitmap before the bitmap is returned.
        canvas.setBitmap(null)
        return resultBitmap
    }

    /**
     * Inflates a child of the named type with this as the layout-params parent but not attached,
     * so callers add it themselves; unknown types give null. The layer builders overwrite these
     * string tags with the ViewInfo tag.
     */
    private fun createChildView(viewType: String, layoutInflater: LayoutInflater): View? {
        return when (viewType) {
            "TextView" -> {
                CustomWidgetTextViewChildBinding.inflate(layoutInflater, this, false).apply {
                    root.tag = "text_view"
                }.root
            }

            "MarqueeTextView" -> {
                CustomWidgetMarqueeTextViewChildBinding.inflate(layoutInflater, this, false)
                    .apply {
                        root.tag = "text_view"
                    }.root
            }

            "TextClock" -> {
                CustomWidgetTextClockChildBinding.inflate(layoutInflater, this, false)
                    .apply {
                        root.tag = "text_clock"
                    }.root
            }

            "ImageView" -> {
                CustomWidgetImageViewChildBinding.inflate(layoutInflater, this, false)
                    .apply {
                        root.tag = "text_view"
                    }.root
            }

            "ShapeImageView" -> {
                CustomWidgetShapeImageViewChildBinding.inflate(layoutInflater, this, false)
                    .apply {
                        root.tag = "text_view"
                    }.root
            }

            else -> {
                null
            }
        }
    }

    /**
     * Keywords are replaced by live values computed once at styling time. Any other text is shown
     * as it is, or, if it contains ;;, as one random part, so "Hello;;Hi;;Hey" shows one of the
     * three.
     */
    private fun applyTextValue(text: String, textView: TextView) {
        if (text == "today_length") {
            textView.text = getTodayLength()
            return
        }
        if (text == "countdown_new_year") {
            val dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
            val year = Calendar.getInstance().get(Calendar.YEAR)
            // Days until the next New Year, counting today: in a leap year 367 - 1 gives 366 on 1
            // January, and 31 December gives 1 in any year.
            val totalDays = if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
                367 - dayOfYear
            } else {
                366 - dayOfYear
            }
            textView.text = totalDays.toString()
            return
        }
        if (text == "ram_size") {
            textView.text = getRamSize()
            return
        }
        if (text == "battery_level") {
            textView.text = "${getBatteryLevel()}%"
            // Recorded so the battery receiver keeps this text current.
            batteryTextView = textView
            return
        }
        val splits = ";;"
        if (text.contains(splits)) {
            textParts = text.split(splits)
            // Show one randomly chosen part
            textView.text = text.split(splits).random()
        } else {
            textView.text = text
        }
    }

    private fun pauseMusic() {
        mediaController?.transportControls?.pause()
    }

    private fun playMusic() {
        mediaController?.transportControls?.play()
    }

    /**
     * Releases the controller before dropping the view references, so callbacks stop writing into
     * views that are about to be removed.
     */
    private fun clearMusicState() {
        releaseMediaController()
        musicButton = null
        singerTv = null
        songTv = null
    }

    /**
     * The listener is removed before it is added, so repeated setupMusicControls calls leave a
     * single registration.
     */
    private fun registerSessionsListener(mediaSessionManager: MediaSessionManager) {
        if (!com.midelor.util.Utilities.ATLEAST_LOLLIPOP) {
            return
        }
        if (sessionsListener == null) {
            sessionsListener = MediaSessionManager.OnActiveSessionsChangedListener {
                onActiveSessionsChanged(it)
            }
        }
        val listener = sessionsListener!!
        mediaSessionManager.removeOnActiveSessionsChangedListener(listener)
        mediaSessionManager.addOnActiveSessionsChangedListener(
            listener,
            ComponentName(context, NotificationListenerService::class.java)
        )
    }

    /**
     * Does nothing if no listener was ever created.
     */
    private fun unregisterSessionsListener(mediaSessionManager: MediaSessionManager) {
        val listener = sessionsListener ?: return
        if (!com.midelor.util.Utilities.ATLEAST_LOLLIPOP) {
            return
        }
        mediaSessionManager.removeOnActiveSessionsChangedListener(listener)
    }

    /**
     * Binds the first controller in the new list; an empty or null list keeps the current binding.
     */
    private fun onActiveSessionsChanged(controllers: List<MediaController>?) {
        controllers?.firstOrNull()?.let { bindMediaController(it) }
    }

    /**
     * Unregisters the shared callback, drops the controller and removes the sessions listener;
     * errors during removal are swallowed.
     */
    private fun releaseMediaController() {
        if (!com.midelor.util.Utilities.ATLEAST_LOLLIPOP) {
            return
        }
        val callback = mediaCallback
        if (callback != null) {
            mediaController?.unregisterCallback(callback)
        }
        mediaController = null

        context.getSystemService(Context.MEDIA_SESSION_SERVICE)
            ?.let { it as? MediaSessionManager }
            ?.let {
                runCatching {
                    unregisterSessionsListener(it)
                }
            }
    }

    /**
     * A controller with no playback state is ignored. Otherwise the callback moves from the old
     * controller to this one, and the current title, artist and play state are shown at once.
     */
    private fun bindMediaController(controller: MediaController) {
        if (!com.midelor.util.Utilities.ATLEAST_LOLLIPOP) {
            return
        }
        val playbackState = controller.playbackState ?: return
        val callback = mediaCallback
        if (callback != null) {
            mediaController?.unregisterCallback(callback)
        }
        mediaController = controller
        if (mediaCallback == null) {
            mediaCallback = object : MediaController.Callback() {
                override fun onMetadataChanged(metadata: MediaMetadata?) {
                    super.onMetadataChanged(metadata)
                    logDebug(logTag, "onMetadataChanged $metadata")
                    metadata?.let {
                        val title = it.getString(MediaMetadata.METADATA_KEY_TITLE)
                        val artist = it.getString(MediaMetadata.METADATA_KEY_ARTIST)
                        singerTv?.text = artist
                        songTv?.text = title
                    }
                }

                override fun onPlaybackStateChanged(state: PlaybackState?) {
                    super.onPlaybackStateChanged(state)
                    logDebug(logTag, "onPlaybackStateChanged $state")
                    state?.let {
                        // The button is selected only while playing, which is the state the click
                        // handler toggles on.
                        musicButton?.isSelected = it.state == PlaybackState.STATE_PLAYING
                    }
                }
            }
        }
        controller.registerCallback(mediaCallback!!)
        controller.metadata?.let {
            val title = it.getString(MediaMetadata.METADATA_KEY_TITLE)
            val artist = it.getString(MediaMetadata.METADATA_KEY_ARTIST)
            singerTv?.text = artist
            songTv?.text = title
            // The button's play state is refreshed here only when metadata exists; otherwise it
            // waits for onPlaybackStateChanged.
            musicButton?.isSelected = playbackState.state == PlaybackState.STATE_PLAYING
        }
    }

    /**
     * Media sessions are read only with notification listener access; without it a click opens
     * notification settings, which requires the context to be an Activity.
     */
    private fun setupMusicControls() {
        if (!com.midelor.util.Utilities.ATLEAST_LOLLIPOP) {
            return
        }
        // 播放/暂停按钮
        musicButton?.setOnClickListener {
            if (NotifyPref.isNotificationEnabled(context)) {
                it as ImageView
                // The selected state is flipped before the transport command is sent, and
                // onPlaybackStateChanged later sets it from the session's actual state.
                if (it.isSelected) {
                    it.isSelected = false
                    pauseMusic()
                } else {
                    it.isSelected = true
                    playMusic()
                }
            } else {
                NotificationBadgeAdapter.openNotificationSettings(context as Activity)
            }
        }
        if (com.midelor.util.Utilities.ATLEAST_LOLLIPOP && NotifyPref.isNotificationEnabled(context)) {
            val mediaSessionManager = context.getSystemService(Context.MEDIA_SESSION_SERVICE)
                ?.let { it as? MediaSessionManager } ?: return
            // getActiveSessions throws if access is missing, and runCatching then skips both the
            // listener registration and the binding.
            runCatching {
                val sessions = mediaSessionManager.getActiveSessions(
                    ComponentName(context, NotificationListenerService::class.java)
                )
                registerSessionsListener(mediaSessionManager)
                sessions.firstOrNull()?.let { bindMediaController(it) }
            }
        }
    }

    /**
     * Saves a bitmap to the app's external cache directory
     */
    private fun saveBitmap(bitmap: Bitmap, fileName: String) {
        // The same folder that loadCachedBitmap reads and clearCache deletes.
        val cacheDir = File(context.externalCacheDir, "compose_widget_cache").run {
            File(this, "widget_$widgetId").run {
                mkdirs()
                this
            }
        }
        val outputPath = File(cacheDir, fileName).absolutePath
        FileUtils.saveBitmap(bitmap, outputPath)
    }

    /**
     * Resolves an image name to a drawable: first the file in the template dir, then a drawable
     * resource named by the part before the first dot, so clock_freestyle_dial_1.png tries
     * resource clock_freestyle_dial_1. Every failure gives a transparent ColorDrawable, so the
     * result is never null.
     */
    private fun getBackgroundDrawable(path: String, dir: File): Drawable {
        // Names are limited to letters, digits, underscores and dots; anything else, such as a
        // slash or a space, is rejected.
        if (path.isEmpty() || !path.matches(Regex("[a-zA-Z0-9_\\.]+"))) {
            Log.e("getBgDrawable", "Invalid bg parameter: $path")
            return ColorDrawable(Color.TRANSPARENT)
        }

        // First try to create drawable from file path
        runCatching {
            Drawable.createFromPath(File(dir, path).absolutePath)
        }.onFailure {
            Log.e("getBgDrawable", "Failed to create drawable from path: ${it.message}")
        }.onSuccess {
            // A missing or undecodable file returns null here and falls through to the resource
            // lookup.
            if (it != null) return it
        }

        // If file not found, try to load as resource
        val name = path.split(".").firstOrNull() ?: ""
        if (name.isEmpty()) {
            Log.e("getBgDrawable", "Invalid drawable name: $path")
            return ColorDrawable(Color.TRANSPARENT)
        }
        val resourceId = resources.getIdentifier(name, "drawable", context.packageName)
        if (resourceId == 0) {
            return ColorDrawable(Color.TRANSPARENT)
        }
        return runCatching {
            ResourcesCompat.getDrawable(resources, resourceId, null) ?: ColorDrawable(Color.TRANSPARENT)
        }.onFailure {
            Log.e("getBgDrawable", "Failed to get drawable resource: ${it.message}")
        }.getOrDefault(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * The three internal_widget_N_default types map to fixed asset files. internal_widget_1 to
     * internal_widget_3 pick an asset file by the current theme package, with a fixed default for
     * other themes. Any other type reads layer_cfg.json from its template directory and falls back
     * to tempCfg.
     */
    private fun loadWidgetConfig(colorName: String): String {
        return when {
            colorName == "internal_widget_3_default" -> {
                FileUtil.readAssetText(context, "f2_music_widget_cfg.json")
            }

            colorName == "internal_widget_2_default" -> {
                FileUtil.readAssetText(context, "f2_gallery_widget_cfg.json")
            }

            colorName == "internal_widget_1_default" -> {
                FileUtil.readAssetText(context, "f2_clock_widget_cfg.json")
            }

            colorName == "internal_widget_1" -> {
                when (ThemeUtil.getThemePackageName(context)) {
                    "com.welrovan.flower_theme_1" -> {
                        FileUtil.readAssetText(context, "f1_clock_widget_cfg.json")
                    }
                    "com.welrovan.flower_theme_2" -> {
                        FileUtil.readAssetText(context, "f2_clock_widget_cfg.json")
                    }
                    "com.welrovan.flower_theme_3" -> {
                        FileUtil.readAssetText(context, "f3_clock_widget_cfg.json")
                    }
                    "com.welrovan.flower_theme_4" -> {
                        FileUtil.readAssetText(context, "f4_clock_widget_cfg.json")
                    }
                    else -> {
                        FileUtil.readAssetText(context, "f2_clock_widget_cfg.json")
                    }
                }
            }

            colorName == "internal_widget_2" -> {
                when (ThemeUtil.getThemePackageName(context)) {
                    "com.welrovan.flower_theme_1" -> {
                        FileUtil.readAssetText(context, "f1_gallery_widget_cfg.json")
                    }
                    "com.welrovan.flower_theme_2" -> {
                        FileUtil.readAssetText(context, "f2_gallery_widget_cfg.json")
                    }
                    "com.welrovan.flower_theme_3" -> {
                        FileUtil.readAssetText(context, "f3_analogclock_widget_cfg.json")
                    }
                    "com.welrovan.flower_theme_4" -> {
                        FileUtil.readAssetText(context, "f4_analogclock_widget_cfg.json")
                    }
                    else -> {
                        FileUtil.readAssetText(context, "f2_gallery_widget_cfg.json")
                    }
                }
            }

            colorName == "internal_widget_3" -> {
                when (ThemeUtil.getThemePackageName(context)) {
                    "com.welrovan.flower_theme_1" -> {
                        FileUtil.readAssetText(context, "f1_countdown_widget_cfg.json")
                    }
                    "com.welrovan.flower_theme_2" -> {
                        FileUtil.readAssetText(context, "f2_music_widget_cfg.json")
                    }
                    "com.welrovan.flower_theme_3" -> {
                        FileUtil.readAssetText(context, "f3_quote_widget_cfg.json")
                    }
                    "com.welrovan.flower_theme_4" -> {
                        FileUtil.readAssetText(context, "f4_countdown_widget_cfg.json")
                    }
                    else -> {
                        FileUtil.readAssetText(context, "f2_music_widget_cfg.json")
                    }
                }
            }

            else -> {
                var cfg = ""
                if (cfg.isEmpty()) {
                    try {
                        // Load cfg content from file
                        PrefUtils.getTemplateDir(context, colorName).takeIf { PrefUtils.dirExists(it) }?.let {
                            File(it, "layer_cfg.json").takeIf { it1 ->
                                PrefUtils.fileExists(it1)
                            }?.let { cfgFile ->
                                return PrefUtils.readText(cfgFile)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Fall back to the built-in template
                    cfg = tempCfg
                }
                cfg
            }
        }
    }

    companion object {
        /**
         * Clean up widget cache directory
         */
        fun clearCache(context: Context, widgetId: Int) {
            // Deletes widget_<id> under compose_widget_cache, where saveBitmap stores gallery
            // images.
            val cacheDir = File(context.externalCacheDir, "compose_widget_cache")
            val widgetDir = File(cacheDir, "widget_$widgetId")
            FileUtils.deleteRecursively(widgetDir)
        }
    }

}

/**
 * Debug logging under the class tag; the two-argument form takes its own tag.
 */
private fun logDebug(msg: String) = Log.d("ComposeWidgetView", msg)

private fun logDebug(tag: String, msg: String) = Log.d(tag, msg)

private fun logDebugOnly(msg: String) = Log.d("ComposeWidgetView", msg)
