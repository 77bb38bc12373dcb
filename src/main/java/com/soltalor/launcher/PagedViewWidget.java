package com.soltalor.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** An entry of the paged widget list (the root of AppsCustomizeWidgetBinding). */
public class PagedViewWidget extends LinearLayout {
    public PagedViewWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
