/*
 * Builds and runs the animations that move the launcher between its workspace and the apps or
 * widgets panels. Opening goes through showAppsDrawer or showWidgetsOverview into
 * createTransitionAnimation, and closing goes through transitionToState into
 * buildTransitionAnimation. Both builders cancel the previous set. They then either return an
 * AnimatorSet whose start is deferred and runs only while the shared animation field still holds
 * it, or apply the final state at once and return null. PrivateTransitionCallbacks subclasses
 * supply per-panel alpha, radius, listener and completion hooks, and panels implementing
 * LauncherTransitionable are driven through beginTransition, endTransition and finishTransition in
 * that order.
 */
package com.soltalor.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.soltalor.launcher.settings.SettingsProvider;
import com.soltalor.launcher.util.AppUtil;
import com.soltalor.launcher.util.UiThreadCircularReveal;
import com.soltalor.launcher.widget.WidgetsContainerView;
import com.midelor.AppsCustomizeLayout;
import com.midelor.allapps.AllAppsContainerView;
import com.midelor.allapps.AllAppsRecyclerView;
import com.midelor.ui.RevealBackgroundView;
import com.midelor.util.LogDecelerateInterpolator;

import java.util.HashMap;

/** Controls the animations involved in transitioning from one Launcher state to another. */
public class LauncherStateTransitionAnimation {

    /**
     * Host activity that supplies views, resources, settings and system services for every
     * transition.
     */
    Launcher launcher;
    /**
     * Handles the non-reveal drawer slide (animateToAllApps, animateToWorkspace) and the pull-up
     * finish calls, and its detector is told to stop scrolling when a running set is cancelled.
     */
    AllAppsTransitionController allAppsController;
    /**
     * The transition set currently in flight, or null when idle. Start runnables compare against
     * it by identity, so a set that was replaced before its posted start never runs; end listeners
     * clear it.
     */
    AnimatorSet animation;

    public LauncherStateTransitionAnimation(Launcher l,
                                            AllAppsTransitionController allAppsController) {
        launcher = l;
        this.allAppsController = allAppsController;
    }

    /**
     * Stops the current transition before a new one is built. The duration is set to 0 first, and
     * a set that is still running also tells the controller's detector that scrolling finished.
     * For a started set, cancel() runs its cancel and end listeners, so their cleanup happens
     * before the caller sets up the next transition; the field is nulled afterwards either way.
     */
    private void cancelAnimation() {
        if (animation != null) {
            animation.setDuration(0);
            if (animation.isRunning()) {
                allAppsController.detector.finishedScrolling();
            }
            animation.cancel();
            animation = null;
        }
    }

    /**
     * Builds the opening transition from the workspace into a panel. When animated and given a
     * source, it either reveals revealView with a circle growing from pCb.getRevealRadius() while
     * sliding from fromView's position, or hands the slide to allAppsController. Otherwise it
     * snaps toView into place, runs the transitionable lifecycle at once and returns null. The
     * caller stores the return value in animation, and pCb.onTransitionDone runs when the set ends
     * or, without animation, immediately.
     */
    private AnimatorSet createTransitionAnimation(final Workspace.State fromState, Workspace.State toState,
            final View fromView, final View toView, final View contentView,
            final View revealView, final View searchBar, final View filter, final View topMenu,
            final boolean animated, final PrivateTransitionCallbacks pCb) {
        final AnimatorSet superAnim = LauncherAnimUtils.createAnimatorSet();

        final Resources res = launcher.getResources();

        // Reads the drawer animation style setting. "circle" selects the reveal path for the apps
        // drawer, while a WidgetsContainerView target always takes it.
        String drawerAnimate = SettingsProvider.getString(launcher,
                "ui_drawer_animate",
                R.string.default_drawer_animation);
        boolean revealAnimate = (toView instanceof WidgetsContainerView)
                || TextUtils.equals(drawerAnimate, "circle");

        // Marks views whose layer type is switched to hardware while the animation runs
        final Integer buildAndSetLayer = 1;

        int revealDuration = res.getInteger(R.integer.config_revealDuration);
        int staggerDuration = res.getInteger(R.integer.config_staggerDuration);
        res.getInteger(R.integer.config_dropTargetBarDuration);

        final View dropTargetBar = launcher.getDropTargetBar();
        final View pageIndicators = launcher.getPageIndicators();
        // Views that get a hardware layer while the set runs, each mapped to the marker 1. The map
        // is also passed to createWorkspaceStateAnimation, and both the start code and the end
        // code walk every entry.
        final HashMap<View, Integer> layerViews = new HashMap<View, Integer>();

        // The animated paths need a source view. A null fromView qualifies only when the target
        // state is NORMAL_HIDDEN, which is set just below.
        boolean needsHotseatAnim = fromView != null;

        // Whether the reveal starts from the launcher's anchor view instead of fromView
        boolean hideFilters;
        // Trace: a null fromView, or a BubbleTextView whose tag is a ShortcutInfo with a container
        // other than -101, makes hideFilters true. Any other source, or any state other than
        // NORMAL_HIDDEN, keeps fromView as the origin. The tag of a BubbleTextView source must be
        // a ShortcutInfo here, or the cast throws.
        if (toState == Workspace.State.NORMAL_HIDDEN) {
            if (fromView == null) {
                needsHotseatAnim = true;
                hideFilters = true;
            } else if (!(fromView instanceof BubbleTextView) || fromView.getTag() == null) {
                hideFilters = false;
            } else if (((ShortcutInfo) fromView.getTag()).container == -101L) {
                hideFilters = false;
            } else {
                hideFilters = true;
            }
        } else {
            hideFilters = false;
        }

        // Clears any transition still in flight. The new set is not stored in animation until this
        // method returns, or on the non-reveal path until just before it starts.
        cancelAnimation();

        // Workspace-side animation for toState, requested with page -1. It joins superAnim only on
        // the animated paths below, and on the non-reveal path only in select mode.
        final Animator overviewPanelAnim = launcher.createWorkspaceStateAnimation(toState, -1, animated,
                layerViews);

        // On the reveal path the search drop-target bar moves to toState's bar state, using the
        // reveal duration as delay when animated and 0 otherwise.
        if (revealAnimate) {
            applySearchBarState(superAnim, fromState, toState, animated ? revealDuration : 0,
                    searchBar);
        }

        // Animated path: a source view exists, or the drawer is being opened without one.
        if (animated && needsHotseatAnim) {
            if (revealAnimate) {
                // Circle centre and radius. For a 1080 x 1920 view, cx = 540 and cy = 960, and
                // hypot gives about 1101.4, the centre-to-corner distance, so the final circle
                // covers the whole view.
                int x = revealView.getMeasuredWidth();
                int y = revealView.getMeasuredHeight();

                final int cx = x / 2;
                final int cy = y / 2;
                final float radius = (float) Math.hypot(cx, cy);

                // Reset before animating: the view starts transparent and untranslated, so offsets
                // left by an interrupted transition are not carried into this one.
                revealView.setVisibility(View.VISIBLE);
                revealView.setAlpha(0);
                revealView.setTranslationY(0);
                revealView.setTranslationX(0);
                int[] initialLoc;
                // initialLoc is the offset from revealView's centre to the origin's centre in
                // screen space. Translating by it puts the panel over the icon or the anchor
                // before it slides back to 0.
                if (hideFilters) {
                    initialLoc = Utilities.getCenterDeltaInScreenSpace(revealView,
                            launcher.getRevealAnchorView(), null);
                } else {
                    initialLoc = Utilities.getCenterDeltaInScreenSpace(revealView, fromView, null);
                }

                // Per-panel start alpha: the apps callbacks return 1 and the widgets callbacks
                // return 0.3, so widgets fade in from 0.3 while the apps panel starts opaque.
                float viewAlpha = pCb.getStartAlpha(revealView);
                float initialY = initialLoc[1];
                float initialX = initialLoc[0];
                SettingsProvider.getInt(launcher, "ui_drawer_card_transparency", 255);

                // One animator drives alpha, Y and X together, so the panel travels from the
                // origin offset to rest on the same LogDecelerate curve as the circle.
                ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(
                        revealView,
                        PropertyValuesHolder.ofFloat(View.ALPHA, viewAlpha, 1f),
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, initialY, 0),
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_X, initialX, 0));
                oa.setDuration(revealDuration);
                oa.setInterpolator(new LogDecelerateInterpolator(100, 0));
                layerViews.put(revealView, buildAndSetLayer);
                superAnim.play(oa);

                // Search bar, filter and top menu each fade in over a fixed 100 ms from the set's
                // start, independent of revealDuration. Each one that is present also gets a
                // hardware layer.
                if (searchBar != null) {
                    searchBar.setAlpha(0f);
                    final ObjectAnimator search = ObjectAnimator.ofFloat(searchBar, View.ALPHA, 0f, 1f);
                    search.setDuration(100);
                    search.setInterpolator(new AccelerateInterpolator(1.5f));
                    layerViews.put(searchBar, buildAndSetLayer);
                    superAnim.play(search);
                }

                if (filter != null) {
                    filter.setAlpha(0f);
                    final ObjectAnimator filterAlpha = ObjectAnimator.ofFloat(filter, View.ALPHA, 0f, 1f);
                    filterAlpha.setDuration(100);
                    filterAlpha.setInterpolator(new AccelerateInterpolator(1.5f));
                    layerViews.put(filter, buildAndSetLayer);
                    superAnim.play(filterAlpha);
                }

                if (topMenu != null) {
                    topMenu.setAlpha(0f);
                    final ObjectAnimator topMenuAlpha = ObjectAnimator.ofFloat(topMenu,
                            View.ALPHA, 0f, 1f);
                    topMenuAlpha.setDuration(100);
                    topMenuAlpha.setInterpolator(new AccelerateInterpolator(1.5f));
                    layerViews.put(topMenu, buildAndSetLayer);
                    superAnim.play(topMenuAlpha);
                }

                // Content slides from initialY only vertically and fades from 0 to 1 on an
                // accelerating curve over the full reveal duration, so most of its opacity arrives
                // late in the reveal.
                contentView.setVisibility(View.VISIBLE);
                contentView.setAlpha(0f);
                contentView.setTranslationY(initialY);
                layerViews.put(contentView, buildAndSetLayer);
                ObjectAnimator contentYAnim = ObjectAnimator.ofFloat(contentView,
                        View.TRANSLATION_Y,
                        initialY, 0);
                contentYAnim.setDuration(revealDuration);
                contentYAnim.setInterpolator(new LogDecelerateInterpolator(100, 0));
                superAnim.play(contentYAnim);
                ObjectAnimator contentAlphaAnim = ObjectAnimator.ofFloat(contentView, View.ALPHA,
                        0f, 1f);
                contentAlphaAnim.setDuration(revealDuration);
                contentAlphaAnim.setInterpolator(new LogAccelerateInterpolator(100, 0));
                superAnim.play(contentAlphaAnim);

                // Starting radius of the circle. The apps callbacks return half the all-apps
                // button size, and the widgets callbacks keep the default 0, so the circle grows
                // from the icon's size or from a point.
                final float finalRevealRadius = pCb.getRevealRadius();

                // The listener receives fromView, the launcher icon, as its second argument. For
                // the apps drawer it hides the icon while the reveal plays and shows it again at
                // the end.
                AnimatorListenerAdapter listener = pCb.createEndListener(revealView,
                        fromView);

                // Before Lollipop the reveal view must be a RevealBackgroundView, which builds its
                // own animators from the view centre. Only the first returned animator gets the
                // duration, curve and end listener.
                if (!Utilities.ATLEAST_LOLLIPOP) {
                    int[] touchXY = new int[] {revealView.getWidth() / 2, revealView.getHeight()
                            / 2};
                    RevealBackgroundView rbv = (RevealBackgroundView) revealView;
                    rbv.setDelay(0);
                    rbv.setDuration(revealDuration);

                    ValueAnimator[] anims = rbv.startFromLocation(touchXY, (int) finalRevealRadius);
                    anims[0].setDuration(revealDuration).setInterpolator(
                            new LogDecelerateInterpolator(100, 0));
                    if (listener != null) {
                        anims[0].addListener(listener);
                    }
                    superAnim.playTogether(anims);
                } else {

                    // Circular reveal of the reveal view from its center
                    final Animator revealAnim = UiThreadCircularReveal.createCircularReveal(revealView,
                            cx, cy, finalRevealRadius, radius);
                    // Grows from finalRevealRadius to the full radius, the reverse of the closing
                    // circle in buildTransitionAnimation.
                    revealAnim.setDuration(revealDuration);
                    revealAnim.setInterpolator(new LogDecelerateInterpolator(100, 0));
                    if (listener != null) {
                        revealAnim.addListener(listener);
                    }
                    superAnim.play(revealAnim);
                }

                // The panel background is hidden while the reveal plays and restored at alpha 255
                // at the end. An AppsCustomizeLayout keeps its background on its inner content
                // view.
                superAnim.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        final Drawable bg;
                        if (contentView instanceof AppsCustomizeLayout) {
                            bg = ((AppsCustomizeLayout) contentView).getContent().getBackground();
                        } else {
                            bg = contentView.getBackground();
                        }
                        if (bg != null) {
                            bg.setVisible(false, true);
                            bg.setAlpha(0);
                        }
                        // Apps drawer only: visibility is reported when the set actually starts,
                        // and a drawer event is logged unless the transition began in
                        // NORMAL_HIDDEN.
                        if (toView instanceof AllAppsContainerView) {
                            launcher.onAppsViewVisibilityChanged(true, true, true);
                            if (fromState != Workspace.State.NORMAL_HIDDEN) {
                                AppUtil.logEvent(launcher, "drawer", launcher.getEventSource());
                            }
                        }
                    }

                    // End order: finish both transitionables (progress 1), restore the background,
                    // drop the hardware layers, clear animation, then run the per-panel done hook.
                    // A cancelled started set also ends, so this runs on cancel too.
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        finishTransition(dropTargetBar, animated, false);
                        finishTransition(toView, animated, false);
                        final Drawable bg;
                        if (contentView instanceof AppsCustomizeLayout) {
                            bg = ((AppsCustomizeLayout) contentView).getContent().getBackground();
                        } else {
                            bg = contentView.getBackground();
                        }
                        if (bg != null) {
                            bg.setVisible(true, true);
                            bg.setAlpha(255);
                        }
                        for (View v : layerViews.keySet()) {
                            if (layerViews.get(v) == 1) {
                                v.setLayerType(View.LAYER_TYPE_NONE, null);
                            }
                        }
                        clearAnimation();
                        pCb.onTransitionDone();
                    }
                });

                // The workspace animation plays inside the same set, so it starts and ends with
                // the reveal.
                if (overviewPanelAnim != null) {
                    superAnim.play(overviewPanelAnim);
                }

                // Prepare callbacks run now. Start callbacks and layer setup wait for the posted
                // runnable so they happen on the frame the set starts.
                beginTransition(dropTargetBar, animated, false);
                beginTransition(toView, animated, false);
                final AnimatorSet finalAnim = superAnim;
                final Runnable startAnimRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Skips the start when the set was cancelled or replaced between posting
                        // and running. The caller stores superAnim in animation as soon as this
                        // method returns, which is before the posted runnable runs.
                        if (animation != finalAnim) {
                            return;
                        }

                        endTransition(dropTargetBar, animated, false);
                        endTransition(toView, animated, false);

                        // Layers are switched to hardware and built just before start, so the
                        // first frame does not pay for building them. buildLayer is only called on
                        // views attached to a window.
                        for (View v : layerViews.keySet()) {
                            if (layerViews.get(v) == 1) {
                                v.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                            }
                            if (Utilities.ATLEAST_LOLLIPOP) {
                                if (Utilities.isViewAttachedToWindow(v)) {
                                    v.buildLayer();
                                }
                            }
                        }

                        toView.requestFocus();
                        finalAnim.start();
                    }
                };

                // toView must be visible and in front before the first frame, or the reveal would
                // draw beneath the workspace.
                toView.bringToFront();
                toView.setVisibility(View.VISIBLE);

                // Start on the next frame, after layout
                toView.post(startAnimRunnable);

                return superAnim;
            } else {
                // No reveal: reset the reveal view and let the controller animate the drawer in.
                revealView.setTranslationY(0);
                revealView.setTranslationX(0);

                // The content is forced visible only when its apps list exists and is hidden;
                // otherwise its visibility is left as it is.
                if (contentView.findViewById(R.id.apps_list_view) != null
                        && contentView.findViewById(R.id.apps_list_view).getVisibility() != View.VISIBLE) {
                    contentView.setVisibility(View.VISIBLE);
                }
                layerViews.put(contentView, buildAndSetLayer);
                // Non-reveal end listener: there is no background or layer handling here, only the
                // transitionable finish, clearing animation and the done hook.
                superAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        finishTransition(dropTargetBar, animated, false);
                        finishTransition(toView, animated, false);
                        clearAnimation();
                        pCb.onTransitionDone();
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        if (fromState != Workspace.State.NORMAL_HIDDEN) {
                            AppUtil.logEvent(launcher, "drawer", launcher.getEventSource());
                        }
                    }
                });

                // The controller adds its slide to superAnim and reports whether it scrolled. A
                // scroll defers the start by one frame; otherwise the set starts synchronously
                // inside this call.
                boolean scrolled = this.allAppsController.animateToAllApps(superAnim,
                        staggerDuration);
                final Runnable startAnimRunnable = new StartAnimRunnable(superAnim, toView);
                // Stored before run() so the identity check in StartAnimRunnable passes even when
                // it runs synchronously below.
                animation = superAnim;

                beginTransition(dropTargetBar, animated, false);
                beginTransition(toView, animated, false);

                // On this path the workspace animation joins only in select mode.
                if (overviewPanelAnim != null && AllAppsContainerView.isSelectMode()) {
                    superAnim.play(overviewPanelAnim);
                }

                if (scrolled) {
                    // Start on the next frame, after layout
                    toView.post(startAnimRunnable);
                } else {
                    startAnimRunnable.run();
                }

                return superAnim;
            }
        }

        // Immediate path, taken when not animated or when there is no source. With pull-up
        // enabled, finishing into NORMAL_HIDDEN lets the controller complete the pull-up.
        if (Launcher.ALL_APPS_PULL_UP) {
            if (toState == Workspace.State.NORMAL_HIDDEN) {
                this.allAppsController.finishPullUp();
            }
        }

        // toView is snapped to identity translation and scale, since no animation will move it
        // there.
        toView.setTranslationX(0.0f);
        toView.setTranslationY(0.0f);
        toView.setScaleX(1.0f);
        toView.setScaleY(1.0f);
        toView.setVisibility(View.VISIBLE);
        toView.bringToFront();
        if (toView instanceof AllAppsContainerView) {
            launcher.onAppsViewVisibilityChanged(true, true, true);
        }

        contentView.setVisibility(View.VISIBLE);

        if (pageIndicators != null) {
            pageIndicators.setVisibility(View.VISIBLE);
        }
        // Begin, end and finish run back to back, giving each transitionable the full prepare,
        // start, progress 0, end, progress 1 sequence with no frames in between.
        beginTransition(dropTargetBar, animated, false);
        endTransition(dropTargetBar, animated, false);
        finishTransition(dropTargetBar, animated, false);
        beginTransition(toView, animated, false);
        endTransition(toView, animated, false);
        finishTransition(toView, animated, false);

        // Returning null makes the caller clear animation.
        pCb.onTransitionDone();
        return null;
    }

    /**
     * Closing path for the apps drawer. Touch on the apps list is disabled before building and
     * re-enabled by the end listener these callbacks create, and onTransitionDone also leaves
     * select mode. The duration parameter is passed on as buildTransitionAnimation's toPage.
     */
    private void startAllAppsTransition(final Workspace.State fromState, final Workspace.State toState,
            int duration, boolean animated, final Runnable onCompleteRunnable) {
        final AllAppsContainerView appsView = launcher.getAppsView();
        PrivateTransitionCallbacks pCb = new PrivateTransitionCallbacks() {

            @Override
            float getStartAlpha(View revealView) {
                return 1f;
            }

            @Override
            float getRevealRadius() {
                return launcher.getDeviceProfile().allAppsButtonSize / 2;
            }

            @Override
            void onTransitionDone() {
                super.onTransitionDone();
                launcher.getAppsView().exitSelectMode();
            }

            @Override
            AnimatorListenerAdapter createEndListener(final View revealView, final View toView) {
                return new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (toView != null) {
                            toView.setVisibility(View.VISIBLE);
                            toView.setAlpha(1f);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        revealView.setVisibility(View.INVISIBLE);
                        if (toView != null) {
                            toView.setAlpha(1f);
                        }
                        ((AllAppsRecyclerView) appsView.getRecyclerView()).setTouchEnable(true);
                    }};
            }};
        ((AllAppsRecyclerView) appsView.getRecyclerView()).setTouchEnable(false);
        // The returned set, or null without animation, becomes the current animation.
        this.animation = buildTransitionAnimation(fromState, toState, duration,
                launcher.getAllAppsButton(), appsView,
                appsView.getContentView(), appsView.getRevealView(),
                appsView.getSearchBarView(),
                appsView.getTopMenuView(), animated, onCompleteRunnable, pCb);
    }

    /**
     * Builds the closing transition from a panel back to a workspace state. Animation is dropped
     * in power-save mode or when Utilities.isAnimationEnabled is false. With a source view, the
     * panel either shrinks toward the origin with a collapsing circle or, without reveal, is slid
     * away by allAppsController; otherwise it is hidden at once and null is returned. The local
     * animation shadows the field, hence the qualified references below.
     */
    private AnimatorSet buildTransitionAnimation(final Workspace.State fromState,
            final Workspace.State toState,
            final int toPage,
            final View fromView, final View toView, final View contentView,
            final View revealView, final View searchBar, final View topMenu,
            boolean animated, final Runnable onCompleteRunnable, final PrivateTransitionCallbacks pCb) {
        final AnimatorSet animation = LauncherAnimUtils.createAnimatorSet();

        final Resources res = launcher.getResources();

        String drawerAnimate = SettingsProvider.getString(launcher,
                "ui_drawer_animate",
                R.string.default_drawer_animation);
        boolean revealAnimate = (toView instanceof WidgetsContainerView)
                || TextUtils.equals(drawerAnimate, "circle");

        // Marks views whose layer type is switched to hardware while the animation runs
        final Integer buildAndSetLayer = 1;

        // hideHotseatBg is false only when the launcher is in APPS or WIDGETS, the target is
        // OVERVIEW and select mode is off. In that one case the panel is set GONE without an exit
        // animation.
        final boolean hideHotseatBg = (launcher.state != Launcher.State.APPS
                && launcher.state != Launcher.State.WIDGETS)
                || toState != Workspace.State.OVERVIEW
                || AllAppsContainerView.isSelectMode();

        int revealDuration = res.getInteger(R.integer.config_revealDuration);
        int staggerDuration = res.getInteger(R.integer.config_staggerDuration);
        int dropTargetBarDuration = res.getInteger(R.integer.config_dropTargetBarDuration);

        final View dropTargetBar = launcher.getDropTargetBar();
        final View pageIndicators = launcher.getPageIndicators();
        final HashMap<View, Integer> layerViews = new HashMap<View, Integer>();

        boolean needsHotseatAnim = fromView != null;

        // Whether the reveal ends at the launcher's anchor view instead of fromView
        boolean hideFilters;
        // Same classification as the opening path, but keyed on the target being the apps panel,
        // so widgets always close toward fromView.
        if (toView instanceof AllAppsContainerView) {
            if (fromView == null) {
                needsHotseatAnim = true;
                hideFilters = true;
            } else if (!(fromView instanceof BubbleTextView) || fromView.getTag() == null) {
                hideFilters = false;
            } else if (((ShortcutInfo) fromView.getTag()).container == -101L) {
                hideFilters = false;
            } else {
                hideFilters = true;
            }
        } else {
            hideFilters = false;
        }

        cancelAnimation();

        // Power-save mode is checked only on Lollipop and later, while the animation setting
        // applies on all versions. The result, animating, is captured by the listeners and the
        // runnable below.
        boolean powerManagerAnimated = animated;
        if (Utilities.ATLEAST_LOLLIPOP) {
            PowerManager powerManager = (PowerManager) launcher.getSystemService(
                    Context.POWER_SERVICE);
            if (powerManager != null && powerManager.isPowerSaveMode()) {
                powerManagerAnimated = false;
            }
        }

        powerManagerAnimated &= Utilities.isAnimationEnabled(launcher);
        final boolean animating = powerManagerAnimated;

        // Create the workspace page transition
        final Animator overviewPanelAnim = launcher.createWorkspaceStateAnimation(toState, toPage,
                animating, layerViews);
        if (revealAnimate) {
            applySearchBarState(animation, fromState, toState, animating ?
                    revealDuration : 0, searchBar);
        }

        // Prepare and start callbacks fire immediately here with toWorkspace true. The posted
        // runnable fires the start callbacks again, with toWorkspace false, just before the set
        // starts.
        if (animating && needsHotseatAnim) {
            beginTransition(toView, animating, true);
            beginTransition(dropTargetBar, animating, true);
            endTransition(toView, animating, true);
            endTransition(dropTargetBar, animating, true);
            if (overviewPanelAnim != null) {
                animation.play(overviewPanelAnim);
            }

            // Alpha in 0–255 that the panel background gets back at the end, read from the card
            // transparency setting with 255 as default.
            final int revealingViewAlpha =
                    SettingsProvider.getInt(launcher,
                            "ui_drawer_card_transparency",
                            255);

            // The background is hidden now, before the set starts, and restored with
            // revealingViewAlpha by the end listeners.
            final Drawable bg;
            if (contentView instanceof AppsCustomizeLayout) {
                bg = ((AppsCustomizeLayout) contentView).getContent().getBackground();
            } else {
                bg = contentView.getBackground();
            }

            if (bg != null) {
                bg.setVisible(false, true);
                bg.setAlpha(0);
            }

            // Only a visible panel gets an exit animation; a hidden one is just set GONE.
            if (hideHotseatBg && toView.getVisibility() == View.VISIBLE) {
                if (!revealAnimate) {
                    layerViews.put(contentView, buildAndSetLayer);

                    // cancelled records a cancel. onAnimationEnd, which also runs after a cancel,
                    // then restores the background but skips completion, transitionable finish,
                    // clearAnimation and the done hook.
                    animation.addListener(new AnimatorListenerAdapter() {
                        boolean cancelled = false;

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            cancelled = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (bg != null) {
                                bg.setVisible(true, true);
                                bg.setAlpha(revealingViewAlpha);
                            }
                            if (cancelled) return;
                            if (onCompleteRunnable != null) {
                                onCompleteRunnable.run();
                            }

                            finishTransition(toView, animating, true);
                            finishTransition(dropTargetBar, animating, true);
                            clearAnimation();
                            pCb.onTransitionDone();

                        }
                    });

                    // The controller adds its slide-away to the set, and a true result defers the
                    // start by a frame. The field is set before run() so the identity check passes
                    // when it runs synchronously.
                    boolean scrolled = this.allAppsController.animateToWorkspace(animation,
                            staggerDuration);
                    final Runnable startAnimRunnable = new StartAnimRunnable(animation,
                            dropTargetBar);
                    this.animation = animation;

                    if (scrolled) {
                        // Start on the next frame, after layout
                        toView.post(startAnimRunnable);
                    } else {
                        startAnimRunnable.run();
                    }
                    return animation;
                }

                // Same centre and radius as the opening path; a 1080 x 1920 view gives a starting
                // radius of about 1101.4.
                int x = revealView.getMeasuredWidth();
                int y = revealView.getMeasuredHeight();

                final int cx = x / 2;
                final int cy = y / 2;
                final float radius = (float) Math.hypot(cx, cy);

                revealView.setVisibility(View.VISIBLE);
                // Maps the 0–255 setting to 0–1: 255 gives 1.0 and 128 gives about 0.50.
                float revealAlpha = SettingsProvider.getInt(launcher,
                        "ui_drawer_card_transparency",
                        255) * 1f / 0xFF;
                revealView.setAlpha(revealAlpha);

                revealView.setTranslationY(0);
                layerViews.put(revealView, buildAndSetLayer);

                // finalLoc is where the panel's centre ends up: over the source icon or over the
                // anchor view.
                int[] finalLoc;
                if (hideFilters) {
                    finalLoc = Utilities.getCenterDeltaInScreenSpace(revealView,
                            launcher.getRevealAnchorView(), null);
                } else {
                    finalLoc = Utilities.getCenterDeltaInScreenSpace(revealView, fromView, null);
                }
                float initialY = finalLoc[1];
                float initialX = finalLoc[0];

                // Past the early return above revealAnimate is true, so decel is the LogDecelerate
                // curve and each revealAnimate choice below takes its first branch.
                final TimeInterpolator decel;
                if (revealAnimate) {
                    decel = new LogDecelerateInterpolator(100, 0);
                } else {
                    decel = new DecelerateInterpolator(1f);
                }

                // The slide starts 16 ms after the drop-target bar duration and lasts 16 ms less
                // than the reveal, so it ends together with the circle. With 200 and 240, the
                // slide runs from 216 to 440 ms and the circle from 200 to 440 ms.
                ObjectAnimator drawerAnim = ObjectAnimator.ofFloat(revealView,
                    View.TRANSLATION_Y, 0, initialY);
                drawerAnim.setDuration(revealDuration - 16);
                drawerAnim.setStartDelay(dropTargetBarDuration + 16);
                drawerAnim.setInterpolator(decel);
                animation.play(drawerAnim);

                drawerAnim = ObjectAnimator.ofFloat(revealView,
                        View.TRANSLATION_X, 0, initialX);
                drawerAnim.setDuration(revealDuration - 16);
                drawerAnim.setStartDelay(dropTargetBarDuration + 16);
                drawerAnim.setInterpolator(decel);
                animation.play(drawerAnim);

                // For apps getStartAlpha is 1, so no fade is added and the panel stays at
                // revealAlpha while the circle shrinks. Widgets fade from revealAlpha to 0.3 over
                // the reveal duration.
                final float initialAlpha = (revealAnimate) ? pCb.getStartAlpha(revealView) :
                    0f;
                ObjectAnimator alphaAnim;
                if (initialAlpha != 1f) {
                    alphaAnim = ObjectAnimator.ofFloat(revealView, View.ALPHA,
                            revealAlpha, initialAlpha);
                    alphaAnim.setDuration(revealAnimate ? revealDuration : 150);
                    alphaAnim.setStartDelay(revealAnimate ? 0 :
                                dropTargetBarDuration + 16);
                    alphaAnim.setInterpolator(decel);
                    animation.play(alphaAnim);
                }

                // Content follows the same delayed slide, but its fade to 0 has no start delay and
                // finishes within the first 100 ms.
                layerViews.put(contentView, buildAndSetLayer);
                ObjectAnimator alphaA = ObjectAnimator.ofFloat(contentView,
                        View.TRANSLATION_Y, 0, initialY);
                contentView.setTranslationY(0f);
                alphaA.setDuration(revealDuration - 16);
                alphaA.setInterpolator(decel);
                alphaA.setStartDelay(dropTargetBarDuration + 16);
                animation.play(alphaA);

                contentView.setAlpha(revealAlpha);
                alphaA = ObjectAnimator.ofFloat(contentView, View.ALPHA, revealAlpha, 0f);
                alphaA.setDuration(100);
                alphaA.setInterpolator(decel);
                animation.play(alphaA);

                // Search bar and top menu fade out in 100 ms from the start and get hardware
                // layers. Only the search bar is set back to full alpha by the end listener.
                if (searchBar != null) {
                    searchBar.setAlpha(1f);
                    alphaAnim = ObjectAnimator.ofFloat(searchBar, View.ALPHA, 1f, 0f);
                    alphaAnim.setDuration(revealAnimate ? 100 : 150);
                    alphaAnim.setInterpolator(decel);
                    alphaAnim.setStartDelay(revealAnimate ? 0 :
                                dropTargetBarDuration + 16);
                    layerViews.put(searchBar, buildAndSetLayer);
                    animation.play(alphaAnim);
                }

                if (topMenu != null) {
                    topMenu.setAlpha(1f);
                    alphaAnim = ObjectAnimator.ofFloat(topMenu, View.ALPHA, 1f, 0f);
                    alphaAnim.setDuration(revealAnimate ? 100 : 150);
                    alphaAnim.setInterpolator(decel);
                    alphaAnim.setStartDelay(revealAnimate ? 0 :
                                dropTargetBarDuration + 16);
                    layerViews.put(topMenu, buildAndSetLayer);
                    animation.play(alphaAnim);
                }

                // The circle collapses to the callbacks' radius: half the all-apps button size for
                // apps, and 0 for widgets.
                final float finalRevealRadius = pCb.getRevealRadius();

                // The end listener receives fromView, the button, as its second argument.
                final AnimatorListenerAdapter finalListener =
                        pCb.createEndListener(revealView, fromView);

                // Before Lollipop, RevealBackgroundView hides itself using dropTargetBarDuration
                // as its delay. Only the first returned animator carries the listener.
                if (!Utilities.ATLEAST_LOLLIPOP) {
                    int[] touchXY = new int[] {revealView.getWidth() / 2, revealView.getHeight()
                            / 2};
                    RevealBackgroundView rbv = (RevealBackgroundView) revealView;
                    rbv.setDelay(dropTargetBarDuration);
                    rbv.setDuration(revealDuration);

                    ValueAnimator[] anims = rbv.hideFromLocation(touchXY,
                            (int) finalRevealRadius);
                    if (finalListener != null) {
                        anims[0].addListener(finalListener);
                    }
                    animation.playTogether(anims);
                } else {

                    // Circular hide of the reveal view towards its center
                    final Animator revealAnim = UiThreadCircularReveal.createCircularReveal(revealView,
                            cx, cy, radius, finalRevealRadius);
                    // Shrinks from the full radius back to finalRevealRadius, delayed like the
                    // slide so circle and translation finish together.
                    revealAnim.setInterpolator(new LogDecelerateInterpolator(100, 0));
                    revealAnim.setDuration(revealDuration);
                    revealAnim.setStartDelay(dropTargetBarDuration);
                    if (finalListener != null) {
                        revealAnim.addListener(finalListener);
                    }
                    animation.play(revealAnim);
                }
            } else {
                toView.setVisibility(View.GONE);
            }
            // Shared end listener for both the reveal case and the hidden-panel case. toView ends
            // GONE, transitionables finish and the completion runnable runs. Layers drop back to
            // none, and the content's transforms, alpha and background are restored so the next
            // opening starts from rest. Then animation is cleared and the done hook runs.
            animation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        toView.setVisibility(View.GONE);
                        finishTransition(toView, animating, true);
                        finishTransition(dropTargetBar, animating, true);
                        if (onCompleteRunnable != null) {
                            onCompleteRunnable.run();
                        }
                        for (View v : layerViews.keySet()) {
                            if (layerViews.get(v) == 1) {
                                v.setLayerType(View.LAYER_TYPE_NONE, null);
                            }
                        }

                        if (contentView != null) {
                            contentView.setTranslationX(0);
                            contentView.setTranslationY(0);
                            contentView.setAlpha(1f);
                            if (bg != null) {
                                bg.setVisible(true, true);
                                bg.setAlpha(revealingViewAlpha);
                            }
                        }

                        if (searchBar != null) {
                            searchBar.setAlpha(1f);
                        }

                        clearAnimation();
                        pCb.onTransitionDone();
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // The apps panel is reported hidden when the set starts, not when it ends.
                        if (toView instanceof AllAppsContainerView) {
                            launcher.onAppsViewVisibilityChanged(false, true, true);
                        }
                    }
            });
            // Deferred start as in the opening path. A stale set is skipped by the identity check
            // against the field, which the caller sets from the return value before this runs.
            toView.post(new Runnable() {
                @Override
                public void run() {
                    if (LauncherStateTransitionAnimation.this.animation != animation) {
                        return;
                    }
                    endTransition(toView, animating, false);
                    endTransition(dropTargetBar, animating, false);
                    for (View v : layerViews.keySet()) {
                        if (layerViews.get(v) == 1) {
                            v.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                        }
                        if (Utilities.ATLEAST_LOLLIPOP) {
                            if (Utilities.isViewAttachedToWindow(v)) {
                                v.buildLayer();
                            }
                        }
                    }
                    animation.start();
                }
            });
            return animation;
        }

        // Immediate path: with pull-up on, leaving NORMAL_HIDDEN lets the controller finish the
        // pull-down.
        if (Launcher.ALL_APPS_PULL_UP) {
            if (fromState == Workspace.State.NORMAL_HIDDEN) {
                this.allAppsController.finishPullDown();
            }
        }

        toView.setVisibility(View.GONE);

        // Full lifecycle back to back with toWorkspace true. Then visibility is reported, the done
        // hook runs, page indicators are hidden and the completion runnable runs, in that order.
        beginTransition(toView, animating, true);
        endTransition(toView, animating, true);
        finishTransition(toView, animating, true);

        beginTransition(dropTargetBar, animating, true);
        endTransition(dropTargetBar, animating, true);
        finishTransition(dropTargetBar, animating, true);

        if (toView instanceof AllAppsContainerView) {
            launcher.onAppsViewVisibilityChanged(false, true, true);
        }

        pCb.onTransitionDone();
        if (pageIndicators != null) {
            pageIndicators.setVisibility(View.GONE);
        }
        if (onCompleteRunnable != null) {
            onCompleteRunnable.run();
        }
        return null;
    }

    /**
     * Starts a set for the non-reveal paths once it is confirmed to still be the current
     * animation, giving focusView focus first; a null focusView only skips the focus request.
     */
    private class StartAnimRunnable implements Runnable {
        private final AnimatorSet animatorSet;
        private final View focusView;

        public StartAnimRunnable(AnimatorSet animatorSet, View focusView) {
            this.animatorSet = animatorSet;
            this.focusView = focusView;
        }

        @Override
        public void run() {
            if (LauncherStateTransitionAnimation.this.animation != animatorSet) {
                return;
            }
            if (focusView != null) {
                focusView.requestFocus();
            }
            animatorSet.start();
        }
    }

    private void startWidgetsTransition(Workspace.State fromState, Workspace.State toState, int toPage,
            boolean animated, final Runnable onCompleteRunnable) {
        WidgetsContainerView widgets = launcher.getWidgetsView();
        // The scrubber is hidden for the closing transition. These callbacks do not show it again;
        // only showWidgetsOverview's onTransitionDone does.
        widgets.setScrubberVisibility(View.INVISIBLE);

        PrivateTransitionCallbacks pCb = new PrivateTransitionCallbacks() {
            @Override
            float getStartAlpha(final View revealView) {
                // Widgets fade toward 0.3 while closing, matching the 0.3 they open from.
                return .3f;
            }

            @Override
            AnimatorListenerAdapter createEndListener(final View revealView, View toView) {
                return new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        revealView.setVisibility(View.INVISIBLE);
                    }
                };
            }
        };

        // getRevealRadius is not overridden, so the circle collapses to 0. No search bar or top
        // menu is passed.
        animation = buildTransitionAnimation(fromState, toState, toPage,
                launcher.getWidgetsButton(), widgets,
                widgets.getContentView(), widgets.getRevealView(),
                null, null, animated, onCompleteRunnable, pCb);
    }

    /**
     * Moves the search drop-target bar to toState's bar state. When a search bar view is given and
     * fromState is NORMAL, the first test (toState not NORMAL or fromState not NORMAL_HIDDEN)
     * always holds, so the bar switches with delay 0. Every other case uses the given delay.
     */
    private void applySearchBarState(AnimatorSet animation, Workspace.State fromState,
            Workspace.State toState, int delay, View searchBar) {
        SearchDropTargetBar.State state = toState.getSearchDropTargetBarState();

        if (searchBar != null) {
            if ((toState != Workspace.State.NORMAL || fromState != Workspace.State.NORMAL_HIDDEN)
                    && fromState == Workspace.State.NORMAL) {
                launcher.getSearchDropTargetBar().animateToState(state, 0);
                return;
            }
        }
        launcher.getSearchDropTargetBar().animateToState(state, delay);
    }

    /**
     * Called by end listeners. Once it is null, pending identity checks fail and cancelAnimation
     * has nothing to stop.
     */
    void clearAnimation() {
        animation = null;
    }

    /**
     * Fires the end callback on each transitionable interface the view implements, then sends
     * progress 1. Views implementing neither, and null, pass both instanceof tests untouched.
     */
    void finishTransition(View v, boolean animated, boolean toWorkspace) {
        if (v instanceof LauncherTransitionable) {
            ((LauncherTransitionable) v).onLauncherTransitionEnd(launcher, animated, toWorkspace);
        }
        if (v instanceof com.midelor.LauncherTransitionable) {
            ((com.midelor.LauncherTransitionable) v).onTransitionEnd(animated, toWorkspace);
        }
        setTransitionProgress(v, 1f);
    }

    /**
     * Prepare callbacks only, with no progress step.
     */
    void beginTransition(View v, boolean animated, boolean toWorkspace) {
        if (v instanceof LauncherTransitionable) {
            ((LauncherTransitionable) v).onLauncherTransitionPrepare(launcher, animated, toWorkspace);
        }
        if (v instanceof com.midelor.LauncherTransitionable) {
            ((com.midelor.LauncherTransitionable) v).onTransitionPrepare(animated, toWorkspace);
        }
    }

    /**
     * Despite its name this fires the start callbacks and then sends progress 0. Begin, end,
     * finish is the order every path in this class uses.
     */
    void endTransition(View v, boolean animated, boolean toWorkspace) {
        if (v instanceof LauncherTransitionable) {
            ((LauncherTransitionable) v).onLauncherTransitionStart(launcher, animated, toWorkspace);
        }
        if (v instanceof com.midelor.LauncherTransitionable) {
            ((com.midelor.LauncherTransitionable) v).onTransitionStart(animated, toWorkspace);
        }
        setTransitionProgress(v, 0f);
    }

    /**
     * Progress 0 from endTransition and 1 from finishTransition are the only values this class
     * sends.
     */
    void setTransitionProgress(View v, float progress) {
        if (v instanceof LauncherTransitionable) {
            ((LauncherTransitionable) v).onLauncherTransitionStep(launcher, progress);
        }
        if (v instanceof com.midelor.LauncherTransitionable) {
            ((com.midelor.LauncherTransitionable) v).onTransitionStep(progress);
        }
    }

    /**
     * Opens the apps drawer. Animation is dropped in power-save mode (Lollipop and later) or when
     * animations are disabled. The circle grows from half the all-apps button size, and the button
     * is hidden while it plays. onTransitionDone optionally cancels the search and re-enables
     * touch on the apps list, and the returned set, or null, becomes the current animation.
     */
    public void showAppsDrawer(final Workspace.State fromState, boolean animated,
            final boolean cancelSearch) {
        final AllAppsContainerView appsView = launcher.getAppsView();
        View launcherIcon = launcher.getAllAppsButton();

        boolean powerManagerAnimated = animated;
        if (Utilities.ATLEAST_LOLLIPOP) {
            PowerManager powerManager = (PowerManager) launcher.getSystemService(
                    Context.POWER_SERVICE);
            if (powerManager != null) {
                powerManagerAnimated &= !powerManager.isPowerSaveMode();
            }
        }
        powerManagerAnimated &= Utilities.isAnimationEnabled(launcher);

        PrivateTransitionCallbacks pCb = new PrivateTransitionCallbacks() {
            @Override
            public float getStartAlpha(View revealView) {
                return 1f;
            }

            @Override
            public float getRevealRadius() {
                return launcher.getDeviceProfile().allAppsButtonSize / 2;
            }

            @Override
            void onTransitionDone() {
                if (cancelSearch) {
                    appsView.cancelSearch();
                }
                ((AllAppsRecyclerView) appsView.getRecyclerView()).setTouchEnable(true);
            }

            @Override
            AnimatorListenerAdapter createEndListener(final View revealView, final View toView) {
                return new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (toView != null) {
                            toView.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (toView != null) {
                            toView.setVisibility(View.VISIBLE);
                        }
                    }};
            }};

        // The header view fills the filter slot, so it fades in with the search bar and top menu.
        animation = createTransitionAnimation(fromState, Workspace.State.NORMAL_HIDDEN, launcherIcon,
                appsView,
                appsView.getContentView(),
                appsView.getRevealView(), appsView.getSearchBarView(), appsView.getHeaderView(),
                appsView.getTopMenuView(), powerManagerAnimated, pCb);
    }

    /**
     * Opens the widgets panel into OVERVIEW_HIDDEN. Its reveal starts at 0.3 alpha from a zero
     * radius, and the scrubber becomes visible once the transition is done. No end listener is
     * created, so the reveal view is left as it is at the end.
     */
    public void showWidgetsOverview(final Workspace.State fromState, boolean animated) {
        final WidgetsContainerView widgetsView = launcher.getWidgetsView();
        View launcherIcon = launcher.getWidgetsButton();

        boolean powerManagerAnimated = animated;
        if (Utilities.ATLEAST_LOLLIPOP) {
            PowerManager powerManager = (PowerManager) launcher.getSystemService(
                    Context.POWER_SERVICE);
            if (powerManager != null) {
                powerManagerAnimated &= !powerManager.isPowerSaveMode();
            }
        }
        powerManagerAnimated &= Utilities.isAnimationEnabled(launcher);

        PrivateTransitionCallbacks pCb = new PrivateTransitionCallbacks() {
            @Override
            public float getStartAlpha(View revealView) {
                return 0.3f;
            }

            /** Shows the scrubber again once the transition is done. */
            @Override
            void onTransitionDone() {
                widgetsView.setScrubberVisibility(View.VISIBLE);
            }
        };
        animation = createTransitionAnimation(fromState, Workspace.State.OVERVIEW_HIDDEN, launcherIcon,
                widgetsView,
                widgetsView.getContentView(),
                widgetsView.getRevealView(), null, null, null, powerManagerAnimated, pCb);
    }

    /**
     * Closes a panel. APPS and APPS_SPRING_LOADED go to the apps transition; any other value, null
     * included, goes to the widgets transition. On the apps branch, toPage reaches
     * buildTransitionAnimation through startAllAppsTransition's duration parameter.
     */
    public void transitionToState(final Launcher.State toAppsWidgetsStateOrNull,
            final Workspace.State fromState,
            final Workspace.State toState, int toPage, final boolean animated,
            final Runnable onCompleteRunnable) {
        if (toState != Workspace.State.NORMAL && toState != Workspace.State.SPRING_LOADED
                && toState != Workspace.State.OVERVIEW) {
            Workspace.State targetState = Workspace.State.NORMAL;
        }
        if ((toAppsWidgetsStateOrNull == Launcher.State.APPS
                || toAppsWidgetsStateOrNull == Launcher.State.APPS_SPRING_LOADED)) {
            startAllAppsTransition(fromState, toState, toPage, animated, onCompleteRunnable);
        } else {
            startWidgetsTransition(fromState, toState, toPage, animated, onCompleteRunnable);
        }
    }

    /**
     * Per-panel hooks for both builders. The defaults are: no end listener (the builders check for
     * null), start alpha 0, reveal radius 0 so the circle starts or ends at a point, and no
     * completion work.
     */
    abstract static class PrivateTransitionCallbacks {
        AnimatorListenerAdapter createEndListener(View r, View t) { return null; }
        float getStartAlpha(View l) { return 0f; }
        float getRevealRadius() { return 0f; }
        void onTransitionDone() {}
    }
}
