/*
 * Hosts the picker list and starts drags from it. onFinishInflate must run before the other
 * methods, since it finds the child views and creates the adapter that addWidgets fills. The view
 * is both the click and long-click listener and the DragSource of each drag. A long press turns an
 * entry into a bitmap, starts a drag and hides the picker; onDropCompleted then either shows the
 * desktop or brings the picker back.
 */
package com.soltalor.launcher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.soltalor.launcher.DragController;
import com.soltalor.launcher.DragSource;
import com.soltalor.launcher.DropTarget;
import com.soltalor.launcher.Launcher;
import com.soltalor.launcher.R;
import com.soltalor.launcher.model.WidgetsModel;

/**
 * The widget picker: the app's own widgets, the system's widget providers and the shortcut
 * activities, one row per app. Touch and hold an entry to drag it onto the desktop.
 */
public class WidgetsContainerView extends FrameLayout implements View.OnClickListener,
        View.OnLongClickListener, DragSource {
    private Launcher launcher;
    private View content;
    private View revealView;
    private View scrubber;
    private WidgetsRecyclerView recyclerView;
    private WidgetsListAdapter adapter;
    private Toast widgetInstructionToast;

    public WidgetsContainerView(Context context) {
        this(context, null);
    }

    public WidgetsContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetsContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        launcher = Launcher.getLauncher(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = findViewById(R.id.widgets_content);
        revealView = findViewById(R.id.widgets_reveal_view);
        scrubber = findViewById(R.id.widgets_scrubber);
        recyclerView = findViewById(R.id.widgets_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // addWidgets and isEmpty use this adapter, so calling them before inflation finishes fails
        // on a null field.
        adapter = new WidgetsListAdapter(getContext(), this, this, launcher);
        recyclerView.setAdapter(adapter);
    }

    public View getContentView() {
        return content;
    }

    public View getRevealView() {
        return revealView;
    }

    public void setScrubberVisibility(int visibility) {
        // The scrubber is optional: findViewById returns null when the layout has none, and then
        // nothing changes.
        if (scrubber != null) {
            scrubber.setVisibility(visibility);
        }
    }

    public WidgetsRecyclerView getRecyclerView() {
        return recyclerView;
    }

    /** Shows the widgets and shortcuts of model. */
    public void addWidgets(WidgetsModel model) {
        // Both the list view and the adapter get the model; notifyDataSetChanged then rebinds
        // every row to it.
        recyclerView.setWidgets(model);
        adapter.setModel(model);
        adapter.notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return adapter.getItemCount() == 0;
    }

    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    /** A tap only tells how to add a widget. */
    @Override
    public void onClick(View v) {
        // Cancelling the previous toast keeps repeated taps from queueing one message after
        // another.
        if (widgetInstructionToast != null) {
            widgetInstructionToast.cancel();
        }
        widgetInstructionToast = Toast.makeText(getContext(), R.string.long_press_widget_to_add,
                Toast.LENGTH_SHORT);
        widgetInstructionToast.show();
    }

    /** Picks the entry up: its picture follows the finger over the desktop. */
    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unconsumed when the view is no entry, dragging is
        // off or a drag is already running.
        if (!(v instanceof WidgetCell) || !launcher.isDraggingEnabled()
                || launcher.getDragController().isDragging()) {
            return false;
        }
        WidgetCell cell = (WidgetCell) v;
        // Before ensurePreview has set a picture the preview has no drawable, so the whole cell is
        // drawn instead.
        View image = cell.getWidgetPreview().getDrawable() != null ? cell.getWidgetPreview() : cell;
        // Each side is at least 1 because Bitmap.createBitmap throws for a zero width or height,
        // as a view not yet laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(image.getWidth(), 1),
                Math.max(image.getHeight(), 1), Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(bitmap));
        int[] loc = new int[2];
        float scale = launcher.getDragLayer().getDescendantCoordRelativeToSelf(image, loc);
        launcher.getDragController().startDrag(bitmap, loc[0], loc[1], this, cell.getTag(),
                DragController.DRAG_ACTION_COPY, scale);
        launcher.enterSpringLoadedDragMode();
        // INVISIBLE rather than GONE keeps the picker laid out while the desktop takes the drop.
        setVisibility(View.INVISIBLE);
        return true;
    }

    /**
     * Of the drop targets only app info accepts an entry; deleting or flinging to delete is
     * refused.
     */
    @Override
    public boolean supportsFlingToDelete() {
        return false;
    }

    @Override
    public boolean supportsAppInfoDropTarget() {
        return true;
    }

    @Override
    public boolean supportsDeleteDropTarget() {
        return false;
    }

    @Override
    public boolean supportsToDesktopDrop() {
        return false;
    }

    @Override
    public float getIntrinsicIconScaleFactor() {
        return 1f;
    }

    /** The picker comes back when the entry was not dropped; else the desktop stays. */
    @Override
    public void onDropCompleted(View target, DropTarget.DragObject d, boolean isFlingToDelete,
            boolean success) {
        if (success) {
            launcher.showWorkspace(true);
        } else {
            setVisibility(View.VISIBLE);
        }
        // Spring-loaded mode ends in both outcomes, told whether the drop succeeded.
        launcher.exitSpringLoadedDragModeDelayed(success, 0, null);
    }
}
