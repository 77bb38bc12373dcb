package com.soltalor.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** The bar at the top: the search bar, or the drop targets while something is dragged. */
public class SearchDropTargetBar extends FrameLayout {
    /** What the bar shows. */
    public enum State {
        INVISIBLE, SEARCH_BAR, DROP_TARGET
    }

    public View searchView;
    private View dropTargetBar;
    private State state = State.SEARCH_BAR;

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

    public State getState() {
        return state;
    }

    /** Fades to newState over duration ms. */
    public void animateToState(State newState, long duration) {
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
