package com.soltalor.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** The bar at the top: the search bar, or the drop targets while something is dragged. */
public class SearchDropTargetBar extends FrameLayout implements DragController.DragListener {
    /** What the bar shows. */
    public enum State {
        INVISIBLE, SEARCH_BAR, DROP_TARGET
    }

    private static final int DRAG_FADE_DURATION = 175;

    public View searchView;
    private View dropTargetBar;
    private State state = State.SEARCH_BAR;
    /** What the bar showed before the drag. */
    private State stateBeforeDrag;

    public SearchDropTargetBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        searchView = findViewById(R.id.search_view);
        dropTargetBar = findViewById(R.id.drop_target_layout);
        animateToState(state, 0);
    }

    /** The drop-target buttons take drops and hear of drags; the bar shows them while dragging. */
    public void setup(DragController dragController) {
        dragController.addDragListener(this);
        if (dropTargetBar instanceof ViewGroup) {
            ViewGroup targets = (ViewGroup) dropTargetBar;
            for (int i = 0; i < targets.getChildCount(); i++) {
                if (targets.getChildAt(i) instanceof ButtonDropTarget) {
                    ButtonDropTarget target = (ButtonDropTarget) targets.getChildAt(i);
                    dragController.addDragListener(target);
                    dragController.addDropTarget(target);
                }
            }
        }
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
        stateBeforeDrag = state;
        animateToState(State.DROP_TARGET, DRAG_FADE_DURATION);
    }

    @Override
    public void onDragEnd() {
        State restore = stateBeforeDrag;
        stateBeforeDrag = null;
        if (restore != null) {
            animateToState(restore, DRAG_FADE_DURATION);
        }
    }

    public State getState() {
        return state;
    }

    /** Fades to newState over duration ms. */
    public void animateToState(State newState, long duration) {
        if (stateBeforeDrag != null && newState != State.DROP_TARGET) {
            // The drop targets stay while dragging; the state asked for comes after the drag.
            stateBeforeDrag = newState;
            return;
        }
        state = newState;
        fade(searchView, newState == State.SEARCH_BAR, duration);
        fade(dropTargetBar, newState == State.DROP_TARGET, duration);
    }

    private static void fade(View view, boolean show, long duration) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        if (show) {
            view.setVisibility(VISIBLE);
        }
        if (duration <= 0) {
            view.setAlpha(show ? 1f : 0f);
            view.setVisibility(show ? VISIBLE : INVISIBLE);
        } else {
            view.animate().alpha(show ? 1f : 0f).setDuration(duration)
                    .withEndAction(() -> view.setVisibility(show ? VISIBLE : INVISIBLE));
        }
    }
}
