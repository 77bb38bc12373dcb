/*
 * A base activity that draws edge-to-edge, sets up an optional toolbar and status-bar spacer, and
 * pads views so they clear the system bars. onCreate enables edge-to-edge, and onPostCreate runs
 * after the subclass has set its content view. There, initToolbar finds the views and calls
 * applyBarStyle, and then setupWindowInsets pads the decor view. applyBarStyle chooses black or
 * white for the title and navigation icon, whichever contrasts more with the bar color. Subclasses
 * can override getToolbarBackgroundColor and onNavigationClick.
 */
package com.soltalor.launcher;

import android.content.BroadcastReceiver;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.EdgeToEdge;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.midelor.util.MiuiUtil;

public abstract class ToolBarActivity extends AppCompatActivity {
    /**
     * Looked up by id in initToolbar and null when the layout lacks them; every use checks for
     * null.
     */
    protected Toolbar toolbar;
    public View statusBarSpacer;
    private BroadcastReceiver receiver;

    private void onInitExtras() {
    }

    public int getToolbarBackgroundColor() {
        // Fully transparent, with an alpha of 0, so applyBarStyle falls back to getDefaultBarColor
        // for its contrast choice.
        return 0x00000000;
    }

    protected void initToolbar() {
        // findViewById needs the content view, which is why this is called from onPostCreate.
        toolbar = findViewById(R.id.c5);
        statusBarSpacer = findViewById(R.id.d5);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // By default the navigation click goes to onNavigationClick, which calls
                    // onBackPressed.
                    onNavigationClick();
                }
            });
        }
        applyBarStyle();
    }

    protected void onNavigationClick() {
        onBackPressed();
    }

    /**
     * The top padding is the larger of the status-bar and cutout insets; for example, 24 and 32
     * give 32. When a spacer exists, the spacer takes that top padding and the view's top becomes
     * 0. Left and right come from the navigation-bar insets, and the bottom is used only when
     * useBottomInset is true. The insets are returned unchanged.
     */
    public void applyWindowInsets(View toolBar, boolean useBottomInset) {
        if (toolBar != null) {
            ViewCompat.setOnApplyWindowInsetsListener(toolBar, new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat compat) {
                    Insets systemBarsInsets = compat.getInsets(WindowInsetsCompat.Type.statusBars());
                    Insets cutoutInsets = compat.getInsets(WindowInsetsCompat.Type.displayCutout());
                    Insets uiElementsInetsTlrb = compat.getInsets(WindowInsetsCompat.Type.navigationBars());
                    int bottomPadding = useBottomInset ? uiElementsInetsTlrb.bottom : 0;
                    int topPadding = Math.max(systemBarsInsets.top, cutoutInsets.top);
                    // The spacer field is read when insets arrive, not when the listener is
                    // installed.
                    if(statusBarSpacer != null) {
                        statusBarSpacer.setPadding(0, topPadding, 0, 0);
                        topPadding = 0;
                    }
                    v.setPadding(uiElementsInetsTlrb.left, topPadding, uiElementsInetsTlrb.right, bottomPadding);
                    return compat;
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On MIUI, draw the system bar backgrounds with a translucent navigation bar
        if (MiuiUtil.getMiuiVersion() > 0) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // Lays the window out behind the system bars, which is why applyWindowInsets pads views
        // afterwards.
        EdgeToEdge.enable(this);
        try {
            // Errors here are printed and do not stop creation.
            onInitExtras();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        try {
            // Any failure while unregistering is printed, so destruction still completes.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initToolbar();
        setupWindowInsets(getWindow().getDecorView());
    }

    public int getDefaultBarColor() {
        return ResourcesCompat.getColor(getResources(), R.color.F, getTheme());
    }

    public void applyBarStyle() {
        if (toolbar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int statusbarColor = getDefaultBarColor();
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                Drawable navIcon = toolbar.getNavigationIcon();
                int statusbarThemeColor = getToolbarBackgroundColor();
                // Only an almost opaque toolbar color, with an alpha above 250, is used for the
                // contrast check. For example, an alpha of 128 falls back to the default bar
                // color.
                int color = Color.alpha(statusbarThemeColor) > 250 ? statusbarThemeColor : statusbarColor;
                int dark = 0xff000000;
                int lght = 0xffffffff;

                float contrastWithWhite;
                float contrastWithBlack;
                contrastWithWhite = (float) ColorUtils.calculateContrast(lght,
                        color);
                contrastWithBlack = (float) ColorUtils.calculateContrast(dark,
                        color);
                // Black wins only when its contrast is strictly higher, so a tie picks white.
                if (contrastWithBlack > contrastWithWhite) {
                    // use light theme
                    com.midelor.util.Utilities.setActivityDarkStatusBar(this, false);
                    color = dark;
                } else {
                    com.midelor.util.Utilities.setActivityDarkStatusBar(this, true);
                    color = lght;
                }
                if (navIcon != null) {
                    navIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
                // The toolbar always gets the theme color, even a translucent one, while the
                // foreground may have been chosen against the default bar color.
                toolbar.setBackgroundColor(statusbarThemeColor);
                toolbar.setTitleTextColor(color);

                if(statusBarSpacer != null){
                    statusBarSpacer.setBackgroundColor(statusbarThemeColor);
                }
            }
        }
    }
    public void setupWindowInsets(@Nullable View root) {
        // Applies to the whole decor view and includes the bottom navigation-bar inset.
        applyWindowInsets(root, true);
    }
}
