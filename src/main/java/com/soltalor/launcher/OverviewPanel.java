package com.soltalor.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The edit mode's bar over the shrunk desktop pages (the root of OverviewPanelBinding). */
public class OverviewPanel extends FrameLayout {
    public OverviewPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
