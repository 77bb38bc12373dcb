/*
 * Builds the views for one free-style widget shape with twelve cells at fixed grid coordinates.
 * getItem looks for a stored FreeStyleAppInfo at the requested position. If it finds one, it
 * builds an icon view from the matching ShortcutInfo in the inherited apps list; otherwise it
 * returns an add placeholder. getPointPosition turns a cell index into pixel offsets. The setters
 * for mode, items and label display, together with the inherited apps, scale, listeners and
 * screenWidth, must be set before views are built. Computing and masking the shape is left to
 * ShapeHelper.
 */
package com.midelor.freestyle.util;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midelor.ShortcutInfo;
import com.midelor.freestyle.FreeStyleWidgetView;
import com.midelor.freestyle.R;

import java.util.List;

public class GShapeTemplate extends BaseShapeTemplate implements ShapeView.ShapeTemplate {

    private int itemCount=12;
    private boolean showTitle;
    FreeStyleWidgetView widgetView;
    private int pos;
    /**
     * Cell coordinates in units of one eighth of the screen width, indexed by cell number.
     * getPointPosition needs i below 12, the length of this table.
     */
    private int[][] gridPositions = {
            {3, -3}, {1, -4}, {-1, -4}, {-3, -2}, {-3, 0}, {-3, 2}
            , {-3, 4}, {-1, 4}, {1, 4}, {3, 3}, {3, 1}, {1, 0}};

    public GShapeTemplate(Context context) {
        super(context);
        showTitle=false;
    }

    @Override
    public void setWidgetView(FreeStyleWidgetView view) {
        widgetView=view;
    }

    @Override
    public void setItemCount(int count) {
        itemCount=count;
    }

    @Override
    public int getSelectedId() {
        return selectedId;
    }

    @Override
    public void setMode(int mode) {
        this.mode=mode;
    }

    /**
     * Returns null when the position belongs to an app that is missing from apps, so callers must
     * handle a null view. If two items share a position, the first one in the list wins.
     */
    @Override
    public View getItem(int position) {
        // item width depends on the display mode
        int itemWidth = 0;
        // Only modes 0 and 1 set a width; any other mode leaves it at 0. In mode 0 the width
        // equals the grid step used by getPointPosition, for example 135 px on a 1080 px wide
        // screen.
        switch (mode) {
            case 0:
                itemWidth=screenWidth/8;
                break;
            case 1:
                itemWidth=context.getResources().getDimensionPixelSize(R.dimen.freestyle_dock_item_width);;
                break;
        }
        // The raw items list is cast without a check, so any element that is not a
        // FreeStyleAppInfo throws ClassCastException here.
        for (FreeStyleAppInfo itemInfo:(List<FreeStyleAppInfo>) items) {
            if(itemInfo.getPosition()==position){
                View item=createItemView(itemInfo.getComponentName());
                if(item==null) return null;
                item.setScaleY(scale);
                item.setScaleX(scale);
                item.setLayoutParams(new ViewGroup.LayoutParams(itemWidth,ViewGroup.LayoutParams.WRAP_CONTENT));
                item.setOnClickListener(clickListener);
                item.setId(position);
                return item;
            }
        }
        // No item has this position, so it returns an add placeholder. The placeholder is square
        // at itemWidth and gets the same listener, id and scale as an app cell.
        View item2 = View.inflate(context,R.layout.free_style_add_item,null);
        item2.setLayoutParams(new ViewGroup.LayoutParams(itemWidth,itemWidth));
        item2.setOnClickListener(clickListener);
        item2.setId(position);
        item2.setScaleX(scale);
        item2.setScaleY(scale);
        return item2;
    }

    /**
     * Returns null when no ShortcutInfo has an equal component; otherwise it uses the first match.
     * Mode 1 inflates the dock layout and mode 0 the desk layout.
     */
    private View createItemView(ComponentName component) {
        View view=null;
        ShortcutInfo s = null;
        for (ShortcutInfo shortcutInfo:apps){
            if(shortcutInfo.componentName.equals(component )){
                s=shortcutInfo;
                break;
            }
        }
        if(s==null) return null;
        switch (mode) {
            case 1:
                view = View.inflate(context, R.layout.freestyle_item_dock, null);
                break;
            case 0:
                view = View.inflate(context, R.layout.freestyle_item_desk, null);
                break;
        }
        ImageView icon = view.findViewById(R.id.item_icon);
        TextView app_title=view.findViewById(R.id.item_label);
        Bitmap bitmap = roundCorners(s.icon,30);
        icon.setImageBitmap(bitmap);
        view.setOnTouchListener(touchListener);
        if(showTitle){
            app_title.setText(s.title);
        }else {
            // GONE rather than INVISIBLE, so a hidden label takes no space in the cell.
            app_title.setVisibility(View.GONE);
        }
        // The tag carries the component, and the id set in getItem carries the position.
        view.setTag(component);
        return view;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public void setShowLabels(boolean showTitle) {
        this.showTitle=showTitle;
    }

    @Override
    public void setPadding(int pos) {
        this.pos=pos;
    }

    @Override
    public int getSettingValue() {
        // Index 6 of shapeCodes, which is 107.
        return FreeStyleSettingData.shapeCodes[6];
    }

    @Override
    public void setItems(List items) {
        this.items=items;
    }

  @Override
    public int getShape() {
        return ShapeHelper.computeShape(this);
    }

    @Override
    public ShapeView.PointPosition getPointPosition(int i) {
        // Example for cell 0 on a 1080 px screen: the step is 135, so x = 3 * 135 = 405. y =
        // (int)((-3 - 0.5) * 135.0) = -472, because the cast truncates toward zero. Every row is
        // shifted up by half a step.
        int x = gridPositions[i][0] * (screenWidth/8);
        int y = (int) ((gridPositions[i][1] - 0.5f) * screenWidth / 8.0f);
        return new ShapeView.PointPosition(x, y);
    }

    @Override
    public void applyShape(ImageView image) {
        ShapeHelper.applyShapeMask(this, image);
    }
}
