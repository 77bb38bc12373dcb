/*
 * Hosts a home-screen widget that shows a desktop-style caption under a coloured panel. It
 * inflates a layout holding a BubbleTextView label and an OSWidgetContainer, then gives the label
 * a placeholder shortcut that points at the Launcher activity, so the caption draws like an icon
 * label. onMeasure puts the label in the bottom row of cells and fits the container above it. When
 * a blur drawable is set, onLayout and onOffsetUpdated pass the container's drag-layer position to
 * it, and attach and detach register and unregister it. setAppWidget reads the widget type and
 * colour scheme from WidgetThemeConfig and hands the colours to onColorsLoaded, which is empty
 * here so subclasses can override it.
 */
package com.soltalor.launcher.widget.custom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.soltalor.launcher.ActivityContext;
import com.soltalor.launcher.BubbleTextView;
import com.soltalor.launcher.CellLayout;
import com.soltalor.launcher.DeviceProfile;
import com.soltalor.launcher.DragLayer;
import com.soltalor.launcher.Launcher;
import com.soltalor.launcher.LauncherAppState;
import com.soltalor.launcher.R;
import com.soltalor.launcher.ShortcutAndWidgetContainer;
import com.soltalor.launcher.ShortcutInfo;
import com.soltalor.launcher.Utilities;
import com.soltalor.launcher.Workspace;
import com.soltalor.launcher.settings.SettingData;
import com.soltalor.launcher.settings.SettingsProvider;
import com.midelor.blur.util.BlurDrawable;
import com.weather.widget.LauncherLOWidgetHostView;

import java.io.IOException;
import java.util.ArrayList;

import app.widget.theme.WidgetThemeConfig;

public class OSBasicWidget extends LauncherLOWidgetHostView implements BlurDrawable.OffsetUpdate {
    protected BubbleTextView label;
    /**
     * Set false by markClean, which onAttachedToWindow calls.
     */
    protected boolean dirty;
    protected ActivityContext activityContext;
    protected OSWidgetContainer container;
    /**
     * When non-null, this drawable is registered only while the view is attached and is given the
     * container's offset inside the drag layer.
     */
    protected BlurDrawable blurDrawable;
    public int appWidgetId;

    public OSBasicWidget(Context context) throws IOException {
        this(context, null);
    }
    public OSBasicWidget(Context context, AttributeSet attrs) throws IOException {
        this(context, attrs, 0);
    }
    public OSBasicWidget(Context context, AttributeSet attrs, int defStyleAttr) throws IOException {
        super(context, attrs, defStyleAttr);
        // If the context is not an ActivityContext, this stays null and both offset updates are
        // skipped.
        if (context instanceof ActivityContext) activityContext = (ActivityContext) context;
        initViews();
    }
    @Override
    public void onOffsetUpdated() {
        // The update is made only while the widget sits in a ShortcutAndWidgetContainer, that is,
        // while it is placed in a cell layout.
        if (blurDrawable != null && getParent() instanceof ShortcutAndWidgetContainer && container != null
                && activityContext != null) {
            int[] screenOffset = new int[2];
            DragLayer dragLayer = activityContext.getDragLayer();
            Utilities.getDescendantCoordRelativeToParent(
                    container,
                    dragLayer,
                    screenOffset, false);
            // Only the horizontal offset is refreshed here, and the vertical one keeps the value
            // from the last layout.
            blurDrawable.setOffsetX(screenOffset[0]
            );
        }
    }
    protected void initViews() throws IOException {
        LayoutInflater.from(getContext()).inflate(R.layout.P0, this);
        // The label must be the first child of the inflated layout, or this cast fails.
        label = (BubbleTextView) getChildAt(0);
        label.setVisibility(View.VISIBLE);
        // The container may be missing from the layout, so later code checks it for null.
        container = findViewById(R.id.b6);
        ShortcutInfo info = new ShortcutInfo();
        info.title = getTitle();
        // A new bitmap is fully transparent, so the label reserves an icon-sized slot without
        // drawing an icon; the size is 1x1 while sIconWidth is not yet positive.
        Bitmap bitmap =  Utilities.sIconWidth > 0 ?
                Bitmap.createBitmap(Utilities.sIconWidth,
                        Utilities.sIconHeight, Bitmap.Config.ARGB_4444) : Bitmap
                        .createBitmap(1, 1, Bitmap.Config.ARGB_4444);
        info.setIcon(bitmap);
        info.intent = new Intent(Intent.ACTION_MAIN);
        info.intent.addCategory(Intent.CATEGORY_LAUNCHER);
        info.intent.setComponent(new ComponentName(
                getContext(),
                Launcher.class.getName()));
        info.container = Workspace.CONTAINER_DESKTOP;
        // The tag is set before applyFromShortcutInfo, so the label carries the same info it was
        // styled from.
        label.setTag(info);
        label.applyFromShortcutInfo(info, null, Workspace.CONTAINER_DESKTOP);
        applyLabelStyle(getContext());
    }
    public void onColorsLoaded(ArrayList<Integer> arrayList){}
    public void markClean() {
        dirty = false;
    }
    public void applyLabelStyle(Context context) {
        // Captions are hidden when labels are turned off or the icon scale is 1.3 or more (1.3
        // hides, 1.25 shows); otherwise the colour defaults to white and shadows default to off.
        if (!SettingsProvider.getBoolean(context, "ui_homescreen_general_show_icon_labels", true) || SettingData.getDesktopIconScale(context) >= 1.3f) {
            label.setTextVisibility(false);
        } else {
            label.setTextColor(SettingsProvider.getInt(context, "ui_desktop_text_color_dark", Color.WHITE));
            label.setShadowsEnabled(SettingsProvider.getBoolean(context, "ui_desktop_text_shadow", false));
        }
    }
    public void setColorName(String value){
        widgetType = value;
    }
    @Override
    public String getTitle(){
        return "Basic Widget";
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        markClean();
        if (blurDrawable != null) {
            blurDrawable.register();
            blurDrawable.offsetListener = this;
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (blurDrawable != null) {
            blurDrawable.unregister();
            blurDrawable.offsetListener = null;
        }
    }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (container != null && blurDrawable != null && activityContext != null) {
            // Reuses the field array so that no array is allocated on each layout pass.
            int[] screenOffset = this.screenOffset;
            DragLayer dragLayer = activityContext.getDragLayer();
            Utilities.getDescendantCoordRelativeToParent(
                    container,
                    dragLayer,
                    screenOffset, false);
            blurDrawable.setOffsetX(screenOffset[0]
            );
            blurDrawable.setOffsetY(screenOffset[1]
            );
        }
    }
    int[] screenOffset = new int[2];
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        LauncherAppState app = LauncherAppState.getInstance();
        DeviceProfile grid = app.getInvariantDeviceProfile().getDeviceProfile();
        DeviceProfile idp = app.getInvariantDeviceProfile().getDeviceProfile();
        // A zero height spec falls back to two cell heights.
        if (height == 0) {
            height = 2 * grid.cellHeight;
        }
        setMeasuredDimension(width, height);
        int maxHeight = Math.min(
                getMeasuredHeight(),
                grid.cellHeight
        );
        FrameLayout.LayoutParams coverLp = ((FrameLayout.LayoutParams) label.getLayoutParams());
        ViewGroup.LayoutParams widgetLp = getLayoutParams();
        // The default span is 2 rows by 4 columns when neither this view nor its parent has
        // CellLayout params.
        int cellVSpan = 2;
        int cellHSpan = 4;
        if (widgetLp instanceof CellLayout.LayoutParams) {
            CellLayout.LayoutParams cellLp = (CellLayout.LayoutParams) widgetLp;
            cellVSpan = cellLp.cellVSpan;
            cellHSpan = cellLp.cellHSpan;
        } else {
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                widgetLp = parent.getLayoutParams();
                if (widgetLp instanceof CellLayout.LayoutParams) {
                    CellLayout.LayoutParams cellLp = (CellLayout.LayoutParams) widgetLp;
                    cellVSpan = cellLp.cellVSpan;
                    cellHSpan = cellLp.cellHSpan;
                }
            }
        }
        coverLp.width = width;
        // The label takes one row's share of the height, e.g. 600 px over 2 rows gives 300.
        coverLp.height = height / cellVSpan;
        coverLp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // This is half of the label's height above one cell height, e.g. (300 - 240) / 2 = 30; it
        // becomes the label's top padding and the container's top margin.
        int margin = Math.max(
                0,
                (coverLp.height - maxHeight) / 2
        );
        int paddingH = (int) (idp.iconPaddingPx / 2f);
        // Pushes the label to the bottom row, e.g. 600 - 300 - 0 padding puts its top at 300.
        coverLp.topMargin =
                Math.max(
                        0,
                        height - coverLp.height
                ) - getPaddingTop();
        label.setPadding(paddingH, margin, paddingH, 0);
        label.measure(MeasureSpec.makeMeasureSpec(coverLp.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(coverLp.height, MeasureSpec.EXACTLY));
        if (container != null) {
            LayoutParams containerLp = (FrameLayout.LayoutParams) container.getLayoutParams();
            int iconSize = label.getIcon().getBounds().width();
            // Makes the container's bottom meet the bottom of the label's icon, e.g. with a 180 px
            // icon, 600 - (300 - 180) = 480 tall starting at 30, so it ends at 510, where the icon
            // ends (300 + 30 + 180).
            containerLp.height = height - (coverLp.height - iconSize);
            // Trims 0.9 of the gap between one column's width and the icon, e.g. 800 px over 4
            // columns with a 180 px icon gives 800 - 0.9 × 20 = 782.
            containerLp.width = (int) (width - (0.9F * (coverLp.width / cellHSpan - iconSize)));
            containerLp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            containerLp.topMargin = margin - getPaddingTop();
            container.measure(MeasureSpec.makeMeasureSpec(containerLp.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(containerLp.height, MeasureSpec.EXACTLY));
        }
    }
    @Override
    public void setAppWidget(int appWidgetId) {
        super.setAppWidget(appWidgetId);
        this.appWidgetId = appWidgetId;
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            // Zeroes the parent's padding so the widget fills its cell.
            parent.setPadding(0,0,0,0);
        }
        WidgetThemeConfig.Companion companion = WidgetThemeConfig.Companion;
        // The type is set before the colours are delivered, so onColorsLoaded in a subclass can
        // already read widgetType.
        setColorName(companion.getWidgetType(getContext(), appWidgetId));
        ArrayList<Integer> colorArray = companion.findColorScheme(getContext(), appWidgetId);
        onColorsLoaded(colorArray);
    }
}
