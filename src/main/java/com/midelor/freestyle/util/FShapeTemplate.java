/*
 * Places up to ten app icons at fixed grid offsets: a top row, a left column and a middle bar
 * reaching column 1. getItem finds the FreeStyleAppInfo in items that holds a position and passes
 * its component name to createItemView, which rounds the matching app's icon. getPointPosition
 * converts offsets to pixels. Unfilled positions get an empty placeholder, and getShape uses
 * ShapeHelper.computeShape.
 */
package com.midelor.freestyle.util;

import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midelor.ShortcutInfo;
import com.midelor.freestyle.FreeStyleWidgetView;
import com.midelor.freestyle.R;

import java.util.List;

public class FShapeTemplate extends BaseShapeTemplate implements ShapeView.ShapeTemplate {
    /**
     * Matches the ten offsets; a larger count would let getPointPosition index past them.
     */
    private int itemCount = 10;
    private boolean showLabels = false;
    private int slot;
    FreeStyleWidgetView widgetView;
    /**
     * Order: top row from column 3 to −3, down the left column to row 0, the middle bar to column
     * 1, then down the left column to row 4.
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
    };

    /**
     * Matches by component name only, so if the same component appears for several users, the
     * first entry in apps wins. The view is tagged with the ComponentName, not a ComponentKey.
     */
    private View createItemView(ComponentName componentName) {
        ShortcutInfo shortcutInfo = null;
        for (ShortcutInfo info : apps) {
            if (info.componentName.equals(componentName)) {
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
        view.setTag(componentName);
        return view;
    }

    public FShapeTemplate(Context context) {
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
        return FreeStyleSettingData.shapeCodes[5];
    }


    /**
     * On a 1080-pixel screen the unit is 135, so offset (−3, 4) gives x −405 and y 3.5 × 135 =
     * 472.5, truncated to 472.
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
     * Dock mode takes its width from a dimension resource, desk mode an eighth of the screen
     * width. A filled slot wraps its height; an empty slot is square. Returns null when the
     * position's app is not in apps.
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
                View view = createItemView(info.getComponentName());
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
