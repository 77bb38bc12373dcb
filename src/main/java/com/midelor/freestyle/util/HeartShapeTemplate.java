/*
 * Builds the views for one free-style widget shape whose cells sit on a closed loop of twelve
 * points, symmetric about the vertical axis. getItem looks for a stored FreeStyleAppInfo at the
 * requested position. If it finds one, it builds an icon view from the matching ShortcutInfo in
 * the inherited apps list; otherwise it returns an add placeholder. getPointPosition scales the
 * stored points by the screen width, using a different scale once itemCount reaches 13. Mode,
 * items and the label flag, together with the inherited apps, scale, listeners and screenWidth,
 * must be set before views are built.
 */
package com.midelor.freestyle.util;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midelor.ShortcutInfo;
import com.midelor.freestyle.FreeStyleWidgetView;
import com.midelor.freestyle.R;

import java.util.List;

public class HeartShapeTemplate extends BaseShapeTemplate implements ShapeView.ShapeTemplate {

    public int itemCount=12;
    private boolean showTitle;
    FreeStyleWidgetView widgetView;
    private int pos;
    /**
     * Two rows of twelve (x, y) pairs. getPointPosition reads only the first row, which traces the
     * loop from the top centre clockwise.
     */
    private int[][][] point = {
            {{0, -6}, {4, -8}, {8, -6}, {9, -2},
                    {8, 2}, {4, 6}, {0, 8}, {-4, 6},
                    {-8, 2},{-9, -2}, {-8, -6}, {-4, -8}},

            {{6, 3}, {8, 1}, {11, 2}, {12, 4},
                    {11, 6}, {9, 8}, {6, 10}, {3, 8},
                    {1, 6}, {0, 4}, {1, 2}, {4, 1}},
    };

    public HeartShapeTemplate(Context context) {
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
     * Returns null when the position belongs to an app that is missing from apps. Only modes 0 and
     * 1 set a width; mode 0 uses one eighth of the screen width.
     */
    @Override
    public View getItem(int position) {
        // item width depends on the display mode
        int itemWidth = 0;
        switch (mode) {
            case 0:
                itemWidth=screenWidth/8;
                break;
            case 1:
                itemWidth=context.getResources().getDimensionPixelSize(R.dimen.freestyle_dock_item_width);;
                break;
        }
        // An unchecked cast of the raw items list. The first item whose position matches wins.
        for (FreeStyleAppInfo itemInfo:(List<FreeStyleAppInfo>) items) {
            if(itemInfo.getPosition()==position){
                View item=createItemView(itemInfo.getComponentName());
                if(item==null) return null;
                item.setScaleY(scale);
                item.setScaleX(scale);
                item.setOnClickListener(clickListener);
                item.setId(position);
                item.setLayoutParams(new ViewGroup.LayoutParams(itemWidth,ViewGroup.LayoutParams.WRAP_CONTENT));
                return item;
            }
        }

        // No item has this position. The placeholder cell is square at itemWidth, but its add_icon
        // image gets layout params of 2 by 2 pixels.
        View item2 = View.inflate(context,R.layout.free_style_add_item,null);
        ImageView view = item2.findViewById(R.id.add_icon);
        view.setLayoutParams(new LinearLayout.LayoutParams(2,2));
        item2.setOnClickListener(clickListener);
        item2.setId(position);
        item2.setScaleX(scale);
        item2.setScaleY(scale);
        item2.setLayoutParams(new ViewGroup.LayoutParams(itemWidth,itemWidth));
        return item2;
    }


    /**
     * Uses the first ShortcutInfo with an equal component, or returns null when none matches. Mode
     * 1 inflates the dock layout and mode 0 the desk layout.
     */
    private View createItemView(ComponentName component) {
        View view = null;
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
        TextView app_title = view.findViewById(R.id.item_label);
        Bitmap bitmap = roundCorners(s.icon,30);
        int bitWidth=bitmap.getWidth();
        icon.setImageBitmap(bitmap);
        view.setOnTouchListener(touchListener);
        if (showTitle) {
            app_title.setText(s.title);
        } else {
            // GONE, so a hidden label takes no space.
            app_title.setVisibility(View.GONE);
        }
        // The tag holds the component, and the id set in getItem holds the position.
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
        // A fixed 128, which lies outside shapeCodes, whose codes run from 101 to 126.
        return 128;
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
        int x = 0;
        int y = 0;
        // Below 13 items, x is scaled by 1/20 and y by 1/18 of the screen width. The
        // multiplication happens before the integer division. For example, point 2 (8, -6) on a
        // 1080 px screen gives x = 432 and y = -360.
        if (itemCount < 13) {
            if (i < 13) {
                x = point[0][i][0] * screenWidth / 20;
                y = point[0][i][1] * screenWidth / 18;

            }
        } else {
            // At 13 or more items, each coordinate is shifted by one before a coarser 1/14 and
            // 1/12 scale. Point 0 (0, -6) then gives x = 1080 / 14 = 77 and y = -5 * 1080 / 12 =
            // -450. Indices past the twelve stored points keep (0, 0).
            if (i < point[0].length) {
                x = (point[0][i][0] + 1) * screenWidth / 14;
                y = (point[0][i][1] + 1) * screenWidth / 12;
            }
        }
        return new ShapeView.PointPosition(x, y);
    }


    @Override
    public void applyShape(ImageView image) {
        ShapeHelper.applyShapeMask(this, image);
    }
}
