/*
 * Extends the base theme store with two wallpaper tabs, 3D parallax and geometry, and keeps two
 * global flags on while the store is in the foreground. setupTabIcons adds radio buttons with ids
 * S2 and G1, and MyTabFragmentAdapter adds the two matching fragments. The listener set in
 * setupViewPager turns the four known button ids into page indexes 0 to 3. Both additions are
 * skipped when Utilities.isFlowerPlus is true, so buttons and pages stay in step. start launches
 * the activity with the requested tab and a show flag as extras.
 */
package com.soltalor.launcher.theme

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton

import androidx.fragment.app.FragmentActivity

import com.example.ramdomwallpapertest.Activity.GeometryActivity
import com.soltalor.launcher.R
import com.soltalor.launcher.Utilities
import com.soltalor.launcher.util.AppUtil
import com.welrovan.lib.theme.KKStoreTabHostActivity
import com.midelor.util.ScreenUtils
import com.test3dwallpaper.store.wallpaper3dStoreMain
import adapter.TabFragmentAdapter
import pager.ThemeSelectionStore

class MyStoreTabHostActivity : KKStoreTabHostActivity() {
    /**
     * Using this subclass means the extra fragments exist under the same condition as the extra
     * tab buttons.
     */
    override fun createPagerAdapter(): TabFragmentAdapter {
        return MyTabFragmentAdapter(this)
    }

    /**
     * The base tabs are set up first, so the two new buttons come after any the base added.
     */
    override fun setupTabIcons() {
        super.setupTabIcons()

        if (Utilities.isFlowerPlus) {
            return
        }

        // Icon edge of 28 dp converted to pixels; it is used for every layer's bounds and passed
        // to styleTabButton.
        val size = ScreenUtils.dpToPx(28)

        // ===== 3D Parallax Walls =====
        val drawable0 = StateListDrawable().apply {
            val pressed = resources.getDrawable(R.drawable.P3).apply {
                colorFilter =
                    PorterDuffColorFilter(resources.getColor(R.color.D), PorterDuff.Mode.SRC_IN)
                setBounds(0, 0, size, size)
            }
            addState(intArrayOf(android.R.attr.state_pressed), pressed)

            val checked = pressed.mutate().apply {
                colorFilter =
                    PorterDuffColorFilter(resources.getColor(R.color.D), PorterDuff.Mode.SRC_IN)
                setBounds(0, 0, size, size)
            }
            addState(intArrayOf(android.R.attr.state_checked), checked)

            val normal = resources.getDrawable(R.drawable.O3).apply {
                setBounds(0, 0, size, size)
                // Unchecked icons use the fixed ARGB value -0x939394 instead of the resource color
                // used for the pressed and checked layers.
                colorFilter = PorterDuffColorFilter(-0x939394, PorterDuff.Mode.SRC_IN)
            }
            addState(intArrayOf(-android.R.attr.state_checked), normal)

            setBounds(0, 0, size, size)
        }

        // 用布局文件创建按钮（使用 s1 布局）
        val button = LayoutInflater.from(this).inflate(R.layout.s1, tabGroup, false) as RadioButton
        // The button is inflated with tabGroup for its layout params but not attached, then added
        // by hand. This id is what the checked-change listener maps to page 2.
        button.id = R.id.S2
        button.setText(R.string.d2)
        tabGroup.addView(button)
        styleTabButton(button, drawable0, 0, size)

        // ===== Geometry =====
        val drawable1 = StateListDrawable().apply {
            val pressed = resources.getDrawable(R.drawable.N3).apply {
                colorFilter =
                    PorterDuffColorFilter(resources.getColor(R.color.D), PorterDuff.Mode.SRC_IN)
                setBounds(0, 0, size, size)
            }
            addState(intArrayOf(android.R.attr.state_pressed), pressed)

            val checked = pressed.mutate().apply {
                colorFilter =
                    PorterDuffColorFilter(resources.getColor(R.color.D), PorterDuff.Mode.SRC_IN)
                setBounds(0, 0, size, size)
            }
            addState(intArrayOf(android.R.attr.state_checked), checked)

            val normal = resources.getDrawable(R.drawable.M3).apply {
                setBounds(0, 0, size, size)
                colorFilter = PorterDuffColorFilter(-0x939394, PorterDuff.Mode.SRC_IN)
            }
            addState(intArrayOf(-android.R.attr.state_checked), normal)

            setBounds(0, 0, size, size)
        }

        // 用布局文件创建按钮（使用 s1 布局）
        val button2 = LayoutInflater.from(this).inflate(R.layout.s1, tabGroup, false) as RadioButton
        // G1 maps to page 3 in the listener, matching the geometry fragment's place after
        // parallax.
        button2.id = R.id.G1
        button2.setText(R.string.Z0)
        tabGroup.addView(button2)
        styleTabButton(button2, drawable1, 0, size)
    }

    /**
     * A RadioGroup holds one checked-change listener, so setting it after super replaces any
     * listener the base set.
     */
    override fun setupViewPager() {
        super.setupViewPager()

        // 添加 tabGroup 点击动画效果
        tabGroup.setOnCheckedChangeListener { group, checkedId ->
            // 确定位置
            var position = -1
            // Any other id leaves position at -1, so the page stays put while the bounce below
            // still runs. For example, checking G1 gives 3 and selects the fourth page.
            if (checkedId == R.id.W4) {
                position = 0
            } else if (checkedId == R.id.M5) {
                position = 1
            } else if (checkedId == R.id.S2) {
                position = 2
            } else if (checkedId == R.id.G1) {
                position = 3
            }
            if (position >= 0) { ThemeSelectionStore.selectPage(viewPager, position, true); }

            // 添加弹性动画效果
            val checkedView = group.findViewById<View?>(checkedId)
            // RadioGroup reports -1 when the check is cleared, and findViewById then gives null,
            // so no animation runs.
            if (checkedView != null) {
                // Both axes go 1 to 0.8 to 1 together over 500 ms, a short shrink and spring back.
                val scaleX = ObjectAnimator.ofFloat<View?>(checkedView, View.SCALE_X, 1f, 0.8f, 1f)
                val scaleY = ObjectAnimator.ofFloat<View?>(checkedView, View.SCALE_Y, 1f, 0.8f, 1f)

                val animatorSet = AnimatorSet()
                animatorSet.playTogether(scaleX, scaleY)
                animatorSet.setDuration(500).start()
            }
        }
    }

    /**
     * The flags are set before super.onCreate, so anything the base builds during creation already
     * sees them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        wallpaper3dStoreMain.isShowing = true  // 设置全局变量
        GeometryActivity.compactMode = true
        super.onCreate(savedInstanceState);
    }

    /**
     * The flags are set again because onPause clears them, so returning to the store turns them
     * back on.
     */
    override fun onResume() {
        wallpaper3dStoreMain.isShowing = true  // 设置全局变量
        GeometryActivity.compactMode = true
        // The store's paid themes stay locked unless the user is prime (also after the prime screen).
        KKStoreTabHostActivity.setUnlocked(AppUtil.isPrimeUser(this))
        super.onResume()
    }

    /**
     * Clearing them on pause keeps both globals true only while this activity is in the
     * foreground.
     */
    override fun onPause() {
        wallpaper3dStoreMain.isShowing = false  // 清除全局变量
        GeometryActivity.compactMode = false
        super.onPause()
    }

    override fun onDestroy() {
        wallpaper3dStoreMain.isShowing = false  // 清除全局变量
        GeometryActivity.compactMode = false
        super.onDestroy()
    }

    class MyTabFragmentAdapter(activity: FragmentActivity) : TabFragmentAdapter(activity) {
        override fun addFragments() {
            super.addFragments()
            // Added under the same switch as their tabs (setupTabIcons). Parallax comes before
            // geometry, the same order in which the tabs are appended.
            if (!Utilities.isFlowerPlus) {
                fragments.add(
                    TabFragmentAdapter.FragmentItem(
                        "parallax_wallpaper",
                        Wallpaper3dStoreFragment::class.java, "Wallpaper3dStoreFragment"
                    )
                )
                fragments.add(
                    TabFragmentAdapter.FragmentItem(
                        "geometry_wallpaper",
                        GeometryFragment::class.java, "GeometryFragment"
                    )
                )
            }
        }

        companion object
    }

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK allows starting from a context that is not an activity. The tab
         * string and showTabContainers travel as the extras EXTRA_TAB_STRING and show_dialog_key.
         */
        fun start(context: Context, tab: String, showTabContainers: Boolean) {
            val intent = Intent(context, MyStoreTabHostActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("show_dialog_key", showTabContainers)
            intent.putExtra("EXTRA_TAB_STRING", tab)
            context.startActivity(intent)
        }
    }
}
