/*
 * Test helpers that place one of the launcher's own widgets the way a user would, then find views
 * inside it. place long-presses the first workspace page, opens the widget picker, waits for it to
 * fill, and takes the index-th entry whose provider class is the descriptor class. It then drops
 * that entry at cell (0, 0) of the first page and returns the first workspace view of the wanted
 * type. The two find methods are depth-first searches in child-index order that return the first
 * match, or null when there is none.
 */
package com.soltalor.launcher.widget.custom;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltalor.launcher.CellLayout;
import com.soltalor.launcher.Launcher;
import com.soltalor.launcher.LauncherAppWidgetProviderInfo;
import com.soltalor.launcher.LauncherSettings.Favorites;
import com.soltalor.launcher.TestApps;
import com.soltalor.launcher.model.WidgetsModel;
import com.soltalor.launcher.widget.PendingAddWidgetInfo;
import com.soltalor.launcher.widget.WidgetsContainerView;



/** Test help: places an own widget through the picker and finds views in it. */
public final class TemplateWidgets {
    /**
     * The class only has static members, so it cannot be instantiated.
     */
    private TemplateWidgets() {
    }

    /** Drops the (first listed) widget of descriptor on the first page at (0, 0) and gives its root of type. */
    public static <T extends View> T place(Launcher launcher, Class<?> descriptor, Class<T> type) throws InterruptedException {
        // The same as the indexed place with index 0, the first matching picker entry.
        return place(launcher, descriptor, 0, type);
    }

    /** Drops the index-th listed widget of descriptor on the first page at (0, 0) and gives its root of type. */
    public static <T extends View> T place(Launcher launcher, Class<?> descriptor, int index, Class<T> type)
            throws InterruptedException {
        // The long press on page 0 is asserted, so a page that does not handle it fails here
        // instead of at the widgets button.
        CellLayout page = (CellLayout) launcher.getWorkspace().getPageAt(0);
        assertTrue(page.performLongClick());
        launcher.getWidgetsButton().performClick();
        WidgetsContainerView picker = launcher.getWidgetsView();
        // The picker fills asynchronously. waitFor idles the main looper until it lists something,
        // before the model is read.
        TestApps.waitFor(() -> !picker.isEmpty());
        WidgetsModel model = picker.getRecyclerView().getWidgets();
        LauncherAppWidgetProviderInfo entry = null;
        // index counts down over matching entries, and entry == null is tested before index--, so
        // once an entry is taken nothing else is decremented or taken. With index 2: the first
        // match sees 2 and leaves 1, the second sees 1 and leaves 0, and the third sees 0 and is
        // taken.
        for (int i = 0; i < model.getCount(); i++) {
            for (Object o : model.getWidgetsFor(i)) {
                if (o instanceof LauncherAppWidgetProviderInfo
                        && ((LauncherAppWidgetProviderInfo) o).provider.getClassName().equals(descriptor.getName())
                        && entry == null && index-- == 0) {
                    entry = (LauncherAppWidgetProviderInfo) o;
                }
            }
        }
        // The descriptor's class name becomes the failure message when no picker entry matched.
        assertNotNull(descriptor.getName(), entry);
        // The drop always targets cell (0, 0) on page 0's screen id. A caller that places twice
        // therefore removes the first widget first, as ComposeWidgetTest does.
        launcher.addAppWidgetFromDrop(new PendingAddWidgetInfo(launcher, entry, null), Favorites.CONTAINER_DESKTOP,
                launcher.getWorkspace().getScreenIdForPageIndex(0), new int[] {0, 0}, null);
        // The launcher returns to the workspace before its view tree is searched for the placed
        // widget.
        launcher.showWorkspace(false);
        // The first view of type in tree order is returned. With two widgets of the same root type
        // on the workspace, this may be the older one.
        T view = find(launcher.getWorkspace(), type);
        assertNotNull(view);
        return view;
    }

    /** The clickable view (the TextView or its nearest clickable parent) of a text of type reading text. */
    public static View find(View root, Class<? extends TextView> type, String text) {
        // contentEquals compares the string with the view's CharSequence character by character,
        // so styled or spanned text still matches plain text.
        if (type.isInstance(root) && text.contentEquals(((TextView) root).getText())) {
            View clickable = root;
            // The search climbs until a clickable view is found or the parent is no longer a View.
            // If no ancestor is clickable, it returns the highest View ancestor rather than null.
            while (!clickable.isClickable() && clickable.getParent() instanceof View) {
                clickable = (View) clickable.getParent();
            }
            return clickable;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Returns root itself when it is an instance of type, otherwise the first matching descendant
     * in depth-first child order, or null.
     */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
