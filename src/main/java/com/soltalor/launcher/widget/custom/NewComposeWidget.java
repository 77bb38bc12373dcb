/*
 * Describes a custom launcher widget with fixed layout, preview, icon and label resources and a
 * height of 2 cells. Its width depends on the internalWidgetType string, which getSpanX and
 * getMinSpanX read through the same switch.
 */
package com.soltalor.launcher.widget.custom;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

import androidx.annotation.Keep;

import com.soltalor.launcher.CustomAppWidget;
import com.soltalor.launcher.R;

@Keep
public class NewComposeWidget implements CustomAppWidget {

    public String internalWidgetType = "internal_widget_1_default";

    Context mContext;

    public NewComposeWidget(Context context) {
        this.mContext = context;
    }

    public NewComposeWidget(Context context, String widgetType) {
        this(context);
        // A null widgetType makes the later switch on this field throw NullPointerException.
        this.internalWidgetType = widgetType;
    }

    @Override
    public int getWidgetLayout() {
        return R.layout.compose_widget;
    }

    @Override
    public int getPreviewImage() {
        return R.drawable.compose_widget_preview;
    }

    @Override
    public int getIcon() {
        return R.drawable.compose_widget_icon;
    }

    @Override
    public String getLabel() {
        return mContext.getResources().getString(R.string.compose_widget_label);
    }

    @Override
    public int getSpanX() {
        // Types 2 and 3 give a width of 2 cells; any other value, including the default
        // internal_widget_1_default, gives 4. getMinSpanX repeats this switch, so the minimum
        // width always equals the default width.
        switch (internalWidgetType) {
            case "internal_widget_2_default":
            case "internal_widget_3_default":
                return 2;
            default:
                return 4;
        }
    }

    @Override
    public int getSpanY() {
        return 2;
    }

    @Override
    public int getMinSpanX() {
        switch (internalWidgetType) {
            case "internal_widget_2_default":
            case "internal_widget_3_default":
                return 2;
            default:
                return 4;
        }
    }

    @Override
    public int getMinSpanY() {
        return 2;
    }


    @Override
    public int getResizeMode() {
        return AppWidgetProviderInfo.RESIZE_BOTH;
    }
}
