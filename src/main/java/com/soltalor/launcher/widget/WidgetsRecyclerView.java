/*
 * Shows the widget list and feeds its fast scroller: section names from the model's package
 * titles, thumb updates, and jumps by touch fraction or by section name. Every one of these reads
 * the model given to setWidgets, and they return empty results or return early while it is null or
 * empty. The scroll position is read from the first attached child into a reused
 * ScrollPositionState before the thumb is synced or a touch fraction is converted into a row.
 * Drawing is clipped to the area inside the background padding.
 */
package com.soltalor.launcher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.soltalor.launcher.model.PackageItemInfo;
import com.soltalor.launcher.model.WidgetsModel;
import com.midelor.BaseRecyclerView;

import java.util.ArrayList;

public class WidgetsRecyclerView extends BaseRecyclerView {

    private WidgetsModel widgets;
    /**
     * Reused by every scrollbar update and touch jump, so no state object is allocated per event.
     */
    private ScrollPositionState scrollState = new ScrollPositionState();

    public WidgetsRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetsRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The view registers itself as its own item touch listener, relying on the base class
        // implementing that interface.
        addOnItemTouchListener(this);
    }

    public void setWidgets(WidgetsModel w) {
        widgets = w;
    }

    public WidgetsModel getWidgets() {
        return widgets;
    }

    @Override
    public String[] getSectionNames() {
        if (widgets == null) {
            return new String[0];
        }
        final int count = widgets.getCount();
        ArrayList<String> sections = new ArrayList<String>();
        String lastSectionName = null;
        for (int i = 0; i < count; ++i) {
            PackageItemInfo info = widgets.getItem(i);
            String sectionName = info.titleSectionName;
            // Empty titles are skipped, and only a change from the last added name starts a new
            // section. For example, titles A, A, B, "", B give [A, B], while A, B, A give [A, B,
            // A].
            if (!TextUtils.isEmpty(sectionName) && !sectionName.equals(lastSectionName)) {
                lastSectionName = sectionName;
                sections.add(sectionName);
            }
        }
        return sections.toArray(new String[sections.size()]);
    }

    /**
     * Stores the first visible row's position, top offset and height in the given state.
     */
    protected void saveScrollState(ScrollPositionState outPos) {
        // These defaults mean no visible row; onUpdateScrollbar checks rowIndex below 0 to hide
        // the thumb.
        outPos.rowIndex = NO_POSITION;
        outPos.rowTopOffset = -1;
        outPos.rowHeight = -1;

        if (widgets == null) {
            return;
        }
        final int count = widgets.getCount();
        if (count == 0) return;

        View child = getChildAt(0);
        outPos.rowIndex = getChildPosition(child);
        // The decorated top includes item decorations, so the offset matches what is drawn on
        // screen.
        outPos.rowTopOffset = getLayoutManager().getDecoratedTop(child);
        outPos.rowHeight = child.getHeight();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Rect padding = backgroundPadding;
        // Children are clipped to the area inside backgroundPadding, so rows never draw over the
        // padded border.
        canvas.clipRect(padding.left, padding.top,
                getWidth() - backgroundPadding.right, getHeight() - backgroundPadding.bottom);
        super.dispatchDraw(canvas);
    }

    /**
     * Updates the fast scroller thumb for the current scroll position.
     */
    @Override
    public void onUpdateScrollbar(int duration) {
        if (widgets == null) {
            return;
        }

        final int count = widgets.getCount();
        if (count == 0) {
            // An offset of (-1, -1) is sent only while the scrollbar is visible, and it is used
            // here to park the thumb.
            if (scrollbarVisible) {
                fastScrollBar.setThumbOffset(-1, -1);
            }
            return;
        }

        saveScrollState(scrollState);
        if (scrollState.rowIndex < 0) {
            if (scrollbarVisible) {
                fastScrollBar.setThumbOffset(-1, -1);
            }
            return;
        } else {
            synchronizeScrollBarThumbOffsetToViewScroll(scrollState, count);
        }
    }

    @Override
    public String scrollToPositionAtProgress(float touchFraction) {
        if (widgets == null) {
            return "";
        }

        final int count = widgets.getCount();
        if (count == 0) {
            return "";
        }

        // Stop the scroller if it is scrolling
        stopScroll();

        // Find the fastscroll section that is proportional to the touch fraction
        saveScrollState(scrollState);

        // Selects the row under the touch. For example, 10 rows at fraction 0.35 give 3.5, which
        // truncates to row 3. A fraction of exactly 1 subtracts one, giving row 9 instead of the
        // out-of-range row 10.
        float rowFraction = count * touchFraction;
        // The list is scrolled as one continuous sheet: it is anchored at position 0 and shifted
        // up by the same fraction of the available height. For example, 2000px at 0.35 gives an
        // offset of -700.
        int availableScrollHeight = getAvailableScrollHeight(count, scrollState.rowHeight);

        ((LinearLayoutManager) (getLayoutManager())).scrollToPositionWithOffset(0,
                (int) -(availableScrollHeight * touchFraction));

        int row = (int) (touchFraction == 1 ? rowFraction - 1 : rowFraction);
        PackageItemInfo info = widgets.getItem(row);
        return info.titleSectionName;
    }

    @Override
    public String scrollToSection(String info) {
        if (widgets == null) {
            return "";
        }

        final int count = widgets.getCount();
        if (count == 0) {
            return "";
        }
        // Smooth-scrolls to the first row whose title matches. When nothing matches it returns
        // null, unlike the empty string returned for a null or empty model.
        for (int i = 0; i < count; i++) {
            PackageItemInfo item = widgets.getItem(i);
            if (item != null && !TextUtils.isEmpty(item.titleSectionName)
                    && item.titleSectionName.equals(info)) {
                ((LinearLayoutManager) (getLayoutManager())).smoothScrollToPosition(this, null, i);
                return item.titleSectionName;
            }
        }
        return null;
    }

    @Override
    public int getRowScrollOffset(int position) {
        // The same NO_POSITION value is returned for every position.
        return NO_POSITION;
    }
}
