package com.soltalor.launcher.slidingmenu.lib;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The layer above the menu: it holds the content (the desktop) and slides right, by its
 * translation, to show the menu under it.
 */
public class CustomViewAbove extends FrameLayout {
    /**
     * True while the menu lies fully open and settled; the sidebar's list takes touches only
     * then, so a drag or a swipe that closes the menu never scrolls or taps it.
     */
    public static boolean sidebarTouchEnabled;

    public CustomViewAbove(Context context) {
        super(context);
    }

    /** Sets the content, the only child. */
    public void setContent(android.view.View content) {
        removeAllViews();
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** How far the content has slid right, in pixels (0 closed, the menu's width open). */
    public int getOffset() {
        return (int) getTranslationX();
    }

    void setOffset(int offset) {
        setTranslationX(offset);
    }
}
