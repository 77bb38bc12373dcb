package com.midelor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A row of page dots (the root of PageHideAppsIndicatorBinding). */
public class PageIndicator extends LinearLayout {
    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
