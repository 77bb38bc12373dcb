/*
 * Base activity that draws content edge-to-edge, installs a layout toolbar as the support action
 * bar, and hands system-bar insets out to views registered in four shared lists. onPostCreate runs
 * after a subclass's onCreate has set the content view, so the toolbar and its container can be
 * found by id there. An insets listener is then installed on the decor view. On each inset pass,
 * any non-empty list takes its side of the inset and the root view gets none on that side. Toolbar
 * colours come from getBackgroundColor, with black or white text picked for contrast.
 */
package com.midelor

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.view.WindowCompat
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.midelor.util.MiuiUtil
import com.midelor.util.R
import com.midelor.util.Utilities

abstract class ToolbarActivity : AppCompatActivity() {

    /**
     * Both stay null when the layout has no matching id, and every later step checks for that.
     */
    private var toolbar: Toolbar? = null
    private var toolbarContainer: View? = null

    /**
     * Views in these lists take the top or bottom system inset themselves, as margin or padding,
     * in place of the root view.
     */
    private val topMarginViews = mutableListOf<View>()
    private val bottomMarginViews = mutableListOf<View>()
    private val paddingTopViews = mutableListOf<View>()
    private val paddingBottomViews = mutableListOf<View>()


    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        // Edge to edge: the build does not resolve androidx.activity's top-level enableEdgeToEdge.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // The extra window flags apply only where getMiuiVersion returns a positive value and the
        // SDK check passes.
        if (MiuiUtil.getMiuiVersion() > 0 && Utilities.isSdkAtLeast21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        setupToolbar()
        setupWindowInsets(window.decorView)
    }

    open fun setupToolbar() {
        // findViewById yields null when the id is absent, which leaves the toolbar unset and skips
        // the rest of the setup.
        setToolbar(findViewById(R.id.toolbar))
        setToolbarContainer(findViewById(R.id.toolbar_container))
        if (getToolbarContainer() != null) {
            // Registering the container gives it the status-bar height as top padding, so its
            // background extends under the status bar.
            paddingTopViews.add(getToolbarContainer()!!)
        }
        getToolbar()?.let { tb ->
            setSupportActionBar(tb)
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setDisplayShowHomeEnabled(true)
            }

            // Xử lý nút quay lại
            tb.setNavigationOnClickListener { navigateBack() }

            applySystemBarColors()
        }
    }

    /**
     * 0 is fully transparent, so by default the text colour is chosen against the fallback colour
     * while the toolbar is painted transparent.
     */
    open fun getBackgroundColor(): Int = 0

    open fun navigateBack() = onBackPressed()

    /**
     * With applyBottomInset false the root view gets no bottom padding, even when no view is
     * registered for the bottom inset.
     */
    open fun setupWindowInsets(content: View?, applyBottomInset: Boolean = true) {
        content?.let { c ->
            ViewCompat.setOnApplyWindowInsetsListener(
                c
            ) { v, insets ->
                val statusBar = insets.getInsets(WindowInsetsCompat.Type.statusBars())
                val displayCutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout())
                val navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())

                var bottomInset = if (applyBottomInset) navigationBars.bottom else 0

                // When registered views take an inset themselves, the root view skips that side.
                var topInset: Int =
                    statusBar.top.coerceAtLeast(displayCutout.top)
                // The top inset is the larger of status bar and cutout, e.g. a 63 px status bar
                // and a 96 px cutout give 96.
                if (topMarginViews.isNotEmpty()) {
                    topMarginViews.forEach {
                        val params = it.layoutParams as ViewGroup.MarginLayoutParams
                        // A larger existing margin is kept: a 120 px layout margin stays 120
                        // against a 96 px inset, while 40 becomes 96.
                        params.topMargin =
                            statusBar.top.coerceAtLeast(displayCutout.top)
                                .coerceAtLeast(params.topMargin)
                    }
                    topInset = 0
                }
                if (paddingTopViews.isNotEmpty()) {
                    paddingTopViews.forEach {
                        // Top padding is replaced by the inset, not added to it, and the other
                        // three sides are kept.
                        it.setPadding(
                            it.paddingLeft,
                            statusBar.top.coerceAtLeast(displayCutout.top),
                            it.paddingRight,
                            it.paddingBottom
                        )
                    }
                    topInset = 0
                }

                // Any registered bottom view means the root view gets no bottom padding.
                if (bottomMarginViews.isNotEmpty()) {
                    bottomMarginViews.forEach {
                        (it.layoutParams as ViewGroup.MarginLayoutParams)
                            .bottomMargin += navigationBars.bottom
                    }
                    bottomInset = 0
                }

                if (paddingBottomViews.isNotEmpty()) {
                    paddingBottomViews.forEach {
                        paddingBottomViews.forEach {
                            it.setPadding(
                                it.paddingLeft,
                                it.paddingTop,
                                it.paddingRight,
                                navigationBars.bottom
                            )
                        }
                    }
                    bottomInset = 0
                }

                // Left and right always follow the navigation bar, e.g. with the bar on the right
                // in landscape; top and bottom are whatever the lists left over.
                v.setPadding(
                    navigationBars.left,
                    topInset,
                    navigationBars.right,
                    bottomInset
                )

                insets
            }
        }
    }

    /**
     * Returns the live list, so views a subclass adds are picked up on the next inset pass.
     */
    fun getTopMarginViews(): MutableList<View> = topMarginViews

    fun getPaddingBottomViews(): MutableList<View> = paddingBottomViews

    open fun getToolbar() = toolbar
    open fun getToolbarContainer() = toolbarContainer
    open fun setToolbar(tb: Toolbar?) {
        toolbar = tb
    }

    open fun setToolbarContainer(tb: View?) {
        toolbarContainer = tb
    }

    open fun applySystemBarColors() {
        if (Utilities.isSdkAtLeast21) {
            val tb = getToolbar() ?: return

            // Translucent status is cleared and bar backgrounds are enabled so the window draws
            // the status bar itself.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            val fallbackColor = getFallbackColor()
            val originalColor = getBackgroundColor()
            // Only alpha above 250 counts as opaque: 0xFF alpha keeps the colour, while 0x80 alpha
            // or the default 0 falls back to the resource colour.
            val visibleColor =
                if (Color.alpha(originalColor) > 250)
                    originalColor
                else fallbackColor
            // calculateContrast rejects a translucent background, so alpha is forced to 255 first.
            val finalColor = ColorUtils.setAlphaComponent(visibleColor, 255)
            val contrastBlack = ColorUtils.calculateContrast(Color.BLACK, finalColor)
            val contrastWhite = ColorUtils.calculateContrast(Color.WHITE, finalColor)
            // The higher contrast wins: on white, black scores 21 against white's 1, giving black
            // text.
            val textColor =
                if (contrastBlack > contrastWhite) Color.BLACK else Color.WHITE

            applyToolbarTextColor(textColor)

            // The original colour, alpha included, is what gets painted; the opaque copy was only
            // used to choose the text colour.
            tb.setBackgroundColor(originalColor)
            getToolbarContainer()?.setBackgroundColor(originalColor)
        }
    }

    open fun applyToolbarTextColor(textColor: Int) {
        getToolbar()?.setTitleTextColor(textColor)
        getToolbar()?.navigationIcon?.let {
            // SRC_IN keeps the icon's shape and fills it with the text colour.
            it.colorFilter =
                PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN)
        }
        Utilities.setActivityDarkStatusBar(this, textColor == Color.WHITE)
    }

    /**
     * The default toolbar colour is read from resources and resolved against the current theme.
     */
    open fun getFallbackColor(): Int =
        ResourcesCompat.getColor(resources, R.color.default_toolbar_color, theme)
}
