/*
 * Base for screens with a toolbar. onPostCreate runs after onCreate has finished, so views set by
 * a subclass's setContentView already exist when it looks up the toolbar and an optional padded
 * view. It then installs the toolbar as action bar, paints the status bar, window background,
 * toolbar and padded view one color, and pads the decor view from window insets. Because the
 * window is edge to edge, those insets keep content clear of the status, cutout and navigation
 * areas. Subclasses override onNavigationClick to handle the toolbar's navigation button.
 */
package com.midelor.notify.badge.setting;

import android.content.BroadcastReceiver;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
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

import com.midelor.notify.badge.R;
import com.midelor.util.MiuiUtil;
import com.midelor.util.Utilities;

public abstract class ToolBarActivity extends AppCompatActivity {
    protected Toolbar toolbar;

    public View paddedView;
    private BroadcastReceiver receiver;

    private void initFeatures(){
        // do nothing
    }

    /**
     * Both ids are optional. With no toolbar, no action bar or navigation listener is set, and
     * applyToolbarTheme returns early.
     */
    protected void initViews() {
        toolbar = findViewById(R.id.B);
        paddedView = findViewById(R.id.C);

        if(toolbar != null){
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onNavigationClick();
                }
            });
        }

        applyToolbarTheme();
    }

    protected void onNavigationClick() {
        // do nothing.
    }

    /**
     * The larger of the status-bar and cutout tops is used, so a notch taller than the status bar
     * is still cleared. If paddedView exists, it takes that top and the root gets 0 on top.
     * Example: status 24, cutout 32, nav bottom 48, no paddedView and fromBottom true gives root
     * padding (left, 32, right, 48). Insets are returned unconsumed so children still receive
     * them.
     */
    public void applyInsets(View rootView, boolean fromBottom) {
        if (rootView != null) {
            ViewCompat.setOnApplyWindowInsetsListener(rootView, new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                    Insets innerBarsInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                    Insets cutoutInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout());
                    Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());

                    int navBarHeight = 0;
                    if (fromBottom) {
                        navBarHeight = systemBarsInsets.bottom;
                    }

                    int statusBarHeight = Math.max(innerBarsInsets.top, cutoutInsets.top);
                    if (paddedView != null) {
                        paddedView.setPadding(0, statusBarHeight, 0, 0);
                        statusBarHeight = 0;
                    }

                    view.setPadding(systemBarsInsets.left, statusBarHeight, systemBarsInsets.right, navBarHeight);

                    return insets;
                }
            });
        }
    }

    /**
     * One color fills the status bar, decor background, toolbar and padded view, so the top area
     * reads as one band.
     */
    void applyToolbarTheme(){
        if(toolbar == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            return;
        }

        int color = ResourcesCompat.getColor(getResources() , R.color.b , getTheme());

        Window window = getWindow();

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);

        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(color);

        window.getDecorView().setBackgroundDrawable(colorDrawable);
        View parentView = (View)toolbar.getParent();
        if(parentView != null) {
            parentView.setFitsSystemWindows(true);
        }

        Drawable backIcon = toolbar.getNavigationIcon();
        int sysUIColor = Color.BLACK;
        // Black is used for the title and back icon when it contrasts more with the color than
        // white does, and only then is Utilities.applyStatusBarStyle called; otherwise white is
        // used. SRC_IN keeps the icon's shape and replaces its color.
        if((float) ColorUtils.calculateContrast(Color.BLACK, color) > (float) ColorUtils.calculateContrast(Color.WHITE, color)) {
            Utilities.applyStatusBarStyle(ToolBarActivity.this);
        } else {
            sysUIColor = Color.WHITE;
        }
        if (backIcon != null) {
            backIcon.setColorFilter(sysUIColor, PorterDuff.Mode.SRC_IN);
        }

        toolbar.setBackgroundColor(color);
        toolbar.setTitleTextColor(sysUIColor);
        if(paddedView != null){
            paddedView.setBackgroundColor(color);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content now draws behind the system bars; setupWindowInsets in onPostCreate adds the
        // padding that offsets this.
        EdgeToEdge.enable(this);

        if (MiuiUtil.getMiuiVersion() > 0) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        try {
            initFeatures();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws for a receiver that is not registered; that is logged and
        // ignored so onDestroy completes.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        initViews();
        // Runs after initViews so paddedView is already looked up when the first insets arrive.
        setupWindowInsets(getWindow().getDecorView());
    }

    /**
     * Overridable hook; the default pads the given view, including the navigation bar's bottom
     * inset.
     */
    public void setupWindowInsets(@Nullable View rootView) {
        applyInsets(rootView, true);
    }

}
