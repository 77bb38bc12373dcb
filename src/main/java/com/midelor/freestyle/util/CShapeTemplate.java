/*
 * Produces slot views for a nine-point pattern of offsets around a centre, using the same build
 * steps as the other templates. Callers set items and mode before getItem, which finds the item
 * stored at each position, builds its rounded icon view in the desk or dock layout, and falls back
 * to an empty placeholder. getPointPosition turns the offsets into pixels in units of an eighth of
 * the screen width. It reports shapeCodes[2] as its setting value, and the listeners it attaches
 * come from BaseShapeTemplate.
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

public class CShapeTemplate extends BaseShapeTemplate implements ShapeView.ShapeTemplate {
    private int padding;
    FreeStyleWidgetView widgetView;
    /**
     * Nine slots, one per row of positions; indices handed to getPointPosition must stay below 9.
     */
    private int itemCount = 9;
    private boolean showLabels = false;

    // Slot offsets from the centre, in eighths of the screen width
    private int[][] positions = new int[][]{
    	new int[]{3, -3},
        new int[]{1, -4},
        new int[]{-1, -4},
        new int[]{-3, -2},
        new int[]{-3, 0},
        new int[]{-3, 2},
        new int[]{-1, 4},
        new int[]{1, 4},
        new int[]{3, 3},

    };

    public CShapeTemplate(Context context) {
        super(context);
    }

    /**
     * Links a stored component to its shortcut's icon and title; a null return means the component
     * is not in the app list loaded when this template was built.
     */
    private View createItemView(ComponentName component) {
        ShortcutInfo app = null;
        for (ShortcutInfo shortcut : apps) {
            if (shortcut.componentName.equals(component)) {
                app = shortcut;
                break;
            }
        }
        if(app==null)return null;
        View v = null;
        switch(mode){
        	case 0:
        		v = View.inflate(context, R.layout.freestyle_item_desk, null);
        		break;
        		
        	case 1: 
        		v = View.inflate(context, R.layout.freestyle_item_dock, null);
        		break;
        }
        ImageView icon = v.findViewById(R.id.item_icon);
        TextView label = v.findViewById(R.id.item_label);
        icon.setImageBitmap(roundCorners(app.icon, 30));
        v.setOnTouchListener(touchListener);
        if (showLabels) {
            label.setText(app.title);
        } else {
            label.setVisibility(View.GONE);
        }
        // The tag stays a plain ComponentName, which clickListener launches directly in mode 1.
        v.setTag(component);
        return v;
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
        return FreeStyleSettingData.shapeCodes[2];
    }

    @Override
    public ShapeView.PointPosition getPointPosition(int index) {
        // For screenWidth 1080, index 0 at {3, -3} gives x = 3 * 135 = 405 and y = (int)(-3.5 *
        // 135) = (int)(-472.5) = -472.
        int x = positions[index][0] * (screenWidth / 8);
        int y = (int) ((positions[index][1] - 0.5f) * screenWidth / 8f);
        return new ShapeView.PointPosition(x, y);
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public View getItem(int i) {
        View view = null;
        int width = 0;
        switch (mode) {
            case 0:
                width = screenWidth / 8;
                break;
            case 1:
                width = context.getResources().getDimensionPixelSize(R.dimen.freestyle_dock_item_width);
                break;
        }
        // Scale, layout size, click listener and id are applied when the view is built, so a later
        // setScale or setMode affects only views built afterwards.
        for (FreeStyleAppInfo data : (List<FreeStyleAppInfo>) items) {
            if (data.getPosition() == i) {
                view = createItemView(data.getComponentName());
                if (view == null) return null;
                view.setScaleY(scale);
                view.setScaleX(scale);
                view.setLayoutParams(new ViewGroup.LayoutParams(width,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                view.setOnClickListener(clickListener);
                view.setId(i);
                return view;
            }
        }
        // Chosen when no item holds position i; its id is still i, so a click records the slot as
        // selectedId before the chooser opens.
        view = View.inflate(context, R.layout.freestyle_item_empty, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(width, width));
        view.setOnClickListener(clickListener);
        view.setId(i);
        view.setScaleX(scale);
        view.setScaleY(scale);
        return view;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public void applyShape(ImageView mask) {
        ShapeHelper.applyShapeMask(this, mask);

    }

    @Override
    public void setPadding(int padding) {
        this.padding = padding;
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
