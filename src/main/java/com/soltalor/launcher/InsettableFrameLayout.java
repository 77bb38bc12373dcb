/*
 * Stores the last window insets and hands them to each direct Insettable child; deeper views get
 * them only through those children.
 */
package com.soltalor.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** A frame that hands the window insets on to its Insettable children. */
public class InsettableFrameLayout extends FrameLayout implements Insettable {
    private final Rect insets = new Rect();

    public InsettableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setInsets(Rect insets) {
        this.insets.set(insets);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child gets its own copy, so a child that changes its Rect leaves its siblings
            // and the stored insets untouched.
            if (child instanceof Insettable) {
                ((Insettable) child).setInsets(new Rect(insets));
            }
        }
    }
}
