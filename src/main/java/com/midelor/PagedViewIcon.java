/*
 * Shows one app entry in the paged drawer as text under a top icon drawable, with optional
 * overlays. bindAppInfo builds the top drawable from the app's bitmap, sizes it by a stored scale
 * setting, and attaches the bottom indicator. setBottomIndicator only stores that indicator, so it
 * must run before bindAppInfo. draw paints the text with its shadows, then a corner bitmap, then
 * in select mode a selected or unselected badge. Pressing drops alpha to 0.4 and notifies the
 * PressedCallback; lockPressedState holds that alpha until an unlock method refreshes the drawable
 * state.
 */
package com.midelor;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.midelor.ad.SuggestAppInfo;
import com.midelor.allapps.AllAppsContainerView;
import com.midelor.settings.SettingsProvider;

/**
 * An icon on a PagedView, specifically for items in the launcher's paged view (with compound
 * drawables on the top).
 */
public class PagedViewIcon extends TextView {
    private Bitmap iconBitmap;
    private PressedCallback callback;
    /**
     * Decoded on first use in draw and then reused for every later frame.
     */
    Bitmap unselectedBitmap;
    Bitmap selectedBitmap;
    /**
     * The color that setTextVisibility(true) brings back; it is updated by setTextColor and at
     * inflation.
     */
    private int textColor;
    private boolean textVisible;

    // pressedLocked specifies that this view should keep its pressed look, even
    // if it's state has changed.
    private boolean pressedLocked = false;
    Rect drawBounds = new Rect();
    private Bitmap cornerBitmap;
    private boolean cornerBelowText; //this is used for drawing corner btm

    private Drawable bottomDrawable = null;

    public interface PressedCallback {
        public void onPressed(PagedViewIcon v);
    }

    public PagedViewIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedViewIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Places a square badge over the top-left of the top drawable, shifted left and up by a third
     * of the badge width and clamped to the scroll origin. Example: view width 100, drawable width
     * 48 and badge width 24 give offsetX 8 and offsetLeft 50-24-8 = 18. Compound padding top 62,
     * drawable padding 4 and drawable height 48 then give top = scrollY + 2. Nothing is drawn
     * without a top drawable.
     */
    private void drawBadge(Canvas c, Bitmap bmp) {
        c.save();

        Drawable[] drawables = getCompoundDrawables();

        if (drawables[1] == null && drawables[0] == null) {
            c.restore();
            return;
        }

        int width = getWidth();

        //Compute the correct offset to apply to x.
        int offsetX = bmp.getWidth() / 3;

        final int left;
        final int top;

        Drawable d = drawables[1];
        if (d == null) {
            c.restore();
            return;
        }

        int drawableWidth = d.getBounds().width();
        int drawableHeight = drawables[1].getBounds().height();
        int offsetLeft = width / 2 - drawableWidth / 2 - offsetX;
        left = getScrollX() + (offsetLeft >= 0 ? offsetLeft : 0);
        top = Math.max(getScrollY(),
                getScrollY() + getCompoundPaddingTop() - getCompoundDrawablePadding() - drawableHeight - offsetX);

        drawBounds.set(left, top, left + bmp.getWidth(), top + bmp.getWidth());
        c.drawBitmap(bmp, null, drawBounds, null);
        c.restore();
    }

    /**
     * Aligns the bitmap's right edge with the icon's right edge, measured from the midpoint
     * (height - fontSpacing) / 2. With height 120 and spacing 20 that midpoint is 50, so a 48 px
     * icon puts the bitmap's top at 26. With cornerBelowText and a 16 px bitmap it sits at 50 + 24
     * - 16 = 58, so its bottom meets the icon's bottom.
     */
    private void drawCornerBitmap(Canvas c) {
        if (cornerBitmap != null) {

            c.save();

            Drawable[] drawables = getCompoundDrawables();

            Drawable d = drawables[1];
            if (d == null) {
                c.restore();
                return;
            }

            int drawableWidth = d.getBounds().width();
            int drawableHeight = drawables[1].getBounds().height();

            int width = getWidth();
            int height = getHeight();

            Paint textPaint = getPaint();
            if (cornerBelowText) {
                c.drawBitmap(cornerBitmap,
                        getScrollX() + width / 2 + drawableWidth / 2 - cornerBitmap.getWidth(),
                        getScrollY() + (height - textPaint.getFontSpacing()) / 2f + drawableHeight / 2 - cornerBitmap.getHeight(),
                        null);
            } else {
                c.drawBitmap(cornerBitmap,
                        getScrollX() + width / 2 + drawableWidth / 2 - cornerBitmap.getWidth(),
                        getScrollY() + (height - textPaint.getFontSpacing()) / 2f - drawableHeight / 2,
                        null);
            }

            c.restore();
        }
    }

    /**
     * Icon size example: iconDrawableSize 96 and a setting of 1.2 give 115 px in portrait. In
     * landscape the factor is capped at 0.8, giving 76 px, because the int cast truncates.
     */
    public void bindAppInfo(AppInfo appInfo, boolean anim, PressedCallback cb) {
        DeviceProfile profile = DeviceProfileManager.getDeviceProfile(getContext());
        this.iconBitmap = appInfo.iconBitmap;
        callback = cb;
        Drawable d = Utilities.createIconDrawable(iconBitmap);
        // scale icon
        float s = SettingsProvider.getFloat(getContext(), "ui_drawer_icon_scale", 1f);
        s = getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE ? Math.min(s, 0.8f) : s;
        int w = (int) (profile.iconDrawableSize * s);
        d.setBounds(0, 0, w, w);
        // With a bottom indicator the icon-to-text gap is left as it was; without one it becomes
        // the profile's iconTextGap.
        if (bottomDrawable != null) {
            setCompoundDrawables(null, d, null, bottomDrawable);
        } else {
            setCompoundDrawables(null, d, null, null);
            setCompoundDrawablePadding(profile.iconTextGap);
        }
        setText(appInfo.title);
        setTag(appInfo);
        // Only a suggested item that has no bitmap yet hands this view to loadIcon.
        if (appInfo instanceof SuggestAppInfo && iconBitmap == null) {
            ((SuggestAppInfo) appInfo).loadIcon(this);
        }
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
    }

    /**
     * Keeps the pressed look of this PagedViewIcon until
     * unlockPressedState() is called.
     */
    public void lockPressedState() {
        pressedLocked = true;
    }

    /**
     * Transparent text means the label is hidden, so the shadow is cleared and a single pass is
     * enough. Otherwise a second pass with the pressed shadow is drawn, clipped to the area below
     * getExtendedPaddingTop. Only that lower region gets the extra shadow layer.
     */
    @Override
    public void draw(Canvas canvas) {
        if (getCurrentTextColor() == getResources().getColor(android.R.color.transparent)) {
            getPaint().clearShadowLayer();
            super.draw(canvas);
            drawCornerBitmap(canvas);
            // Badges appear only in select mode and only on views with a click listener;
            // isSelected picks which cached bitmap is drawn.
            if (AllAppsContainerView.isSelectMode() && hasOnClickListeners()) {
                Bitmap bitmap;
                if (isSelected()) {
                    if (selectedBitmap == null) {
                        selectedBitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.f);
                    }
                    bitmap = selectedBitmap;
                } else {
                    if (unselectedBitmap == null) {
                        unselectedBitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.g);
                    }
                    bitmap = unselectedBitmap;
                }
                drawBadge(canvas, bitmap);
            }

        } else {
            getPaint().setShadowLayer(BubbleTextView.shadowRadius, 0, BubbleTextView.shadowDy, BubbleTextView.shadowColor);
            super.draw(canvas);
            drawCornerBitmap(canvas);
            canvas.save();
            canvas.clipRect(getScrollX(), getScrollY() + getExtendedPaddingTop(),
                    getScrollX() + getWidth(),
                    getScrollY() + getHeight(), Region.Op.INTERSECT);
            getPaint().setShadowLayer(BubbleTextView.pressedShadowRadius, 0,
                    0, BubbleTextView.pressedShadowColor);
            super.draw(canvas);
            canvas.restore();
            if (AllAppsContainerView.isSelectMode() && hasOnClickListeners()) {
                Bitmap bitmap;
                if (isSelected()) {
                    if (selectedBitmap == null) {
                        selectedBitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.f);
                    }
                    bitmap = selectedBitmap;
                } else {
                    if (unselectedBitmap == null) {
                        unselectedBitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.g);
                    }
                    bitmap = unselectedBitmap;
                }
                drawBadge(canvas, bitmap);
            }

        }
    }

    /**
     * On release, full alpha returns only when the pressed look is not locked; a locked view keeps
     * the reduced alpha.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed()) {
            setAlpha(0.4f);
            if (callback != null)
                callback.onPressed(this);
        } else if (!pressedLocked) {
            setAlpha(1f);
        }
    }

    /**
     * Clears the lock and refreshes the drawable state on a later UI pass, so drawableStateChanged
     * can restore full alpha.
     */
    public void unlockPressedState() {
        pressedLocked = false;
        post(new Runnable() {
            public void run() {
                refreshDrawableState();
            }
        });
    }

    public void unlockPressedStateDelayed() {
        pressedLocked = false;
        postDelayed(new Runnable() {
            public void run() {
                refreshDrawableState();
            }
        }, 300);
    }

    /**
     * Removes the top icon but keeps the bottom indicator; with no indicator nothing changes.
     */
    public void clearBottomDrawable() {
        if (bottomDrawable != null) {
            setCompoundDrawables(null, null, null, bottomDrawable);
        }
    }

    public void setCornerBitmapAndFlag(Bitmap bmp, boolean cornerBelowText) {
        setCornerBitmap(bmp);
        this.cornerBelowText = cornerBelowText;
    }

    public void setCornerBitmap(Bitmap bmp) {
        this.cornerBitmap = bmp;
    }

    /**
     * Bounds are fixed at 200 by 5 dp. The icon must be rebound for the change to show or
     * disappear.
     */
    public void setBottomIndicator(boolean visible, boolean newInstall) {
        if (visible) {
            int resID = newInstall ? R.drawable.paged_icon_bar_new_install : R.drawable.paged_icon_bar;
            bottomDrawable = getResources().getDrawable(resID);
            bottomDrawable.setBounds(0,
                    0,
                    Utilities.pxFromDp(200,
                            getResources().getDisplayMetrics()),
                    Utilities.pxFromDp(5,
                            getResources().getDisplayMetrics()));
        } else {
            bottomDrawable = null;
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Ensure we are using the right text size
        DeviceProfileManager.getDeviceProfile(getContext());
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // Records the inflated color as the one to restore, and marks the text hidden if it was
        // inflated transparent.
        textColor = getCurrentTextColor();
        textVisible = textColor != getResources().getColor(android.R.color.transparent);
    }

    @Override
    public void setTextColor(int color) {
        this.textColor = color;
        super.setTextColor(color);
    }

    public void setTextVisibility(boolean visible) {
        // Uses super.setTextColor so that hiding the text with transparent does not overwrite the
        // remembered textColor.
        super.setTextColor(visible ? textColor : getResources().getColor(android.R.color.transparent));
        textVisible = visible;
    }
}
