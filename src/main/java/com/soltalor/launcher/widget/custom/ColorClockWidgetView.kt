/*
 * Shows one of three analog clock styles inside the base widget's container and recolours
 * whichever one is attached. Each style has its own binding, created on first use. setColorName
 * detaches the other two roots and calls the matching inflate method, which builds the binding
 * once with themed hand and dial drawables and re-attaches the root if it was removed.
 * onColorsLoaded then tints only the binding whose root currently sits in the container, using the
 * first colour of the list; when that colour is 0 it clears the tints and falls back to the theme
 * config for the current type. onMeasure gives each built root an exact size taken from the
 * container's measurement.
 */
package com.soltalor.launcher.widget.custom

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.Icon
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import app.widget.theme.WidgetThemeConfig
import com.soltalor.launcher.R
import com.soltalor.launcher.databinding.ColorClockWidgetLayout2Binding
import com.soltalor.launcher.databinding.ColorClockWidgetLayout3Binding
import com.soltalor.launcher.databinding.ColorClockWidgetLayoutBinding
import com.midelor.util.CollectionUtils
import com.midelor.util.Utilities
import intents.IntentFactory
import sizing.SizeHelper

class ColorClockWidgetView : OSBasicWidget {
    constructor(context: Context) : super(context)
    /**
     * The attribute-set constructor delegates to the single-argument one, so the attributes passed
     * to it are not read by this class.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context)

    /**
     * Binding for the clock_1 style; null until inflateClock1 first runs. After that it is kept
     * even while its root is detached, so switching back reuses the same views and their themed
     * hands.
     */
    var binding: ColorClockWidgetLayoutBinding? = null
    /**
     * Binding for clock_2, created on the first switch to that style; it is the only style whose
     * second hand is themed.
     */
    var binding2: ColorClockWidgetLayout2Binding? = null
    /**
     * Binding for clock_3, created on the first switch to that style.
     */
    var binding3: ColorClockWidgetLayout3Binding? = null
    /**
     * Per-type colour settings read at the end of init. While this is null, the reset branches of
     * onColorsLoaded skip the config background and text colours.
     */
    var typeConfig: ColorWidgetBean? = null
    /**
     * Current style key and the lookup key into typeConfig. setColorName writes it even for keys
     * that match no style. It starts as clock_1 to match the layout inflated in init.
     */
    var type: String = "clock_1"

    override fun getTitle() = resources.getString(R.string.l4)

    /**
     * Click target for the widget: builds the clock intent from the widget's context and hands it
     * to Utilities.startActivitySafely.
     */
    private fun openClockApp(widget: ColorClockWidgetView, view: View) {
        val launchClockIntent =
            IntentFactory.createClockIntent(widget.context)
        Utilities.startActivitySafely(widget.context, launchClockIntent)
    }

    /**
     * Builds the clock_1 layout on the first call and reuses it afterwards. The binding is
     * inflated straight into container, its root background comes from resources and its image
     * background from the theme, and the hour and minute hands are replaced by themed drawables.
     * Later calls only re-attach the root when setColorName detached it. Every call reapplies the
     * Oswald font to both text clocks.
     */
    @SuppressLint("DiscouragedPrivateApi")
    private fun inflateClock1() {
        if (binding == null) {
            binding = ColorClockWidgetLayoutBinding.inflate(
                LayoutInflater.from(context), container, true
            )
            binding?.also { lb ->
                lb.rootLayout.background = resources.getDrawable(R.drawable.f1).mutate()
                lb.image.background = WidgetThemeConfig.loadThemeDrawable(context, "color_clock_1_bg", R.drawable.o1)
                // loadThemeDrawable takes a theme key and a fallback resource; when it returns
                // null, the hand set by the layout stays. On API 31 and up the hand must be passed
                // as an Icon, so the drawable is expected to be a BitmapDrawable whose bitmap gets
                // wrapped.
                WidgetThemeConfig.loadThemeDrawable(context, "color_clock_1_hour", R.drawable.p1)?.also {
                    if (Utilities.isSdkAtLeast31) {
                        lb.clock.setHourHand(Icon.createWithBitmap((it as BitmapDrawable).bitmap))
                    } else {
                        // Before API 31 there is no public setter, so the drawable is written into
                        // the private field. runCatching swallows a missing field or refused
                        // access and leaves the layout's own hand in place.
                        runCatching {
                            // Reflection for older APIs
                            val field = lb.clock::class.java.getDeclaredField("mHourHand")
                            field.isAccessible = true
                            field.set(lb.clock, it)
                        }
                    }
                }
                // Same pattern for the minute hand, with its own theme key and fallback resource.
                WidgetThemeConfig.loadThemeDrawable(context, "color_clock_1_minute", R.drawable.q1)?.also {
                    if (Utilities.isSdkAtLeast31) {
                        lb.clock.setMinuteHand(Icon.createWithBitmap((it as BitmapDrawable).bitmap))
                    } else {
                        runCatching {
                            // Reflection for older APIs
                            val field = lb.clock::class.java.getDeclaredField("mMinuteHand")
                            field.isAccessible = true
                            field.set(lb.clock, it)
                        }
                    }
                }
            }
        }

        // Runs on every call, not just the first. After setColorName removed the root, this puts
        // it back. A root that is still attached is left alone, because adding a view that already
        // has a parent throws.
        binding?.also { lb ->
            if (lb.root.parent != container) {
                container.addView(lb.root)
            }
            // The font is loaded from assets on each call. Any failure, such as a missing asset,
            // is ignored and both text clocks keep their current typeface.
            try {
                Typeface.createFromAsset(context.assets, "fonts/Oswald-Regular.ttf").also {
                    lb.firstClock.typeface = it
                    lb.secondClock.typeface = it
                }
            } catch (_: Exception) { }
        }
    }

    /**
     * Builds the clock_2 layout once. It replaces the hour, minute and second hands and the dial
     * with themed drawables, using the same API 31 or reflection split as inflateClock1, then
     * re-attaches the root on later calls. Unlike clock_1, it sets no image background and no
     * font.
     */
    @SuppressLint("DiscouragedPrivateApi")
    private fun inflateClock2() {
        if (binding2 == null) {
            binding2 = ColorClockWidgetLayout2Binding.inflate(
                LayoutInflater.from(context), container, true
            )
            binding2?.also { lb ->
                lb.rootLayout.background = resources.getDrawable(R.drawable.f1).mutate()
                WidgetThemeConfig.loadThemeDrawable(context, "color_clock_2_hour", R.drawable.i1)?.also {
                    if (Utilities.isSdkAtLeast31) {
                        lb.clock.setHourHand(Icon.createWithBitmap((it as BitmapDrawable).bitmap))
                    } else {
                        runCatching{
                            // Reflection for older APIs
                            val field = lb.clock::class.java.getDeclaredField("mHourHand")
                            field.isAccessible = true
                            field.set(lb.clock, it)
                        }
                    }
                }
                WidgetThemeConfig.loadThemeDrawable(context, "color_clock_2_minute", R.drawable.j1)?.also {
                    if (Utilities.isSdkAtLeast31) {
                        lb.clock.setMinuteHand(Icon.createWithBitmap((it as BitmapDrawable).bitmap))
                    } else {
                        runCatching{
                            // Reflection for older APIs
                            val field = lb.clock::class.java.getDeclaredField("mMinuteHand")
                            field.isAccessible = true
                            field.set(lb.clock, it)
                        }
                    }
                }
                // setSecondHand exists only on API 31 and up, so older devices depend on the
                // private mSecondHand field.
                WidgetThemeConfig.loadThemeDrawable(context, "color_clock_2_second", R.drawable.k1)?.also {
                    if (Utilities.isSdkAtLeast31) {
                        lb.clock.setSecondHand(Icon.createWithBitmap((it as BitmapDrawable).bitmap))
                    } else {
                        runCatching{
                            // Reflection for older APIs
                            val field = lb.clock::class.java.getDeclaredField("mSecondHand")
                            field.isAccessible = true
                            field.set(lb.clock, it)
                        }
                    }
                }
                // The dial is loaded with this same key and fallback again in the reset branch of
                // onColorsLoaded. That is needed because the coloured branch replaces the dial
                // with a different drawable.
                WidgetThemeConfig.loadThemeDrawable(context, "color_clock_2_dail", R.drawable.g1)?.also {
                    if (Utilities.isSdkAtLeast31) {
                        lb.clock.setDial(Icon.createWithBitmap((it as BitmapDrawable).bitmap))
                    } else {
                        runCatching{
                            // Reflection for older APIs
                            val field = lb.clock::class.java.getDeclaredField("mDial")
                            field.isAccessible = true
                            field.set(lb.clock, it)
                        }
                    }
                }
            }
        }

        // Re-attaches the root after a style switch, with the same parent check as clock_1.
        binding2?.also { lb ->
            if (lb.root.parent != container) {
                container.addView(lb.root)
            }
        }
    }

    /**
     * Builds clock_3 once with themed hour, minute and dial drawables and no second hand, then
     * re-attaches its root after later style switches.
     */
    @SuppressLint("DiscouragedPrivateApi")
    private fun inflateClock3() {
        if (binding3 == null) {
            binding3 = ColorClockWidgetLayout3Binding.inflate(
                LayoutInflater.from(context), container, true
            )
            binding3?.also { lb ->
                lb.rootLayout.background = resources.getDrawable(R.drawable.f1).mutate()
                WidgetThemeConfig.loadThemeDrawable(context, "color_clock_3_hour", R.drawable.m1)?.also {
                    if (Utilities.isSdkAtLeast31) {
                        lb.clock.setHourHand(Icon.createWithBitmap((it as BitmapDrawable).bitmap))
                    } else {
                        runCatching{
                            // Reflection for older APIs
                            val field = lb.clock::class.java.getDeclaredField("mHourHand")
                            field.isAccessible = true
                            field.set(lb.clock, it)
                        }
                    }
                }
                WidgetThemeConfig.loadThemeDrawable(context, "color_clock_3_minute", R.drawable.n1)?.also {
                    if (Utilities.isSdkAtLeast31) {
                        lb.clock.setMinuteHand(Icon.createWithBitmap((it as BitmapDrawable).bitmap))
                    } else {
                        runCatching{
                            // Reflection for older APIs
                            val field = lb.clock::class.java.getDeclaredField("mMinuteHand")
                            field.isAccessible = true
                            field.set(lb.clock, it)
                        }
                    }
                }
                WidgetThemeConfig.loadThemeDrawable(context, "color_clock_3_dail", R.drawable.l1)?.also {
                    if (Utilities.isSdkAtLeast31) {
                        lb.clock.setDial(Icon.createWithBitmap((it as BitmapDrawable).bitmap))
                    } else {
                        runCatching{
                            // Reflection for older APIs
                            val field = lb.clock::class.java.getDeclaredField("mDial")
                            field.isAccessible = true
                            field.set(lb.clock, it)
                        }
                    }
                }
            }
        }

        binding3?.also { lb ->
            if (lb.root.parent != container) {
                container.addView(lb.root)
            }
        }
    }

    // Runs after the fields above are set; initViews runs from the base constructor, before them.
    init {
        // Clock_1 is always built here, matching the default type, so a widget whose style is
        // never changed still shows a clock.
        inflateClock1()

        container.setStartColor(0)
        container.setEndColor(0)

        // The listener is set on the widget itself, so a tap that reaches it opens the clock app
        // whichever style is showing.
        setOnClickListener { view -> openClockApp(this, view) }

        // Loaded last; onColorsLoaded reads it only in its reset branches, which skip the config
        // while it is null.
        typeConfig = WidgetThemeConfig.loadWidgetConfig(context)
    }

    /**
     * Recolours the attached clock from the first colour of the list. The base handling runs
     * first, even when the list is empty. Each binding is checked separately, but only the one
     * whose root is in container is touched, so detached styles keep whatever tint they last had.
     * A non-zero first colour tints the backgrounds, dial and hands. A first colour of 0 clears
     * those tints and, for clock_1 and clock_3, falls back to typeConfig for the current type.
     */
    override fun onColorsLoaded(colors: ArrayList<Int>) {
        super.onColorsLoaded(colors)

        // A list that fails the isNotEmpty check returns here and leaves every tint unchanged;
        // otherwise only cs[0] is read.
        val cs = colors.takeIf { CollectionUtils.isNotEmpty(it) } ?: return
        binding?.also { lb ->
            if (lb.root.parent == container) {
                // 0 is the ARGB value of fully transparent black; here it picks the reset branch
                // instead of being applied as a tint.
                if (cs[0] != 0) {
                    // clock_1 coloured: the image background and the hour hand get cs[0] as is,
                    // and the minute hand gets the same colour at alpha 178 of 255, about 70
                    // percent opacity. For example, 0xFF3366CC becomes 0xB23366CC for the minute
                    // hand. The root background keeps its current tint.
                    ViewCompat.setBackgroundTintList(lb.image, ColorStateList.valueOf(cs[0]))
                    if (Utilities.isSdkAtLeast31) {
                        lb.clock.setHourHandTintList(ColorStateList.valueOf(cs[0]))
                        lb.clock.setMinuteHandTintList(
                            ColorStateList.valueOf(Color.argb(
                                    178,
                                    Color.red(cs[0]),
                                    Color.green(cs[0]),
                                    Color.blue(cs[0])
                            ))
                        )
                    } else {
                        // Before API 31 the tint goes onto the drawable already stored in the
                        // private field, the one set during inflation. Each hand has its own
                        // runCatching, so a failure on one does not skip the other.
                        runCatching{
                            // Reflection for older APIs
                            val hourField = lb.clock::class.java.getDeclaredField("mHourHand")
                            hourField.isAccessible = true
                            (hourField.get(lb.clock) as? Drawable)?.also { hourHand ->
                                DrawableCompat.setTintList(hourHand,
                                    ColorStateList.valueOf(cs[0]))
                            }
                        }
                        runCatching{
                            // Reflection for older APIs
                            val minuteField = lb.clock::class.java.getDeclaredField("mMinuteHand")
                            minuteField.isAccessible = true
                            (minuteField.get(lb.clock) as? Drawable)?.also { minuteHand ->
                                DrawableCompat.setTintList(
                                    minuteHand,
                                    ColorStateList.valueOf(
                                        Color.argb(178, Color.red(cs[0]), Color.green(cs[0]), Color.blue(cs[0]))
                                    )
                                )
                            }
                        }
                    }
                    // Redraws the clock so the new tints show on both API paths.
                    lb.clock.invalidate()
                } else {
                    // Reset for clock_1: the root and image tints are cleared before the config
                    // colours below are applied, so a type with no config background ends up
                    // untinted.
                    ViewCompat.setBackgroundTintList(lb.rootLayout, null)
                    ViewCompat.setBackgroundTintList(lb.image, null)
                    if (Utilities.isSdkAtLeast31) {
                        lb.clock.setHourHandTintList(null)
                        lb.clock.setMinuteHandTintList(null)
                        lb.clock.invalidate()
                    } else {
                        // Reflection for older APIs
                        val hourField = lb.clock::class.java.getDeclaredField("mHourHand")
                        hourField.isAccessible = true
                        (hourField.get(lb.clock) as? Drawable)?.also { hourHand ->
                            DrawableCompat.setTintList(hourHand, null)
                        }
                        val minuteField = lb.clock::class.java.getDeclaredField("mMinuteHand")
                        minuteField.isAccessible = true
                        (minuteField.get(lb.clock) as? Drawable)?.also { minuteHand ->
                            DrawableCompat.setTintList(minuteHand, null)
                        }
                    }
                    // The config is looked up by the current type, and only the first background
                    // colour is used. Text colours are applied only when the list holds exactly
                    // one entry, so a list of two or more leaves both text clocks as they were.
                    typeConfig?.also {
                        it.getBgColor(type)?.also { outerColors ->
                            if (CollectionUtils.isNotEmpty(outerColors)) {
                                ViewCompat.setBackgroundTintList(lb.rootLayout, ColorStateList.valueOf(outerColors[0]))
                            }
                        }
                        it.getTextColors(type)?.also { textColors ->
                            if (CollectionUtils.isNotEmpty(textColors) && textColors.size == 1) {
                                lb.firstClock.setTextColor(ColorStateList.valueOf(textColors[0]))
                                lb.secondClock.setTextColor(ColorStateList.valueOf(textColors[0]))
                            }
                        }
                    }
                }
            }
        }
        binding2?.also { lb ->
            if (lb.root.parent == container) {
                if (cs[0] != 0) {
                    // clock_2 coloured: the second image is shown and the root background takes
                    // cs[0]. The dial is swapped for R.drawable.h1 tinted with cs[0], and the
                    // hands are turned white.
                    lb.secondImage.visibility = View.VISIBLE
                    ViewCompat.setBackgroundTintList(lb.rootLayout, ColorStateList.valueOf(cs[0]))

                    if (Utilities.isSdkAtLeast31) {
                        val dial = Icon.createWithResource(context,
                            R.drawable.h1)
                        dial.setTintList(ColorStateList.valueOf(cs[0]))
                        lb.clock.setDial(dial)
                        // Hour hand is white at alpha 178, 0xB2FFFFFF. The argb calls for the
                        // minute and second hands rebuild plain white, 0xFFFFFFFF, because
                        // Color.alpha(Color.WHITE) is 255.
                        lb.clock.setHourHandTintList(ColorStateList.valueOf(
                            Color.argb(
                                178,
                                Color.red(Color.WHITE),
                                Color.green(Color.WHITE),
                                Color.blue(Color.WHITE)
                            )
                        ))
                        lb.clock.setMinuteHandTintList(
                            ColorStateList.valueOf(Color.argb(
                                Color.alpha(Color.WHITE),
                                Color.red(Color.WHITE),
                                Color.green(Color.WHITE),
                                Color.blue(Color.WHITE)
                            ))
                        )
                        lb.clock.setSecondHandTintList(
                            ColorStateList.valueOf(Color.argb(
                                Color.alpha(Color.WHITE),
                                Color.red(Color.WHITE),
                                Color.green(Color.WHITE),
                                Color.blue(Color.WHITE)
                            ))
                        )
                    } else {
                        // Older path: a new drawable is stored straight into mDial, replacing the
                        // themed dial. Its SRC_IN colour filter keeps the drawable's own alpha and
                        // paints its visible pixels with cs[0].
                        runCatching{
                            // Reflection for older APIs
                            val dialField = lb.clock::class.java.getDeclaredField("mDial")
                            dialField.isAccessible = true
                            val drawable = resources.getDrawable(
                                R.drawable.h1)
                            drawable.colorFilter = PorterDuffColorFilter(cs[0], PorterDuff.Mode.SRC_IN)
                            dialField.set(lb.clock, drawable)
                        }
                        // The hands keep the drawables set at inflation and only receive tints,
                        // each in its own runCatching.
                        runCatching { // Reflection for older APIs
                            val hourField = lb.clock::class.java.getDeclaredField("mHourHand")
                            hourField.isAccessible = true
                            (hourField.get(lb.clock) as? Drawable)?.also { hourHand ->
                                DrawableCompat.setTintList(hourHand,
                                    ColorStateList.valueOf(
                                        Color.argb(
                                            178,
                                            Color.red(Color.WHITE),
                                            Color.green(Color.WHITE),
                                            Color.blue(Color.WHITE)
                                        )
                                    ))
                            }
                        }
                        runCatching{
                            // Reflection for older APIs
                            val minuteField = lb.clock::class.java.getDeclaredField("mMinuteHand")
                            minuteField.isAccessible = true
                            (minuteField.get(lb.clock) as? Drawable)?.also { minuteHand ->
                                DrawableCompat.setTintList(minuteHand,
                                    ColorStateList.valueOf(
                                        Color.argb(
                                            Color.alpha(Color.WHITE),
                                            Color.red(Color.WHITE),
                                            Color.green(Color.WHITE),
                                            Color.blue(Color.WHITE)
                                        )
                                    ))
                            }
                        }
                        runCatching{
                            // Reflection for older APIs
                            val secondField = lb.clock::class.java.getDeclaredField("mSecondHand")
                            secondField.isAccessible = true
                            (secondField.get(lb.clock) as? Drawable)?.also { secondHand ->
                                DrawableCompat.setTintList(secondHand,
                                    ColorStateList.valueOf(
                                        Color.argb(
                                            Color.alpha(Color.WHITE),
                                            Color.red(Color.WHITE),
                                            Color.green(Color.WHITE),
                                            Color.blue(Color.WHITE)
                                        )
                                    ))
                            }
                        }
                    }
                    lb.clock.invalidate()
                } else {
                    // clock_2 reset: the second image is hidden and the root and first image tints
                    // are cleared. The themed dial is reloaded with the same key and fallback as
                    // inflateClock2, because the coloured branch replaced the dial instead of
                    // tinting it, and clearing a tint would not bring the old dial back.
                    lb.secondImage.visibility = View.GONE
                    ViewCompat.setBackgroundTintList(lb.rootLayout, null)
                    ViewCompat.setBackgroundTintList(lb.firstImage, null)
                    val dail =
                        WidgetThemeConfig.loadThemeDrawable(context, "color_clock_2_dail", R.drawable.g1)
                    if (Utilities.isSdkAtLeast31) {
                        // As in the inflate methods, the API 31 path expects the loaded dial to be
                        // a BitmapDrawable.
                        lb.clock.setDial(Icon.createWithBitmap((dail as BitmapDrawable).bitmap))
                        lb.clock.setHourHandTintList(null)
                        lb.clock.setMinuteHandTintList(null)
                        lb.clock.setSecondHandTintList(null)
                        lb.clock.invalidate()
                    } else {
                        // The older path stores the reloaded drawable directly, then clears each
                        // hand's tint in its own runCatching.
                        runCatching{
                            // Reflection for older APIs
                            val field = lb.clock::class.java.getDeclaredField("mDial")
                            field.isAccessible = true
                            field.set(lb.clock, dail)
                        }
                        runCatching{
                            // Reflection for older APIs
                            val field = lb.clock::class.java.getDeclaredField("mHourHand")
                            field.isAccessible = true
                            (field.get(lb.clock) as? Drawable)?.also {
                                DrawableCompat.setTintList(it, null)
                            }
                        }
                        runCatching{
                            // Reflection for older APIs
                            val field = lb.clock::class.java.getDeclaredField("mMinuteHand")
                            field.isAccessible = true
                            (field.get(lb.clock) as? Drawable)?.also {
                                DrawableCompat.setTintList(it, null)
                            }
                        }
                        runCatching{
                            // Reflection for older APIs
                            val field = lb.clock::class.java.getDeclaredField("mSecondHand")
                            field.isAccessible = true
                            (field.get(lb.clock) as? Drawable)?.also {
                                DrawableCompat.setTintList(it, null)
                            }
                        }
                    }
                }
            }
        }
        binding3?.also { lb ->
            if (lb.root.parent == container) {
                // clock_3 coloured: the root background is tinted plain white, the dial gets cs[0]
                // at alpha 178, the hour hand gets cs[0] in full and the minute hand gets cs[0] at
                // alpha 178. With cs[0] = 0xFF00AA55, the dial and minute hand get 0xB200AA55.
                if (cs[0] != 0) {
                    ViewCompat.setBackgroundTintList(
                        lb.rootLayout,
                        ColorStateList.valueOf(Color.WHITE)
                    )
                    if (Utilities.isSdkAtLeast31) {
                        lb.clock.setDialTintList(
                            ColorStateList.valueOf(Color.argb(
                                178,
                                Color.red(cs[0]),
                                Color.green(cs[0]),
                                Color.blue(cs[0])
                            ))
                        )
                        lb.clock.setHourHandTintList(ColorStateList.valueOf(cs[0]))
                        lb.clock.setMinuteHandTintList(
                            ColorStateList.valueOf(Color.argb(
                                178,
                                Color.red(cs[0]),
                                Color.green(cs[0]),
                                Color.blue(cs[0])
                            ))
                        )
                    } else {
                        // Before API 31 the dial is tinted in place rather than replaced, unlike
                        // clock_2, so the reset branch only has to clear tints.
                        runCatching{
                            // Reflection for older APIs
                            val dialField = lb.clock::class.java.getDeclaredField("mDial")
                            dialField.isAccessible = true
                            (dialField.get(lb.clock) as? Drawable)?.also { dial ->
                                DrawableCompat.setTintList(dial,
                                    ColorStateList.valueOf(
                                        Color.argb(
                                            178,
                                            Color.red(cs[0]),
                                            Color.green(cs[0]),
                                            Color.blue(cs[0])
                                        )
                                    ))
                            }
                        }
                        runCatching{
                            // Reflection for older APIs
                            val hourField = lb.clock::class.java.getDeclaredField("mHourHand")
                            hourField.isAccessible = true
                            (hourField.get(lb.clock) as? Drawable)?.also { hourHand ->
                                DrawableCompat.setTintList(hourHand, ColorStateList.valueOf(cs[0]))
                            }
                        }
                        runCatching {
                            // Reflection for older APIs
                            val minuteField = lb.clock::class.java.getDeclaredField("mMinuteHand")
                            minuteField.isAccessible = true
                            (minuteField.get(lb.clock) as? Drawable)?.also { minuteHand ->
                                DrawableCompat.setTintList(
                                    minuteHand,
                                    ColorStateList.valueOf(
                                        Color.argb(178, Color.red(cs[0]), Color.green(cs[0]), Color.blue(cs[0]))
                                    )
                                )
                            }
                        }
                    }
                    lb.clock.invalidate()
                } else {
                    // clock_3 reset clears the root, dial and hand tints, then reapplies the
                    // config background for the current type. No text colours are set for this
                    // style.
                    ViewCompat.setBackgroundTintList(lb.rootLayout, null)
                    if (Utilities.isSdkAtLeast31) {
                        lb.clock.setDialTintList(null)
                        lb.clock.setHourHandTintList(null)
                        lb.clock.setMinuteHandTintList(null)
                        lb.clock.invalidate()
                    } else {
                        runCatching{
                            // Reflection for older APIs
                            val dialField = lb.clock::class.java.getDeclaredField("mDial")
                            dialField.isAccessible = true
                            (dialField.get(lb.clock) as? Drawable)?.also { dial ->
                                DrawableCompat.setTintList(dial, null)
                            }
                        }
                        runCatching{
                            // Reflection for older APIs
                            val hourField = lb.clock::class.java.getDeclaredField("mHourHand")
                            hourField.isAccessible = true
                            (hourField.get(lb.clock) as? Drawable)?.also { hourHand ->
                                DrawableCompat.setTintList(hourHand, null)
                            }
                        }
                        runCatching{
                            // Reflection for older APIs
                            val minuteField = lb.clock::class.java.getDeclaredField("mMinuteHand")
                            minuteField.isAccessible = true
                            (minuteField.get(lb.clock) as? Drawable)?.also { minuteHand ->
                                DrawableCompat.setTintList(minuteHand, null)
                            }
                        }
                    }

                    typeConfig?.also {
                        it.getBgColor(type)?.also { outerColors ->
                            if (CollectionUtils.isNotEmpty(outerColors)) {
                                ViewCompat.setBackgroundTintList(lb.rootLayout, ColorStateList.valueOf(outerColors[0]))
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Switches style. It stores the key, detaches the other two roots if they were ever built, and
     * calls the matching inflate method, which builds that binding on first use or re-attaches it.
     * A key other than the three listed still replaces type but leaves the views as they are.
     * Apart from whatever the base call does, no colours are reapplied here.
     */
    override fun setColorName(type: String) {
        super.setColorName(type)
        // Stored before the switch, so later onColorsLoaded calls look up typeConfig under the new
        // key.
        this.type = type
        when (type) {
            "clock_1" -> {
                // Removing a root that is already detached has no effect, so these removals need
                // no parent check.
                binding2?.also { lb ->
                    container.removeView(lb.root)
                }
                binding3?.also { lb ->
                    container.removeView(lb.root)
                }
                inflateClock1()
            }
            "clock_2" -> {
                binding?.also { lb ->
                    container.removeView(lb.root)
                }
                binding3?.also { lb ->
                    container.removeView(lb.root)
                }
                inflateClock2()
            }
            "clock_3" -> {
                binding?.also { lb ->
                    container.removeView(lb.root)
                }
                binding2?.also { lb ->
                    container.removeView(lb.root)
                }
                inflateClock3()
            }
        }
    }

    /**
     * After the normal pass, each binding that has been built is measured again with EXACTLY
     * specs, whether its root is attached or not. Inside apply, measuredWidth and measuredHeight
     * belong to container, not to this widget.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        container.apply {
            val containerWidth = measuredWidth
            val containerHeight = measuredHeight
            val containerSize = SizeHelper.getSize(containerWidth, containerHeight)
            // clock_1 fills the container's measured width and height exactly.
            binding?.also { lb ->
                lb.rootLayout?.apply {
                    measure(
                        View.MeasureSpec.makeMeasureSpec(containerWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(containerHeight, View.MeasureSpec.EXACTLY)
                    )
                }
            }
            // clock_2 is forced into a square. The single value SizeHelper.getSize returns for the
            // container's width and height is used for both axes.
            binding2?.also { lb ->
                lb.rootLayout?.apply {
                    measure(
                        View.MeasureSpec.makeMeasureSpec(containerSize, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(containerSize, View.MeasureSpec.EXACTLY)
                    )
                }
            }
            // clock_3 fills the container exactly, like clock_1.
            binding3?.also { lb ->
                lb.rootLayout?.apply {
                    measure(
                        View.MeasureSpec.makeMeasureSpec(containerWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(containerHeight, View.MeasureSpec.EXACTLY)
                    )
                }
            }
        }
    }

    companion object
}
