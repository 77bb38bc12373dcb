/*
 * Fills a RecyclerView with one row per entry of a WidgetsModel; each row has a package header and
 * a container of widget cells. setModel must be called before rows can appear, because the item
 * count stays 0 while the model is null. Rows are built in onCreateViewHolder with a start padding
 * fixed in the constructor from the launcher's device profile. onBindViewHolder grows or hides the
 * row's cells to match its items, then tags and fills each cell from a widget provider or a
 * shortcut ResolveInfo. onViewRecycled calls clear on every cell of a row that leaves the screen.
 */
package com.soltalor.launcher.widget;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.soltalor.launcher.BubbleTextView;
import com.soltalor.launcher.DeviceProfile;
import com.soltalor.launcher.Launcher;
import com.soltalor.launcher.LauncherAppState;
import com.soltalor.launcher.LauncherAppWidgetProviderInfo;
import com.soltalor.launcher.R;
import com.soltalor.launcher.Utilities;
import com.soltalor.launcher.WidgetPreviewLoader;
import com.soltalor.launcher.model.PackageItemInfo;
import com.soltalor.launcher.model.WidgetsModel;

import java.util.List;

/**
 * Adapter creating cells containing widgets and/or packages.
 */
public class WidgetsListAdapter extends RecyclerView.Adapter<WidgetsRowViewHolder> {

    private Launcher launcher;
    private LayoutInflater inflater;
    /**
     * These two listeners are attached to every cell the adapter inflates, so one pair of handlers
     * serves all rows.
     */
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private WidgetPreviewLoader previewLoader;

    /**
     * Null until setModel is called; getItemCount returns 0 meanwhile, so no row is bound before
     * then.
     */
    private WidgetsModel widgetsModel;
    /**
     * Start padding of each row's cell container, in raw pixels; updatePadding replaces it with
     * 56dp on tablet or two-panel profiles. Because this runs only in the constructor, later
     * profile changes do not reach rows.
     */
    private int padding = 16;

    public WidgetsListAdapter(Context context, View.OnClickListener clickListener,
                              View.OnLongClickListener longClickHandler, Launcher launcher) {
        inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.longClickListener = longClickHandler;
        this.launcher = launcher;
        updatePadding();
    }

    /**
     * Fetched lazily from LauncherAppState on first use and then cached; if it comes back null,
     * the next call asks again.
     */
    private WidgetPreviewLoader getPreviewLoader() {
        if (null == previewLoader) {
            previewLoader = LauncherAppState.getInstance(launcher).getWidgetPreviewLoader();
        }
        return previewLoader;
    }

    private void updatePadding() {
        Resources r = launcher.getResources();

        DeviceProfile grid = launcher.getDeviceProfile();
        if (grid.isTabletHome || grid.isTwoPanel) {
            padding = Utilities.pxFromDp(56f, r.getDisplayMetrics());
        }
    }

    @Override
    public void onBindViewHolder(WidgetsRowViewHolder holder, int index) {
        // A row can mix widget providers and ResolveInfo shortcuts, hence the wildcard list.
        final List<?> rowItems = widgetsModel.getWidgetsFor(index);

        // Bind the widgets, shortcuts
        final ViewGroup container = holder.getContainer().findViewById(R.id.widgets_cell_list);
        // Cells are reused across binds. For example, a row with 5 items in a container holding 3
        // cells gets 2 new cells; a row with 2 items in a container of 4 hides cells 2 and 3.
        // Reused cells below the item count are made visible again in the loop further down.
        int count = rowItems.size() - container.getChildCount();
        if (count > 0) {
            // Add more widgets if necessary
            for (int i = 0; i < count; i++) {
                WidgetCell w = (WidgetCell) inflater.inflate(R.layout.widget_cell, container, false);
                w.setOnClickListener(clickListener);
                w.setOnLongClickListener(longClickListener);
                // square cell of the widget cell's size
                ViewGroup.LayoutParams params = w.getLayoutParams();
                // Each cell is forced square, using its own cellSize for both sides.
                params.width = w.cellSize;
                params.height = w.cellSize;
                w.setLayoutParams(params);
                container.addView(w);
            }
        } else if (count < 0) {
            // Hide widgets we don't need
            for (int i = rowItems.size(); i < container.getChildCount(); i++) {
                container.getChildAt(i).setVisibility(View.GONE);
            }
        }
        //bind app info
        BubbleTextView appTitle = holder.getContainer().findViewById(R.id.section);
        PackageItemInfo pendingAddItemInfo = widgetsModel.getItem(index);
        appTitle.applyFromPackageItemInfo(pendingAddItemInfo);

        // Without a preview loader, binding stops once the header is set, and the cells keep their
        // previous content and visibility.
        if (null == getPreviewLoader()) {
            return;
        }
        for (int i = 0; i < rowItems.size(); i++) {
            // Cell i shows item i; the grow step above guarantees the container has at least as
            // many children as items.
            WidgetCell widget = (WidgetCell) container.getChildAt(i);

            // Provider items are tagged with a PendingAddWidgetInfo, and ResolveInfo items with a
            // PendingAddShortcutInfo built from their activity info. An item of any other type
            // keeps the cell's previous tag and content.
            if (rowItems.get(i) instanceof LauncherAppWidgetProviderInfo) {
                LauncherAppWidgetProviderInfo info =
                        (LauncherAppWidgetProviderInfo) rowItems.get(i);
                PendingAddWidgetInfo createWidgetInfo =
                        new PendingAddWidgetInfo(launcher, info, null);
                widget.setTag(createWidgetInfo);
                widget.applyFromAppWidgetProviderInfo(info, getPreviewLoader());
            } else if (rowItems.get(i) instanceof ResolveInfo) {
                // Fill in the shortcuts information
                ResolveInfo info = (ResolveInfo) rowItems.get(i);
                PendingAddShortcutInfo createShortcutInfo =
                        new PendingAddShortcutInfo(info.activityInfo);
                widget.setTag(createShortcutInfo);
                widget.applyFromResolveInfo(launcher.getPackageManager(), info, getPreviewLoader());
            }
            widget.ensurePreview();
            widget.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public WidgetsRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // get the view
        ViewGroup widgetCell = (ViewGroup) inflater.inflate(R.layout.widgets_list_row, parent, false);
        // The container gets padding at the start only, plus 1px at the end. On JB MR1 and later,
        // relative padding puts the start on the right in right-to-left layouts; older versions
        // pad the left side.
        LinearLayout container = widgetCell.findViewById(R.id.widgets_cell_list);
        if (Utilities.ATLEAST_JB_MR1) {
            container.setPaddingRelative(padding, 0, 1, 0);
        } else {
            container.setPadding(padding, 0, 1, 0);
        }
        return new WidgetsRowViewHolder(widgetCell);
    }

    @Override
    public boolean onFailedToRecycleView(WidgetsRowViewHolder holder) {
        // Returning true lets RecyclerView recycle the holder even when its view still has
        // transient state.
        return true;
    }

    @Override
    public void onViewRecycled(WidgetsRowViewHolder holder) {
        ViewGroup container = holder.getContainer().findViewById(R.id.widgets_cell_list);
        for (int i = 0; i < container.getChildCount(); i++) {
            WidgetCell widget = (WidgetCell) container.getChildAt(i);
            widget.clear();
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the adapter position, so it changes whenever rows shift.
        return position;
    }

    public void setModel(WidgetsModel model) {
        this.widgetsModel = model;
    }

    @Override
    public int getItemCount() {
        return (widgetsModel == null) ? 0 : widgetsModel.getCount();
    }
}
