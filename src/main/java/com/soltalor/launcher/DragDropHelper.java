package com.soltalor.launcher;

import android.view.View;
import android.view.ViewGroup;

import com.midelor.ItemInfo;

/**
 * Drag-and-drop and placement calls shared by the screens that host item views: the Launcher,
 * and the previews of it, which take no drops and no long presses.
 */
public final class DragDropHelper {
    private DragDropHelper() {
    }

    /** Only the Launcher has a drag controller; a preview keeps no drop targets. */
    public static void addDropTarget(ActivityContext context, DropTarget target) {
        if (context instanceof Launcher) {
            ((Launcher) context).getDragController().addDropTarget(target);
        }
    }

    /** The Launcher starts drags on a long press; a preview ignores long presses. */
    public static View.OnLongClickListener getItemLongClickListener(ActivityContext context) {
        return context instanceof Launcher ? (Launcher) context : v -> false;
    }

    /**
     * Puts child into the hotseat (container -101, cell x is the dock position) or onto the
     * manager's page screenId.
     */
    public static void addInScreen(WorkspaceLayoutManager manager, View child, int container,
            int screenId, int cellX, int cellY, int spanX, int spanY) {
        CellLayout layout = container == LauncherSettings.Favorites.CONTAINER_HOTSEAT
                ? manager.getHotseat().getLayout() : manager.getCellLayout(screenId);
        if (child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        layout.addViewToCellLayout(child, -1, View.NO_ID,
                new CellLayout.LayoutParams(cellX, cellY, spanX, spanY), true);
    }

    /** Places view where info is stored. */
    public static void applyItemInfo(WorkspaceLayoutManager manager, View view, ItemInfo info) {
        addInScreen(manager, view, (int) info.container, (int) info.screenId, info.cellX,
                info.cellY, info.spanX, info.spanY);
    }
}
