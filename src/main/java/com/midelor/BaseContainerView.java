package com.midelor;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.material.widget.FloatingActionMenu;

/**
 * Base of a full-screen container (the app drawer): it keeps the system insets and the bounds of
 * its content, and has its subclass lay out background and paddings from them.
 */
public abstract class BaseContainerView extends FrameLayout {
    /** A letter scrubber under the content, when the container has one. */
    public interface Scrubber {
        void refresh();
    }

    /** The content's bounds within the container; empty until they are known. */
    protected final Rect contentBounds = new Rect();
    /** The system bars' insets. */
    protected final Rect insets = new Rect();
    protected Scrubber scrubber;
    protected int scrubberHeight;
    protected TextView editButton;
    protected View editBar;
    protected View bottomBar;
    protected FloatingActionMenu pagedFloatingMenu;
    protected boolean hasSearchBar;
    private boolean scrubberVisible = true;

    public BaseContainerView(Context context) {
        this(context, null);
    }

    public BaseContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The system bars took insets; background and paddings follow. */
    public void setInsets(Rect insets) {
        this.insets.set(insets);
        updateBackgroundAndPaddings();
    }

    public boolean hasScrubber() {
        return scrubber != null;
    }

    public boolean isScrubberVisible() {
        return scrubberVisible;
    }

    /** Shows the scrubber (when there is one) and has it redraw its letters. */
    public void refreshScrubber(boolean visible) {
        scrubberVisible = visible;
        if (scrubber != null) {
            scrubber.refresh();
        }
    }

    /** Has the subclass apply its background and paddings for the current insets. */
    protected void updateBackgroundAndPaddings() {
        Rect padding = new Rect(insets.left, insets.top, insets.right, insets.bottom);
        onUpdateBackgroundAndPaddings(padding, insets);
    }

    /** The search bar takes room at the top only while there is one. */
    protected void updateSearchBarLayout() {
        requestLayout();
    }

    public void setHasSearchBar(boolean hasSearchBar) {
        this.hasSearchBar = hasSearchBar;
    }

    public boolean isSearchBarShown() {
        return hasSearchBar;
    }

    protected abstract void onUpdateBackgroundAndPaddings(Rect padding, Rect systemInset);

    protected abstract AppsCustomizePagedView getPagedView();

    public abstract BaseRecyclerView getRecyclerView();
}
