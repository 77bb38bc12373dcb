/*
 * Lays the drawer's apps out as pages of a grid. The add, set and remove methods edit the apps
 * list, and when the drawer is horizontal resetPages rebuilds every page: it reads the grid size
 * for the current orientation, orders the apps (new installs, then recent, then the rest sorted),
 * splits them into Page views and gives each icon the container's listeners. Call setContainerView
 * before pages are built, since icons made without it get no listeners. The selection and
 * edit-mode methods act only on the icons of the pages that exist when they are called, and Page
 * places its children row by row in equal cells.
 */
package com.midelor;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.midelor.allapps.AllAppsContainerView;
import com.midelor.settings.SettingsProvider;
import com.soltalor.launcher.PagedView;
import com.soltalor.launcher.model.AppNameComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The drawer's horizontal style: the apps in pages of a grid (rows and columns from the drawer's
 * grid settings), the newly installed and recent apps first, then by title or by icon colour.
 */
public class AppsCustomizePagedView extends PagedView {
    /** What the drawer shows. */
    public enum ContentType {
        Applications, Widgets
    }

    /** How the drawer orders the apps; the value is what the settings store. */
    public enum SortMode {
        Title(0), Color(1);

        private final int value;

        SortMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private AllAppsContainerView containerView;
    private final ArrayList<AppInfo> apps = new ArrayList<>();
    private final ArrayList<AppInfo> newInstalled = new ArrayList<>();
    private final ArrayList<AppInfo> recentUsed = new ArrayList<>();
    private boolean looping;
    private SortMode sortMode;
    private Drawable childrenBackground;
    private boolean editMode;
    private boolean entryMode;

    public AppsCustomizePagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A stored value equal to Color's value selects Color; any other value falls back to
        // Title.
        sortMode = SettingsProvider.getSortMode(context) == SortMode.Color.getValue()
                ? SortMode.Color : SortMode.Title;
    }

    /** The drawer this pager belongs to: its icons' taps and long presses go there. */
    public void setContainerView(AllAppsContainerView containerView) {
        this.containerView = containerView;
    }

    /** Infinite scrolling: past the last page comes the first again. */
    public void setDesktopLooper(boolean looping) {
        this.looping = looping;
    }

    @Override
    public void snapToPage(int page) {
        if (looping && getPageCount() > 1) {
            // Wraps an index that is one lap out of range: with 4 pages, -1 becomes 3 and 4
            // becomes 0.
            page = (page + getPageCount()) % getPageCount();
        }
        super.snapToPage(page);
    }

    /**
     * Only copies the list; the pages use it at the next resetPages.
     */
    public void setNewInstalled(List list) {
        newInstalled.clear();
        newInstalled.addAll(list);
    }

    public void setRecentUsed(List list) {
        recentUsed.clear();
        recentUsed.addAll(list);
    }

    /** Replaces the apps; the pages are built only while the drawer is horizontal. */
    public void setApps(ArrayList list, boolean isHorizontal) {
        apps.clear();
        apps.addAll(list);
        if (isHorizontal) {
            resetPages();
        }
    }

    public void addApps(ArrayList list, boolean isHorizontal) {
        // Removing by component key first replaces an app already present instead of adding it
        // twice.
        for (AppInfo app : (List<AppInfo>) list) {
            removeApp(app);
            apps.add(app);
        }
        if (isHorizontal) {
            resetPages();
        }
    }

    public void removeApps(ArrayList list, boolean isHorizontal) {
        for (AppInfo app : (List<AppInfo>) list) {
            removeApp(app);
        }
        if (isHorizontal) {
            resetPages();
        }
    }

    private void removeApp(AppInfo app) {
        // Walks backwards so a removal does not shift an unvisited element into index i; every
        // entry with the same key is removed.
        for (int i = apps.size() - 1; i >= 0; i--) {
            if (apps.get(i).toComponentKey().equals(app.toComponentKey())) {
                apps.remove(i);
            }
        }
    }

    /** The apps changed (a reload): the pages are built again. */
    public void updateApps(ArrayList list) {
        addApps(list, AllAppsContainerView.isHorizontal);
    }

    public void setSortMode(SortMode mode) {
        sortMode = mode;
        resetPages();
    }

    /** The colour bar picked a band: the pages are built again for it. */
    public void applyColorFilter() {
        resetPages();
    }

    public void setChildrenBackground(Drawable background) {
        childrenBackground = background;
        for (int i = 0; i < getChildCount(); i++) {
            // Each page gets its own drawable from the constant state, so the pages don't share
            // one drawable's bounds and state; pages built later get a copy in resetPages.
            getChildAt(i).setBackground(background.getConstantState().newDrawable());
        }
    }

    private int[] getGridSize() {
        boolean landscape = getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        int rows = SettingsProvider.getInt(getContext(), landscape
                ? "ui_drawer_landscape_grid_rows" : "ui_drawer_portrait_grid_rows", landscape ? 3 : 5);
        int columns = SettingsProvider.getInt(getContext(), landscape
                ? "ui_drawer_landscape_grid_columns" : "ui_drawer_portrait_grid_columns", landscape ? 5 : 4);
        // Clamped to at least 1 so perPage and Page's cell sizes never divide by zero. With the
        // defaults, portrait is 5 x 4 = 20 apps per page and landscape is 3 x 5 = 15.
        return new int[]{Math.max(1, rows), Math.max(1, columns)};
    }

    /** The apps in page order: new and recent apps, then the rest by title or colour. */
    private ArrayList<AppInfo> getOrderedApps() {
        ArrayList<AppInfo> sorted = new ArrayList<>(apps);
        // Collections.sort is stable, so the colour sort that follows keeps apps of equal
        // iconColor in title order.
        Collections.sort(sorted, new AppNameComparator(getContext()).getAppInfoComparator());
        if (sortMode == SortMode.Color) {
            Collections.sort(sorted, (a, b) -> a.iconColor - b.iconColor);
        }
        ArrayList<AppInfo> ordered = new ArrayList<>();
        for (AppInfo app : newInstalled) {
            // Only apps still in the list are put first, each once; contains relies on AppInfo's
            // equals.
            if (!ordered.contains(app) && apps.contains(app)) {
                ordered.add(app);
            }
        }
        for (AppInfo app : recentUsed) {
            if (!ordered.contains(app) && apps.contains(app)) {
                ordered.add(app);
            }
        }
        // The apps already placed from the new or recent lists are skipped here, so each app
        // appears once.
        for (AppInfo app : sorted) {
            if (!ordered.contains(app)) {
                ordered.add(app);
            }
        }
        return ordered;
    }

    /** Builds the pages anew from the apps. */
    public void resetPages() {
        removeAllViews();
        int[] grid = getGridSize();
        int perPage = grid[0] * grid[1];
        ArrayList<AppInfo> ordered = getOrderedApps();
        // Chunks of perPage: 45 apps at 20 per page give pages of 20, 20 and 5. An empty list
        // gives no pages.
        for (int start = 0; start < ordered.size(); start += perPage) {
            Page page = new Page(getContext(), grid[0], grid[1]);
            if (childrenBackground != null) {
                page.setBackground(childrenBackground.getConstantState().newDrawable());
            }
            for (AppInfo app : ordered.subList(start, Math.min(ordered.size(), start + perPage))) {
                page.addView(createIcon(page, app));
            }
            addView(page);
        }
        // Keeps the current page, clamped to the new last page; with no pages it becomes 0.
        setCurrentPage(Math.min(currentPage, Math.max(0, getPageCount() - 1)));
    }

    private View createIcon(ViewGroup page, AppInfo app) {
        BubbleTextView icon = (BubbleTextView) LayoutInflater.from(getContext())
                .inflate(R.layout.all_apps_icon, page, false);
        icon.bindAppInfo(getContext(), app, true);
        if (containerView != null) {
            icon.setOnClickListener(containerView);
            icon.setOnLongClickListener(containerView);
            icon.setOnTouchListener(containerView);
            // Without a container the icon has no tap, long-press or touch handling and keeps its
            // default label settings.
            containerView.getGridAdapter().applyLabelSettings(icon);
        }
        return icon;
    }

    /** Binds the icons of page index again (after a label or icon setting changed). */
    public void refreshPage(int index, boolean force) {
        // Only icons tagged with an AppInfo are bound again; other children stay as they are.
        View page = getPageAt(index);
        if (!(page instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) page;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof BubbleTextView && child.getTag() instanceof AppInfo) {
                ((BubbleTextView) child).bindAppInfo(getContext(), (AppInfo) child.getTag(), true);
            }
        }
    }

    /** Ends select mode's picks: no icon stays selected. */
    public void clearSelection() {
        for (int i = 0; i < getPageCount(); i++) {
            // The cast holds for pages built by resetPages, which are all Page instances.
            ViewGroup page = (ViewGroup) getPageAt(i);
            for (int j = 0; j < page.getChildCount(); j++) {
                page.getChildAt(j).setSelected(false);
            }
        }
    }

    /** The edit button was tapped: the icons shake until the drawer closes. */
    public void enterEditMode() {
        // Nothing in this class sets editMode back to false.
        editMode = true;
        for (int i = 0; i < getPageCount(); i++) {
            ViewGroup page = (ViewGroup) getPageAt(i);
            for (int j = 0; j < page.getChildCount(); j++) {
                if (page.getChildAt(j) instanceof ShakeEditMode) {
                    ((ShakeEditMode) page.getChildAt(j)).setShakeEditMode(true, true);
                }
            }
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    /** The search entry came up over the pages: they fade back. */
    public void onSearchEntryShown(boolean animate) {
        if (animate) {
            // Fades to half opacity over 175 ms; onSearchEntryHidden reverses it to full opacity.
            animate().alpha(0.5f).setDuration(175L);
        } else {
            setAlpha(0.5f);
        }
    }

    public void onSearchEntryHidden(boolean animate) {
        if (animate) {
            animate().alpha(1f).setDuration(175L);
        } else {
            setAlpha(1f);
        }
    }

    public boolean isEntryModeActive() {
        return entryMode;
    }

    public void toggleEntryMode() {
        // Only flipped here and read by isEntryModeActive.
        entryMode = !entryMode;
    }

    /** One page: its icons in rows x columns cells, row by row. */
    static class Page extends ViewGroup {
        private final int rows;
        private final int columns;

        Page(Context context, int rows, int columns) {
            super(context);
            this.rows = rows;
            this.columns = columns;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // Integer division: 1080 px of inner width over 4 columns gives 270 px cells, and any
            // remainder is left unused at the right.
            int cellWidth = (width - getPaddingLeft() - getPaddingRight()) / columns;
            int cellHeight = (height - getPaddingTop() - getPaddingBottom()) / rows;
            for (int i = 0; i < getChildCount(); i++) {
                // Each icon fills its cell's width exactly and may be at most the cell's height.
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.AT_MOST));
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / columns;
            int cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / rows;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Child i goes to column i % columns and row i / columns. With 4 columns, child 6
                // is at column 2, row 1. resetPages never adds more than rows x columns children,
                // so none fall below the last row.
                int left = getPaddingLeft() + (i % columns) * cellWidth;
                int top = getPaddingTop() + (i / columns) * cellHeight;
                // The child keeps its measured size at the top-left of its cell.
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
    }
}
