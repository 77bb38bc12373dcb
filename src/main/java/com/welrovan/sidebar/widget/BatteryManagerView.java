/*
 * Battery card that inflates its layout, flags small screens and widens the side margins of its
 * main layout to fit the screen width. On each onStart it reads the sticky battery-changed
 * broadcast and shows the charge percentage. initViews runs from both constructors and stores the
 * context that onStart later needs.
 */
package com.welrovan.sidebar.widget;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.text.Html;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.midelor.util.Utilities;

import res.DimenIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

public class BatteryManagerView extends BaseContainer {
    /**
     * Filled in by onStart; batteryPercent is level scaled to 0-100 by integer division.
     */
    int batteryLevel, batteryScale, batteryPercent;
    public boolean isSmallScreen;
    public FrameLayout containerFrame;
    public LinearLayout mainLayout, subLayout;
    public TextView statusText;
    private TextView levelText;
    private Context context;
    private ImageView iconView;

    public BatteryManagerView(Context context) {
        super(context);
        this.initViews(context);
    }

    public BatteryManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(LayoutIds.battery_manager_view, this);
        this.iconView = this.findViewById(ViewIds.battery_icon);
        this.levelText = this.findViewById(ViewIds.battery_level_text);
        this.statusText = this.findViewById(ViewIds.battery_status_text);
        this.containerFrame = this.findViewById(ViewIds.battery_frame);
        this.mainLayout = (LinearLayout) this.findViewById(ViewIds.battery_main_layout);
        this.subLayout = (LinearLayout) this.findViewById(ViewIds.battery_sub_layout);
        DisplayMetrics outMetrics = this.getResources().getDisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // a screen diagonal of 4 inches or less counts as small
        float diagonal = (float) Math.sqrt((double) (outMetrics.widthPixels * outMetrics.widthPixels + outMetrics.heightPixels * outMetrics.heightPixels));
        // Example: 1080x1920 pixels gives a diagonal of about 2203, which at densityDpi 480 is
        // about 4.59 inches, so not small. isSmallScreen keeps its default false otherwise.
        if (diagonal / outMetrics.densityDpi <= 4f) {
            isSmallScreen = true;
        }
        Display display = windowManager != null ? windowManager.getDefaultDisplay() : null;
        if (display != null) {
            // Replaces the resource metrics used for the diagonal with metrics read from the
            // default display.
            outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            Resources resource = this.getResources();
            DisplayMetrics displayMetrics = resource.getDisplayMetrics();
            this.mainLayout = (LinearLayout) this.findViewById(ViewIds.battery_main_layout);
            LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) this.mainLayout.getLayoutParams();
            // Subtracts five item sizes plus the 21dp term from the screen width and takes a tenth
            // of the rest per side. For width 1080, an item_size of 180 px and a 21dp term of 63
            // px give (1080 - 963) / 10 = 11.7, cast to 11. A screen narrower than that total
            // yields a negative margin.
            int margin = (int) ((outMetrics.widthPixels - (resource.getDimensionPixelSize(DimenIds.item_size) * 5 + Utilities.dpToPx(21f, displayMetrics))) / 10f);
            // Adds to the margins already set by the layout instead of replacing them.
            layoutparams.setMargins(layoutparams.leftMargin + margin, layoutparams.topMargin, layoutparams.rightMargin + margin, layoutparams.bottomMargin);
            this.mainLayout.setLayoutParams(layoutparams);
        }
    }

    public void onStop() {
        super.onStop();
    }

    public void onStart() {
        super.onStart();
        // Passing a null receiver registers nothing and returns the current sticky battery intent.
        Intent batteryIntent = ContextCompat.registerReceiver(context, null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED), ContextCompat.RECEIVER_EXPORTED);
        if (batteryIntent.getExtras() != null) {
            this.batteryLevel = batteryIntent.getExtras().getInt("level");
            this.batteryScale = batteryIntent.getExtras().getInt("scale");
            // Level 45 with scale 100 gives 45; level 3 with scale 4 gives 75.
            this.batteryPercent = this.batteryLevel * 100 / this.batteryScale;
            // The format string receives the percentage and a literal "%" as its two arguments.
            // The status string is appended after a comma, and Html.fromHtml renders any markup in
            // the result.
            this.levelText.setText(Html.fromHtml(String.format(context.getResources().getString(StringIds.battery_level_format), this.batteryPercent, "%") + ", " + this.getResources().getString(StringIds.battery_status)));
        } else {
            this.levelText.setText(context.getResources().getString(StringIds.battery_level_unavailable));
            // Without extras, the label shows the unavailable text and the fields default to 100
            // out of 100, which is 100 percent.
            this.batteryLevel = 100;
            this.batteryScale = 100;
            this.batteryPercent = this.batteryLevel * 100 / this.batteryScale;
        }
    }
}
