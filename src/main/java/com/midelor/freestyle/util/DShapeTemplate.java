/*
 * Places up to twelve app icons at fixed grid offsets around the widget center, tracing a closed
 * outline. getItem finds which FreeStyleAppInfo in items holds a position. createItemView then
 * finds the matching ShortcutInfo in apps and rounds its icon, while getPointPosition turns the
 * position's offset into pixels. Empty positions get a placeholder view, and getShape delegates to
 * ShapeHelper.computeShape.
 */
package com.midelor.freestyle.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midelor.ShortcutInfo;
import com.midelor.compat.ComponentKey;
import com.midelor.freestyle.FreeStyleWidgetView;
import com.midelor.freestyle.R;

import java.util.List;

public class DShapeTemplate extends BaseShapeTemplate implements ShapeView.ShapeTemplate {
    /**
     * Positions must stay below 12, the number of offsets, because getPointPosition indexes the
     * array directly.
     */
    private int itemCount = 12;
    private boolean showLabels = false;
    private int slot;
    FreeStyleWidgetView widgetView;
    /**
     * Column and row offsets from center, in units of an eighth of the screen width. The order
     * runs down the left column from row −4 to 4, across the bottom, up the right column from row
     * 2 to −2, then back along the top.
     */
    private int offsets[][] = {
            {-3, -4},
            {-3, -2},
            {-3, 0},
            {-3, 2},
            {-3, 4},
            {-1, 4},
            {1, 4},
            {3, 2},
            {3, 0},
            {3, -2},
            {1, -4},
            {-1, -4}
    };


    /**
     * Matches on both component and user and returns null if the app is not in apps. Only modes 0
     * and 1 inflate a layout.
     */
    private View createItemView(ComponentKey componentKey) {
        ShortcutInfo shortcutInfo = null;
        for (ShortcutInfo info : apps) {
            if (componentKey.componentName.equals(info.componentName)
                    && componentKey.user.getUser().equals(info.userHandle)) {
                shortcutInfo = info;
                break;
            }
        }
        if (shortcutInfo == null) return null;
        View view = null;
        switch (mode) {
            case 1:
                view = View.inflate(context, R.layout.freestyle_item_dock, null);
                break;
            case 0:
                view = View.inflate(context, R.layout.freestyle_item_desk, null);
                break;
        }
        ImageView icon = view.findViewById(R.id.item_icon);
        TextView text = view.findViewById(R.id.item_label);
        // Rounds the icon's corners with radius 30 instead of masking it to a shape.
        icon.setImageBitmap(roundCorners(shortcutInfo.icon, 30));
        view.setOnTouchListener(touchListener);
        if (showLabels) {
            text.setText(shortcutInfo.title);
        } else {
            text.setVisibility(View.GONE);
        }
        view.setTag(componentKey);
        return view;
    }

    public DShapeTemplate(Context context) {
        super(context);
    }

    @Override
    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public int getSelectedId() {
        return selectedId;
    }

    @Override
    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    @Override
    public void setWidgetView(FreeStyleWidgetView widgetView) {
        this.widgetView = widgetView;
    }

    @Override
    public int getSettingValue() {
        return FreeStyleSettingData.shapeCodes[3];
    }


    /**
     * x uses integer division before multiplying, y uses float division. On a 1080-pixel screen
     * the unit is 135, so offset (−3, −4) maps to x −405 and y −4.5 × 135 = −607.5, truncated to
     * −607. The half-unit shift moves every row up.
     */
    @Override
    public ShapeView.PointPosition getPointPosition(int position) {
        int offset[] = offsets[position];
        int x = offset[0] * (screenWidth / 8);
        int y = (int) ((offset[1] - 0.5F) * screenWidth / 8.0F);
        return new ShapeView.PointPosition(x, y);
    }


    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Dock mode reads its width from a dimension resource; desk mode uses an eighth of the screen
     * width. Filled slots wrap their height to fit a label, while empty ones stay square. Returns
     * null for an app missing from apps.
     */
    @Override
    public View getItem(int position) {
        int width = 0;
        switch (mode) {
            case 1:
                width = context.getResources().getDimensionPixelSize(R.dimen.freestyle_dock_item_width);
                break;
            case 0:
                width = screenWidth / 8;
                break;
        }
        for (FreeStyleAppInfo info : (List<FreeStyleAppInfo>) items) {
            if (info.getPosition() == position) {
                View view = createItemView(info.componentKey);
                if (view == null) return null;
                view.setScaleY(scale);
                view.setScaleX(scale);
                view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
                view.setOnClickListener(clickListener);
                view.setId(position);
                return view;
            }
        }
        View view = View.inflate(context, R.layout.freestyle_item_empty, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(width, width));
        view.setOnClickListener(clickListener);
        view.setId(position);
        view.setScaleX(scale);
        view.setScaleY(scale);
        return view;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }


    @Override
    public void applyShape(ImageView imageView) {
        ShapeHelper.applyShapeMask(this, imageView);
    }


    @Override
    public void setPadding(int slot) {
        this.slot = slot;
    }

    @Override
    public int getShape() {
        return ShapeHelper.computeShape(this);
    }

    @Override
    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
    }


}
