/*
 * Describes a custom widget whose width and preview depend on internalWidgetType. All variants
 * share the label, icon, layout, a height of 2 cells and resize mode 3.
 * "internal_widget_2_default" and "internal_widget_3_default" are 2 columns wide, while
 * "internal_widget_1_default" and any unknown string are 4 wide.
 */
package com.soltalor.launcher.widget.custom;

import android.content.Context;

import androidx.annotation.Keep;

import com.soltalor.launcher.CustomAppWidget;
import com.soltalor.launcher.R;

@Keep
public class ComposeWidget implements CustomAppWidget {

    /**
     * Public and mutable, so changing it after construction changes what the span and preview
     * getters return.
     */
    public String internalWidgetType = "internal_widget_1_default";

    Context mContext;

    public ComposeWidget(Context context) {
        mContext = context;
    }

    public ComposeWidget(Context context, String internalWidgetType) {
        this(context);
        this.internalWidgetType = internalWidgetType;
    }

    @Override
    public String getLabel() {
        return mContext.getResources().getString(R.string.E);
    }

    @Override
    public int getIcon() {
        return R.drawable.N5;
    }

    @Override
    public int getMinSpanX() {
        // A null type makes this string switch throw NullPointerException. Unknown strings fall to
        // the 4-column default.
        switch (internalWidgetType) {
            case "internal_widget_2_default":
                return 2;
            case "internal_widget_3_default":
                return 2;
            case "internal_widget_1_default":
            default:
                return 4;
        }
    }

    @Override
    public int getMinSpanY() {
        return 2;
    }

    @Override
    public int getPreviewImage() {
        // Unknown types share the preview of the first variant.
        switch (internalWidgetType) {
            case "internal_widget_2_default":
                return R.drawable.s1;
            case "internal_widget_3_default":
                return R.drawable.t1;
            case "internal_widget_1_default":
            default:
                return R.drawable.r1;
        }
    }

    @Override
    public int getResizeMode() {
        return 3;
    }

    @Override
    public int getSpanX() {
        // The default width always equals the minimum width for the same type.
        switch (internalWidgetType) {
            case "internal_widget_2_default":
                return 2;
            case "internal_widget_3_default":
                return 2;
            case "internal_widget_1_default":
            default:
                return 4;
        }
    }

    @Override
    public int getSpanY() {
        return 2;
    }

    @Override
    public int getWidgetLayout() {
        return R.layout.K;
    }
}
