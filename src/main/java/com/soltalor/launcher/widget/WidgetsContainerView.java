package com.soltalor.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The widget picker's container, as the Launcher's state transitions use it: its content, the
 * panel revealed behind it, and its scrubber.
 */
public class WidgetsContainerView extends FrameLayout {
    public WidgetsContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The view holding the widget list (this container when it has no other). */
    public View getContentView() {
        return getChildCount() > 0 ? getChildAt(0) : this;
    }

    /** The panel the reveal animation grows (the container itself). */
    public View getRevealView() {
        return this;
    }

    /** The scrubber is hidden while the picker opens or closes; this picker has none. */
    public void setScrubberVisibility(int visibility) {
    }
}
