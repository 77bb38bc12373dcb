/*
 * Places up to thirteen app icons at fixed grid offsets around the widget center: a top row, a
 * left column, a short middle bar and a bottom row. getItem finds which FreeStyleAppInfo in items
 * holds a position. createItemView then looks up the matching ShortcutInfo in apps and rounds its
 * icon, and getPointPosition converts the position's offset to pixels. Positions without an app
 * get an empty placeholder, and getShape is left to ShapeHelper.computeShape.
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

public class EShapeTemplate extends BaseShapeTemplate implements ShapeView.ShapeTemplate {
    /**
     * Must stay at or below 13, the number of offsets, since getPointPosition indexes them
     * directly.
     */
    private int itemCount = 13;
    private boolean showLabels = false;
    private int slot;
    FreeStyleWidgetView widgetView;
    /**
     * Order: top row from column 3 to −3, down the left column, the middle bar from column −1 to
     * 1, down the left column to the bottom, then the bottom row left to right.
     */
    private int offsets[][] = {
            {3, -4},
            {1, -4},
            {-1, -4},
            {-3, -4},
            {-3, -2},
            {-3, 0},
            {-1, 0},
            {1, 0},
            {-3, 2},
            {-3, 4},
            {-1, 4},
            {1, 4},
            {3, 4}

    };


    /**
     * Matches on both component and user; returns null when apps has no such entry. Only modes 0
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
        // Corners are rounded with radius 30 rather than masked.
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

    public EShapeTemplate(Context context) {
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
        return FreeStyleSettingData.shapeCodes[4];
    }


    /**
     * Offsets are in eighths of the screen width, and rows shift up by half a unit. On a
     * 1080-pixel screen, offset (3, 4) gives x 405 and y 3.5 × 135 = 472.5, truncated to 472.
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
     * Width comes from a dimension resource in dock mode or an eighth of the screen width in desk
     * mode. A filled slot wraps its height for the label; an empty slot is square. A listed
     * position whose app is missing from apps returns null.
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
