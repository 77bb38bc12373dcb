/*
 * Base LinearLayout for sidebar cards, with empty onInit, onStart and onStop hooks for subclasses
 * to override. A static layoutMode is shared by all cards, and value 1 means compact. In compact
 * mode each card gets the compact top margin once it is attached to a window.
 */
package com.welrovan.sidebar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import res.DimenIds;

public class BaseContainer extends LinearLayout {
    /**
     * Static and shared by every container; isCompactLayout treats only value 1 as compact.
     */
    public static int layoutMode;
    public static boolean compactMode;

    public static boolean isCompactLayout() {
        return layoutMode == 1;
    }

    public BaseContainer(Context context) {
        super(context);
    }

    public BaseContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onInit() {
    }

    public void onStop() {

    }

    public void onStart() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isCompactLayout()) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
            if (params != null) {
                // Edits the existing params object in place rather than setting new params.
                params.topMargin = (int) getResources().getDimension(DimenIds.compact_top_margin);
            }
        }
    }
}
