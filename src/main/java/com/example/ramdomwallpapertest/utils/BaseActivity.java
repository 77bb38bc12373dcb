/*
 * Serves as a base for activities: onCreate turns on edge-to-edge drawing and locks portrait, then
 * onPostCreate hooks a window-insets listener onto the decor view. The listener turns status-bar,
 * cutout and navigation-bar insets into padding on that view, so content stays clear of the system
 * bars while the window draws behind them.
 */
package com.example.ramdomwallpapertest.utils;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class BaseActivity extends AppCompatActivity {

    /**
     * Does nothing for a null view. The listener replaces any earlier one on rootView and runs on
     * each insets dispatch; topAndBottom decides whether the navigation-bar bottom inset becomes
     * bottom padding.
     */
    public void applyInsetsListener(@Nullable final View rootView, final boolean topAndBottom) {
        if (rootView != null) {
            ViewCompat.setOnApplyWindowInsetsListener(rootView,
                    new OnApplyWindowInsetsListener() {
                        @Override
                        public WindowInsetsCompat onApplyWindowInsets(View v,
                                                                      WindowInsetsCompat insets) {
                            Insets insetsStatus =
                                    insets.getInsets(WindowInsetsCompat.Type.statusBars());
                            Insets displayCutout =
                                    insets.getInsets(WindowInsetsCompat.Type.displayCutout());
                            Insets navigationBars =
                                    insets.getInsets(WindowInsetsCompat.Type.navigationBars());


                            int bottomInset = topAndBottom ? navigationBars.bottom : 0;
                            // The larger of the status bar and the cutout wins, so a 24px status
                            // bar under a 32px notch gives 32px top padding.
                            int topInset = Math.max(insetsStatus.top, displayCutout.top);
                            v.setPadding(navigationBars.left, topInset, navigationBars.right,
                                    bottomInset);
                            // The insets go back unconsumed, so they keep flowing down the view
                            // hierarchy.
                            return insets;
                        }
                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EdgeToEdge.enable(this);

        // 锁定竖屏（portrait），防止Activity切换至横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // onPostCreate comes after onCreate, so a subclass has already set its content by the time
        // the padding is wired.
        super.onPostCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        setupWindowInsets(decorView);
    }

    public void setupWindowInsets(@Nullable View rootView) {
        applyInsetsListener(rootView, true);
    }

}
