package com.midelor.freestyle.util;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.midelor.freestyle.FreeStyleWidgetView;

import java.util.List;

/**
 * Lays out a template's slot views around its centre, each at the template's offset for it, all
 * shrunk together so the whole shape fits the view.
 */
public class ShapeView extends FrameLayout {

    /**
     * A slot layout of the free-style widget. Slot i's view is getItem(i) (its id is i), placed at
     * getPointPosition(i) pixels from the centre (offsets are measured against the screen width).
     */
    public interface ShapeTemplate {
        View getItem(int i);

        int getItemCount();

        PointPosition getPointPosition(int i);

        void setItemCount(int count);

        void setWidgetView(FreeStyleWidgetView widgetView);

        /** The placed apps, FreeStyleAppInfo each. */
        void setItems(List items);

        /** 0: every tap opens the app chooser; 1: a tap on an app starts it. */
        void setMode(int mode);

        void setShowLabels(boolean show);

        void setPadding(int padding);

        /** The slot tapped last, -1 before any tap. */
        int getSelectedId();

        /** The code stored for this shape (FreeStyleSettingData.shapeCodes). */
        int getSettingValue();

        /** How many columns the shape spans. */
        int getShape();

        /** Shows a preview of the shape in the image view. */
        void applyShape(ImageView image);
    }

    public static class PointPosition {
        public final float x;
        public final float y;

        public PointPosition(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public PointPosition(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    private ShapeTemplate template;

    public ShapeView(Context context) {
        super(context);
    }

    /** Replaces the slot views with the template's. */
    public void setTemplate(ShapeTemplate template) {
        this.template = template;
        removeAllViews();
        for (int i = 0; i < template.getItemCount(); i++) {
            View item = template.getItem(i);
            if (item != null) {
                addView(item, new LayoutParams(item.getLayoutParams().width, item.getLayoutParams().height));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (template == null) return;
        // The shape's extent, each slot with its own size around its point
        float minX = 0, maxX = 0, minY = 0, maxY = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            PointPosition p = template.getPointPosition(child.getId());
            minX = Math.min(minX, p.x - child.getMeasuredWidth() / 2f);
            maxX = Math.max(maxX, p.x + child.getMeasuredWidth() / 2f);
            minY = Math.min(minY, p.y - child.getMeasuredHeight() / 2f);
            maxY = Math.max(maxY, p.y + child.getMeasuredHeight() / 2f);
        }
        int width = right - left;
        int height = bottom - top;
        float fit = 1f;
        if (maxX > minX && maxY > minY) {
            fit = Math.min(1f, Math.min(width / (maxX - minX), height / (maxY - minY)));
        }
        float centreX = width / 2f - (minX + maxX) / 2f * fit;
        float centreY = height / 2f - (minY + maxY) / 2f * fit;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            PointPosition p = template.getPointPosition(child.getId());
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int l = Math.round(centreX + p.x * fit - w / 2f);
            int t = Math.round(centreY + p.y * fit - h / 2f);
            child.layout(l, t, l + w, t + h);
            child.setPivotX(w / 2f);
            child.setPivotY(h / 2f);
            child.setScaleX(fit);
            child.setScaleY(fit);
        }
    }
}
