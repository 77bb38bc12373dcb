/*
 * Wires a floating action menu in the all-apps container: four buttons send clicks to the
 * container's launcher callbacks or its drawer style picker, then close the menu. Hiding and
 * showing post runnables on the menu view that scale the extra button down or up, and enable or
 * disable the menu when the animation ends. The `visible` flag is shared by `hideMenu`, `showMenu`
 * and the thumb-drag callback, so repeated calls do not queue the same animation twice. Each
 * fast-scroll thumb drag change checks the first visible row to choose between showing and hiding.
 */
package com.midelor.allapps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.midelor.BaseRecyclerViewFastScrollBar;
import com.midelor.R;
import com.material.widget.FloatingActionButton;
import com.material.widget.FloatingActionMenu;

/**
 * Acts as the list's scroll listener and the fast-scroll bar's drag-state callback, so one object
 * sees both scroll and thumb events.
 */
public class FloatingMenuController extends RecyclerView.OnScrollListener implements View.OnClickListener, BaseRecyclerViewFastScrollBar.IGetDraggingThumbState {

    private FloatingActionMenu menu;
    private AllAppsContainerView container;
    private RecyclerView recyclerView;
    private FloatingActionButton firstButton;
    private FloatingActionButton secondButton;
    private FloatingActionButton thirdButton;
    private FloatingActionButton fourthButton;
    private FloatingActionButton extraButton;
    /**
     * Starts true, so `showMenu` returns at once until a hide has cleared the flag.
     */
    private boolean visible = true;

    /**
     * With this constructor recyclerView stays null and no scroll listener is attached; only
     * click handling and the extra button are set up.
     */
    public FloatingMenuController(AllAppsContainerView container, FloatingActionMenu menu) {
        this.menu = menu;
        this.container = container;
        // The extra button gets no click listener; it is the view that both runnables scale.
        extraButton = menu.findViewById(R.id.P);
        firstButton = menu.findViewById(R.id.Y);
        secondButton = this.menu.findViewById(R.id.H0);
        thirdButton = this.menu.findViewById(R.id.O);
        fourthButton = this.menu.findViewById(R.id.M);
        this.firstButton.setOnClickListener(this);
        this.secondButton.setOnClickListener(this);
        this.thirdButton.setOnClickListener(this);
        this.fourthButton.setOnClickListener(this);
    }

    public FloatingMenuController(AllAppsContainerView container, FloatingActionMenu menu, RecyclerView recyclerView) {
        this.menu = menu;
        this.container = container;
        this.recyclerView = recyclerView;
        extraButton = menu.findViewById(R.id.P);
        firstButton = this.menu.findViewById(R.id.Y);
        secondButton = this.menu.findViewById(R.id.H0);
        thirdButton = this.menu.findViewById(R.id.O);
        fourthButton = this.menu.findViewById(R.id.M);
        this.firstButton.setOnClickListener(this);
        this.secondButton.setOnClickListener(this);
        this.thirdButton.setOnClickListener(this);
        this.fourthButton.setOnClickListener(this);

        // Only this constructor registers for scroll events, so `onScrollStateChanged` never runs
        // for the two-argument form.
        this.recyclerView.addOnScrollListener(this);

    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // The cast needs a `LinearLayoutManager` or a subclass; any other layout manager
            // throws `ClassCastException` here.
            LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());

            if (layoutManager.findFirstVisibleItemPosition() != 0) {
                layoutManager.findFirstVisibleItemPosition();
            }
        }
    }

    @Override
    public void onDraggingThumbStateChanged(RecyclerView recyclerView, boolean isDragging) {
        LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());

        // Rows 0 and 1 count as the top of the list and show the menu. Any other row hides it, for
        // example releasing the thumb at row 40. Both drag start and drag end take this path,
        // because `isDragging` is not read.
        if (layoutManager.findFirstVisibleItemPosition() == 0 || layoutManager.findFirstVisibleItemPosition() == 1) {
            showMenu(true);
        } else if (!(layoutManager.findFirstVisibleItemPosition() == 0 || layoutManager.findFirstVisibleItemPosition() == 1 )) {
            // An enabled menu means the last hide animation has not finished, or no hide has run
            // yet. Forcing the flag true stops `hideMenu` from returning early, so a new hide is
            // posted.
            if (menu != null && menu.isEnabled()) {
                visible = true;
            }
            hideMenu(true);
        }
    }

    /**
     * Returns early when already hidden. The animated path clears the flag at once, so repeated
     * calls post only one hide. The plain path changes visibility and clears the flag too.
     */
    public void hideMenu(boolean animate) {

        if (!visible) {
            return;
        }

        if (animate) {
            visible = false;
            // Posting defers the animation to the menu's message queue. The hide runnable also
            // drops any show still waiting from `postDelayed`.
            menu.post(hideRunnable);
        } else {
            visible = false;
            menu.setVisibility(View.INVISIBLE);
        }
    }

    public void showMenu(boolean animate) {
        if (visible) {
            return;
        }

        if (animate) {
            visible = true;
            // The scale-in waits 800 ms. A hide that runs in the meantime clears this pending
            // callback through removeCallbacks.
            menu.postDelayed(showRunnable, 800);
        } else {
            menu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scales the extra button from 0 to full size over 300 ms with deceleration, then re-enables
     * the menu.
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {

            // Drops the pending hide callback on the menu, so a queued hide cannot run
            // after this show.
            menu.removeCallbacks(hideRunnable);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(extraButton, "scaleX", 0f, 1f),
                    ObjectAnimator.ofFloat(extraButton, "scaleY", 0f, 1f)
            );
            set.setInterpolator(new DecelerateInterpolator(1));
            set.setDuration(300);
            set.start();
            // The listener is added after `start`, but the 300 ms set ends on a later frame, so
            // the end callback still arrives.
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    menu.setEnabled(true);
                }
            });

        }
    };

    /**
     * Shrinks the extra button to zero over 150 ms with the default interpolator, then disables
     * the menu.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {

            menu.removeCallbacks(showRunnable);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(extraButton, "scaleX", 1f, 0f),
                    ObjectAnimator.ofFloat(extraButton, "scaleY", 1f, 0f)
            );
            set.setDuration(150);
            set.start();

            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The disabled state is what `onDraggingThumbStateChanged` reads through
                    // `isEnabled`.
                    menu.setEnabled(false);
                }
            });

        }
    };

    @Override
    public void onClick(View v) {

        // Buttons H0 and M share the secondary action. O opens the style picker without needing
        // the launcher callbacks.
        int id = v.getId();
        if (id == R.id.Y) {
            // With no launcher callbacks, the click does nothing and the menu stays open.
            if (container.launcherCallbacks != null) {
                container.launcherCallbacks.onFloatingMenuPrimaryAction();
                menu.close();
            }
        } else if (id == R.id.H0 || id == R.id.M) {
            if (container.launcherCallbacks != null) {
                container.launcherCallbacks.onFloatingMenuSecondaryAction();
                menu.close();
            }
        } else if (id == R.id.O) {
            container.showDrawerStylePicker();
            menu.close();
        }
    }
}
