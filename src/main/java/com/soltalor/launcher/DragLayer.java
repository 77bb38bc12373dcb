/*
 * Root view of the launcher that gives the drag controller the first look at every touch and
 * otherwise behaves as a FrameLayout. It maps points and rects between its own pixels and any
 * descendant's, through each view's position, scroll, translation and scale. A drag view is flown
 * between two rects by one shared ValueAnimator, and finishing it ends the deferred drag. It also
 * hosts a temporary frame that resizes a widget in cells, and passes the system insets on to each
 * Insettable child. Children whose LayoutParams set customPosition are placed at pixel x, y in
 * onLayout.
 */
package com.soltalor.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowInsets;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.midelor.ItemInfo;

import java.util.ArrayList;

/** The Launcher's root: it lays out the desktop, dock and bars, and hands them the insets. */
public class DragLayer extends FrameLayout {
    /** animateView's end styles: the view goes, or stays where it landed. */
    public static final int ANIMATION_END_DISAPPEAR = 0;
    public static final int ANIMATION_END_REMAIN_VISIBLE = 2;

    /**
     * The last system-window insets; every Insettable child gets its own copy, both when they
     * change and when the child is added later.
     */
    private final Rect insets = new Rect();
    private DragController dragController;
    /**
     * The running drop animation, or null; animateView cancels any running one first, so at most
     * one flies at a time.
     */
    private ValueAnimator dropAnim;
    /**
     * Cleared only when an animation ends with ANIMATION_END_DISAPPEAR; with any other style
     * getAnimatedView keeps returning the landed view.
     */
    private DragView dropView;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets windowInsets) {
        // The four system-window insets become one rect; the insets are returned as they came, not
        // consumed.
        setInsets(new Rect(windowInsets.getSystemWindowInsetLeft(),
                windowInsets.getSystemWindowInsetTop(), windowInsets.getSystemWindowInsetRight(),
                windowInsets.getSystemWindowInsetBottom()));
        return windowInsets;
    }

    /**
     * Until this is called, touches get plain FrameLayout handling.
     */
    public void setup(DragController dragController) {
        this.dragController = dragController;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once the controller claims a touch (a drag is under way), the layer intercepts it and
        // the children stop getting the gesture.
        if (dragController != null && dragController.onInterceptTouchEvent(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragController != null && dragController.onTouchEvent(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /** The drag view a drop animation is moving, or null. */
    public View getAnimatedView() {
        return dropView;
    }

    /** Maps coord (in this layer's frame) into descendant's frame. */
    public void mapCoordInSelfToDescendant(View descendant, int[] coord) {
        // The chain runs from descendant up to this layer (exclusive); it is undone top-down, the
        // inverse of getDescendantCoordRelativeToSelf.
        ArrayList<View> ancestry = new ArrayList<>();
        View view = descendant;
        while (view != this && view != null) {
            ancestry.add(view);
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        float x = coord[0];
        float y = coord[1];
        for (int i = ancestry.size() - 1; i >= 0; i--) {
            View v = ancestry.get(i);
            // The descendant's own scroll is left out, as in the forward mapping.
            int scrollX = v == descendant ? 0 : v.getScrollX();
            int scrollY = v == descendant ? 0 : v.getScrollY();
            // Example: a child at left 100 with scaleX 2 and no scroll or translation maps layer x
            // 300 to (300 - 100) / 2 = 100.
            x = (x - v.getLeft() + scrollX - v.getTranslationX()) / v.getScaleX();
            y = (y - v.getTop() + scrollY - v.getTranslationY()) / v.getScaleY();
        }
        // Rounding to whole pixels means a round trip can be off by one pixel.
        coord[0] = Math.round(x);
        coord[1] = Math.round(y);
    }

    /**
     * Flies view from rect from to rect to (drag layer pixels), scaling it from initScale to
     * finalScale and fading it to finalAlpha. When it ends, onCompleteRunnable runs; with
     * ANIMATION_END_DISAPPEAR the view goes and the deferred drag ends.
     */
    public void animateView(final DragView view, final Rect from, final Rect to,
            final float finalAlpha, final float initScaleX, final float initScaleY,
            final float finalScaleX, final float finalScaleY, int duration,
            final Interpolator motionInterpolator, final Interpolator alphaInterpolator,
            final Runnable onCompleteRunnable, final int animationEndStyle, View anchorView) {
        // Cancelling a started ValueAnimator also calls onAnimationEnd, so the old animation's
        // runnable and cleanup run before the new view takes over.
        if (dropAnim != null) {
            dropAnim.cancel();
        }
        dropView = view;
        // The fade starts from the view's alpha at this moment, not from 1.
        final float initialAlpha = view.getAlpha();
        dropAnim = ValueAnimator.ofFloat(0f, 1f);
        // A negative duration means the default of 250 ms; zero is kept as given.
        dropAnim.setDuration(duration < 0 ? 250 : duration);
        dropAnim.setInterpolator(motionInterpolator != null ? motionInterpolator
                : new DecelerateInterpolator(1.5f));
        dropAnim.addUpdateListener(animation -> {
            float fraction = animation.getAnimatedFraction();
            // The animated fraction has already been through the motion interpolator;
            // alphaInterpolator, when given, is applied on top of it.
            float alphaFraction = alphaInterpolator == null ? fraction
                    : alphaInterpolator.getInterpolation(fraction);
            // A DragView sits at the layer's top-left, so its translation is its position; only
            // the rects' left and top are used. Example: from.left 40, to.left 240, fraction 0.5
            // gives translationX 140.
            view.setTranslationX(from.left + (to.left - from.left) * fraction);
            view.setTranslationY(from.top + (to.top - from.top) * fraction);
            view.setScaleX(initScaleX + (finalScaleX - initScaleX) * fraction);
            view.setScaleY(initScaleY + (finalScaleY - initScaleY) * fraction);
            // Example: alpha 1 fading to 0 at alphaFraction 0.25 gives 0.75.
            view.setAlpha(initialAlpha * (1 - alphaFraction) + finalAlpha * alphaFraction);
        });
        dropAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The runnable runs before cleanup, so it still sees the drag view in place.
                if (onCompleteRunnable != null) {
                    onCompleteRunnable.run();
                }
                // Without a drag controller the view is removed directly; other end styles leave
                // it and dropView as they are.
                if (animationEndStyle == ANIMATION_END_DISAPPEAR) {
                    if (dragController != null) {
                        dragController.onDeferredEndDrag(view);
                    } else {
                        view.remove();
                    }
                    dropView = null;
                }
                // Cleared so that a later call does not cancel an animator that has already
                // finished.
                dropAnim = null;
            }
        });
        dropAnim.start();
    }

    /**
     * Flies the drag view onto child (which stays hidden until it lands), then runs
     * onFinishAnimationRunnable.
     */
    public void animateViewIntoPosition(DragView dragView, final View child,
            final Runnable onFinishAnimationRunnable, View anchorView) {
        // A DragView is laid out at the layer's top-left and moved by translation, so its current
        // place is its rect moved to that translation.
        Rect from = new Rect();
        getViewRectRelativeToSelf(dragView, from);
        from.offsetTo(Math.round(dragView.getTranslationX()), Math.round(dragView.getTranslationY()));
        Rect to = new Rect();
        // The child's drawn scale becomes the drag view's final scale, so it lands the size the
        // child is drawn.
        float scale = getDescendantRectRelativeToSelf(child, to);
        // The drag view is placed so that its centre lands on the child's centre.
        to.offset((to.width() - dragView.getMeasuredWidth()) / 2,
                (to.height() - dragView.getMeasuredHeight()) / 2);
        // Hidden so the item does not show twice in flight; the completion runnable shows it again
        // before the caller's runnable runs.
        child.setVisibility(INVISIBLE);
        animateView(dragView, from, to, 1f, dragView.getScaleX(), dragView.getScaleY(), scale,
                scale, 300, null, null, () -> {
                    child.setVisibility(VISIBLE);
                    if (onFinishAnimationRunnable != null) {
                        onFinishAnimationRunnable.run();
                    }
                }, ANIMATION_END_DISAPPEAR, anchorView);
    }

    /**
     * Shows a frame over widget, a widget of cellLayout; a finger on the frame's outer third
     * drags that edge. On release the widget takes the cells the frame's edges moved to, when
     * they are on the grid, free and no smaller than its min span, and its item (itemInfo, or
     * the widget's tag when null) is stored.
     */
    public void addResizeFrame(ItemInfo itemInfo, final LauncherAppWidgetHostView widget,
            final CellLayout cellLayout) {
        final ItemInfo info = itemInfo != null ? itemInfo : (ItemInfo) widget.getTag();
        final Rect start = new Rect();
        // The frame starts over the widget's drawn bounds in layer pixels; scale later turns
        // finger pixels into cells.
        final float scale = getDescendantRectRelativeToSelf(widget, start);
        final LayoutParams lp = new LayoutParams(start.width(), start.height());
        // customPosition makes onLayout place the frame at lp.x, lp.y instead of by gravity.
        lp.customPosition = true;
        lp.x = start.left;
        lp.y = start.top;
        GradientDrawable border = new GradientDrawable();
        border.setStroke(4, Color.WHITE);
        View frame = new View(getContext());
        frame.setBackground(border);
        // Whether the left, top, right and bottom edges follow the finger (1) or stay (0).
        final int[] edges = new int[4];
        // The raw screen point of ACTION_DOWN; dx and dy are measured from it, so layer scrolling
        // does not affect them.
        final float[] down = new float[2];
        frame.setOnTouchListener((v, ev) -> {
            int dx = Math.round(ev.getRawX() - down[0]);
            int dy = Math.round(ev.getRawY() - down[1]);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Only the outer thirds pick edges: the top-left corner picks left and top,
                    // while the middle of both axes picks none, so moving then changes nothing.
                    edges[0] = ev.getX() < v.getWidth() / 3f ? 1 : 0;
                    edges[1] = ev.getY() < v.getHeight() / 3f ? 1 : 0;
                    edges[2] = ev.getX() > v.getWidth() * 2 / 3f ? 1 : 0;
                    edges[3] = ev.getY() > v.getHeight() * 2 / 3f ? 1 : 0;
                    down[0] = ev.getRawX();
                    down[1] = ev.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A moved left or top edge shifts the origin, and the size changes by (far
                    // edge - near edge) * delta. Example: width 300 with the left edge picked and
                    // dx -60 gives x 60 further left and width 360; the size never drops below 1
                    // px.
                    lp.x = start.left + edges[0] * dx;
                    lp.y = start.top + edges[1] * dy;
                    lp.width = Math.max(1, start.width() + (edges[2] - edges[0]) * dx);
                    lp.height = Math.max(1, start.height() + (edges[3] - edges[1]) * dy);
                    v.requestLayout();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Cancel is handled like a release: the frame goes and the move is applied.
                    removeView(v);
                    CellLayout.LayoutParams cell = (CellLayout.LayoutParams) widget.getLayoutParams();
                    // Pixels become cells at the drawn cell size, rounded. Example: cellWidth 200,
                    // scale 1 and dx 260 give 1.3, so 1 cell.
                    dx = Math.round(dx / (cellLayout.cellWidth * scale));
                    dy = Math.round(dy / (cellLayout.cellHeight * scale));
                    int x = cell.cellX + edges[0] * dx;
                    int y = cell.cellY + edges[1] * dy;
                    int spanX = cell.cellHSpan + (edges[2] - edges[0]) * dx;
                    int spanY = cell.cellVSpan + (edges[3] - edges[1]) * dy;
                    // When any check fails nothing changes: the widget keeps its cells and nothing
                    // is stored.
                    if (x >= 0 && y >= 0 && spanX >= info.minSpanX && spanY >= info.minSpanY
                            && x + spanX <= cellLayout.getCountX() && y + spanY <= cellLayout.getCountY()
                            && cellLayout.isFree(x, y, spanX, spanY, widget)) {
                        // The view is moved first, then the item takes the same cells and is
                        // written to the database.
                        cellLayout.placeChild(widget, x, y, spanX, spanY);
                        info.cellX = x;
                        info.cellY = y;
                        info.spanX = spanX;
                        info.spanY = spanY;
                        LauncherModel.updateItemInDatabase(getContext(), info);
                    }
                    break;
            }
            // Every event is consumed, so the frame keeps the whole gesture.
            return true;
        });
        // Added last, so the frame draws above the other children.
        addView(frame, lp);
    }

    /** Passes the system bar insets on to the children that lay themselves out by them. */
    public void setInsets(Rect newInsets) {
        // Each child gets a new Rect, so a child changing its copy leaves the layer's insets
        // unchanged.
        insets.set(newInsets);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Insettable) {
                ((Insettable) child).setInsets(new Rect(insets));
            }
        }
    }

    public Rect getInsets() {
        return insets;
    }

    @Override
    public void onViewAdded(View child) {
        // Children added after the insets arrived still get them.
        super.onViewAdded(child);
        if (child instanceof Insettable) {
            ((Insettable) child).setInsets(new Rect(insets));
        }
    }

    /**
     * Writes descendant's bounds in this layer's coordinates into r and returns the scale the
     * descendant is drawn at.
     */
    public float getDescendantRectRelativeToSelf(View descendant, Rect r) {
        // Descendant's (0,0) is mapped for the origin, and its size is the measured size times the
        // total scale. Example: 100x80 at scale 0.5 with the origin at (20,30) gives (20, 30, 70,
        // 70).
        int[] coord = new int[2];
        float scale = getDescendantCoordRelativeToSelf(descendant, coord);
        r.set(coord[0], coord[1], (int) (coord[0] + scale * descendant.getMeasuredWidth()),
                (int) (coord[1] + scale * descendant.getMeasuredHeight()));
        return scale;
    }

    /** Maps coord (in descendant's frame) into this layer's frame; returns the total scale. */
    public float getDescendantCoordRelativeToSelf(View descendant, int[] coord) {
        // Walks upward, applying each view's scale, offset, scroll and translation; the total
        // scale multiplies only X scales and is used for both axes.
        float scale = 1f;
        float[] point = {coord[0], coord[1]};
        View view = descendant;
        while (view != this && view != null) {
            // The descendant's own scroll is left out: a TextView scrolls its text.
            int scrollX = view == descendant ? 0 : view.getScrollX();
            int scrollY = view == descendant ? 0 : view.getScrollY();
            // Example: point 10 in a view at left 50 with scaleX 2 becomes 10 * 2 + 50 = 70 in its
            // parent.
            point[0] = point[0] * view.getScaleX() + view.getLeft() - scrollX
                    + view.getTranslationX();
            point[1] = point[1] * view.getScaleY() + view.getTop() - scrollY
                    + view.getTranslationY();
            scale *= view.getScaleX();
            ViewParent parent = view.getParent();
            // Stops at this layer, or at the root when descendant is not under it.
            view = parent instanceof View ? (View) parent : null;
        }
        coord[0] = Math.round(point[0]);
        coord[1] = Math.round(point[1]);
        return scale;
    }

    /** Writes v's bounds in this layer's coordinates into r. */
    public void getViewRectRelativeToSelf(View v, Rect r) {
        int[] loc = new int[2];
        // Both locations are window coordinates, so their difference is v's place in this layer;
        // the size is v's unscaled measured size.
        getLocationInWindow(loc);
        int x = loc[0];
        int y = loc[1];
        v.getLocationInWindow(loc);
        int left = loc[0] - x;
        int top = loc[1] - y;
        r.set(left, top, left + v.getMeasuredWidth(), top + v.getMeasuredHeight());
    }

    /** Children placed at x, y in pixels when customPosition is set. */
    public static class LayoutParams extends FrameLayout.LayoutParams {
        /**
         * Pixel position in this layer, used only while customPosition is true.
         */
        public int x;
        public int y;
        public boolean customPosition;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children inflated into the layer get DragLayer.LayoutParams, so onLayout can check
        // customPosition.
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // FrameLayout places every child first; custom-positioned children are then placed again
        // at x, y at their measured size.
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp instanceof LayoutParams && ((LayoutParams) lp).customPosition) {
                LayoutParams p = (LayoutParams) lp;
                child.layout(p.x, p.y, p.x + child.getMeasuredWidth(), p.y + child.getMeasuredHeight());
            }
        }
    }
}
