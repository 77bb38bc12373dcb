/*
 * Base frame for widgets styled as desktop shortcuts. It inflates a layout whose first child is a
 * BubbleTextView and fills it from a placeholder ShortcutInfo pointing at the Launcher activity.
 * The label is then styled from saved settings. The constructor runs initShortcut first, because
 * the text size, color, visibility and shadow setters all use textView. Subclasses supply getTitle
 * and may set iconView, which applyTextSize sizes to the label's top drawable and onMeasure aligns
 * with the text's top padding. The context must be an Activity, since the constructor casts it.
 */
package com.soltalor.launcher.widget.afastview;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.soltalor.launcher.BubbleTextView;
import com.soltalor.launcher.DeviceProfile;
import com.soltalor.launcher.InvariantDeviceProfile;
import com.soltalor.launcher.Launcher;
import com.soltalor.launcher.LauncherAppState;
import com.soltalor.launcher.R;
import com.soltalor.launcher.ShortcutInfo;
import com.soltalor.launcher.Workspace;
import com.soltalor.launcher.settings.SettingData;
import com.soltalor.launcher.settings.SettingsProvider;

public abstract class ShortcutStyleWidgetView extends FrameLayout implements UpdataLoWidget {
    protected Activity activity;
    protected BubbleTextView textView;
    protected View iconView;

    public ShortcutStyleWidgetView(Context context) {
        super(context);
        activity = (Activity) context;
        initShortcut();
        applyTextSize(activity);
        applyTextColor(activity);
        // Visibility defaults from a boolean resource. A hidden label becomes INVISIBLE, so it
        // keeps its layout space.
        setLabelVisible(SettingsProvider.getBooleanFromRes(activity,
                "ui_homescreen_general_show_icon_labels",
                R.bool.m));
        setTextShadow(SettingsProvider.readBoolean(activity,
                "ui_desktop_text_shadow",
                false));
        // The custom font is applied only when the host is Launcher and its static profile has a
        // non-null typeface.
        if (activity instanceof Launcher) {
            DeviceProfile profile = Launcher.sDeviceProfile;
            if (profile != null) {
                Typeface typeface = profile.mCustomFont;
                if (typeface != null) {
                    textView.setTypeface(typeface, profile.mFontWeight);
                }
            }
        }
        // This check can only switch shadows on, even when ui_desktop_text_shadow was false.
        if (SettingData.isFontShadowsEnabled(activity)) {
            textView.setShadowsEnabled(true);
        }
    }

    protected void initShortcut() {
        LayoutInflater.from(activity).inflate(R.layout.l, this);
        textView = (BubbleTextView) getChildAt(0);
        ShortcutInfo info = new ShortcutInfo();
        info.title = getTitle();
        // A 1x1 ARGB_4444 bitmap fills the icon slot, so the label gets a top compound drawable.
        info.setIcon(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444));
        info.intent = new Intent(Intent.ACTION_MAIN);
        info.intent.addCategory(Intent.CATEGORY_LAUNCHER);
        info.intent.setComponent(new ComponentName(activity, Launcher.class.getName()));
        textView.applyFromShortcutInfo(info, null, Workspace.CONTAINER_DESKTOP);
        if (activity instanceof Launcher) {
            textView.setCompoundDrawablePadding(((Launcher) activity).getDeviceProfile().iconLabelGap);
        }
    }

    public void applyTextColor(Context context) {
        int color = SettingsProvider.readInt(context,
                "ui_desktop_text_color_dark",
                0xffffffff);
        textView.setTextColor(color);
    }

    public void setLabelVisible(boolean isVisible) {
        textView.setVisibility(isVisible ? VISIBLE : INVISIBLE);
    }

    public void setTextShadow(boolean hasShadow) {
        textView.setShadowsEnabled(hasShadow);
    }
    public void applyTextSize(Context context) {
        if (iconView != null) {
            // Index 1 is the top compound drawable set by applyFromShortcutInfo, so this assumes
            // initShortcut has run.
            int size = textView.getCompoundDrawables()[1].getBounds().width();
            ViewGroup.LayoutParams params = iconView.getLayoutParams();
            params.width = size;
            params.height = size;
            iconView.setLayoutParams(params);
        }

        final LauncherAppState app = LauncherAppState.getInstance(getContext());
        app.getInvariantDeviceProfile();
        app.getGrid().getDeviceProfile();
        InvariantDeviceProfile inv =  app.getInvariantDeviceProfile();
        // Chooses the landscape or portrait profile by the current orientation. The label size is
        // its labelTextSize times the saved scale factor, for example 14px × 1.2 = 16.8px.
        DeviceProfile grid = (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE)
                ? inv.landscapeProfile : inv.portraitProfile;

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                grid.labelTextSize * SettingsProvider.readFloat(context,
                        "ui_desktop_text_size", 1.0f));
    }

    public String getTitle() {
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever their mode, and measures the children directly instead of
        // calling super.
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);

        final LauncherAppState app = LauncherAppState.getInstance(getContext());
        app.getInvariantDeviceProfile();
        DeviceProfile grid = app.getGrid().getDeviceProfile();

        // Content is capped at one cell height, and the surplus is split evenly as top padding.
        // For example, 300 measured against a 200 cell gives 50, while a smaller view gets 0.
        int availableHeight = Math.min(getMeasuredHeight(), grid.cellHeight);

        ViewGroup.LayoutParams lp = textView.getLayoutParams();
        lp.width = measuredWidth;
        lp.height = measuredHeight;
        final int paddingTop = (int) Math.max(0, (measuredHeight - availableHeight) / 2.0f);
        // Horizontal padding on each side is half the grid edge margin.
        final int textMarginPx = (int) (grid.edgeMarginPx / 2.0f);
        textView.setPadding(textMarginPx, paddingTop, textMarginPx, 0);

        int widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        textView.measure(widthSpec, heightSpec);

        if (iconView != null) {
            LayoutParams params = (LayoutParams) iconView.getLayoutParams();
            // The icon's top margin matches the text padding, so the icon lines up with the
            // label's drawable.
            params.topMargin = paddingTop;
            widthSpec = MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY);
            heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
            iconView.measure(widthSpec, heightSpec);
        }

    }


}
