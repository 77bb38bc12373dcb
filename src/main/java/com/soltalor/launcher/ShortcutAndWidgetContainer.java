/*
 * A ViewGroup that sizes and places its children on a grid of cells, using the cell size, span and
 * gap values stored by setCellSizes together with each child's CellLayout.LayoutParams. onMeasure
 * takes the size offered by its parent and then measures each visible child through measureCell,
 * which fills in the child's layout params. onLayout then places each child at the position held
 * in those params. WeatherIcon children are registered with the shared WeatherIconController after
 * they are added and unregistered on every removal path, using the hotseat or workspace list
 * according to the isHotseat flag.
 */
package com.soltalor.launcher;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.soltalor.launcher.weatherIcon.WeatherIcon;
import com.soltalor.launcher.weatherIcon.WeatherIconController;

/**
 * Represents the shortcuts and widgets inside a cell layout.
 */
public class ShortcutAndWidgetContainer extends ViewGroup {
    /**
     * cellX and cellY are used as the width and height of one cell: measureCell takes its cell
     * height from cellY. All six size fields are written together by setCellSizes and stay zero
     * until then.
     */
    private int cellX;
    private int cellY;
    private int spanX;
    private int spanY;
    private int widthGap;
    private int heightGap;
    /**
     * Used in onLayout to report where a dropped child landed.
     */
    private final WallpaperManager wallpaperManager;

    /**
     * A reused buffer for getLocationOnScreen, so a drop in onLayout allocates no new array.
     */
    private final int[] locationOnScreen = new int[2];

    /**
     * Takes effect only when the resources are right-to-left; see isRtlInverted.
     */
    private boolean invertIfRtl = false;

    private ActivityContext mActivityContext;

    /**
     * Decides whether weather icons go to the hotseat or the workspace list, and which grid values
     * the content size methods use. Registration and unregistration read it at the moment of the
     * call, so a change between the two sends them to different lists.
     */
    private boolean isHotseat;

    private WeatherIconController weatherIconController = null;

    public ShortcutAndWidgetContainer(Context context) {
        super(context);
        // The device profile from this context is read by measureCell and by the content size
        // methods.
        mActivityContext = (ActivityContext) WorkspaceHelper.lookupActivityContext(context);
        wallpaperManager = WallpaperManager.getInstance(context);
        weatherIconController = WeatherIconController.getInstance();
    }

    @Override
    public void addView(final View child, int index, ViewGroup.LayoutParams params) {
        try {
            // A child still attached to another container of this type is detached first, because
            // ViewGroup.addView throws when the child already has a parent. Any exception from the
            // cast or the removal is printed, and the add goes on.
            View childViewParent = (View) child.getParent();
            if (childViewParent != null && childViewParent instanceof ShortcutAndWidgetContainer) {
                ((ShortcutAndWidgetContainer) childViewParent).removeView(child);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        super.addView(child, index, params);

        if (child instanceof WeatherIcon) {
            final WeatherIcon weatherIconWhenAdd = (WeatherIcon) child;
            // Registration is posted to run later, and the parent check inside skips an icon that
            // was removed or moved to another parent before the runnable ran.
            post(new Runnable() {
                @Override
                public void run() {
                    if (weatherIconWhenAdd.getParent() != ShortcutAndWidgetContainer.this) {
                        return;
                    }
                    if (isHotseat) {
                        weatherIconController.registerHotseatIcon(weatherIconWhenAdd);
                    } else {
                        weatherIconController.registerWorkspaceIcon(weatherIconWhenAdd);
                    }
                }
            });
        }
    }

    /**
     * Returns the first child whose cell rectangle covers the cell (x, y), or null if none does.
     * For example, cellX 2 with cellHSpan 2 covers x = 2 and x = 3 but not x = 4. Every child must
     * carry CellLayout.LayoutParams, or the cast throws.
     */
    public View getChildAt(int x, int y) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
            if ((lp.cellX <= x) && (x < lp.cellX + lp.cellHSpan)
                    && (lp.cellY <= y) && (y < lp.cellY + lp.cellVSpan)) {
                return child;
            }
        }
        return null;
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();

        // Cancel long press for all children
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            child.cancelLongPress();
        }
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Returning false lets children show their pressed state at once, instead of after the
        // delay that scrolling containers use.
        return false;
    }

    public boolean isRtlInverted() {
        // True only when inversion was requested and the current resources are right-to-left.
        return invertIfRtl && Utilities.isRtl(getResources());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * Fills in the child's layout params and then measures the child at exactly lp.width by
     * lp.height. The full-screen case reads this container's measured size, so it must run after
     * setMeasuredDimension, as onMeasure does.
     */
    public void measureCell(View view) {
        DeviceProfile grid = mActivityContext.getDeviceProfile();
        int cw = cellX;
        int ch = cellY;
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();

        if (lp.isFullscreen) {
            // Full-screen children take the whole container
            lp.x = 0;
            lp.y = 0;
            lp.width = getMeasuredWidth();
            lp.height = getMeasuredHeight();
        } else {
            // Uses the same arguments as setupLp, so params prepared outside a measure pass match
            // the ones set here.
            lp.setup(cw, ch, spanX, spanY, isRtlInverted(), widthGap);
            // Center the content vertically in the cell and pad both sides by half the edge margin
            if (!(view instanceof LauncherAppWidgetHostView)) {
                int cHeight = getCellContentHeight();
                // For example, a cell height of 200 and a content height of 150 give 25 px of top
                // padding. When the content is taller than the cell, the padding is clamped to 0.
                int verticalPadding = (int) Math.max(0f, (ch - cHeight) / 2f);
                // For example, an edgeMarginPx of 15 gives 7.5, which is truncated to 7 px on each
                // side. The bottom padding is always 0.
                int horizontalPadding = (int) (grid.edgeMarginPx / 2f);
                view.setPadding(horizontalPadding, verticalPadding, horizontalPadding, 0);
            }
        }
        int childWidthMeasureSpec =
                MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
        int childheightMeasureSpec =
                MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);

        view.measure(childWidthMeasureSpec, childheightMeasureSpec);
    }

    /**
     * Only stores the values and does not request a layout, so they take effect at the next
     * measure pass.
     */
    public void setCellSizes(int cellX, int cellY, int spanX, int spanY, int widthGap, int heightGap) {
        this.cellX = cellX;
        this.cellY = cellY;
        this.spanX = spanX;
        this.spanY = spanY;
        this.widthGap = widthGap;
        this.heightGap = heightGap;
    }

    /**
     * Ideal height of the cell based on the device grid.
     */
    int getCellContentHeight() {
        DeviceProfile grid = mActivityContext.getDeviceProfile();
        // Capped by the measured height. For example, a measured height of 120 against a
        // cellHeight of 150 gives 120. The hotseat uses labelHeightPx instead of cellHeight.
        return Math.min(getMeasuredHeight(),
                (isHotseat ? grid.labelHeightPx : grid.cellHeight));
    }

    /**
     * Ideal width of the cell based on the device grid.
     */
    int getCellContentWidth() {
        DeviceProfile grid = mActivityContext.getDeviceProfile();
        // Capped by the measured width. The hotseat compares against iconHeightPx, and other
        // containers compare against iconBoxHeight.
        return Math.min(getMeasuredWidth(),
                (isHotseat ? grid.iconHeightPx : grid.iconBoxHeight));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();

                // The position comes from lp.x and lp.y, which measureCell filled in, so layout
                // depends on onMeasure having run for this child.
                int childLeft = lp.x;
                int childTop = lp.y;
                child.layout(childLeft, childTop, childLeft + lp.width, childTop + lp.height);

                if (lp.dropped) {
                    // The flag is cleared first, so the command is sent once per drop.
                    lp.dropped = false;
                    int[] windowOffset = locationOnScreen;
                    getLocationOnScreen(windowOffset);
                    // The point sent is the child's center in screen pixels. For example, a
                    // container at screen x 0 with childLeft 40 and width 80 gives x = 80.
                    wallpaperManager.sendWallpaperCommand(getWindowToken(),
                            WallpaperManager.COMMAND_DROP,
                            windowOffset[0] + childLeft + lp.width / 2,
                            windowOffset[1] + childTop + lp.height / 2, 0, null);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        // The container takes the offered size whatever the spec mode is. Its children never
        // change its own size.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureCell(child);
            }
        }
    }

    @Override
    public void removeAllViews() {
        // Weather icons are unregistered before super removes them. The other removal overrides
        // below follow the same pattern.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            if (childAt != null && childAt instanceof WeatherIcon) {
                WeatherIcon weatherIconWhenRemove = (WeatherIcon) childAt;
                if (isHotseat) {
                    weatherIconController.unregisterHotseatIcon(weatherIconWhenRemove);
                } else {
                    weatherIconController.unregisterWorkspaceIcon(weatherIconWhenRemove);
                }
            }
        }
        super.removeAllViews();
    }

    @Override
    public void removeAllViewsInLayout() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            if (childAt != null && childAt instanceof WeatherIcon) {
                WeatherIcon weatherIconWhenRemove = (WeatherIcon) childAt;
                if (isHotseat) {
                    weatherIconController.unregisterHotseatIcon(weatherIconWhenRemove);
                } else {
                    weatherIconController.unregisterWorkspaceIcon(weatherIconWhenRemove);
                }
            }
        }
        super.removeAllViewsInLayout();
    }

    @Override
    public void removeView(View view) {
        if (view != null && view instanceof WeatherIcon) {
            WeatherIcon weatherIconWhenRemove = (WeatherIcon) view;
            if (isHotseat) {
                weatherIconController.unregisterHotseatIcon(weatherIconWhenRemove);
            } else {
                weatherIconController.unregisterWorkspaceIcon(weatherIconWhenRemove);
            }
        }
        super.removeView(view);
    }

    @Override
    public void removeViewAt(int index) {
        // ViewGroup.getChildAt returns null for an index out of range, and the null check covers
        // that case.
        View view = getChildAt(index);
        if (view != null && view instanceof WeatherIcon) {
            WeatherIcon weatherIconWhenRemove = (WeatherIcon) view;
            if (isHotseat) {
                weatherIconController.unregisterHotseatIcon(weatherIconWhenRemove);
            } else {
                weatherIconController.unregisterWorkspaceIcon(weatherIconWhenRemove);
            }
        }
        super.removeViewAt(index);
    }

    @Override
    public void removeViewInLayout(View view) {
        if (view != null && view instanceof WeatherIcon) {
            WeatherIcon weatherIconWhenRemove = (WeatherIcon) view;
            if (isHotseat) {
                weatherIconController.unregisterHotseatIcon(weatherIconWhenRemove);
            } else {
                weatherIconController.unregisterWorkspaceIcon(weatherIconWhenRemove);
            }
        }
        super.removeViewInLayout(view);
    }

    @Override
    public void removeViews(int start, int count) {
        // Visits the same range that super removes. For example, start 1 with count 2 unregisters
        // children 1 and 2.
        for (int i = start; i < start + count; i++) {
            View view = getChildAt(i);
            if (view != null && view instanceof WeatherIcon) {
                WeatherIcon weatherIconWhenRemove = (WeatherIcon) view;
                if (isHotseat) {
                    weatherIconController.unregisterHotseatIcon(weatherIconWhenRemove);
                } else {
                    weatherIconController.unregisterWorkspaceIcon(weatherIconWhenRemove);
                }
            }
        }
        super.removeViews(start, count);
    }

    @Override
    public void removeViewsInLayout(int start, int count) {
        for (int i = start; i < start + count; i++) {
            View view = getChildAt(i);
            if (view != null && view instanceof WeatherIcon) {
                WeatherIcon weatherIconWhenRemove = (WeatherIcon) view;
                if (isHotseat) {
                    weatherIconController.unregisterHotseatIcon(weatherIconWhenRemove);
                } else {
                    weatherIconController.unregisterWorkspaceIcon(weatherIconWhenRemove);
                }
            }
        }
        super.removeViewsInLayout(start, count);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        if (child != null) {
            // Asks the view hierarchy to keep the focused child's drawing rectangle visible on
            // screen.
            Rect r = new Rect();
            child.getDrawingRect(r);
            requestRectangleOnScreen(r);
        }
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
    }

    @Override
    protected void setChildrenDrawingCacheEnabled(boolean enabled) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View view = getChildAt(i);
            view.setDrawingCacheEnabled(enabled);
            // Update the drawing caches
            if (!view.isHardwareAccelerated() && enabled) {
                view.buildDrawingCache(true);
            }
        }
    }

    @Override
    protected void setChildrenDrawnWithCacheEnabled(boolean enabled) {
        super.setChildrenDrawnWithCacheEnabled(enabled);
    }

    public void setInvertIfRtl(boolean invert) {
        // Like setCellSizes, this requests no layout, so the change applies at the next measure.
        invertIfRtl = invert;
    }

    public void setIsHotseat(boolean isHotseat) {
        this.isHotseat = isHotseat;
    }

    /**
     * Sets up the given layout params with this container's cell sizes and gaps.
     */
    public void setupLp(CellLayout.LayoutParams lp) {
        lp.setup(cellX, cellY, spanX, spanY, isRtlInverted(), widthGap);
    }
}
