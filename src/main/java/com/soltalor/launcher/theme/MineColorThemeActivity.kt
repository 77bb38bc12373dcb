/*
 * Hosts a MIneColorThemeInstallView full screen and forwards the activity lifecycle to it.
 * Whenever a THEME_ACTION broadcast arrives, it tells the view it is no longer visible. The
 * receiver is registered in onCreate and unregistered in onDestroy, both inside runCatching, so a
 * failure in either is swallowed.
 */
package com.soltalor.launcher.theme

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.core.view.WindowCompat
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.soltalor.launcher.R
import com.welrovan.lib.theme.ThemeOnlineView
import com.welrovan.lib.theme.config.ThemeConfigService
import com.midelor.theme.ThemeUtil
import com.midelor.util.Utilities

class MineColorThemeActivity : AppCompatActivity() {
    lateinit var themeView: MIneColorThemeInstallView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Edge to edge: the build does not resolve androidx.activity's EdgeToEdge from Kotlin.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContentView(R.layout.M0)
        // The !! throws NullPointerException if R.layout.M0 has no view with this id.
        themeView = findViewById<MIneColorThemeInstallView>(R.id.X4)!!
        themeView.setApply(ThemeUtil.getThemePackageName(this))
        themeView.onCreate(savedInstanceState)
        Utilities.setImmersiveWindow(window)
        Utilities.setCutoutModeShortEdges(window)
        ThemeConfigService.requestThemeConfig(this)
        kotlin.runCatching {
            ContextCompat.registerReceiver(
                    this@MineColorThemeActivity, themeReceiver,
                    IntentFilter(ThemeOnlineView.THEME_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        themeView.onDestroy()
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, which happens if registration in onCreate failed. runCatching absorbs that
        // exception.
        kotlin.runCatching {
            this@MineColorThemeActivity.unregisterReceiver(themeReceiver)
        }
    }

    override fun onPause() {
        super.onPause()
        themeView.onPause()
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onStart() {
        super.onStart()
        themeView.onStart()
    }

    override fun onStop() {
        super.onStop()
        themeView.onStop()
    }
    /**
     * Although declared below onCreate, this property is initialized during construction, so it is
     * non-null when onCreate registers it. The broadcast's contents are ignored.
     */
    private val themeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            themeView.onVisibilityChanged(false)
        }
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, MineColorThemeActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK lets start be called from a non-activity Context. Any
            // exception from startActivity is swallowed, so the caller gets no signal of failure.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            kotlin.runCatching {
                context.startActivity(intent)
            }
        }
    }

}
