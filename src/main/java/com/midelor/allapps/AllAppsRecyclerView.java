package com.midelor.allapps;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.midelor.BaseRecyclerView;
import com.midelor.BaseRecyclerViewFastScrollBar;
import com.midelor.DeviceProfile;
import com.midelor.ui.RulerView;

import java.util.ArrayList;
import java.util.List;

/** The vertical drawer's list: section headers and rows of app icons (AllAppsGridAdapter). */
public class AllAppsRecyclerView extends BaseRecyclerView {
    private AlphabeticalAppsList apps;
    private RulerView rulerView;
    private int sectionStrategy;
    private int numAppsPerRow;
    private FloatingMenuController floatingMenuController;
    private boolean touchEnabled = true;

    public AllAppsRecyclerView(Context context) {
        this(context, null);
    }

    public AllAppsRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllAppsRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setApps(AlphabeticalAppsList apps) {
        this.apps = apps;
    }

    public void setRulerView(RulerView rulerView) {
        this.rulerView = rulerView;
    }

    public void setSectionStrategy(int strategy) {
        sectionStrategy = strategy;
    }

    /** Keeps enough recycled icons for a screenful of rows of numAppsPerRow. */
    public void setNumAppsPerRow(DeviceProfile grid, int numAppsPerRow) {
        this.numAppsPerRow = numAppsPerRow;
        int rows = (int) Math.ceil(grid.availableHeight / (double) Math.max(1, grid.iconBitmapSize));
        getRecycledViewPool().setMaxRecycledViews(1, Math.max(5, rows * numAppsPerRow));
        getRecycledViewPool().setMaxRecycledViews(0, Math.max(5, rows));
    }

    /** listener is told when the fast-scroll thumb is dragged. */
    public void registerScrollListener(BaseRecyclerViewFastScrollBar.IGetDraggingThumbState listener) {
        fastScrollBar.addDraggingListener(listener);
    }

    public void setFloatingMenuController(FloatingMenuController controller) {
        floatingMenuController = controller;
    }

    private void scrollToAdapterItem(AlphabeticalAppsList.AdapterItem item) {
        int index = apps.getAdapterItems().indexOf(item);
        if (index < 0) {
            return;
        }
        stopScroll();
        ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(index, 0);
    }

    /** Brings section's header (or its first app) to the top; its apps get the focus look. */
    public String scrollToSection(String section) {
        if (apps == null) {
            return null;
        }
        for (AlphabeticalAppsList.FastScrollSectionInfo info
                : (List<AlphabeticalAppsList.FastScrollSectionInfo>) apps.getFastScrollSections()) {
            if (info.firstItem != null && TextUtils.equals(info.sectionName, section)) {
                AlphabeticalAppsList.AdapterItem header = info.sectionInfo.headerItem;
                scrollToAdapterItem(header != null && apps.getAdapterItems().contains(header)
                        ? header : info.firstItem);
                setSectionFocused(section);
                return section;
            }
        }
        return null;
    }

    private void setSectionFocused(String section) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof BaseRecyclerViewFastScrollBar.FastScrollFocusable) {
                int position = getChildAdapterPosition(child);
                boolean focused = section != null && position >= 0
                        && position < apps.getAdapterItems().size()
                        && TextUtils.equals(section,
                        ((AlphabeticalAppsList.AdapterItem) apps.getAdapterItems().get(position)).sectionName);
                ((BaseRecyclerViewFastScrollBar.FastScrollFocusable) child).setFastScrollFocused(focused, false);
            }
        }
    }

    /** The finger left the ruler: no app keeps the focus look. */
    public void onRulerReleased() {
        setSectionFocused(null);
    }

    /**
     * The colour bar picked another band: the list (now only that band's apps) starts over at the
     * top. x is where the picked button sits.
     */
    public void scrollToColorPosition(int x, boolean animate) {
        if (animate) {
            smoothScrollToPosition(0);
        } else {
            scrollToTop();
        }
    }

    /** Redraws the icons and the thumb after the colour filter changed. */
    public void refreshColorFilter() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
        fastScrollBar.refreshColors();
    }

    /** The letters of the sections, in list order, each once (the ruler shows them). */
    public String[] getSectionNames() {
        ArrayList<String> names = new ArrayList<>();
        if (apps != null) {
            for (AlphabeticalAppsList.FastScrollSectionInfo info
                    : (List<AlphabeticalAppsList.FastScrollSectionInfo>) apps.getFastScrollSections()) {
                if (!TextUtils.isEmpty(info.sectionName) && !names.contains(info.sectionName)) {
                    names.add(info.sectionName);
                }
            }
        }
        return names.toArray(new String[0]);
    }

    public void updateBackgroundPadding(Rect padding) {
        backgroundPadding.set(padding);
    }

    public void scrollToTop() {
        stopScroll();
        scrollToPosition(0);
    }

    /** Back at the top, as when the drawer opens. */
    public void reset() {
        scrollToTop();
    }

    /** New search results start at the top. */
    public void onSearchResultsChanged() {
        scrollToTop();
    }

    /** Touches pass through to the list only while enabled (not during a transition). */
    public void setTouchEnable(boolean enable) {
        touchEnabled = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return touchEnabled && super.dispatchTouchEvent(ev);
    }
}
