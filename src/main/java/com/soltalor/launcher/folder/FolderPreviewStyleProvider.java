package com.soltalor.launcher.folder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.soltalor.launcher.DeviceProfile;
import com.soltalor.launcher.DragLayer;
import com.soltalor.launcher.DragView;
import com.soltalor.launcher.FastBitmapDrawable;
import com.soltalor.launcher.FolderIcon;
import com.soltalor.launcher.LauncherAppState;
import com.soltalor.launcher.LauncherApplication;
import com.soltalor.launcher.R;
import com.soltalor.launcher.Utilities;
import com.soltalor.launcher.settings.SettingData;

import java.util.ArrayList;

/**
 * Base for every preview style: it holds the folder icon being painted plus the slide state, and
 * declares the hooks used to draw, size and animate items. The nested subclasses all have private
 * constructors, so code outside this class obtains them through createProvider.
 */
public abstract class FolderPreviewStyleProvider {
    /**
     * Set once by the constructor; every subclass reads the folder, title padding, preview views
     * and scale from it, and calls invalidate on it to get a redraw.
     */
    protected FolderIcon icon;

    /**
     * Fraction of the icon scale the grid and fan styles give their items; being public and
     * static, a change reaches every such provider at its next layout. With icon scale 1, items
     * are scaled by 0.78.
     */
    public static float previewScale = 0.78f;
    /**
     * Slide distance in pixels for the grid styles' toggle animation. It is static, so all
     * providers share one value, and each grid updateLayout call overwrites it.
     */
    private static int previewSize = 200;

    /**
     * Current slide offset in pixels, written by the animateToggle animators as they run from 0 up
     * to previewSize; grid draws add it to outgoing items and add progress minus previewSize to
     * current ones.
     */
    public float progress = 0.0f;
    /**
     * When false, the grid draws paint the outgoing preview from previewItems and clip items at
     * the grid edges. Within this class only the end of the closing toggle animation sets it back
     * to true.
     */
    public boolean settled = true;

    static int getPreviewSize() {
        return previewSize;
    }

    /**
     * Static, so whichever grid provider laid out last decides the value that getPreviewSize
     * returns to every provider.
     */
    static void setPreviewSize(int previewSize) {
        FolderPreviewStyleProvider.previewSize = previewSize;
    }

    /**
     * Maps a stored style number to a new provider for the icon. Values 0 to 6 each pick one
     * subclass, and any other value, such as 7 or -1, falls back to the stack style.
     */
    static public FolderPreviewStyleProvider createProvider(int style, FolderIcon icon, boolean useCustomStyle) {
        FolderPreviewStyleProvider provider;

        // With custom styles off the style number is ignored entirely: even style 4 yields the
        // cover provider, whose getStyle reports -1.
        if (!useCustomStyle) return new FolderPreviewStyleMakeCoverProvider(icon);

        switch (style) {
            case 0:
                provider = new FolderPreviewStyleStackProvider(icon);
                break;
            case 1:
                provider = new FolderPreviewStyleFanProvider(icon);
                break;
            case 2:
                provider = new FolderPreviewStyleGrid2Provider(icon);
                break;
            case 3:
                provider = new FolderPreviewStyleGrid2x3Provider(icon);
                break;
            case 4:
                provider = new FolderPreviewStyleGrid3Provider(icon);
                break;
            case 5:
                provider = new FolderPreviewStyleLineProvider(icon);
                break;
            case 6:
                provider = new FolderPreviewStyleClippedProvider(icon);
                break;
            default:
                provider = new FolderPreviewStyleStackProvider(icon);
        }
        return provider;
    }

    protected FolderPreviewStyleProvider(FolderIcon icon) {
        this.icon = icon;
    }

    /**
     * Paints the preview items onto the icon's canvas; implementations may refresh their layout
     * first and return early when there is nothing to show.
     */
    public abstract void draw(Canvas canvas);

    /**
     * Returns the number createProvider maps to this subclass, so for styles 0 to 6 it equals the
     * style the provider was created with; the cover provider returns -1.
     */
    public abstract int getStyle();

    public abstract int getIconResId();

    /**
     * Animates a newly added item's drawable into the preview. Implementations forward the
     * animation's end, and most also its start, to the given listener.
     */
    public abstract void animateIn(final Drawable item, int duration, final AnimatorListenerAdapter animatorListenerAdapter);

    /**
     * Moves the drag view from the from rectangle to the slot for dragViewIndex: implementations
     * offset the to rectangle in place and pass onCompleteRunnable on to dragLayer.animateView.
     */
    public abstract void animateDrop(DragLayer dragLayer, DragView dv, Rect from, Rect to, float scaleRelativeToDragLayer, int dragViewIndex, Runnable onCompleteRunnable);

    /**
     * Receives the unscaled item size and the icon's measured width. Implementations compare
     * these, or values derived from them, with the previous call and redo their layout only when
     * something changed.
     */
    public abstract void updateLayout(int itemSize, int iconSize);

    /**
     * Derives the unscaled item size from the drawable and lays the preview out
     * for the icon's measured width.
     */
    public void updateItemSize(Drawable drawable) {
        // A drawable whose bounds were never set reports width 0, so the intrinsic width stands
        // in; bounds 0 wide with intrinsic width 96 give 96.
        int right = drawable.getBounds().width() == 0 ? drawable.getIntrinsicWidth() : drawable.getBounds().width();

        // When the boolean resource R.bool.e is true, the larger of intrinsic and bounds width is
        // taken instead, so bounds 72 wide with intrinsic width 96 give 96 rather than 72.
        if(LauncherApplication.getInstance().getResources().getBoolean(R.bool.e)){
            right = drawable.getIntrinsicWidth() >= drawable.getBounds().width() ? drawable.getIntrinsicWidth() : drawable.getBounds().width();
        }

        // Dividing by the default scale removes scaling already present in the drawable's size:
        // width 96 with a default scale of 1.2 passes 80 on. The cast truncates, so 97 / 1.2 =
        // 80.8 also becomes 80.
        updateLayout((int) (right / SettingData.getDefaultScale(icon.getContext())), icon.getMeasuredWidth());
    }


    /**
     * Mutable per-item draw state: a translation inside the preview, a scale applied to the
     * canvas, an integer tint or brightness level and the drawable to paint. Providers reuse
     * instances across frames, so every field a draw depends on must be rewritten before drawing.
     */
    public static class PreviewItemDrawingParams {
        PreviewItemDrawingParams(float transX, float transY, float scale, int overlayAlpha) {
            this.transX = transX;
            this.transY = transY;
            this.scale = scale;
            // The fourth argument lands in alpha, which providers read differently: the fan uses
            // it as a black tint alpha, the stack, line and cover styles as a white tint alpha,
            // the clipped style as a brightness or tint factor, and the grid draws ignore it.
            this.alpha = overlayAlpha;
        }

        /**
         * Changes position and scale only; alpha, drawable, anim and hidden keep their earlier
         * values, so callers reset alpha themselves when it matters.
         */
        protected void setTransform(float x, float y, float scale) {
            this.transX = x;
            this.transY = y;
            this.scale = scale;
        }

        @Override
        public String toString() {
            return "transX:" + transX + " transY:" + transY + " scale:" + scale;
        }

        public float transX;
        public float transY;
        public float scale;
        public Drawable drawable;
        /**
         * Set and read only by the clipped style, where a null value marks a slot whose first
         * FolderIcon.FolderPreviewItemAnim has not been started yet.
         */
        public FolderIcon.FolderPreviewItemAnim anim;
        public int alpha;
        /**
         * Read only by the clipped style's draw loop; a true value leaves that slot out of the
         * frame.
         */
        public boolean hidden;
    }

    /**
     * Static, raw-typed list shared by all providers. The grid draws cast each entry to TextView
     * and paint it as the outgoing preview while settled is false; a null or empty list skips that
     * pass.
     */
    public static ArrayList previewItems;

    /**
     * Lays up to four items out on a circle inside the icon's previewBackground and clips them to
     * it, keeping one persistent params object per slot. setup fixes the geometry, computePosition
     * gives each slot's place, and slot animations are started through
     * FolderIcon.FolderPreviewItemAnim.
     */
    public static class FolderPreviewStyleClippedProvider extends FolderPreviewStyleProvider {
        /**
         * Icon of the first previewed item, or a placeholder built in refreshItems; draw passes it
         * to updateItemSize so the layout follows that icon's size.
         */
        private Drawable coverDrawable;
        private int iconSize;
        private int iconPx;

        /**
         * widthPx, radius, cellSize, ratio and isRtl are all written together by setup, and
         * computePosition and getScaleFor read them, so they stay zero until the first
         * updateLayout runs setup.
         */
        private float widthPx;
        private float radius;
        private float cellSize;
        private float ratio;
        private boolean isRtl;
        /**
         * True from the start to the end of an animateIn run. While set, draw skips refreshItems
         * so the params being animated are not overwritten, and with an empty folder it also skips
         * the clip and translation.
         */
        public boolean animating;


        /**
         * Sets the size of the circle items sit on: radius is 1.33 times half the preview width,
         * so a 100 px preview gives radius 66.5 before per-item spacing is added.
         */
        final float radiusFactor = 1.33f;
        /**
         * Widens the circle for each item beyond two: with four items computePosition multiplies
         * the radius by 1 + 0.15 * 2 / 2 = 1.15.
         */
        final float spacingFactor = 0.15f;

        /**
         * Item scales before the ratio is applied: 0.58 for one or two items and 0.48 for four or
         * more, with 0.53 written directly in getScaleFor for three.
         */
        final float firstScale = 0.58f;
        final float lastScale = 0.48f;

        private Rect boundsCache = new Rect();
        /**
         * One params object per previewed slot, never more than getMaxItems entries once
         * refreshItems has run; draw paints it from the last entry to the first.
         */
        private ArrayList itemList;
        /**
         * Scratch output for computePosition, reused so drawing allocates nothing; index 0 holds x
         * and index 1 holds y.
         */
        private float[] positionBuffer = new float[2];
        private int lastCount = -1;

        Paint paint;

        /**
         * Scratch params that layoutItem fills for each drop and keeps; it starts with alpha 255
         * and zero translation and scale.
         */
        public PreviewItemDrawingParams firstItemParams;
        private PreviewItemDrawingParams emptyParams;

        /**
         * Centers the drawable at its intrinsic size with scale 1, as computeItemParams does for
         * index -1; params.drawable must be set because its size is read. A 100 px preview with a
         * 60 px icon gives offsets of 20.
         */
        private PreviewItemDrawingParams centerParams(PreviewItemDrawingParams params) {
            Drawable d = params.drawable;

            params.setTransform(
                    (widthPx - d.getIntrinsicWidth()) / 2.0f,
                    (widthPx - d.getIntrinsicHeight()) / 2.0f,
                    1);
            return params;
        }

        /**
         * Starts with an empty slot list; slots are created by refreshItems or animateIn, and
         * geometry stays zero until updateLayout calls setup.
         */
        private FolderPreviewStyleClippedProvider(FolderIcon icon) {
            super(icon);
            itemList = new ArrayList();
            paint = new Paint();
            firstItemParams = new PreviewItemDrawingParams(0, 0, 0, 255);
            emptyParams = new PreviewItemDrawingParams(0, 0, 0, 0);
        }

        /**
         * Finds the drop slot for index in icon coordinates, writes its rounded center into center
         * and returns the slot's scale. The params are stored back into firstItemParams, so the
         * next call reuses the same object.
         */
        private float layoutItem(int index, int[] center) {

            // Lays the slot out as if the dropped item were the last of index + 1 items, so a drop
            // at index 2 uses the three-item arrangement and lands at the bottom center.
            PreviewItemDrawingParams params = computeItemParams(index, index + 1, firstItemParams);
            firstItemParams = params;
            // computeItemParams positions are relative to the background; adding its draw origin
            // moves them into the icon's coordinates.
            params.transX += (float) icon.previewBackground.getDrawX();
            params.transY += (float) icon.previewBackground.getDrawY();

            float gridPosX = params.transX;
            // The center is the left edge plus half the scaled icon width and the top plus half
            // the scaled height; transY 10, scale 0.5 and iconSize 96 give a center y of 10 + 24 =
            // 34.
            float gridPosY = params.transY + params.scale * iconSize / 2;
            float centerX = gridPosX + iconSize * params.scale / 2;
            float centerY = gridPosY;

            center[0] = Math.round(centerX);
            center[1] = Math.round(centerY);

            return firstItemParams.scale;
        }


        /**
         * Converts the slot center from icon to drag-layer scale, shifts the target so the drag
         * view's center lands there, and animates for 400 ms to the slot scale times the same
         * factor.
         */
        @Override
        public void animateDrop(DragLayer dragLayer, DragView dv, Rect from, Rect to, float scaleRelativeToDragLayer, int dragViewIndex, Runnable onCompleteRunnable) {
            int[] cc = new int[2];
            float scale = layoutItem(dragViewIndex, cc);
            cc[0] = Math.round(cc[0] * scaleRelativeToDragLayer);
            cc[1] = Math.round(cc[1] * scaleRelativeToDragLayer);
            // The offset subtracts half the drag view's size so its center, not its corner, meets
            // the slot: a center of (50, 40) with a 100 by 80 view gives an offset of (0, 0).
            to.offset(cc[0] - dv.getMeasuredWidth() / 2, cc[1] - dv.getMeasuredHeight() / 2);
            float finalScale = scale * scaleRelativeToDragLayer;


            // Slots within the four previewed positions scale about the horizontal middle; for
            // index 4 or more the horizontal pivot moves to the left edge.
            float xPivot = dragViewIndex < getMaxItems() ? 0.5f : 0;
            dragLayer.animateView(dv, from, to, xPivot, 1f, 1f,
                    finalScale, finalScale, 400,
                    new DecelerateInterpolator(2), new AccelerateInterpolator(2),
                    onCompleteRunnable, 0, null);
        }

        /**
         * Reuses the first slot's params, or creates them when the list is empty, gives them the
         * new drawable and starts a FolderIcon.FolderPreviewItemAnim on them, with the animating
         * flag set for the duration.
         */
        @Override
        public void animateIn(Drawable drawable, int duration, AnimatorListenerAdapter animatorListenerAdapter) {
            int toFrame = -1, toIndex = -1;
            int fromFrame = -1, fromIndex = -1;
            // The frame and index pairs handed to the animation depend on whether slots already
            // exist: with slots the from pair becomes (0, 2) and the to pair stays (-1, -1); with
            // none the roles are swapped.
            if (itemList.size() > 0) {
                fromFrame = 0;
                fromIndex = 2;
            } else {
                toFrame = 0;
                toIndex = 2;
            }


            // computeParams uses the folder's current item count, so the entering item lands where
            // refreshItems would place item 0.
            PreviewItemDrawingParams params = computeParams(0, itemList.size() > 0 ? (PreviewItemDrawingParams) itemList.get(0) : null);
            // Prevents a duplicate entry when the existing first slot was reused rather than
            // created.
            if (!itemList.contains(params)) {
                itemList.add(params);
            }

            params.drawable = drawable;
            final AnimatorListenerAdapter closeAnimatorListenerAdapter = animatorListenerAdapter;
            FolderIcon.FolderPreviewItemAnim anim = new FolderIcon.FolderPreviewItemAnim(icon, params, fromFrame, fromIndex, toFrame, toIndex, duration, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animator) {
                    super.onAnimationCancel(animator);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    // Clearing the flag lets the next draw call refreshItems again and rebuild
                    // positions from the folder.
                    animating = false;

                    // The caller's listener is optional here: only its end callback is forwarded,
                    // and only when the listener is non-null.
                    if (closeAnimatorListenerAdapter != null) {
                        closeAnimatorListenerAdapter.onAnimationEnd(animator);
                    }
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    super.onAnimationStart(animator);
                    animating = true;
                }
            });

            params.anim = anim;

            anim.start();

        }

        /**
         * Runs background and circle setup only when the unscaled item size or the measured icon
         * width differs from the last call; draw reaches this on every frame through
         * updateItemSize, so the guard keeps frames cheap.
         */
        @Override
        public void updateLayout(int itemSize, int iconSize) {

            if (this.iconSize != itemSize || this.iconPx != iconSize) {
                DeviceProfile grid = LauncherAppState.getInstance(icon.getContext()).getInvariantDeviceProfile().getDeviceProfile();

                this.iconSize = itemSize;
                this.iconPx = iconSize;

                lastCount = icon.titleView.getPaddingTop();

                // The background is sized first because the setup call below reads its resulting
                // size as the available width.
                icon.previewBackground.setup(icon.getResources().getDisplayMetrics(), grid, icon, iconSize, icon.titleView.getPaddingTop());
                // The unscaled item size becomes cellSize, so ratio ends up as preview width
                // divided by item size.
                setup(icon.previewBackground.size, itemSize, Utilities.isRtl(icon.getResources()));
                // Passing false makes every slot's position be recomputed for the new geometry,
                // not just its drawable.
                refreshItems(false);


            }

        }

        /**
         * Paints, in order, the background circle, the clipped items from last to first, the mask
         * when layer clipping is in use, and the outline; the circle and outline appear only when
         * previewBackground reports no layout of its own.
         */
        @Override
        public void draw(Canvas canvas) {
            // Keeps the layout in step with the cover icon's size before anything is drawn;
            // updateLayout returns early when that size is unchanged.
            if (coverDrawable != null) {
                updateItemSize(coverDrawable);
            }

            if(!icon.previewBackground.hasLayout()) {
                icon.previewBackground.drawBackgroundCircle(canvas, paint);
            }

            // Without a folder there are no items to paint, so at most the background circle has
            // been drawn.
            if (icon.folder == null) return;


            int saveCount = canvas.save();
            int min = 0;

            // The clip and translation apply whenever the folder has items or no animation runs.
            // With an empty folder during an animation, min stays 0, so only the first slot, if
            // present, is drawn, without clip or offset.
            if (icon.folder.getItemCount() != 0 || !animating) {

                // With hardware acceleration and USE_LAYER_CLIP, items go into an offscreen layer
                // that drawMask later cuts to shape; otherwise the canvas is clipped directly
                // before the items are drawn.
                if (Utilities.USE_LAYER_CLIP && (canvas.isHardwareAccelerated())) {
                    saveCount = canvas.saveLayer(0, 0, icon.getWidth(), icon.getHeight(), null, Canvas.ALL_SAVE_FLAG);
                } else {
                    saveCount = canvas.save();
                    icon.previewBackground.clipCanvas(canvas);
                }
                // Moves the origin to the background's offsets so slot translations, which
                // computePosition gives relative to the preview square, fall inside the circle.
                canvas.translate((float) icon.previewBackground.getLeftOffset(), (float) icon.previewBackground.getTopOffset());
                min = itemList.size() - 1;
            }


            // Refreshing during an animation would overwrite the params the animation drives, so
            // it runs only while idle.
            if (!animating) {
                refreshItems(false);
            }


            // Walks from the last slot to the first so item 0 is painted last and stays on top;
            // the size check covers slots that refreshItems removed after min was taken.
            for (int index = min; index >= 0; --index) {
                if (index >= itemList.size()) continue;
                PreviewItemDrawingParams params = (PreviewItemDrawingParams) itemList.get(index);
                if (!params.hidden) {
                    drawItem(canvas, params);
                }
            }

            if (Utilities.USE_LAYER_CLIP && (canvas.isHardwareAccelerated())) {
                icon.previewBackground.drawMask(canvas);
            }
            // Restoring to the saved count undoes the layer or clip and the translation in one
            // step.
            canvas.restoreToCount(saveCount);


            if(!icon.previewBackground.hasLayout()) {
                icon.previewBackground.drawOutline(canvas, paint);
            }


        }

        /**
         * Shrinks items as the count grows, then multiplies by ratio so the size is relative to
         * the preview width: with ratio 1.25, two items get 0.725 and four get 0.6.
         */
        private float getScaleFor(int itemCount) {
            float scale;
            if (itemCount <= 2) {
                scale = firstScale;
            } else if (itemCount == 3) {
                scale = 0.53f;
            } else {
                scale = lastScale;
            }

            scale *= ratio;
            return scale;
        }

        @Override
        public int getIconResId() {
            return 0;
        }

        @Override
        public int getStyle() {
            return 6;
        }

        /**
         * Works like computeParams but takes the item count from the caller, so layoutItem can
         * size a slot for a count the folder does not have yet. Index -1 centers the drawable at
         * scale 1, index 4 or more centers a scaled item, and lower indexes go on the circle.
         */
        public PreviewItemDrawingParams computeItemParams(int index, int itemCount, PreviewItemDrawingParams params) {

            if (index == -1) {
                return centerParams(params);
            }

            float scale = getScaleFor(itemCount);

            float transX = 0f;
            float transY = 0f;

            // Overflow items share the preview center: widthPx 100, cellSize 96 and scale 0.6 put
            // both offsets at 50 - 28.8 = 21.2.
            if (index >= 4) {
                transX = widthPx / 2 - cellSize * scale / 2;
                transY = transX;
            } else {
                computePosition(index, itemCount, positionBuffer);

                transX = positionBuffer[0];
                transY = positionBuffer[1];
            }

            // With null params a fresh object is returned; otherwise the given object is updated,
            // its alpha reset to 0, and returned.
            if (params == null) {
                return new PreviewItemDrawingParams(
                        transX, transY, scale, 0);
            }

            params.setTransform(transX, transY, scale);
            params.alpha = 0;
            return params;
        }

        /**
         * Positions slot index for the folder's actual item count; refreshItems and animateIn use
         * it, and it creates params when handed null.
         */
        public PreviewItemDrawingParams computeParams(int index, PreviewItemDrawingParams params) {

            int itemCount = icon.folder.getItemCount();
            float scale = getScaleFor(itemCount);

            float transX = 0f;
            float transY = 0f;

            if (index >= 4) {
                transX = widthPx / 2 - cellSize * scale / 2;
                transY = transX;
            } else {
                computePosition(index, itemCount, positionBuffer);

                transX = positionBuffer[0];
                transY = positionBuffer[1];
            }

            if (params == null) {
                params = new PreviewItemDrawingParams(
                        transX, transY, scale, 0);
            }

            params.setTransform(transX, transY, scale);
            params.alpha = 0;
            return params;

        }


        /**
         * Caps the previewed items at four; refreshItems and computePosition both clamp to this
         * value.
         */
        public int getMaxItems() {
            return 4;
        }


        /**
         * Draws one item at its translation and scale with the drawable's bounds forced to an
         * iconSize square, then restores both the canvas and the drawable's earlier bounds.
         */
        public void drawItem(Canvas canvas, PreviewItemDrawingParams params) {

            float transX = params.transX;
            float transY = params.transY;
            float px = transX;
            float py = transY;
            canvas.save();
            canvas.translate(px, py);
            float v = params.scale;
            canvas.scale(v, v);

            Drawable d = params.drawable;


            if (d != null) {
                // The drawable is the one a folder item's TextView holds, so its bounds are saved
                // here and put back after drawing.
                boundsCache.set(d.getBounds());
                d.setBounds(0, 0, iconSize, iconSize);
                // A FastBitmapDrawable has its brightness set to the params alpha just for this
                // draw and restored right after, so the item view keeps its own brightness.
                if (d instanceof FastBitmapDrawable) {
                    FastBitmapDrawable fastDrawable = (FastBitmapDrawable) d;
                    int oldBrightness = fastDrawable.getBrightness();

                    fastDrawable.setBrightness(params.alpha);
                    d.draw(canvas);
                    fastDrawable.setBrightness(oldBrightness);
                } else {

                    // Other drawables get a white SRC_ATOP tint whose alpha is params.alpha times
                    // 255; with alpha 0, as the compute methods set, the tint is fully transparent
                    // and the icon draws unchanged.
                    int color = Color.argb((int) (params.alpha * 255.0f), 255, 255, 255);
                    d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    d.draw(canvas);
                    d.clearColorFilter();
                }
                d.setBounds(boundsCache);
            }
            canvas.restore();
        }

        /**
         * Places item n of itemCount on a circle around the preview center and writes the top-left
         * corner of its scaled box into outPos. Angles run counterclockwise from the positive x
         * axis, and y takes the negated sine because screen y grows downward.
         */
        private void computePosition(int n, int itemCount, float[] outPos) {

            // Layouts use two, three or four positions: a single item is placed as the first of
            // two, and five or more items are treated as four.
            int numItemsInPreviewLayout = Math.max(Math.min(itemCount, getMaxItems()), 2);

            double startAngle = 0f;
            double dr = 0f;
            int multiplier = 0;
            switch (numItemsInPreviewLayout) {
                case 2:
                    // Two items: theta = startAngle + n * pi. Left to right, item 0 sits at
                    // the left end of the horizontal diameter and item 1 at the right; right
                    // to left mirrors this.
                    startAngle = !isRtl ? Math.PI : 0;
                    dr = 0;
                    multiplier = 1;
                    break;

                case 3:
                    // Three items start at pi, shift by -30 degrees and step by -120, giving 150
                    // degrees (upper left), 30 degrees (upper right) and -90 degrees (bottom
                    // center).
                    startAngle = Math.PI;
                    dr = Math.PI / 6f;
                    multiplier = -1;
                    break;

                case 4:
                    // Four items start at pi, shift by -45 degrees and step by -90, giving 135,
                    // 45, -45 and -135 degrees; the flip below turns this into a two by two grid
                    // in reading order.
                    startAngle = Math.PI;
                    dr = Math.PI / 4f;
                    multiplier = -1;
                    break;
            }

            // The circle grows with the item count: a 100 px preview has radius 66.5, so four
            // items give r = 76.475 and two give 66.5.
            double r = (radius * (1 + spacingFactor * (numItemsInPreviewLayout - 2) / 2));
            // x and y below halve r, so item centers actually sit at distance r / 2 from the
            // preview center.
            double theta = startAngle + (dr * multiplier) + (n * (2 * Math.PI / numItemsInPreviewLayout)) * multiplier;
            // Half the scaled item size, subtracted so the point on the circle becomes the item's
            // center rather than its corner.
            float h = (cellSize * getScaleFor(numItemsInPreviewLayout)) / 2;
            float x = (widthPx / 2f) + (float) (r * Math.cos(theta) / 2) - h;
            float y = (widthPx / 2f) + (float) (-r * Math.sin(theta) / 2) - h;

            // For the bottom pair, rotating by pi mirrors x only: item 2 moves to the lower left
            // and item 3 to the lower right while y keeps them in the lower row.
            if (numItemsInPreviewLayout == 4 && (n == 2 || n == 3)) {
                theta = theta + Math.PI;
                x = (widthPx / 2f) + (float) (r * Math.cos(theta) / 2) - h;
            }

            outPos[0] = x;
            outPos[1] = y;

        }


        /**
         * Index 1 of getCompoundDrawables is the drawable above the text, which this class treats
         * as the item's icon.
         */
        private Drawable getIconDrawable(final TextView child) {
            return child.getCompoundDrawables()[1];
        }

        /**
         * Stores the preview geometry: availableSpace is the background size, countX is the
         * unscaled item size, and the radius comes out as 0.665 times the width.
         */
        public void setup(int availableSpace, int countX, boolean isRtl) {
            widthPx = availableSpace;
            radius = widthPx * radiusFactor / 2f;
            cellSize = countX;
            this.isRtl = isRtl;
            // Converts the fixed item scales to this preview: a 120 px preview with 96 px items
            // gives a ratio of 1.25.
            ratio = widthPx / (cellSize * 1);
        }

        /**
         * Brings itemList in line with the first getMaxItems folder items, assigns their icons
         * and, unless imm is true, recomputes their positions. A slot's
         * FolderIcon.FolderPreviewItemAnim is started only while its anim field is still null.
         */
        public void refreshItems(boolean imm) {

            final ArrayList<View> items = icon.folder.getItemsInReadingOrder();
            int N = Math.min(items.size(), getMaxItems());

            int previousSize = itemList.size();

            // Surplus slots are removed from the end, so the first slots keep their objects and
            // any animations attached to them.
            while (N < itemList.size()) {
                itemList.remove(itemList.size() - 1);
            }

            // New slots start at zero translation, scale and alpha until computeParams fills them
            // in.
            while (N > itemList.size()) {
                itemList.add(new PreviewItemDrawingParams(0, 0, 0, 0));
            }


            for (int index = 0; index < itemList.size(); index++) {

                final PreviewItemDrawingParams params = (PreviewItemDrawingParams) itemList.get(index);

                params.drawable = getIconDrawable((TextView) items.get(index));
                // With imm true only the drawables change, earlier positions are kept, and
                // coverDrawable is left as it was.
                if (!imm) {
                    computeParams(index, params);

                    // coverDrawable is set only while still null, so the first icon seen here
                    // stays the cover on later refreshes.
                    if (coverDrawable == null) {
                        coverDrawable = params.drawable;
                    }
                }

                // An animation object is built for every slot, but started only for slots without
                // one; it receives the slot index, the previous list size, the index again and the
                // new count.
                FolderIcon.FolderPreviewItemAnim anim = new FolderIcon.FolderPreviewItemAnim(icon, params, index, previousSize, index, N, 400, null);
                if (params.anim == null) {
                    params.anim = anim;
                    anim.start();
                }

            }

            // With no cover found, a placeholder FastBitmapDrawable is built from the device
            // profile's iconBoxHeight and cellHeight and the icon is invalidated. A missing app
            // state or profile returns early, and any exception is caught and ignored, leaving
            // coverDrawable null.
            try {
                if (coverDrawable == null) {
                    LauncherAppState app = LauncherAppState.getInstance(icon.getContext());
                    if (app == null) return;
                    if (app.getInvariantDeviceProfile() == null) return;
                    DeviceProfile grid = app.getInvariantDeviceProfile().getDeviceProfile();

                    coverDrawable = new FastBitmapDrawable(grid.iconBoxHeight, grid.cellHeight);
                    icon.invalidate();
                }
            } catch (Exception e) {

            }
        }

    }

    /**
     * Draws up to nine items in a three by three grid; while settled is false it slides the
     * outgoing preview right and the current one in from the left by progress.
     */
    public static class FolderPreviewStyleGrid3Provider extends FolderPreviewStyleProvider {
        /**
         * Gap between cells as a fraction of the unscaled item size; 0.06 of a 74 px item is 4.44
         * px.
         */
        private final float gap = 0.06f;

        private Rect boundsCache = new Rect();

        /**
         * Side of the square the three columns fill, set in updateLayout from the ring animator's
         * icon size at the item scale.
         */
        private int gridSize;

        /**
         * Item size after scaling in updateLayout; drawItem forces each drawable's bounds to this
         * square before scaling the canvas.
         */
        private int itemSize;
        /**
         * offsetX and offsetY place the grid inside the icon; drawItem and layoutItem add them to
         * every slot's translation.
         */
        private int offsetX;
        private int offsetY;

        /**
         * Measured icon width from the previous updateLayout; starting at -1 means the first call
         * always computes the layout.
         */
        private int lastLayoutKey = -1;

        /**
         * True while animateIn runs; draw then paints only animParams.
         */
        boolean animating = false;

        /**
         * One scratch object reused for every slot in draw and layoutItem, so each slot's values
         * replace the previous slot's.
         */
        private PreviewItemDrawingParams firstParams = new PreviewItemDrawingParams(0, 0, 0, 0);
        private PreviewItemDrawingParams animParams = new PreviewItemDrawingParams(0, 0, 0, 0);

        /**
         * Adds anti-aliasing and bitmap filtering to paints drawn through the canvas, smoothing
         * the down-scaled icons.
         */
        private final static DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);


        private FolderPreviewStyleGrid3Provider(FolderIcon icon) {
            super(icon);
        }

        /**
         * Draws one item at offset plus translation and scale with bounds forced to itemSize,
         * restoring the drawable's bounds afterward. While sliding, the item is clipped, in its
         * own unscaled units, at the grid's left edge and past the start of the third column.
         */
        private void drawItem(Canvas canvas, PreviewItemDrawingParams params) {
            float transX = params.transX;
            float transY = params.transY;
            float px = offsetX + transX;
            float py = transY + offsetY;

            // Items scrolled past two thirds of the preview are not drawn.
            if (params.transX > icon.previewImage.getWidth() * 2 / 3) return;

            canvas.save();
            canvas.translate(px, py);
            float v = params.scale;
            canvas.scale(v, v);

            Drawable d = params.drawable;
            canvas.setDrawFilter(drawFilter);

            if (d != null) {
                boundsCache.set(d.getBounds());
                d.setBounds(0, 0, itemSize, itemSize);
                d.setFilterBitmap(true);

                if (!settled) {
                    int clipAtLeft = 0;
                    int clipAtRight = itemSize;
                    // The threshold is the left edge of the third column, two cells and two gaps
                    // in, and an item beyond it loses its overshoot divided by scale, because the
                    // clip is applied after canvas.scale. With itemSize 74 and scale 0.351, cells
                    // are 25 px and gaps 4 px, so the threshold is 58 and a transX of 68 keeps 74
                    // - 28 = 46 units.
                    if (params.transX > (int) (itemSize * params.scale) * 2 + (int) (itemSize * gap) * 2) {
                        clipAtRight = itemSize - (int) ((params.transX - ((int) (itemSize * params.scale) * 2 + (int) (itemSize * gap) * 2)) / params.scale);
                        // At least one unit stays visible, so the clip rectangle in this branch is
                        // never empty.
                        clipAtRight = Math.max(1, clipAtRight);
                    } else if (params.transX < 0) {
                        // Items entering from the left lose their negative offset divided by
                        // scale, held between 0 and one unit less than the right clip.
                        clipAtLeft = (int) (-params.transX / params.scale);
                        clipAtLeft = Math.max(0, Math.min(clipAtRight - 1, clipAtLeft));
                    }

                    canvas.clipRect(clipAtLeft, 0, clipAtRight, itemSize);
                }

                d.draw(canvas);
                d.clearColorFilter();

                d.setBounds(boundsCache);
            }
            canvas.restore();
        }

        /**
         * Returns early when the folder info hides the preview, when there is no folder, or when
         * the folder is empty and nothing animates. Otherwise it may draw the outgoing preview
         * shifted right by progress, then either the current items shifted by progress minus
         * previewSize or just the animating item.
         */
        @Override
        public void draw(Canvas canvas) {
            if (icon.getFolderInfo().previewHidden) {
                return;
            }

            Folder2 folder = icon.getFolder();
            if (folder == null) return;
            if (folder.getItemCount() == 0 && !animating) return;
            ArrayList<View> items = new ArrayList<>();

            TextView iconToDrawUponDismiss;

            // The outgoing preview is drawn only while a slide is under way and the folder has a
            // pagedView; it comes from the shared previewItems list, not from this folder's items.
            if (folder.pagedView != null && !settled) {
                final ArrayList previews = FolderPreviewStyleProvider.previewItems;
                if (previews != null && previews.size() > 0) {
                    final int N = Math.min(previews.size(), getMaxItems());
                    try {
                        // The layout is refreshed from the first outgoing icon so the outgoing
                        // items use a matching item size.
                        updateItemSize(((TextView) previews.get(0)).getCompoundDrawables()[1]);
                        for (int index = 0; index < N; index++) {
                            final TextView v = (TextView) previews.get(index);
                            Drawable drawable = v.getCompoundDrawables()[1];

                            firstParams = computeItemParams(index, firstParams);
                            firstParams.drawable = drawable;
                            // Outgoing items move right by progress: at progress 0 they sit in
                            // their slots, at previewSize they have moved previewSize pixels away.
                            firstParams.transX += progress;
                            drawItem(canvas, firstParams);
                        }
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                }
            }

            Drawable d;
            items = folder.getItemsInReadingOrder();
            // The layout follows the entering drawable during animateIn, otherwise the first
            // current item's icon; with no items and no animation neither branch runs.
            if (animating) {
                d = animParams.drawable;
                updateItemSize(d);
            } else if (items.size() > 0) {
                iconToDrawUponDismiss = (TextView) items.get(0);
                d = iconToDrawUponDismiss.getCompoundDrawables()[1];
                updateItemSize(d);
            }


            if (!animating) {
                final int numItemsInPreviewLayout = Math.min(items.size(), getMaxItems());
                for (int index = 0; index < numItemsInPreviewLayout; index++) {
                    final TextView v = (TextView) items.get(index);
                    Drawable drawable = v.getCompoundDrawables()[1];

                    firstParams = computeItemParams(index, firstParams);
                    firstParams.drawable = drawable;
                    // While sliding, current items start previewSize pixels left of their slots
                    // and arrive as progress reaches previewSize: with previewSize 112 and
                    // progress 56 they sit 56 px short.
                    firstParams.transX += settled ? 0 : (progress - getPreviewSize());
                    drawItem(canvas, firstParams);
                }
            } else {
                drawItem(canvas, animParams);
            }
        }

        /**
         * isOpen true runs a 100 ms animator from 0 to 0, which holds progress at 0 and then
         * chains into the closing run; isOpen false animates progress from 0 to previewSize over
         * 500 ms and sets settled at the end. Each update invalidates the icon so it redraws with
         * the new progress.
         */
        public void animateToggle(boolean isOpen) {

            ValueAnimator animator;

            if (isOpen) {
                animator = ValueAnimator.ofFloat(0, 0);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {

                        progress = (Float) valueAnimator.getAnimatedValue();
                        icon.invalidate();
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animateToggle(false);
                    }
                });
            } else {
                animator = ValueAnimator.ofFloat(0, getPreviewSize());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        progress = (Float) valueAnimator.getAnimatedValue();
                        icon.invalidate();
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        settled = true;
                    }
                });
            }
            animator.setDuration(!isOpen ? 500 : 100);
            animator.start();
        }

        /**
         * Places slot position in a three-column grid whose cells together span gridSize, with
         * gaps added on top, and returns the given params updated or a new object when given null.
         * With gridSize 78 and itemSize 74 the scale is 0.351, a cell is about 26 px, and column 2
         * starts at 52 + 8.88 = 60.9 px.
         */
        public PreviewItemDrawingParams computeItemParams(int position, PreviewItemDrawingParams params) {
            PreviewItemDrawingParams dp = null;


            float scale = gridSize * 1.0f / (itemSize * 3);

            float transX;
            float transY;


            if (position < 9) {
                final int row = position / 3;
                final int col = position % 3;

                transX = itemSize * scale * col + col * gap * itemSize;
                // Rows are pushed down by the title view's top padding, and the gaps grow with the
                // unscaled item size rather than the scaled cell.
                transY = itemSize * scale * row + icon.titleView.getPaddingTop() + row * gap * itemSize;
            } else {
                // Position 9 and beyond sits at the grid center, lowered by half the title
                // padding; the integer division drops an odd pixel.
                transY = (gridSize - itemSize * scale) / 2.0f + icon.titleView.getPaddingTop() / 2;
                transX = (gridSize - itemSize * scale) / 2.0f;
            }

            if (params == null) {
                dp = new PreviewItemDrawingParams(
                        transX, transY, scale, 0xFF);
            } else {
                params.transX = transX;
                params.transY = transY;
                params.scale = scale;
                params.alpha = 0xFF;
                dp = params;
            }


            return dp;
        }

        public int getMaxItems() {
            return 9;
        }

        /**
         * Starts the new drawable centered in the grid at its intrinsic size with scale 1 and
         * moves position and scale linearly to slot 0. The listener must be non-null, since both
         * callbacks are forwarded to it without a check.
         */
        @Override
        public void animateIn(Drawable drawable, final int duration, final AnimatorListenerAdapter listener) {
            updateItemSize(drawable);
            final PreviewItemDrawingParams endParams = computeItemParams(0, null);

            // Both operands are ints, so the halving is integer division before the value becomes
            // a float: gridSize 78 and an intrinsic width of 96 give -9.
            final float startX = (gridSize - drawable.getIntrinsicWidth()) / 2;
            final float startY = (int) ((gridSize - drawable.getIntrinsicHeight()) / 2) + icon.titleView.getPaddingTop() / 2;

            final float startTransX = startX;
            final float startTransY = startY;

            animParams.drawable = drawable;

            ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float progress = (Float) animator.getAnimatedValue();

                    // At fraction 0.5, a start of 10 and an end of 30 give 20; the scale runs from
                    // 1 to the slot scale the same way.
                    animParams.transX = startTransX + (progress * (endParams.transX - startTransX));
                    animParams.transY = startTransY + (progress * (endParams.transY - startTransY));
                    animParams.scale = 1f + (progress * (endParams.scale - 1f));

                    icon.invalidate();

                }
            });
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                    listener.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                    listener.onAnimationStart(animation);
                }
            });
            anim.setDuration(duration);
            anim.start();
        }

        @Override
        public int getStyle() {
            return 4;
        }

        @Override
        public int getIconResId() {
            return R.drawable.R3;
        }

        /**
         * Same drop flow as the other providers, except that the horizontal pivot is fixed at the
         * middle for every index.
         */
        @Override
        public void animateDrop(DragLayer dragLayer, DragView dv, Rect from, Rect to,
                                float scaleRelativeToDragLayer, int dragViewIndex, Runnable onCompleteRunnable) {
            int[] center = new int[2];
            float scale = layoutItem(dragViewIndex, center);
            center[0] = Math.round(center[0] * scaleRelativeToDragLayer);
            center[1] = Math.round(center[1] * scaleRelativeToDragLayer);
            to.offset(center[0] - dv.getMeasuredWidth() / 2,
                    center[1] - dv.getMeasuredHeight() / 2);
            float finalScale = scale * scaleRelativeToDragLayer;

            dragLayer.animateView(dv, from, to, 0.5f, 1, 1,
                    finalScale, finalScale, 400,
                    new DecelerateInterpolator(2), new AccelerateInterpolator(2),
                    onCompleteRunnable, 0, null);
        }

        /**
         * Returns the scale of slot index and writes its rounded center in icon coordinates,
         * computed as offset plus translation plus half the scaled item; the params also stay in
         * firstParams.
         */
        private float layoutItem(int index, int[] center) {

            PreviewItemDrawingParams params = computeItemParams(index, firstParams);
            firstParams = params;
            params.transX += (float) offsetX;
            params.transY += (float) offsetY;

            float gridPosX = params.transX;
            float gridPosY = params.transY;
            float centerX = gridPosX + itemSize * params.scale / 2;
            float centerY = gridPosY + params.scale * itemSize / 2;

            center[0] = Math.round(centerX);
            center[1] = Math.round(centerY);

            return firstParams.scale;

        }

        private float scaleRatio = 1.0f;

        /**
         * Computes the item scale, refreshes the shared previewSize on every call, and redoes the
         * grid size and offsets only when the scaled item size or the icon width changed.
         */
        @Override
        public void updateLayout(int itemSize, int iconSize) {

            scaleRatio = icon.getScale(icon.getContext(), icon.getFolderInfo());
            // With icon scale 1 the item scale is 0.78, or 0.6 when R.bool.e is true, so a 96 px
            // item becomes 74 or 57 px.
            float scale = scaleRatio * previewScale;
            if (LauncherApplication.getInstance().getResources().getBoolean(R.bool.e)) {
                scale = scaleRatio * 0.6f;
            }
            int iconSize0 = (int) (scaleRatio * (float) itemSize);

            int newItemSize = (int) ((float) itemSize * scale);


            // A ring icon size of 120 at scale 0.78 sets previewSize to (int) 112.32 = 112.
            setPreviewSize((int) (FolderIcon.FolderRingAnimator.iconSize * scale * 1.2f));

            if (this.itemSize != newItemSize || this.lastLayoutKey != iconSize) {

                this.itemSize = newItemSize;
                this.lastLayoutKey = iconSize;

                // The grid spans the ring icon size less padding on both sides, at the item scale:
                // 120 with padding 10 at 0.78 gives 78.
                gridSize = (int) ((FolderIcon.FolderRingAnimator.iconSize - FolderIcon.FolderRingAnimator.ringPadding * 2) * scale);
                float f;
                // In landscape, for a folder whose container is -100, the grid is centered within
                // previewImage using that view's position; otherwise it is centered in the
                // measured icon width.
                if (LauncherAppState.getInstance(icon.getContext()).getInvariantDeviceProfile().getDeviceProfile().isLandscape
                        && icon.getFolder().info.container == -100L) {
                    float gridF = gridSize * 1.0f;
                    offsetX = (int) (icon.previewImage.getX()
                            + (icon.previewImage.getWidth() - (this.itemSize * 3 + this.itemSize * 4 * gap) * (gridF / (this.itemSize * 3))) / 2.0f);
                    f = icon.previewImage.getY() - icon.getPaddingTop()
                            + (iconSize0 - gridSize - this.itemSize * 0.24f) / 2.0f;
                } else {
                    // Centering takes the two gaps, 0.12 of the item size, off the free width:
                    // width 100, grid 78 and item 74 give (100 - 78 - 8.88) / 2 = 6.
                    offsetX = (int) ((lastLayoutKey - gridSize - this.itemSize * 0.12f) / 2.0f);
                    // Vertically the grid is centered in a square of the item size times the icon
                    // scale, again allowing for the two gaps.
                    f = (iconSize0 - gridSize - this.itemSize * 0.12f) / 2.0f;
                }
                offsetY = (int) f;

            }
        }

    }

    /**
     * Draws up to six items in three columns and two rows, with the same slide, entry and drop
     * behavior as the three by three grid but a smaller gap and cells spanning 72 percent of the
     * grid width.
     */
    public static class FolderPreviewStyleGrid2x3Provider extends FolderPreviewStyleProvider {
        /**
         * Gap per cell as a fraction of item size; two of them make up the 0.06 used when
         * centering.
         */
        private final float gap = 0.03f;

        private Rect boundsCache = new Rect();

        private int gridSize;

        private int itemSize;
        private int offsetX;
        private int offsetY;

        private int lastLayoutKey = -1;

        boolean animating = false;

        private PreviewItemDrawingParams firstParams = new PreviewItemDrawingParams(0, 0, 0, 0);
        private PreviewItemDrawingParams animParams = new PreviewItemDrawingParams(0, 0, 0, 0);

        private final static DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);


        private FolderPreviewStyleGrid2x3Provider(FolderIcon icon) {
            super(icon);
        }

        private void drawItem(Canvas canvas, PreviewItemDrawingParams params) {
            float transX = params.transX;
            float transY = params.transY;
            float px = transX + offsetX;
            float py = transY + offsetY;
            canvas.save();
            canvas.translate(px, py);
            float v = params.scale;
            canvas.scale(v, v);

            Drawable d = params.drawable;
            canvas.setDrawFilter(drawFilter);

            if (d != null) {
                boundsCache.set(d.getBounds());
                d.setBounds(0, 0, itemSize, itemSize);
                d.setFilterBitmap(true);

                if (!settled) {
                    int clipAtLeft = 0;
                    int clipAtRight = itemSize;
                    // The right-hand clip starts at the third column's left edge, two cells plus
                    // two gaps in, as in the three by three grid.
                    if (params.transX > (int) (itemSize * params.scale) * 2 + (int) (itemSize * gap) * 2) {
                        clipAtRight = itemSize - (int) ((params.transX - ((int) (itemSize * params.scale) * 2 + (int) (itemSize * gap) * 2)) / params.scale);
                        clipAtRight = Math.max(1, clipAtRight);
                    } else if (params.transX < 0) {
                        clipAtLeft = (int) (-params.transX / params.scale);
                        clipAtLeft = Math.max(0, Math.min(clipAtRight - 1, clipAtLeft));
                    }

                    canvas.clipRect(clipAtLeft, 0, clipAtRight, itemSize);
                }

                d.draw(canvas);
                d.clearColorFilter();

                d.setBounds(boundsCache);
            }
            canvas.restore();
        }

        @Override
        public void draw(Canvas canvas) {
            if (icon.getFolderInfo().previewHidden) {
                return;
            }

            Folder2 folder = icon.getFolder();
            if (folder == null) return;
            if (folder.getItemCount() == 0 && !animating) return;
            ArrayList<View> items = new ArrayList<>();

            TextView iconToDrawUponDismiss;

            // Entries of previewItems are cast to TextView without a guard here, so each must be
            // one.
            if (folder.pagedView != null && !settled) {
                final ArrayList previews = FolderPreviewStyleProvider.previewItems;
                if (previews != null && previews.size() > 0) {
                    final int N = Math.min(previews.size(), getMaxItems());

                    updateItemSize(((TextView) previews.get(0)).getCompoundDrawables()[1]);
                    for (int index = 0; index < N; index++) {
                        final TextView v = (TextView) previews.get(index);
                        Drawable drawable = v.getCompoundDrawables()[1];


                        firstParams = computeItemParams(index, firstParams);
                        firstParams.drawable = drawable;
                        firstParams.transX += progress;
                        drawItem(canvas, firstParams);
                    }
                }
            }


            Drawable d;
            items = folder.getItemsInReadingOrder();
            if (animating) {
                d = animParams.drawable;
                updateItemSize(d);
            } else if (items.size() > 0) {
                iconToDrawUponDismiss = (TextView) items.get(0);
                d = iconToDrawUponDismiss.getCompoundDrawables()[1];
                updateItemSize(d);
            }


            if (!animating) {
                final int numItemsInPreviewLayout = Math.min(items.size(), getMaxItems());
                for (int index = 0; index < numItemsInPreviewLayout; index++) {
                    final TextView v = (TextView) items.get(index);
                    Drawable drawable = v.getCompoundDrawables()[1];

                    firstParams = computeItemParams(index, firstParams);
                    firstParams.drawable = drawable;
                    // Current items trail their slots by previewSize minus progress until the
                    // slide ends; once settled they are drawn in place.
                    firstParams.transX += settled ? 0 : (progress - getPreviewSize());
                    drawItem(canvas, firstParams);
                }
            } else {
                drawItem(canvas, animParams);
            }
        }

        /**
         * Same two-stage toggle as the three by three grid: a 100 ms hold at 0, then a 500 ms run
         * to previewSize that sets settled when it ends.
         */
        public void animateToggle(boolean isOpen) {

            ValueAnimator animator;

            if (isOpen) {
                animator = ValueAnimator.ofFloat(0, 0);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {

                        progress = (Float) valueAnimator.getAnimatedValue();
                        icon.invalidate();
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animateToggle(false);
                    }
                });
            } else {
                animator = ValueAnimator.ofFloat(0, getPreviewSize());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        progress = (Float) valueAnimator.getAnimatedValue();
                        icon.invalidate();
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        settled = true;
                    }
                });
            }
            animator.setDuration(!isOpen ? 500 : 100);
            animator.start();
        }

        public PreviewItemDrawingParams computeItemParams(int position, PreviewItemDrawingParams params) {
            PreviewItemDrawingParams dp = null;


            // Three columns share 72 percent of gridSize: gridSize 100 and itemSize 74 give scale
            // 72 / 222 = 0.324, about 24 px per cell.
            float scale = gridSize * 0.72f / (itemSize * 3);

            float transX;
            float transY;


            // Positions 0 to 5 fill two rows of three in reading order; position 5 has row 1 and
            // column 2, so with that scale it starts at x = 48 + 4.44 and one cell plus a 2.22 px
            // gap below the first row.
            if (position < 6) {

                final int row = position / 3;
                final int col = position % 3;

                transX = itemSize * scale * col + col * gap * itemSize;
                transY = itemSize * scale * row + icon.titleView.getPaddingTop() + row * gap * itemSize;

            } else {
                // Position 6 and beyond is centered in the full gridSize square, not in the 72
                // percent span.
                transY = (gridSize - itemSize * scale) / 2.0f + icon.titleView.getPaddingTop() / 2;
                transX = (gridSize - itemSize * scale) / 2.0f;
            }


            if (params == null) {
                dp = new PreviewItemDrawingParams(
                        transX, transY, scale, 0xFF);
            } else {
                params.transX = transX;
                params.transY = transY;
                params.scale = scale;
                params.alpha = 0xFF;
                dp = params;
            }


            return dp;
        }

        public int getMaxItems() {
            return 6;
        }

        /**
         * Same entry animation as the other grids: centered at intrinsic size with scale 1, then
         * linear to slot 0, with the listener required to be non-null.
         */
        @Override
        public void animateIn(Drawable drawable, final int duration, final AnimatorListenerAdapter listener) {
            updateItemSize(drawable);
            final PreviewItemDrawingParams endParams = computeItemParams(0, null);

            final float startX = (gridSize - drawable.getIntrinsicWidth()) / 2;
            final float startY = (int) ((gridSize - drawable.getIntrinsicHeight()) / 2) + icon.titleView.getPaddingTop() / 2;

            final float startTransX = startX;
            final float startTransY = startY;

            animParams.drawable = drawable;

            ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float progress = (Float) animator.getAnimatedValue();

                    animParams.transX = startTransX + (progress * (endParams.transX - startTransX));
                    animParams.transY = startTransY + (progress * (endParams.transY - startTransY));
                    animParams.scale = 1f + (progress * (endParams.scale - 1f));

                    icon.invalidate();

                }
            });
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                    listener.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                    listener.onAnimationStart(animation);
                }
            });
            anim.setDuration(duration);
            anim.start();
        }

        @Override
        public int getStyle() {
            return 3;
        }

        @Override
        public int getIconResId() {
            return R.drawable.R3;
        }

        @Override
        public void animateDrop(DragLayer dragLayer, DragView dv, Rect from, Rect to,
                                float scaleRelativeToDragLayer, int dragViewIndex, Runnable onCompleteRunnable) {
            int[] center = new int[2];
            float scale = layoutItem(dragViewIndex, center);
            center[0] = Math.round(center[0] * scaleRelativeToDragLayer);
            center[1] = Math.round(center[1] * scaleRelativeToDragLayer);
            to.offset(center[0] - dv.getMeasuredWidth() / 2,
                    center[1] - dv.getMeasuredHeight() / 2);
            float finalScale = scale * scaleRelativeToDragLayer;

            dragLayer.animateView(dv, from, to, 0.5f, 1, 1,
                    finalScale, finalScale, 400,
                    new DecelerateInterpolator(2), new AccelerateInterpolator(2),
                    onCompleteRunnable, 0, null);
        }

        /**
         * Same center computation as the other grids: offsets plus translation plus half the
         * scaled item, rounded, with the params kept in firstParams.
         */
        private float layoutItem(int index, int[] center) {

            PreviewItemDrawingParams params = computeItemParams(index, firstParams);
            firstParams = params;
            params.transX += (float) offsetX;
            params.transY += (float) offsetY;

            float gridPosX = params.transX;
            float gridPosY = params.transY;
            float centerX = gridPosX + itemSize * params.scale / 2;
            float centerY = gridPosY + params.scale * itemSize / 2;

            center[0] = Math.round(centerX);
            center[1] = Math.round(centerY);

            return firstParams.scale;

        }

        private float scaleRatio = 1.0f;

        /**
         * Computes the item scale and shared previewSize on every call, and recomputes grid size
         * and offsets only when the scaled item size or icon width changed.
         */
        @Override
        public void updateLayout(int itemSize, int iconSize) {

            scaleRatio = icon.getScale(icon.getContext(), icon.getFolderInfo());
            int iconSize0 = (int) ((float) itemSize * scaleRatio);
            float scale = scaleRatio * previewScale;
            if (LauncherApplication.getInstance().getResources().getBoolean(R.bool.e)) {
                scale = scaleRatio * 0.6f;
            }
            int newItemSize = (int) ((float) itemSize * scale);

            setPreviewSize((int) (FolderIcon.FolderRingAnimator.iconSize * scale * 1.2f));

            if (this.itemSize != newItemSize || this.lastLayoutKey != iconSize) {


                this.itemSize = newItemSize;
                this.lastLayoutKey = iconSize;

                // This grid's side uses the icon scale alone, not the item scale: scale 1, ring
                // size 120 and padding 10 give 100 while items are 74.
                gridSize = (int) ((FolderIcon.FolderRingAnimator.iconSize - FolderIcon.FolderRingAnimator.ringPadding * 2) * scaleRatio);
                float f;
                if (LauncherAppState.getInstance(icon.getContext()).getInvariantDeviceProfile().getDeviceProfile().isLandscape
                        && icon.getFolder().info.container == -100L) {
                    // In landscape for a container of -100, three scaled cells and three gaps are
                    // centered inside previewImage, and the rows are centered below its top.
                    float gridF = gridSize * 0.72f;
                    offsetX = (int) (icon.previewImage.getX()
                            + (icon.previewImage.getWidth() - (this.itemSize * 3 + this.itemSize * 3 * gap) * (gridF / (this.itemSize * 3))) / 2.0f);
                    f = icon.previewImage.getY() - icon.getPaddingTop()
                            + (iconSize0 - gridSize * 0.72f / 3.0f * 2.0f - this.itemSize * gap) / 2.0f;
                } else {
                    float layoutWidth = lastLayoutKey;
                    // Free width is the icon width less three cells at 0.72 of the grid and two
                    // 0.03 gaps: width 120, grid 100 and item 74 give (120 - 72 - 4.44) / 2 = 21.
                    offsetX = (int) ((layoutWidth - gridSize * 0.72f / 3.0f * 3.0f - this.itemSize * 0.06f) / 2.0f);
                    // Vertical centering uses two rows, two thirds of the 72 percent span, plus
                    // one gap.
                    f = (iconSize0 - gridSize * 0.72f / 3.0f * 2.0f - this.itemSize * gap) / 2.0f;
                }
                offsetY = (int) f;
            }
        }


    }

    /**
     * Draws up to four items in a two by two grid, with the same slide, entry and drop behavior as
     * the other grid styles.
     */
    public static class FolderPreviewStyleGrid2Provider extends FolderPreviewStyleProvider {
        /**
         * Gap between the two columns and rows as a fraction of the unscaled item size; 0.05 of 74
         * is 3.7 px.
         */
        private final float gap = 0.05f;

        private Rect boundsCache = new Rect();

        private int gridSize;

        private int itemSize;
        private int offsetX;
        private int offsetY;

        private int lastLayoutKey = -1;

        boolean animating = false;

        private PreviewItemDrawingParams firstParams = new PreviewItemDrawingParams(0, 0, 0, 0);
        private PreviewItemDrawingParams animParams = new PreviewItemDrawingParams(0, 0, 0, 0);

        private final static DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);


        private FolderPreviewStyleGrid2Provider(FolderIcon icon) {
            super(icon);
        }

        private void drawItem(Canvas canvas, PreviewItemDrawingParams params) {
            float transX = params.transX;
            float transY = params.transY;
            float px = transX + offsetX;
            float py = transY + offsetY;
            canvas.save();
            canvas.translate(px, py);
            float v = params.scale;
            canvas.scale(v, v);

            Drawable d = params.drawable;
            canvas.setDrawFilter(drawFilter);

            if (d != null) {
                boundsCache.set(d.getBounds());
                d.setBounds(0, 0, itemSize, itemSize);
                d.setFilterBitmap(true);

                if (!settled) {
                    int clipAtLeft = 0;
                    int clipAtRight = itemSize;
                    // The right-hand clip starts at the second column's left edge, one cell plus
                    // one gap in: scale 0.527 and itemSize 74 give 38 + 3 = 41.
                    if (params.transX > (int) (itemSize * params.scale) + (int) (itemSize * gap)) {
                        clipAtRight = itemSize - (int) ((params.transX - ((int) (itemSize * params.scale) + (int) (itemSize * gap))) / params.scale);
                        clipAtRight = Math.max(1, clipAtRight);
                    } else if (params.transX < 0) {
                        clipAtLeft = (int) (-params.transX / params.scale);
                        clipAtLeft = Math.max(0, Math.min(clipAtRight - 1, clipAtLeft));
                    }

                    canvas.clipRect(clipAtLeft, 0, clipAtRight, itemSize);
                }

                d.draw(canvas);
                d.clearColorFilter();

                d.setBounds(boundsCache);
            }
            canvas.restore();
        }

        @Override
        public void draw(Canvas canvas) {
            if (icon.getFolderInfo().previewHidden) {
                return;
            }

            Folder2 folder = icon.getFolder();
            if (folder == null) return;
            if (folder.getItemCount() == 0 && !animating) return;
            ArrayList<View> items = new ArrayList<>();

            TextView iconToDrawUponDismiss;

            if (folder.pagedView != null && !settled) {
                final ArrayList previews = FolderPreviewStyleProvider.previewItems;
                if (previews != null && previews.size() > 0) {
                    final int N = Math.min(previews.size(), getMaxItems());

                    updateItemSize(((TextView) previews.get(0)).getCompoundDrawables()[1]);
                    for (int index = 0; index < N; index++) {
                        final TextView v = (TextView) previews.get(index);
                        Drawable drawable = v.getCompoundDrawables()[1];


                        firstParams = computeItemParams(index, firstParams);
                        firstParams.drawable = drawable;
                        firstParams.transX += progress;
                        drawItem(canvas, firstParams);
                    }
                }
            }


            Drawable d;
            items = folder.getItemsInReadingOrder();
            if (animating) {
                d = animParams.drawable;
                updateItemSize(d);
            } else if (items.size() > 0) {
                iconToDrawUponDismiss = (TextView) items.get(0);
                d = iconToDrawUponDismiss.getCompoundDrawables()[1];
                updateItemSize(d);
            }


            if (!animating) {
                final int numItemsInPreviewLayout = Math.min(items.size(), getMaxItems());
                for (int index = 0; index < numItemsInPreviewLayout; index++) {
                    final TextView v = (TextView) items.get(index);
                    Drawable drawable = v.getCompoundDrawables()[1];

                    firstParams = computeItemParams(index, firstParams);
                    firstParams.drawable = drawable;
                    firstParams.transX += settled ? 0 : (progress - getPreviewSize());
                    drawItem(canvas, firstParams);
                }
            } else {
                drawItem(canvas, animParams);
            }
        }

        /**
         * Same two-stage toggle as the other grids: a 100 ms hold at 0 that chains into a 500 ms
         * run to previewSize, after which settled is true.
         */
        public void animateToggle(boolean isOpen) {

            ValueAnimator animator;

            if (isOpen) {
                animator = ValueAnimator.ofFloat(0, 0);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {

                        progress = (Float) valueAnimator.getAnimatedValue();
                        icon.invalidate();
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animateToggle(false);
                    }
                });
            } else {
                animator = ValueAnimator.ofFloat(0, getPreviewSize());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        progress = (Float) valueAnimator.getAnimatedValue();
                        icon.invalidate();
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        settled = true;
                    }
                });
            }
            animator.setDuration(!isOpen ? 500 : 100);
            animator.start();
        }

        public PreviewItemDrawingParams computeItemParams(int position, PreviewItemDrawingParams params) {
            PreviewItemDrawingParams dp = null;


            // Two columns span gridSize exactly: 78 / (74 * 2) gives 0.527, so each cell is 39 px
            // and column 1 starts at 39 + 3.7 = 42.7.
            float scale = gridSize * 1.0f / (itemSize * 2);

            float transX;
            float transY;


            // Positions 0 to 3 fill the grid in reading order with row = position / 2 and column =
            // position % 2; 4 and above are centered.
            if (position < 4) {

                final int row = position / 2;
                final int col = position % 2;

                transX = itemSize * scale * col + col * gap * itemSize;
                transY = itemSize * scale * row + icon.titleView.getPaddingTop() + row * gap * itemSize;

            } else {
                transY = (gridSize - itemSize * scale) / 2.0f + icon.titleView.getPaddingTop() / 2;
                transX = (gridSize - itemSize * scale) / 2.0f;
            }


            if (params == null) {
                dp = new PreviewItemDrawingParams(
                        transX, transY, scale, 0xFF);
            } else {
                params.transX = transX;
                params.transY = transY;
                params.scale = scale;
                params.alpha = 0xFF;
                dp = params;
            }


            return dp;
        }

        public int getMaxItems() {
            return 4;
        }

        /**
         * Same entry animation as the other grids, from the centered intrinsic size at scale 1 to
         * slot 0, forwarding both callbacks to the non-null listener.
         */
        @Override
        public void animateIn(Drawable drawable, final int duration, final AnimatorListenerAdapter listener) {
            updateItemSize(drawable);
            final PreviewItemDrawingParams endParams = computeItemParams(0, null);

            final float startX = (gridSize - drawable.getIntrinsicWidth()) / 2;
            final float startY = (int) ((gridSize - drawable.getIntrinsicHeight()) / 2) + icon.titleView.getPaddingTop() / 2;

            final float startTransX = startX;
            final float startTransY = startY;

            animParams.drawable = drawable;

            ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float progress = (Float) animator.getAnimatedValue();

                    animParams.transX = startTransX + (progress * (endParams.transX - startTransX));
                    animParams.transY = startTransY + (progress * (endParams.transY - startTransY));
                    animParams.scale = 1f + (progress * (endParams.scale - 1f));

                    icon.invalidate();

                }
            });
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                    listener.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                    listener.onAnimationStart(animation);
                }
            });
            anim.setDuration(duration);
            anim.start();
        }

        @Override
        public int getStyle() {
            return 2;
        }

        @Override
        public int getIconResId() {
            return R.drawable.R3;
        }

        @Override
        public void animateDrop(DragLayer dragLayer, DragView dv, Rect from, Rect to,
                                float scaleRelativeToDragLayer, int dragViewIndex, Runnable onCompleteRunnable) {


            int[] center = new int[2];
            float scale = layoutItem(dragViewIndex, center);
            center[0] = Math.round(center[0] * scaleRelativeToDragLayer);
            center[1] = Math.round(center[1] * scaleRelativeToDragLayer);
            to.offset(center[0] - dv.getMeasuredWidth() / 2,
                    center[1] - dv.getMeasuredHeight() / 2);
            float finalScale = scale * scaleRelativeToDragLayer;

            dragLayer.animateView(dv, from, to, 0.5f, 1, 1,
                    finalScale, finalScale, 400,
                    new DecelerateInterpolator(2), new AccelerateInterpolator(2),
                    onCompleteRunnable, 0, null);
        }

        /**
         * Same center computation as the other grids; the returned scale is the grid's cell scale
         * for every index.
         */
        private float layoutItem(int index, int[] center) {

            PreviewItemDrawingParams params = computeItemParams(index, firstParams);
            firstParams = params;
            params.transX += (float) offsetX;
            params.transY += (float) offsetY;

            float gridPosX = params.transX;
            float gridPosY = params.transY;
            float centerX = gridPosX + itemSize * params.scale / 2;
            float centerY = gridPosY + params.scale * itemSize / 2;

            center[0] = Math.round(centerX);
            center[1] = Math.round(centerY);

            return firstParams.scale;

        }

        private float scaleRatio = 1.0f;

        /**
         * Computes the item scale and shared previewSize on every call, and recomputes grid size
         * and offsets only when the scaled item size or icon width changed.
         */
        @Override
        public void updateLayout(int itemSize, int iconSize) {

            scaleRatio = icon.getScale(icon.getContext(), icon.getFolderInfo());
            int iconSize0 = (int) ((float) itemSize * scaleRatio);
            float scale = scaleRatio * previewScale;
            if (LauncherApplication.getInstance().getResources().getBoolean(R.bool.e)) {
                scale = scaleRatio * 0.6f;
            }
            int newItemSize = (int) ((float) itemSize * scale);

            setPreviewSize((int) (FolderIcon.FolderRingAnimator.iconSize * scale * 1.2f));

            if (this.itemSize != newItemSize || this.lastLayoutKey != iconSize) {


                this.itemSize = newItemSize;
                this.lastLayoutKey = iconSize;

                gridSize = (int) ((FolderIcon.FolderRingAnimator.iconSize - FolderIcon.FolderRingAnimator.ringPadding * 2) * scale);
                float f;
                if (LauncherAppState.getInstance(icon.getContext()).getInvariantDeviceProfile().getDeviceProfile().isLandscape
                        && icon.getFolder().info.container == -100L) {
                    float gridF = gridSize * 1.0f;
                    offsetX = (int) (icon.previewImage.getX()
                            + (icon.previewImage.getWidth() - (this.itemSize * 2 + this.itemSize * 2 * gap) * (gridF / (this.itemSize * 2))) / 2.0f);
                    // In landscape for a container of -100, the grid is centered in previewImage,
                    // and vertically half a gap is taken off the centered top.
                    f = icon.previewImage.getY() - icon.getPaddingTop()
                            + ((iconSize0 - gridSize) / 2 - this.itemSize * gap / 2.0f);

                } else {
                    // One gap sits between the columns, so half of it comes off the centered left
                    // edge: width 100, grid 78 and item 74 give 11 - 1.85 = 9.
                    float left = (lastLayoutKey - gridSize) / 2;
                    offsetX = (int) (left - this.itemSize * gap / 2.0f);
                    // The halving is integer division on ints before the gap is subtracted, so an
                    // odd difference loses a pixel.
                    f = (iconSize0 - gridSize) / 2 - this.itemSize * gap / 2.0f;
                }
                offsetY = (int) f;
            }
        }


    }


    /**
     * Draws up to three items fanned side by side: the first in the middle at full size, the
     * others smaller, darker and spread to the left and right.
     */
    private static class FolderPreviewStyleFanProvider extends FolderPreviewStyleProvider {
        Rect boundsCache = new Rect();

        private int gridSize;

        private int itemSize;
        /**
         * On-screen size of a full-size item, about 80 percent of the grid; spacing and the side
         * positions are derived from it.
         */
        private int iconBox;
        private int offsetX;
        private int offsetY;

        /**
         * spacing is the extra sideways spread per unit of offset, and ratio is the canvas scale
         * that turns itemSize into iconBox.
         */
        private float spacing;
        private float ratio;

        boolean animating = false;

        private PreviewItemDrawingParams firstParams = new PreviewItemDrawingParams(0, 0, 0, 0);
        private PreviewItemDrawingParams animParams = new PreviewItemDrawingParams(0, 0, 0, 0);

        private int lastLayoutKey = -1;
        private final static DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        private FolderPreviewStyleFanProvider(FolderIcon icon) {
            super(icon);
        }

        /**
         * Like the grid drawItem but without clipping, and tinted black at the params alpha, so
         * side items at alpha 26 draw slightly darker.
         */
        private void drawItem(Canvas canvas, PreviewItemDrawingParams params) {
            float transX = params.transX;
            float transY = params.transY;
            float px = transX + offsetX;
            float py = transY + offsetY;
            canvas.save();
            canvas.translate(px, py);
            float v = params.scale;
            canvas.scale(v, v);

            Drawable d = params.drawable;
            canvas.setDrawFilter(drawFilter);

            if (d != null) {
                boundsCache.set(d.getBounds());
                d.setBounds(0, 0, itemSize, itemSize);
                d.setFilterBitmap(true);

                // SRC_ATOP confines the tint to the icon's opaque pixels; the center item's alpha
                // of 0 leaves it unchanged.
                d.setColorFilter(Color.argb(params.alpha, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);

                d.draw(canvas);
                d.clearColorFilter();
                d.setBounds(boundsCache);
            }

            canvas.restore();
        }

        /**
         * Returns early when the preview is hidden, there is no folder, or the folder is empty and
         * nothing animates; otherwise it draws either the animating item or the fanned items.
         */
        @Override
        public void draw(Canvas canvas) {
            if (icon.getFolderInfo().previewHidden) return;

            Folder2 folder = icon.getFolder();
            if (folder == null) return;
            if (folder.getItemCount() == 0 && !animating) return;
            final ArrayList<View> items = folder.getItemsInReadingOrder();

            TextView iconToDrawUponDismiss;

            Drawable d;

            if (animating) {
                d = animParams.drawable;
                updateItemSize(d);
            } else {
                // Outside animation the first item's icon drives the layout; the earlier empty
                // check means items is expected to hold at least one view here.
                iconToDrawUponDismiss = (TextView) items.get(0);
                d = iconToDrawUponDismiss.getCompoundDrawables()[1];
                updateItemSize(d);
            }

            if (!animating) {
                final int numItemsInPreviewLayout = Math.min(items.size(), getMaxItems());
                int last = numItemsInPreviewLayout - 1;
                // limit splits the side items: with three items last is 2 and limit is 2, so item
                // 1 is drawn, then item 2, then item 0; with two items only item 1 and then item
                // 0; with one only item 0.
                final int limit = last / 2 + 1;

                // Side items are drawn first, the first item last so it stays on top.
                for (int index = 1; index < limit; index++) {
                    Drawable drawable = ((TextView) items.get(index)).getCompoundDrawables()[1];
                    firstParams = computeItemParams(index, firstParams);
                    firstParams.drawable = drawable;
                    drawItem(canvas, firstParams);
                }

                for (int index = last; index >= limit; index--) {
                    Drawable drawable = ((TextView) items.get(index)).getCompoundDrawables()[1];
                    firstParams = computeItemParams(index, firstParams);
                    firstParams.drawable = drawable;
                    drawItem(canvas, firstParams);
                }

                if (numItemsInPreviewLayout > 0) {
                    final TextView v = (TextView) items.get(0);
                    Drawable drawable = v.getCompoundDrawables()[1];
                    firstParams = computeItemParams(0, firstParams);
                    firstParams.drawable = drawable;
                    drawItem(canvas, firstParams);
                }
            } else {
                drawItem(canvas, animParams);
            }
        }

        @Override
        public int getIconResId() {
            return R.drawable.R3;
        }

        @Override
        public int getStyle() {
            return 1;
        }

        /**
         * Same entry animation as the grids, starting at the grid center lowered by half the title
         * padding, with the listener required to be non-null.
         */
        @Override
        public void animateIn(Drawable drawable, final int duration, final AnimatorListenerAdapter animatorListenerAdapter) {
            final AnimatorListenerAdapter a = animatorListenerAdapter;
            updateItemSize(drawable);
            final PreviewItemDrawingParams endParams = computeItemParams(0, null);

            final float startX = (gridSize - drawable.getIntrinsicWidth()) / 2;
            final float startY = (int) ((gridSize - drawable.getIntrinsicHeight()) / 2) + icon.titleView.getPaddingTop() / 2;

            final float startTransX = startX;
            final float startTransY = startY;

            animParams.drawable = drawable;

            ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float progress = (Float) animator.getAnimatedValue();

                    animParams.transX = startTransX + (progress * (endParams.transX - startTransX));
                    animParams.transY = startTransY + (progress * (endParams.transY - startTransY));
                    animParams.scale = 1f + (progress * (endParams.scale - 1f));

                    icon.invalidate();

                }
            });
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                    a.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                    a.onAnimationStart(animation);
                }
            });
            anim.setDuration(duration);
            anim.start();
        }


        /**
         * Same drop flow as the other providers; index 3 and above lands on the center slot, since
         * computeItemParams maps it there, and scales about its left edge.
         */
        @Override
        public void animateDrop(DragLayer dragLayer, DragView dv, Rect from, Rect to, float scaleRelativeToDragLayer, int dragViewIndex, Runnable onCompleteRunnable) {
            int[] center = new int[2];
            float scale = layoutItem(dragViewIndex, center);
            center[0] = Math.round(center[0] * scaleRelativeToDragLayer);
            center[1] = Math.round(center[1] * scaleRelativeToDragLayer);
            to.offset(center[0] - dv.getMeasuredWidth() / 2, center[1] - dv.getMeasuredHeight() / 2);
            float finalScale = scale * scaleRelativeToDragLayer;


            float xPivot = dragViewIndex < getMaxItems() ? 0.5f : 0;
            dragLayer.animateView(dv, from, to, xPivot, 1f, 1f,
                    finalScale, finalScale, 400,
                    new DecelerateInterpolator(2), new AccelerateInterpolator(2),
                    onCompleteRunnable, 0, null);
        }

        /**
         * Returns the slot's scale and writes its rounded center as offset plus translation plus
         * half the scaled item; the params stay in firstParams.
         */
        private float layoutItem(int index, int[] center) {

            PreviewItemDrawingParams params = computeItemParams(index, firstParams);
            firstParams = params;
            params.transX += (float) offsetX;
            params.transY += (float) offsetY;

            float gridPosX = params.transX;
            float gridPosY = params.transY;
            float centerX = gridPosX + itemSize * params.scale / 2;
            float centerY = gridPosY + params.scale * itemSize / 2;

            center[0] = Math.round(centerX);
            center[1] = Math.round(centerY);

            return firstParams.scale;

        }

        private float scaleRatio = 1.0f;

        /**
         * Computes the item scale from the icon scale and previewScale, and redoes grid size, box,
         * spacing and offsets only when the scaled item size or icon width changed.
         */
        @Override
        public void updateLayout(int itemSize, int iconSize) {

            scaleRatio = icon.getScale(icon.getContext(), icon.getFolderInfo());
            float scale = scaleRatio * previewScale;
            if (LauncherApplication.getInstance().getResources().getBoolean(R.bool.e)) {
                scale = scaleRatio * 0.6f;
            }
            int newItemSize = (int) (itemSize * scale);

            if (this.itemSize != newItemSize || this.lastLayoutKey != iconSize) {
                DeviceProfile grid = LauncherAppState.getInstance(icon.getContext()).getInvariantDeviceProfile().getDeviceProfile();
                this.itemSize = newItemSize;
                this.lastLayoutKey = iconSize;
                int ringPadding = FolderIcon.FolderRingAnimator.ringPadding;
                gridSize = (int) ((FolderIcon.FolderRingAnimator.iconSize - ringPadding * 2) * scale);
                float itemSizeF = newItemSize;
                // ratio maps an item to 80 percent of the grid, truncated to whole pixels:
                // gridSize 78 and item 74 give (int) 62.4 = 62, ratio 0.838 and an iconBox of
                // about 62.
                iconBox = (int) (newItemSize * (ratio = (int) (gridSize * 0.8f) * 1.0f / itemSizeF));
                // Spread grows with the box: an iconBox of 62 gives a spacing of 14.88 px.
                spacing = iconBox * 0.24f;
                float density = icon.getResources().getDisplayMetrics().density;
                int y;
                // In portrait the fan is centered in the icon width and starts the ring padding,
                // at item scale, below the top.
                if (!grid.isLandscape) {
                    offsetX = (lastLayoutKey - gridSize) / 2;
                    y = (int) (ringPadding * scale);
                } else {
                    // In landscape the fan is centered within previewImage horizontally.
                    offsetX = (int) (icon.previewImage.getX()
                            + (icon.previewImage.getMeasuredWidth() - gridSize) / 2);
                    if (icon.getFolderInfo().container == -100L) {
                        // For a container of -100 the fan is centered vertically in previewImage
                        // on a box of the item size plus 4 dp and 0.5 px, times previewScale.
                        y = (int) (icon.previewImage.getY() + (icon.previewImage.getMeasuredHeight()
                                - (itemSizeF + density * 4.0f + 0.5f) * previewScale) / 2.0f);
                    } else {
                        y = (int) (ringPadding * scale);
                    }
                }
                offsetY = y;
            }
        }

        public int getMaxItems() {
            return 3;
        }

        /**
         * Turns slot position into the fan's left, center or right place and returns the given
         * params updated, or new ones when given null.
         */
        public PreviewItemDrawingParams computeItemParams(int position, PreviewItemDrawingParams params) {
            // Position 0 maps to 1, the center; 1 maps to 0, the left; 2 stays 2, the right; 3 and
            // above map to the center.
            if (position != 0) {
                if (position <= 1) {
                    position--;
                } else if (position >= 3) {
                    position = 1;
                }
            } else {
                position = 1;
            }

            // Offset is -1/3 for the left, 0 for the center and 1/3 for the right; side items
            // scale to 1 - 0.35 / 3 = 0.883 and get alpha (int) 26.67 = 26.
            float offset = (position - 1) * 1.0f / 3.0f;
            float itemScale = 1.0f - Math.abs(offset) * 0.35f;
            float center = gridSize / 2;
            float spread = Math.abs(offset) * spacing;
            float scaledBox = iconBox * itemScale;
            float shrink = (1.0f - itemScale) * iconBox;

            if (LauncherAppState.getInstance(icon.getContext()).getInvariantDeviceProfile().getDeviceProfile().isLandscape) {
                long container = icon.getFolderInfo().container;
                int containerOrder = container < -101L ? -1 : container == -101L ? 0 : 1;
            }

            // Items are centered vertically on their scaled box, lowered by the title padding,
            // with a ring-padding term that adds 2 px for padding 10 at icon scale 1.
            float transY = (gridSize - scaledBox) / 2.0f + icon.titleView.getPaddingTop()
                    - FolderIcon.FolderRingAnimator.ringPadding * (0.8f - scaleRatio * 1.0f);

            float transX;
            // Left and right items sit symmetric about the grid center: with gridSize 78, iconBox
            // 62 and spacing 14.88, the left item starts at 39 - 43.19 = -4.19, the right at 39 +
            // 43.19 - 54.77 = 27.42 and the center at 39 - 31 = 8.
            if (offset < 0.0f) {
                transX = center - (iconBox / 2 + spread + shrink);
            } else if (offset > 0.0f) {
                transX = center + (iconBox / 2 + spread + shrink) - scaledBox;
            } else {
                transX = center - iconBox / 2;
            }

            float scale = ratio * itemScale;
            int alpha = (int) (Math.abs(offset) * 80.0f);

            if (params == null) {
                params = new PreviewItemDrawingParams(
                        transX, transY, scale, alpha);
            } else {
                params.transX = transX;
                params.transY = transY;
                params.scale = scale;
                params.alpha = alpha;
            }


            return params;
        }

    }

    /**
     * Draws up to three items as a stack rising up and to the right, each deeper item smaller and
     * washed out with white, with item 0 in front.
     */
    private static class FolderPreviewStyleStackProvider extends FolderPreviewStyleProvider {
        Rect boundsCache = new Rect();

        private int gridSize;

        private int itemSize;
        private int iconBox;
        private int offsetX;
        private int offsetY;

        private float spacing;
        private float ratio;

        boolean animating = false;

        private PreviewItemDrawingParams firstParams = new PreviewItemDrawingParams(0, 0, 0, 0);
        private PreviewItemDrawingParams animParams = new PreviewItemDrawingParams(0, 0, 0, 0);

        private int lastLayoutKey = -1;
        private final static DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        private FolderPreviewStyleStackProvider(FolderIcon icon) {
            super(icon);
        }

        /**
         * Like the fan drawItem but with a white SRC_ATOP tint, so deeper items at alpha 40 or 80
         * look lighter.
         */
        private void drawItem(Canvas canvas, PreviewItemDrawingParams params) {
            float transX = params.transX;
            float transY = params.transY;
            float px = transX + offsetX;
            float py = transY + offsetY;
            canvas.save();
            canvas.translate(px, py);
            float v = params.scale;
            canvas.scale(v, v);

            Drawable d = params.drawable;
            canvas.setDrawFilter(drawFilter);

            if (d != null) {
                boundsCache.set(d.getBounds());
                d.setBounds(0, 0, itemSize, itemSize);
                d.setFilterBitmap(true);

                d.setColorFilter(Color.argb(params.alpha, 255, 255, 255), PorterDuff.Mode.SRC_ATOP);

                d.draw(canvas);
                d.clearColorFilter();

                d.setBounds(boundsCache);
            }

            canvas.restore();
        }

        /**
         * Returns early when the preview is hidden, there is no folder, or the folder is empty and
         * nothing animates; otherwise it draws the animating item or the stack back to front.
         */
        @Override
        public void draw(Canvas canvas) {
            if (icon.getFolderInfo().previewHidden) return;

            Folder2 folder = icon.getFolder();
            if (folder == null) return;
            if (folder.getItemCount() == 0 && !animating) return;
            final ArrayList<View> items = folder.getItemsInReadingOrder();

            TextView iconToDrawUponDismiss;

            Drawable d;

            if (animating) {
                d = animParams.drawable;
                updateItemSize(d);
            } else {
                iconToDrawUponDismiss = (TextView) items.get(0);
                d = iconToDrawUponDismiss.getCompoundDrawables()[1];
                updateItemSize(d);
            }

            if (!animating) {
                final int numItemsInPreviewLayout = Math.min(items.size(), getMaxItems());

                // Walks from the deepest slot to slot 0 so the front item is painted last; items
                // whose tags are in the icon's pendingViews are skipped and leave their slot empty
                // for the frame.
                for (int index = numItemsInPreviewLayout - 1; index >= 0; --index) {
                    final TextView v = (TextView) items.get(index);

                    if (icon.pendingViews.contains(v.getTag())) continue;
                    Drawable drawable = v.getCompoundDrawables()[1];

                    firstParams = computeItemParams(index, firstParams);
                    firstParams.drawable = drawable;
                    drawItem(canvas, firstParams);
                }
            } else {
                drawItem(canvas, animParams);
            }
        }

        @Override
        public int getIconResId() {
            return R.drawable.R3;
        }

        @Override
        public int getStyle() {
            return 0;
        }

        /**
         * Same entry animation as the fan, except the start is lowered by the full title padding
         * rather than half of it.
         */
        @Override
        public void animateIn(Drawable drawable, final int duration, final AnimatorListenerAdapter animatorListenerAdapter) {
            final AnimatorListenerAdapter a = animatorListenerAdapter;
            updateItemSize(drawable);
            final PreviewItemDrawingParams endParams = computeItemParams(0, null);

            final float startX = (gridSize - drawable.getIntrinsicWidth()) / 2;
            final float startY = (int) ((gridSize - drawable.getIntrinsicHeight()) / 2) + icon.titleView.getPaddingTop();

            final float startTransX = startX;
            final float startTransY = startY;

            animParams.drawable = drawable;

            ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float progress = (Float) animator.getAnimatedValue();

                    animParams.transX = startTransX + (progress * (endParams.transX - startTransX));
                    animParams.transY = startTransY + (progress * (endParams.transY - startTransY));
                    animParams.scale = 1f + (progress * (endParams.scale - 1f));

                    icon.invalidate();

                }
            });
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                    a.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                    a.onAnimationStart(animation);
                }
            });
            anim.setDuration(duration);
            anim.start();
        }


        @Override
        public void animateDrop(DragLayer dragLayer, DragView dv, Rect from, Rect to, float scaleRelativeToDragLayer, int dragViewIndex, Runnable onCompleteRunnable) {
            int[] center = new int[2];
            float scale = layoutItem(dragViewIndex, center);
            center[0] = Math.round(center[0] * scaleRelativeToDragLayer);
            center[1] = Math.round(center[1] * scaleRelativeToDragLayer);
            to.offset(center[0] - dv.getMeasuredWidth() / 2, center[1] - dv.getMeasuredHeight() / 2);
            float finalScale = scale * scaleRelativeToDragLayer;


            float xPivot = dragViewIndex < getMaxItems() ? 0.5f : 0;
            dragLayer.animateView(dv, from, to, xPivot, 1f, 1f,
                    finalScale, finalScale, 400,
                    new DecelerateInterpolator(2), new AccelerateInterpolator(2),
                    onCompleteRunnable, 0, null);
        }

        /**
         * Indexes above 3 are clamped to 3, one step deeper than the last drawn slot, so further
         * drops land behind the stack.
         */
        private float layoutItem(int index, int[] center) {

            PreviewItemDrawingParams params = computeItemParams(Math.min(3, index), firstParams);
            firstParams = params;
            params.transX += (float) offsetX;
            params.transY += (float) offsetY;

            float gridPosX = params.transX;
            float gridPosY = params.transY;
            float centerX = gridPosX + itemSize * params.scale / 2;
            float centerY = gridPosY + params.scale * itemSize / 2;

            center[0] = Math.round(centerX);
            center[1] = Math.round(centerY);

            return firstParams.scale;

        }


        /**
         * Uses the icon scale alone, without previewScale, and recomputes the box, spacing and
         * offsets only when the scaled item size or icon width changed.
         */
        @Override
        public void updateLayout(int itemSize, int iconSize) {
            float scale = icon.getScale(icon.getContext(), icon.getFolderInfo());
            int newItemSize = (int) (itemSize * scale);

            if (this.itemSize != newItemSize || this.lastLayoutKey != iconSize) {
                DeviceProfile grid = LauncherAppState.getInstance(icon.getContext()).getInvariantDeviceProfile().getDeviceProfile();
                this.itemSize = newItemSize;
                this.lastLayoutKey = iconSize;
                int ringPadding = FolderIcon.FolderRingAnimator.ringPadding;
                gridSize = (int) ((FolderIcon.FolderRingAnimator.iconSize - ringPadding * 2) * scale);
                // The box is 1.24 item sizes tall and the stack fills 90 percent of the grid
                // height: gridSize 100 and item 96 give boxHeight 119, ratio 90 / 119 = 0.756,
                // iconBox 72 and spacing 17.28.
                int boxHeight = (int) (newItemSize * 1.24f);
                iconBox = (int) (newItemSize * (ratio = ((int) (gridSize / 2 * 1.8f) * 1.0f / boxHeight)));
                spacing = iconBox * 0.24f;

                float f;
                // In portrait the stack is centered in the icon width and starts below the ring
                // padding plus the profile's cellOffsetY, both at the icon scale.
                if (!grid.isLandscape) {
                    offsetX = (lastLayoutKey - gridSize) / 2;
                    f = (ringPadding + grid.cellOffsetY) * scale;
                } else {
                    // In landscape it is centered on previewImage; for a container of -100 the top
                    // also starts at previewImage's y less the icon's top padding.
                    float top = icon.getFolderInfo().container == -100L ? icon.previewImage.getY() - icon.getPaddingTop() : 0.0f;
                    offsetX = (int) (icon.previewImage.getX()
                            + (icon.previewImage.getMeasuredWidth() - gridSize) / 2);
                    f = top + (icon.previewImage.getMeasuredHeight() - boxHeight) / 2;
                }
                offsetY = (int) f;

            }
        }

        public int getMaxItems() {
            return 3;
        }

        /**
         * Maps slot position to a depth of 0, 0.5 or 1 for positions 0, 1 and 2 (1.5 for 3), and
         * from it the scale, sideways and upward shift and tint alpha.
         */
        public PreviewItemDrawingParams computeItemParams(int position, PreviewItemDrawingParams params) {
            float depth = 1.0f - (2 - position) * 1.0f / 2.0f;
            float itemScale = 1.0f - 0.35f * depth;
            float offset = spacing * depth;
            float shrink = (1.0f - itemScale) * iconBox;

            // With gridSize 100, iconBox 72 and spacing 17.28, slot 0 gets transY 28 and transX 0,
            // and slot 2, at scale 0.65, gets transY 10.72 and transX 42.48, each plus the title
            // padding in y.
            float transY = gridSize - (iconBox * itemScale + offset + shrink) + icon.titleView.getPaddingTop();
            float transX = offset + shrink;
            float scale = ratio * itemScale;
            // Depth 0, 0.5 and 1 give tint alphas 0, 40 and 80.
            int alpha = (int) (depth * 80.0f);

            if (params == null) {
                params = new PreviewItemDrawingParams(
                        transX, transY, scale, alpha);
            } else {
                params.transX = transX;
                params.transY = transY;
                params.scale = scale;
                params.alpha = alpha;
            }


            return params;
        }

    }

    /**
     * Draws up to three items in a vertical column, each further item smaller, higher and washed
     * out with white, with item 0 in front at the bottom.
     */
    private static class FolderPreviewStyleLineProvider extends FolderPreviewStyleProvider {
        Rect boundsCache = new Rect();

        private int gridSize;

        private int itemSize;
        private int iconBox;
        private int offsetX;
        private int offsetY;

        private float spacing;
        private float ratio;
        private float lineOffset;

        boolean animating = false;

        private PreviewItemDrawingParams firstParams = new PreviewItemDrawingParams(0, 0, 0, 0);
        private PreviewItemDrawingParams animParams = new PreviewItemDrawingParams(0, 0, 0, 0);

        private int lastLayoutKey = -1;
        private final static DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        private FolderPreviewStyleLineProvider(FolderIcon icon) {
            super(icon);
        }

        /**
         * Same white-tint drawing as the stack style, with bounds forced to itemSize and restored
         * afterward.
         */
        private void drawItem(Canvas canvas, PreviewItemDrawingParams params) {
            float transX = params.transX;
            float transY = params.transY;
            float px = transX + offsetX;
            float py = transY + offsetY;
            canvas.save();
            canvas.translate(px, py);
            float v = params.scale;
            canvas.scale(v, v);

            Drawable d = params.drawable;
            canvas.setDrawFilter(drawFilter);

            if (d != null) {
                boundsCache.set(d.getBounds());
                d.setBounds(0, 0, itemSize, itemSize);
                d.setFilterBitmap(true);

                d.setColorFilter(Color.argb(params.alpha, 255, 255, 255), PorterDuff.Mode.SRC_ATOP);

                d.draw(canvas);
                d.clearColorFilter();

                d.setBounds(boundsCache);
            }

            canvas.restore();
        }

        /**
         * Returns early when the preview is hidden, there is no folder, or the folder is empty and
         * nothing animates; otherwise it draws the animating item or the column back to front.
         */
        @Override
        public void draw(Canvas canvas) {
            if (icon.getFolderInfo().previewHidden) return;

            Folder2 folder = icon.getFolder();
            if (folder == null) return;
            if (folder.getItemCount() == 0 && !animating) return;
            final ArrayList<View> items = folder.getItemsInReadingOrder();

            TextView iconToDrawUponDismiss;

            Drawable d;

            if (animating) {
                d = animParams.drawable;
                updateItemSize(d);
            } else {
                iconToDrawUponDismiss = (TextView) items.get(0);
                d = iconToDrawUponDismiss.getCompoundDrawables()[1];
                updateItemSize(d);
            }

            if (!animating) {
                final int numItemsInPreviewLayout = Math.min(items.size(), getMaxItems());

                // Painted from the last slot to slot 0 so the front item ends on top; pending
                // items are skipped for the frame.
                for (int index = numItemsInPreviewLayout - 1; index >= 0; --index) {
                    final TextView v = (TextView) items.get(index);

                    if (icon.pendingViews.contains(v.getTag())) continue;
                    Drawable drawable = v.getCompoundDrawables()[1];

                    firstParams = computeItemParams(index, firstParams);
                    firstParams.drawable = drawable;
                    drawItem(canvas, firstParams);
                }
            } else {
                drawItem(canvas, animParams);
            }
        }

        @Override
        public int getIconResId() {
            return R.drawable.R3;
        }

        @Override
        public int getStyle() {
            return 5;
        }

        /**
         * Same entry animation as the stack, starting at the grid center lowered by the full title
         * padding.
         */
        @Override
        public void animateIn(Drawable drawable, final int duration, final AnimatorListenerAdapter animatorListenerAdapter) {
            final AnimatorListenerAdapter a = animatorListenerAdapter;
            updateItemSize(drawable);
            final PreviewItemDrawingParams endParams = computeItemParams(0, null);

            final float startX = (gridSize - drawable.getIntrinsicWidth()) / 2;
            final float startY = (int) ((gridSize - drawable.getIntrinsicHeight()) / 2) + icon.titleView.getPaddingTop();

            final float startTransX = startX;
            final float startTransY = startY;

            animParams.drawable = drawable;

            ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float progress = (Float) animator.getAnimatedValue();

                    animParams.transX = startTransX + (progress * (endParams.transX - startTransX));
                    animParams.transY = startTransY + (progress * (endParams.transY - startTransY));
                    animParams.scale = 1f + (progress * (endParams.scale - 1f));

                    icon.invalidate();

                }
            });
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                    a.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                    a.onAnimationStart(animation);
                }
            });
            anim.setDuration(duration);
            anim.start();
        }


        /**
         * Same drop flow as the stack; the clamped slot decides where an extra item lands.
         */
        @Override
        public void animateDrop(DragLayer dragLayer, DragView dv, Rect from, Rect to, float scaleRelativeToDragLayer, int dragViewIndex, Runnable onCompleteRunnable) {
            int[] center = new int[2];
            float scale = layoutItem(dragViewIndex, center);
            center[0] = Math.round(center[0] * scaleRelativeToDragLayer);
            center[1] = Math.round(center[1] * scaleRelativeToDragLayer);
            to.offset(center[0] - dv.getMeasuredWidth() / 2, center[1] - dv.getMeasuredHeight() / 2);
            float finalScale = scale * scaleRelativeToDragLayer;


            float xPivot = dragViewIndex < getMaxItems() ? 0.5f : 0;
            dragLayer.animateView(dv, from, to, xPivot, 1f, 1f,
                    finalScale, finalScale, 400,
                    new DecelerateInterpolator(2), new AccelerateInterpolator(2),
                    onCompleteRunnable, 0, null);
        }

        /**
         * Indexes above 3 are clamped to 3, one step further up the column than the last drawn
         * slot.
         */
        private float layoutItem(int index, int[] center) {

            PreviewItemDrawingParams params = computeItemParams(Math.min(3, index), firstParams);
            firstParams = params;
            params.transX += (float) offsetX;
            params.transY += (float) offsetY;

            float gridPosX = params.transX;
            float gridPosY = params.transY;
            float centerX = gridPosX + itemSize * params.scale / 2;
            float centerY = gridPosY + params.scale * itemSize / 2;

            center[0] = Math.round(centerX);
            center[1] = Math.round(centerY);

            return firstParams.scale;

        }


        /**
         * Uses the icon scale alone and recomputes the box, spacing, offsets and lineOffset only
         * when the scaled item size or icon width changed.
         */
        @Override
        public void updateLayout(int itemSize, int iconSize) {
            float scale = icon.getScale(icon.getContext(), icon.getFolderInfo());
            int newItemSize = (int) (itemSize * scale);

            if (this.itemSize != newItemSize || this.lastLayoutKey != iconSize) {
                DeviceProfile grid = LauncherAppState.getInstance(icon.getContext()).getInvariantDeviceProfile().getDeviceProfile();
                this.itemSize = newItemSize;
                this.lastLayoutKey = iconSize;
                int ringPadding = FolderIcon.FolderRingAnimator.ringPadding;
                gridSize = (int) ((FolderIcon.FolderRingAnimator.iconSize - ringPadding * 2) * scale);
                // The box is 1.045 item sizes tall and the column fills 85 percent of the grid
                // height: gridSize 100 and item 96 give boxHeight 100, ratio 0.85, iconBox 81 and
                // spacing 14.58.
                int boxHeight = (int) (newItemSize * 1.045f);
                iconBox = (int) (newItemSize * (ratio = (int) (gridSize / 2 * 1.7f) * 1.0f / boxHeight));
                spacing = iconBox * 0.18f;

                float f;
                if (!grid.isLandscape) {
                    // Horizontal centering also takes 0.35 of the box off the free width.
                    offsetX = (int) ((lastLayoutKey - gridSize - iconBox * 0.35f) / 2.0f);
                    f = (ringPadding * 1.7f * scale + grid.cellOffsetY) * scale;
                } else {
                    float top = icon.getFolderInfo().container == -100L ? icon.previewImage.getY() - icon.getPaddingTop() : 0.0f;
                    offsetX = (int) (icon.previewImage.getX()
                            + (icon.previewImage.getMeasuredWidth() - gridSize - iconBox * 0.35f) / 2.0f);
                    // In landscape the box is aligned to the bottom of previewImage rather than
                    // centered.
                    f = top + (icon.previewImage.getMeasuredHeight() - boxHeight);
                }
                offsetY = (int) f;

                // Horizontal offset of the middle item, shared by all items of the line.
                float half = 1.0f - 1 * 1.0f / 2.0f;
                // With half = 0.5 this is 0.5 * spacing + 0.2 * iconBox, so iconBox 81 and spacing
                // 14.58 give 7.29 + 16.2 = 23.49.
                lineOffset = half * spacing + (1.0f - (1.0f - 0.4f * half)) * iconBox;
            }
        }

        public int getMaxItems() {
            return 3;
        }

        /**
         * Maps slot position to a depth of 0, 0.5 or 1, shrinking each item and lifting it up the
         * column while keeping it horizontally centered on the same line.
         */
        public PreviewItemDrawingParams computeItemParams(int position, PreviewItemDrawingParams params) {
            float depth = 1.0f - (2 - position) * 1.0f / 2.0f;
            // Scales are 1, 0.8 and 0.6 for positions 0, 1 and 2, and 0.4 for the clamped drop
            // slot 3.
            float itemScale = 1.0f - 0.4f * depth;
            float offset = spacing * depth;
            float scaledBox = iconBox * itemScale;

            // Deeper items rise by their spacing share plus twice their shrink: with gridSize 100,
            // iconBox 81 and spacing 14.58, slot 2 sits at 100 - 95.58 = 4.42 plus the title
            // padding.
            float transY = gridSize - (offset + scaledBox + (1.0f - itemScale) * iconBox) + icon.titleView.getPaddingTop();
            // Each item is centered on the shared line: slot 2 with a 48.6 px box starts at 23.49
            // + 16.2 = 39.69.
            float transX = lineOffset + (iconBox - scaledBox) / 2.0f;
            float scale = ratio * itemScale;
            int alpha = (int) (depth * 80.0f);

            if (params == null) {
                params = new PreviewItemDrawingParams(
                        transX, transY, scale, alpha);
            } else {
                params.transX = transX;
                params.transY = transY;
                params.scale = scale;
                params.alpha = alpha;
            }


            return params;
        }

    }

    /**
     * Used whenever custom styles are off: draws one fixed drawable, R.drawable.V1, in the front
     * slot instead of the folder's icons, with geometry built like the line style but with its own
     * factors.
     */
    private static class FolderPreviewStyleMakeCoverProvider extends FolderPreviewStyleProvider {
        Rect boundsCache = new Rect();

        private int gridSize;

        private int itemSize;
        private int iconBox;
        private int offsetX;
        private int offsetY;

        private float spacing;
        private float ratio;
        private float coverOffset;

        boolean animating = false;

        private PreviewItemDrawingParams firstParams = new PreviewItemDrawingParams(0, 0, 0, 0);
        private PreviewItemDrawingParams animParams = new PreviewItemDrawingParams(0, 0, 0, 0);

        private int lastLayoutKey = -1;
        private final static DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        private FolderPreviewStyleMakeCoverProvider(FolderIcon icon) {
            super(icon);
        }

        /**
         * Same white-tint drawing as the line style; slot 0 has alpha 0, so the cover drawable
         * appears untinted.
         */
        private void drawItem(Canvas canvas, PreviewItemDrawingParams params) {
            float transX = params.transX;
            float transY = params.transY;
            float px = transX + offsetX;
            float py = transY + offsetY;
            canvas.save();
            canvas.translate(px, py);
            float v = params.scale;
            canvas.scale(v, v);

            Drawable d = params.drawable;
            canvas.setDrawFilter(drawFilter);

            if (d != null) {
                boundsCache.set(d.getBounds());
                d.setBounds(0, 0, itemSize, itemSize);
                d.setFilterBitmap(true);

                d.setColorFilter(Color.argb(params.alpha, 255, 255, 255), PorterDuff.Mode.SRC_ATOP);

                d.draw(canvas);
                d.clearColorFilter();

                d.setBounds(boundsCache);
            }
            canvas.restore();
        }

        /**
         * Returns early when the preview is hidden, there is no folder, or the folder is empty and
         * nothing animates; otherwise it draws either the animating item or the cover in slot 0.
         */
        @Override
        public void draw(Canvas canvas) {
            if (icon.getFolderInfo().previewHidden) return;

            Folder2 folder = icon.getFolder();
            if (folder == null) return;
            if (folder.getItemCount() == 0 && !animating) return;
            final ArrayList<View> items = folder.getItemsInReadingOrder();

            Drawable d;
            if (animating) {
                d = animParams.drawable;
            } else {
                // Outside animation the icon's preview background is reset from the folder info on
                // every frame before drawing.
                icon.setPreviewBackground(icon.getFolderInfo());
                d = ((TextView) items.get(0)).getCompoundDrawables()[1];
            }
            // The first item's icon, or the entering drawable, still sizes the layout even though
            // it is not what gets drawn.
            updateItemSize(d);

            PreviewItemDrawingParams params;
            if (!animating) {
                Math.min(items.size(), getMaxItems());
                final TextView v = (TextView) items.get(0);
                // While the first item is pending the frame draws nothing at all.
                if (icon.pendingViews.contains(v.getTag())) return;
                Drawable drawable = v.getCompoundDrawables()[1];

                firstParams = computeItemParams(0, firstParams);
                // The painted image comes from launcher resources, R.drawable.V1, not from the
                // first item; that item only sizes the layout and gates the pending check.
                firstParams.drawable = icon.folder.launcher.getResources().getDrawable(R.drawable.V1);
                params = firstParams;
            } else {
                params = animParams;
            }
            drawItem(canvas, params);
        }

        @Override
        public int getIconResId() {
            return R.drawable.R3;
        }

        @Override
        public int getStyle() {
            // -1 lies outside createProvider's switch, so a stored -1 with custom styles on would
            // produce a stack provider.
            return -1;
        }

        /**
         * Same entry animation as the line style, ending at slot 0 where the cover is drawn.
         */
        @Override
        public void animateIn(Drawable drawable, final int duration, final AnimatorListenerAdapter animatorListenerAdapter) {
            final AnimatorListenerAdapter a = animatorListenerAdapter;
            updateItemSize(drawable);
            final PreviewItemDrawingParams endParams = computeItemParams(0, null);

            final float startX = (gridSize - drawable.getIntrinsicWidth()) / 2;
            final float startY = (int) ((gridSize - drawable.getIntrinsicHeight()) / 2) + icon.titleView.getPaddingTop();

            final float startTransX = startX;
            final float startTransY = startY;

            animParams.drawable = drawable;

            ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float progress = (Float) animator.getAnimatedValue();

                    animParams.transX = startTransX + (progress * (endParams.transX - startTransX));
                    animParams.transY = startTransY + (progress * (endParams.transY - startTransY));
                    animParams.scale = 1f + (progress * (endParams.scale - 1f));

                    icon.invalidate();

                }
            });
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                    a.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                    a.onAnimationStart(animation);
                }
            });
            anim.setDuration(duration);
            anim.start();
        }


        /**
         * Same drop flow as the line style; indexes beyond three items scale about their left
         * edge.
         */
        @Override
        public void animateDrop(DragLayer dragLayer, DragView dv, Rect from, Rect to, float scaleRelativeToDragLayer, int dragViewIndex, Runnable onCompleteRunnable) {
            int[] center = new int[2];
            float scale = layoutItem(dragViewIndex, center);
            center[0] = Math.round(center[0] * scaleRelativeToDragLayer);
            center[1] = Math.round(center[1] * scaleRelativeToDragLayer);
            to.offset(center[0] - dv.getMeasuredWidth() / 2, center[1] - dv.getMeasuredHeight() / 2);
            float finalScale = scale * scaleRelativeToDragLayer;


            float xPivot = dragViewIndex < getMaxItems() ? 0.5f : 0;
            dragLayer.animateView(dv, from, to, xPivot, 1f, 1f,
                    finalScale, finalScale, 400,
                    new DecelerateInterpolator(2), new AccelerateInterpolator(2),
                    onCompleteRunnable, 0, null);
        }

        /**
         * Indexes above 3 are clamped to 3 before the slot's center and scale are computed.
         */
        private float layoutItem(int index, int[] center) {

            PreviewItemDrawingParams params = computeItemParams(Math.min(3, index), firstParams);
            firstParams = params;
            params.transX += (float) offsetX;
            params.transY += (float) offsetY;

            float gridPosX = params.transX;
            float gridPosY = params.transY;
            float centerX = gridPosX + itemSize * params.scale / 2;
            float centerY = gridPosY + params.scale * itemSize / 2;

            center[0] = Math.round(centerX);
            center[1] = Math.round(centerY);

            return firstParams.scale;

        }


        /**
         * Uses the icon scale alone and recomputes box, spacing, offsets and coverOffset only when
         * the scaled item size or icon width changed.
         */
        @Override
        public void updateLayout(int itemSize, int iconSize) {
            float scale = icon.getScale(icon.getContext(), icon.getFolderInfo());
            int newItemSize = (int) (itemSize * scale);

            if (this.itemSize != newItemSize || this.lastLayoutKey != iconSize) {
                DeviceProfile grid = LauncherAppState.getInstance(icon.getContext()).getInvariantDeviceProfile().getDeviceProfile();
                this.itemSize = newItemSize;
                this.lastLayoutKey = iconSize;
                int ringPadding = FolderIcon.FolderRingAnimator.ringPadding;
                gridSize = (int) ((FolderIcon.FolderRingAnimator.iconSize - ringPadding * 2) * scale);
                // The box targets a quarter of the grid over a 1.045-item-tall box: gridSize 100
                // and item 96 give 25 / 100, so ratio 0.25 and iconBox 24.
                this.iconBox = (int) (newItemSize * (ratio = (int) (gridSize / 2 * 0.5f) * 1.0f / (int) (newItemSize * 1.045f)));
                float f = spacing = iconBox * 0.18f;

                // Centered in the icon width less 0.35 of the box, as in the line style.
                this.offsetX = (int) ((lastLayoutKey - gridSize - iconBox * 0.35f) / 2.0f);
                // Starts below a fifth of the ring padding plus the profile's cellOffsetY, the sum
                // taken at the icon scale.
                offsetY = (int) ((ringPadding * 0.2f * scale + grid.cellOffsetY) * scale);

                float half = 1.0f - 1 * 1.0f / 2.0f;
                // Works out to 17.25 * spacing + 0.2 * iconBox, and since spacing is 0.18 *
                // iconBox, to about 3.3 * iconBox: iconBox 24 gives 74.52 + 4.8 = 79.32.
                coverOffset = half * f * 34.5f + (1.0f - (1.0f - 0.4f * half)) * iconBox;

            }
        }


        public int getMaxItems() {
            return 3;
        }

        /**
         * Same depth arithmetic as the line style; slot 0, the one the cover uses, has depth 0,
         * scale equal to ratio and alpha 0.
         */
        public PreviewItemDrawingParams computeItemParams(int position, PreviewItemDrawingParams params) {
            float depth = 1.0f - (2 - position) * 1.0f / 2.0f;
            float itemScale = 1.0f - 0.4f * depth;
            float offset = spacing * depth;
            float scaledBox = iconBox * itemScale;

            float transY = gridSize - (offset + scaledBox + (1.0f - itemScale) * iconBox) + this.icon.titleView.getPaddingTop();
            // The cover is shifted right by coverOffset and centered on its shrunk box, which for
            // slot 0 adds nothing.
            float transX = coverOffset + (iconBox - scaledBox) / 2.0f;
            float scale = ratio * itemScale;
            int alpha = (int) (depth * 80.0f);

            if (params == null) {
                params = new PreviewItemDrawingParams(
                        transX, transY, scale, alpha);
            } else {
                params.transX = transX;
                params.transY = transY;
                params.scale = scale;
                params.alpha = alpha;
            }


            return params;
        }

    }
}
