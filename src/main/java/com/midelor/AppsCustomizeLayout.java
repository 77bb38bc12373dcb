package com.midelor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** The drawer's horizontal style: the paged app grid with its bottom bar and menu. */
public class AppsCustomizeLayout extends FrameLayout {
    public AppsCustomizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The paged grid, whose background the transitions fade. */
    public View getContent() {
        View content = findViewById(R.id.g);
        return content != null ? content : this;
    }
}
