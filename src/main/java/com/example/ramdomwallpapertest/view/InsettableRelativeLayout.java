/*
 * Legacy fitSystemWindows calls feed setInsets, which walks the children and then stores the new
 * insets as the baseline for the next pass. Each child either takes the insets itself through
 * Insettable2 or has its margins shifted by the change since the last pass, unless its
 * LayoutParams opt out. Children added later get the current insets in full.
 */
package com.example.ramdomwallpapertest.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.RelativeLayout;

import com.midelor.util.Utilities;

import res.ResourceIds;

import widget.Insettable2;

/**
 * Layout which manages space for the inset area overlap
 */
public class InsettableRelativeLayout extends RelativeLayout implements Insettable2 {


    /**
     * Last insets applied to the children; margins depend on it, since each update adds only the
     * difference from this value.
     */
    protected Rect insets = new Rect();


    public InsettableRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InsettableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Accepting only this subclass makes addView convert other params through
        // generateLayoutParams, so the cast in applyInsetsToChild holds.
        return p instanceof LayoutParams;
    }

    public void applyInsetsToChild(View child, Rect insets, Rect previousInsets) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        if (child instanceof Insettable2) {
            ((Insettable2) child).setInsets(insets);
        } else if (!lp.ignoreInsets) {
            // Margins grow by the delta, not by the absolute inset: going from top 0 to 63 adds
            // 63, and a later change to 24 takes 39 back off.
            lp.topMargin += insets.top - previousInsets.top;
            lp.leftMargin += insets.left - previousInsets.left;
            lp.rightMargin += insets.right - previousInsets.right;
            lp.bottomMargin += insets.bottom - previousInsets.bottom;
        }
        // Setting the params again makes the child lay out with the new margins.
        child.setLayoutParams(lp);
    }

    @Override
    public WindowInsets dispatchApplyWindowInsets(WindowInsets insets) {
        return super.dispatchApplyWindowInsets(insets);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        setInsets(insets);
        // Returning true marks the insets as consumed by this layout.
        return true;
    }

    public static class LayoutParams extends RelativeLayout.LayoutParams {
        public boolean ignoreInsets = false;
        public boolean autoMargin = false;

        public LayoutParams(int w, int h) {
            super(w, h);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, ResourceIds.InsettableLayout_Layout);
            ignoreInsets = a.getBoolean(ResourceIds.InsettableLayout_Layout_ignoreInsets, false);
            a.recycle();
        }

        public LayoutParams(ViewGroup.LayoutParams lp) {
            super(lp);
        }
    }

    public Rect getInsets() {
        return insets;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // An empty previous Rect adds the whole current inset once. The check uses Utilities.o:
        // when it is false the child is always adjusted, otherwise only while the layout is
        // attached.
        if (!Utilities.o || isAttachedToWindow()) {
            applyInsetsToChild(child, insets, new Rect());
        }
    }

    @Override
    public void setInsets(Rect newInsets) {
        int N = getChildCount();
        for (int i = 0; i < N; i++) {
            View child = getChildAt(i);
            applyInsetsToChild(child, newInsets, this.insets);
        }
        this.insets.set(newInsets);
    }
}
