package com.soltalor.launcher;

/**
 * Used for drag events with spring-loaded mode enabled.
 */
public class SpringLoadedDragController implements OnAlarmListener {

    final long hoverDelay;
    final long emptyHoverDelay;
    final long dragSettleDelay;

    /**
     * The grid over which the drag is now hovering.
     */
    private CellLayout targetLayout;

    private Launcher launcher;
    Alarm alarm;

    public SpringLoadedDragController(Launcher l) {
        // hoverDelay is used while over a page, and emptyHoverDelay while over no page.
        hoverDelay = 500;
        emptyHoverDelay = 950;
        dragSettleDelay = 200;
        launcher = l;
        alarm = new Alarm();
        alarm.setOnAlarmListener(this);
    }

    public void cancelAlarm() {
        alarm.cancelAlarm();
    }

    public void setDragTarget(CellLayout dragTarget) {
        // Each target change restarts the countdown, so onAlarm fires only after the hover has
        // stayed on one target, or on none, for the full delay.
        alarm.cancelAlarm();
        // Wait longer when the drag is not over any page
        alarm.setAlarm(dragTarget == null ? emptyHoverDelay : hoverDelay);
        targetLayout = dragTarget;
    }

    /**
     * {@link OnAlarmListener} callback: snaps to the page being hovered over,
     * or cancels the drag when no page is hovered.
     */
    @Override
    public void onAlarm(Alarm alarm) {
        if (targetLayout != null) {
            Workspace workspace = launcher.getWorkspace();
            int pageIndex = workspace.indexOfChild(targetLayout);
            // Snaps only when the hovered page is not already current. With no target, the drag is
            // cancelled.
            if (pageIndex != workspace.getCurrentPage()) {
                workspace.snapToPage(pageIndex);
            }
        } else {
            launcher.getDragController().cancelDrag();
        }
    }
}
