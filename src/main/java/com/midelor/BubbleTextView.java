/*
 * Shows one launcher item as an icon drawable above (or beside) a text label and handles touch,
 * key and long-press feedback for it. Binding takes an AppInfo, scales the icon by the drawer
 * icon-scale setting and stores the item as the view's tag; refreshIconRequest then starts or
 * cancels an async icon reload through IconCache. Drawing takes one of two paths: a plain pass, or
 * a shadowed pass that paints the detached background and draws the text twice with different
 * shadows. A corner bitmap and a selection badge are drawn on top in both paths. The shadow
 * parameters and the palette text color are static, so every instance shares them.
 */
package com.midelor;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;

import com.midelor.ad.SuggestAppInfo;
import com.midelor.allapps.AllAppsContainerView;
import com.midelor.settings.SettingsProvider;
import com.midelor.util.AsynHttpRequest;
import com.midelor.util.AutoChangeColorUtil;
import com.midelor.util.ObserverCallBack;
import com.midelor.util.PermissionUtils;

/**
 * setShakeEditMode does nothing here, and reApplyItemInfo rebinds only when the view still shows
 * the same item.
 */
public class BubbleTextView extends TextView implements BaseRecyclerViewFastScrollBar.FastScrollFocusable, ShakeEditMode, ReApplyItemInfo {

    /**
     * Base icon edge in pixels, read from attribute J_N with a default that depends on layoutMode;
     * binding multiplies it by the drawer icon-scale setting.
     */
    private final int iconSize;

    /**
     * Only blocks the outline built on ACTION_DOWN; onKeyDown and setStayPressed still build
     * pressedBitmap.
     */
    private final boolean disablePressFeedback;
    /**
     * ORed with isPressed() in updatePressedState, so the icon stays drawn as pressed after the
     * finger lifts until this is cleared.
     */
    private boolean stayPressed;
    private Rect iconBounds;

    private boolean hideShadow;

    /**
     * Set only by non-animated fast-scroll focus changes, to 1 when focused and 0 otherwise.
     */
    private float fadeProgress;

    /**
     * When true the icon goes at the start (or left) edge instead of above the text, and
     * drawSelectionBadge and drawCornerBitmap then draw nothing because they need the top
     * drawable.
     */
    private final boolean useRelativeDrawables;
    private final Context launcherContext;
    private static SparseArray sTextShadowCache = new SparseArray<>(2);
    /**
     * These shadow values are shared by every instance and stay zero until setShadowsEnabled(true)
     * runs. The shadowed draw path reads them on each pass.
     */
    static int shadowColor = 0;
    static int pressedShadowColor = 0;
    static float shadowRadius = 0.0F;
    static float pressedShadowRadius = 0.0F;
    static float shadowDy = 0.0F;

    /**
     * Read from attribute J_K (default true). It decides whether the background is detached in the
     * constructor and which branch draw takes.
     */
    private boolean shadowsEnabled;
    /**
     * True only while super.onKeyUp runs, so that setPressed(false) inside it does not refresh the
     * icon before pressedBitmap has been cleared.
     */
    private boolean inKeyUp;
    private final CheckLongPressHelper longPressHelper;

    private final int fixedSpacing;
    private IconCache.IconLoadRequest iconLoadRequest;
    private final StylusEventHelper stylusHelper;
    /**
     * 0 uses the profile's label text size. 1 uses smallestIconWidth as text size, the bitmap size
     * as default icon size, and enables selection badges in draw. Any other value keeps the theme
     * text size.
     */
    private int layoutMode;
    /**
     * Non-null only when shadows are enabled. It is removed from the view and painted by draw
     * itself, and verifyDrawable and the attach and detach callbacks keep its invalidations
     * reaching this view.
     */
    private final Drawable backgroundDrawable;
    /**
     * Filled in onAttachedToWindow; before attachment it is 0, so any move past the view's edge
     * cancels the long press.
     */
    private float touchSlop;
    private Drawable icon;
    private final HolographicOutlineHelper outlineHelper;
    /**
     * Outline of this view built lazily by outlineHelper. It is cleared on key up, on touch up or
     * cancel while not pressed, and when stayPressed is turned off, and it is passed to the
     * grandparent shadow handler.
     */
    private Bitmap pressedBitmap;
    /**
     * True only while reApplyItemInfo rebinds, so the text and icon changes made by bindAppInfo do
     * not each trigger a layout pass.
     */
    private boolean suppressRequestLayout = false;
    /**
     * Default label color for palette-based drawer text; loadPaletteAndRefresh resets it to this
     * value and then replaces it with the best-contrast candidate.
     */
    public static int sPaletteTextColor = -16535553;
    /**
     * Slot 0 receives the blended dominant color whenever a wallpaper palette could be read.
     */
    public static int[] sPaletteColors = {-1};
    /**
     * Last color passed to setTextColor, kept so setTextVisibility(true) can restore it after the
     * label was made transparent.
     */
    private int textColorNormal;
    /**
     * Set by setFrame when any edge moves; draw consumes it to resize backgroundDrawable once per
     * change.
     */
    private boolean boundsChanged;
    private int maxIconLines;
    private int direction;
    private float initAngle;
    private final Rect shadowBounds;
    /**
     * Both badge bitmaps are decoded on the first draw that needs them and then reused for the
     * life of the view.
     */
    Bitmap selectedBadgeBitmap;
    Bitmap unselectedBadgeBitmap;
    /**
     * Drawn over the icon after every draw path; cornerAtTop chooses which of two vertical offsets
     * drawCornerBitmap uses.
     */
    private Bitmap cornerBitmap;
    private boolean cornerAtTop;
    /**
     * Reused on every badge draw instead of allocating a Rect per frame.
     */
    Rect badgeDestRect;

    /**
     * Implemented by the view two levels up; setStayPressed hands it the current outline bitmap,
     * or null when the press is released.
     */
    public interface BubbleTextShadowHandler {
        void setPressedShadow(BubbleTextView view, Bitmap shadow);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the styled attributes first because layoutMode decides both the text size and the
     * default icon size before iconSize is fixed. Example: mode 1 with no J_N attribute gives
     * iconSize = grid.iconBitmapSize.
     */
    public BubbleTextView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        this.fixedSpacing = 1;
        this.iconBounds = new Rect();
        this.hideShadow = false;
        this.direction = 1;
        this.initAngle = 0.0F;
        this.shadowBounds = new Rect();
        this.badgeDestRect = new Rect();
        this.launcherContext = context;
        DeviceProfile grid = DeviceProfileManager.getDeviceProfile(context);
        TypedArray styledAttrs = context.obtainStyledAttributes(attr, R.styleable.J, defStyle, 0);
        this.shadowsEnabled = styledAttrs.getBoolean(R.styleable.J_K, true);
        this.useRelativeDrawables = styledAttrs.getBoolean(R.styleable.J_O, false);
        this.disablePressFeedback = styledAttrs.getBoolean(R.styleable.J_L, false);
        this.layoutMode = styledAttrs.getInteger(R.styleable.J_M, 0);
        int defaultIconSize = grid.iconDrawableSize;
        // Mode 1 also switches the default icon size to the bitmap size. Any other mode keeps the
        // theme text size and iconDrawableSize.
        if (this.layoutMode == 0) {
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, grid.iconTextSize);
        } else if (this.layoutMode == 1) {
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, grid.smallestIconWidth);
            defaultIconSize = grid.iconBitmapSize;
        }

        // An explicit J_N dimension overrides the mode-based default; the TypedArray is recycled
        // right after, so no attribute may be read later.
        this.iconSize = styledAttrs.getDimensionPixelSize(R.styleable.J_N, defaultIconSize);
        styledAttrs.recycle();
        // With shadows on, the background is taken off the view and kept, so draw can paint it
        // itself, translated by the scroll offset, before the shadowed text passes.
        if (this.shadowsEnabled) {
            this.backgroundDrawable = this.getBackground();
            this.setBackground((Drawable) null);
        } else {
            this.backgroundDrawable = null;
        }

        this.longPressHelper = new CheckLongPressHelper(this);
        this.stylusHelper = new StylusEventHelper(this);
        this.outlineHelper = HolographicOutlineHelper.getInstance(this.getContext());
        // Applies the shared static shadow; initShadowFromStyle then reapplies whatever radius,
        // offset and color the TextView reports at that point.
        if (this.shadowsEnabled) {
            this.setShadowLayer(shadowRadius, 0.0F, shadowDy, shadowColor);
        }

        this.initShadowFromStyle();
    }

    /**
     * Places the badge over the top-left of the top icon, pulled out by a third of the badge
     * width. Example: view width 200, icon 96, badge 48: offset 16, left = 100 - 48 - 16 = 36. The
     * save and restore pair brackets the draw, and each early return restores before leaving.
     */
    private void drawSelectionBadge(Canvas canvas, Bitmap bitmap) {
        canvas.save();
        Drawable[] drawables = this.getCompoundDrawables();
        if (drawables[1] == null && drawables[0] == null) {
            canvas.restore();
            return;
        }
        int screen_width = this.getWidth();
        int offset = bitmap.getWidth() / 3;
        // Only a top drawable gives the badge a position, so an icon placed at the start edge gets
        // no badge.
        if (drawables[1] == null) {
            canvas.restore();
            return;
        }
        int iconWidth = drawables[1].getBounds().width();
        int iconHeight = drawables[1].getBounds().height();
        int left = screen_width / 2 - iconWidth / 2 - offset;
        // Clamps to the left edge before the scroll offset is added, so a narrow view still shows
        // the whole badge.
        if (left < 0) {
            left = 0;
        }

        left += this.getScrollX();
        // The icon's top is the top compound padding minus the drawable padding and the icon
        // height. The badge starts offset above that, but never above the scrolled top edge.
        int top = Math.max(this.getScrollY(), this.getScrollY() + this.getCompoundPaddingTop() - this.getCompoundDrawablePadding() - iconHeight - offset);
        int width = bitmap.getWidth();
        // Height also uses the bitmap width, so the badge is drawn into a square whose side is the
        // badge width.
        int height = bitmap.getWidth();
        this.badgeDestRect.set(left, top, left + width, top + height);
        canvas.drawBitmap(bitmap, (Rect) null, this.badgeDestRect, null);
        canvas.restore();
    }

    private void initShadowFromStyle() {
        if (this.shadowsEnabled) {
            this.setShadowLayer(this.getShadowRadius(), this.getShadowDx(), this.getShadowDy(), this.getShadowColor());
        }

        // maxIconLines comes from an integer resource and is loaded alongside the shadow setup.
        this.maxIconLines = this.getContext().getResources().getInteger(R.integer.a);
    }

    /**
     * Aligns the corner bitmap's right edge with the top icon's right edge. Vertically it measures
     * from the middle of the view height minus one line of text. Example: height 120, font spacing
     * 20, icon 60, corner 20: cornerAtTop gives baseTop 80, top 40, so it spans 40 to 60;
     * otherwise baseTop 20, top 10, so it spans 10 to 30, straddling the icon's top.
     */
    private void drawCornerBitmap(Canvas canvas) {
        if (this.cornerBitmap != null) {
            canvas.save();
            Drawable[] drawables = this.getCompoundDrawables();
            if (drawables[1] == null) {
                canvas.restore();
                return;
            }
            int iconWidth = drawables[1].getBounds().width();
            int iconHeight = drawables[1].getBounds().height();
            int screen_width = this.getWidth();
            int viewHeight = this.getHeight();
            Paint paint = this.getPaint();
            float left;
            float baseTop;
            int offset;
            if (cornerAtTop) {
                left = (float) this.getScrollX() + (float) (screen_width / 2) + (float) (iconWidth / 2) - (float) this.cornerBitmap.getWidth();
                baseTop = (float) this.getScrollY() + (viewHeight - paint.getFontSpacing()) / 2.0F + (float) (iconHeight / 2);
                offset = this.cornerBitmap.getHeight() * 2;
            } else {
                left = (float) this.getScrollX() + (float) (screen_width / 2)
                        + (float) (iconWidth / 2) - (float) this.cornerBitmap.getWidth();
                baseTop = (float) this.getScrollY() + (viewHeight - paint.getFontSpacing()) / 2.0F - (float) (iconHeight / 2);
                offset = this.cornerBitmap.getHeight() / 2;
            }
            float top = baseTop - (float) offset;

            canvas.drawBitmap(this.cornerBitmap, left, top, null);
            canvas.restore();
        }
    }

    /**
     * Bounds must already be set by the caller; boundsSize is only logged. The icon replaces all
     * four compound drawables, so any earlier drawable is dropped.
     */
    private Drawable setIconDrawable(Drawable d, int boundsSize) {
        this.icon = d;
        Slog.log("setIcon", "" + boundsSize);
        if (useRelativeDrawables) {
            if (Utilities.SUPPORTS_RTL) {
                setCompoundDrawablesRelative(this.icon, null,
                        null, null);
            } else {
                setCompoundDrawables(this.icon, null,
                        null, null);
            }
        } else {
            setCompoundDrawables(null, this.icon, null,
                    null);
        }
        return d;
    }

    /**
     * Recomputes the shared palette colors off the calling path through AsynHttpRequest.execute.
     * When a result is reported, it forwards it to callBack and resets the all-apps adapter on the
     * UI thread so visible items pick up the new color.
     */
    public static void loadPaletteAndRefresh(Activity activity, ObserverCallBack callBack) {
        AsynHttpRequest.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // color starts as the saved drawer background (or the resource default) with
                    // its alpha kept, and stays so when the permission or the palette is missing.
                    int background = SettingsProvider.getInt(activity, "ui_drawer_background", activity.getResources().getColor(R.color.f));
                    int rgb = Color.rgb(Color.red(background), Color.green(background), Color.blue(background));
                    int color = Color.argb(Color.alpha(background), Color.red(rgb), Color.green(rgb), Color.blue(rgb));
                    if (PermissionUtils.hasPermission(activity)) {
                        Palette palette = AutoChangeColorUtil.getPalette(activity);
                        if (palette != null) {
                            int dominantColor = palette.getDominantColor(AutoChangeColorUtil.isLightPalette(palette) ? Color.WHITE : Color.BLACK);
                            // Painting the dominant wallpaper color and then the possibly
                            // translucent background over it gives the color a viewer would see,
                            // and the palette of that 20×20 swatch yields it as one value.
                            Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas();
                            canvas.setBitmap(bitmap);
                            canvas.drawColor(dominantColor);
                            canvas.drawColor(background);
                            color = Palette.from(bitmap).clearFilters().generate().getDominantColor(dominantColor);
                            BubbleTextView.sPaletteColors[0] = color;
                        }
                    }

                    // ColorUtils.calculateContrast does not accept a translucent background, so
                    // the blend is forced fully opaque before comparing.
                    int opaqueColor = Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
                    int[] candidates = new int[]{-15013911, -15017751, -15021591, -15026455, -15031575, -15038999,
                            -15044375, -15048727, -15058968, -14877697, -14881537, -14885377, -14891265, -14896129,
                            -14898945, -14904833, -14910465, -14915329, -14927105, -14930945, -5404673};
                    double[] contrasts = new double[candidates.length];
                    BubbleTextView.sPaletteTextColor = -16535553;
                    // Contrast ratios are at least 1, so the first candidate always beats 0. The
                    // strict comparison keeps the earlier candidate on ties.
                    double maxContrast = 0.0D;

                    // Pick the candidate with the highest contrast against the background
                    for (int i = 0; i < candidates.length; ++i) {
                        int candidate = candidates[i];
                        double contrast = ColorUtils.calculateContrast(candidate, opaqueColor);
                        contrasts[i] = contrast;
                        if (contrast > maxContrast) {
                            BubbleTextView.sPaletteTextColor = candidate;
                            maxContrast = contrast;
                        }
                    }
                } catch (Exception e) {
                }

            }
        }, new ObserverCallBack() {
            @Override
            public void onResult(String key, int value) {
                if (callBack != null) {
                    callBack.onResult(key, value);
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AllAppsContainerView view = activity.findViewById(R.id.m);
                        if (view != null) {
                            view.resetAdapter();
                        }

                    }
                });
            }
        });
    }

    /**
     * Only FastBitmapDrawable icons have a pressed look. Example: stayPressed true with isPressed
     * false still renders pressed.
     */
    private void updatePressedState() {
        Drawable d = this.icon;
        if (d instanceof FastBitmapDrawable) {
            ((FastBitmapDrawable) d).setPressed(this.isPressed() || this.stayPressed);
        }

    }

    @Override
    public void setShakeEditMode(boolean enabled, boolean animate) {
    }

    @Override
    public void reApplyItemInfo(Context context, ItemInfo itemInfo) {
        // Compares by identity, so a recycled view now showing another item ignores the late
        // rebind.
        if (getTag() == itemInfo) {
            // Drops the pending request reference before rebinding so refreshIconRequest does not
            // cancel it; non-AppInfo items only toggle the layout flag.
            iconLoadRequest = null;
            this.suppressRequestLayout = true;
            if (itemInfo instanceof AppInfo) {
                this.bindAppInfo(context, (AppInfo) itemInfo, true);
            }

            this.suppressRequestLayout = false;
        }
    }

    @Override
    public void setFastScrollFocused(boolean focused, boolean animated) {
        // Animated focus changes leave fadeProgress untouched.
        if (!animated) {
            float progress;
            if (focused) {
                progress = 1.0F;
            } else {
                progress = 0.0F;
            }

            this.fadeProgress = progress;
        }

    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        // Also removes the helper's posted check, otherwise the delayed runnable could still fire
        // a long click after the framework cancelled it.
        this.longPressHelper.cancelCheck();
    }

    /**
     * Uses the item's prebuilt drawable when present and otherwise builds one from its bitmap.
     * Then it scales, sets label and tag, and asks refreshIconRequest for an async reload.
     */
    public void bindAppInfo(Context context, AppInfo appInfo, boolean applyStyle) {
        Drawable d = appInfo.iconDrawable;
        if (d == null) {
            d = Utilities.createIconDrawable(context, appInfo.iconBitmap, applyStyle);
        }

        float scale = SettingsProvider.getFloat(this.getContext(), "ui_drawer_icon_scale", 1.0F);
        // Truncates toward zero: iconSize 96 with scale 1.25 gives 120, and with scale 0.9 gives
        // 86.
        int size = (int) ((float) this.iconSize * scale);
        d.setBounds(0, 0, size, size);
        this.setIconDrawable(d, size);
        this.setText(appInfo.title);
        CharSequence description = appInfo.contentDescription;
        // A null description leaves the previous item's description on a recycled view.
        if (description != null) {
            this.setContentDescription(description);
        }
        // The tag is set before refreshIconRequest, which reads it to decide whether to load.
        super.setTag(appInfo);
        refreshIconRequest();
    }

    @Override
    public void draw(Canvas canvas) {
        // Plain path: the text keeps whatever shadow the paint holds, and the corner bitmap and
        // badge are drawn over it.
        if (!this.shadowsEnabled) {
            super.draw(canvas);
            drawCornerBitmap(canvas);
            // Badges appear only in layout mode 1, while the drawer is in select mode, and only on
            // items that have a click listener; the selected state picks which bitmap.
            if (this.layoutMode == 1 && AllAppsContainerView.isSelectMode() && this.hasOnClickListeners()) {
                Bitmap bitmap;
                if (this.isSelected()) {
                    if (this.selectedBadgeBitmap == null) {
                        this.selectedBadgeBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.f);
                    }

                    bitmap = this.selectedBadgeBitmap;
                } else {
                    if (this.unselectedBadgeBitmap == null) {
                        this.unselectedBadgeBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.g);
                    }

                    bitmap = this.unselectedBadgeBitmap;
                }

                drawSelectionBadge(canvas, bitmap);
            }

        } else {
            Drawable drawable = backgroundDrawable;
            if (drawable != null) {
                Slog.d("Test", "BubbleText.Draw()--background != null");
                int scrollX = getScrollX();
                int scrollY = getScrollY();
                // Bounds are the view's own size in local coordinates and are recomputed only
                // after setFrame reported a change.
                if (boundsChanged) {
                    drawable.setBounds(0, 0, getRight() - getLeft(), getBottom() - getTop());
                    boundsChanged = false;
                }

                // The bitwise OR is zero only when both scroll offsets are zero, which saves the
                // translate pair in the common case.
                if ((scrollX | scrollY) == 0) {
                    drawable.draw(canvas);
                } else {
                    // The canvas is in scrolled coordinates, so the background is shifted by the
                    // scroll to stay fixed on screen and shifted back before the text is drawn.
                    canvas.translate(scrollX, scrollY);
                    drawable.draw(canvas);
                    canvas.translate(-scrollX, -scrollY);
                }
            }
            // Matches the color set by setTextVisibility(false); the shadow is cleared so a hidden
            // label leaves no shadow behind.
            if (getCurrentTextColor() == getResources().getColor(android.R.color.transparent)) {
                getPaint().clearShadowLayer();
                super.draw(canvas);
                drawCornerBitmap(canvas);

                if (layoutMode == 1 && AllAppsContainerView.isSelectMode() && hasOnClickListeners()) {
                    Bitmap badge;
                    if (isSelected()) {
                        if (selectedBadgeBitmap == null) {
                            selectedBadgeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.f);
                        }
                        badge = selectedBadgeBitmap;
                    } else {
                        if (unselectedBadgeBitmap == null) {
                            unselectedBadgeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.g);
                        }
                        badge = unselectedBadgeBitmap;
                    }
                    drawSelectionBadge(canvas, badge);
                }

            } else {
                // First pass draws icon and text with the shared offset shadow.
                getPaint().setShadowLayer(shadowRadius, 0.0F, shadowDy, shadowColor);
                super.draw(canvas);
                canvas.save();

                // Second pass is clipped below the extended top padding, so only the label is
                // repainted, now with the tight unoffset pressed shadow layered over the first.
                canvas.clipRect(getScrollX(), getScrollY() + getExtendedPaddingTop(), getScrollX() + getWidth(),
                        getScrollY() + getHeight());
                // The paint keeps this pressed shadow after draw returns; the next shadowed pass
                // resets it at its first step.
                getPaint().setShadowLayer(pressedShadowRadius, 0.0F, 0.0F, pressedShadowColor);
                super.draw(canvas);
                canvas.restore();

                drawCornerBitmap(canvas);
                if (layoutMode == 1 && AllAppsContainerView.isSelectMode() && hasOnClickListeners()) {
                    Bitmap badge;
                    if (isSelected()) {
                        if (selectedBadgeBitmap == null) {
                            selectedBadgeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.f);
                        }
                        badge = selectedBadgeBitmap;
                    } else {
                        if (unselectedBadgeBitmap == null) {
                            unselectedBadgeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.g);
                        }
                        badge = unselectedBadgeBitmap;
                    }
                    drawSelectionBadge(canvas, badge);
                }
            }
        }
    }

    /**
     * Always builds a fresh drawable from the bitmap, even when it is null. If a SuggestAppInfo
     * has no bitmap yet, it asks it to load one into this view.
     */
    public void bindSuggestInfo(AppInfo suggestInfo) {
        Bitmap iconBitmap = suggestInfo.iconBitmap;
        Drawable iconDrawable = Utilities.createIconDrawable(this.getContext(), iconBitmap, true);
        float scale = SettingsProvider.getFloat(this.getContext(), "ui_drawer_icon_scale", 1.0F);
        int size = (int) ((float) this.iconSize * scale);
        iconDrawable.setBounds(0, 0, size, size);

        // The 80 only reaches the log, and the bounds set just above are the ones used.
        setIconDrawable(iconDrawable, 80);
        this.setText(suggestInfo.title);
        super.setTag(suggestInfo);
        if (suggestInfo instanceof SuggestAppInfo) {
            if (iconBitmap == null) {
                ((SuggestAppInfo) suggestInfo).loadIcon(this);
            }
        }
        refreshIconRequest();
    }

    public int getDirection() {
        return this.direction;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public float getInitAngle() {
        return this.initAngle;
    }

    public void setCornerBitmapAndFlip(Bitmap bitmap, boolean cornerAtTop) {
        this.setCornerBitmap(bitmap);
        this.cornerAtTop = cornerAtTop;
    }

    /**
     * Leaves alone items that already carry a drawable, including any request still pending.
     * Otherwise it cancels the previous request and starts a new async reapply only when the
     * AppInfo is flagged as needing an icon update.
     */
    public void refreshIconRequest() {
        Object tag = this.getTag();
        if (tag instanceof ItemInfo && ((ItemInfo)this.getTag()).iconDrawable != null) {
            return;
        }

        if (this.iconLoadRequest != null) {
            this.iconLoadRequest.cancel();
            this.iconLoadRequest = null;
        }

        if (this.getTag() instanceof AppInfo) {
            ItemInfo appInfo = (AppInfo)this.getTag();
            if (appInfo.needsIconUpdate) {
                this.iconLoadRequest = IconCache.getInstance(this.getContext()).reapplyIconAsync(this, appInfo);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.backgroundDrawable != null) {
            // Registers the view as the drawable's callback so animated or state changes in the
            // detached background invalidate this view.
            this.backgroundDrawable.setCallback(this);
        }

        this.touchSlop = ViewConfiguration.get(this.getContext()).getScaledTouchSlop();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.backgroundDrawable != null) {
            // Unregisters so the drawable stops referring to a detached view.
            this.backgroundDrawable.setCallback(null);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The outline is built only when the superclass actually handled the key.
        if (super.onKeyDown(keyCode, event)) {
            if (this.pressedBitmap == null) {
                this.pressedBitmap = this.outlineHelper.createOutline(this);
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        this.inKeyUp = true;
        boolean handled = super.onKeyUp(keyCode, event);
        // The outline is cleared while inKeyUp still blocks setPressed, and the icon is then
        // refreshed once with the final state.
        this.pressedBitmap = null;
        this.inKeyUp = false;
        this.updatePressedState();
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass runs first so press state and clicks are updated before stylus and
        // long-press handling.
        boolean handled = super.onTouchEvent(event);
        // A stylus gesture the helper consumes replaces the finger long press, so the pending
        // check is cancelled.
        if (this.stylusHelper.handleTouchEvent(event)) {
            this.longPressHelper.cancelCheck();
            handled = true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!this.disablePressFeedback && this.pressedBitmap == null) {
                    this.pressedBitmap = this.outlineHelper.createOutline(this);
                }

                // A fresh long-press check is posted on each ACTION_DOWN unless the stylus already
                // triggered one.
                if (!this.stylusHelper.isLongPressTriggered()) {
                    this.longPressHelper.postCheck();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // An outline still in use by a view that remains pressed is kept.
                if (!this.isPressed()) {
                    this.pressedBitmap = null;
                }
                this.longPressHelper.cancelCheck();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving outside the view cancels the pending long press
                if (!Utilities.isPointInView(this, event.getX(), event.getY(), touchSlop)) {
                    this.longPressHelper.cancelCheck();
                }
                break;
            default:
                break;
        }

        return handled;
    }

    @Override
    public void requestLayout() {
        // While suppressRequestLayout is true, layout requests are dropped rather than queued.
        if (!this.suppressRequestLayout) {
            super.requestLayout();
        }

    }

    public void setCornerBitmap(Bitmap bitmap) {
        this.cornerBitmap = bitmap;
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        // Only marks a change; draw resizes the background lazily.
        if (this.getLeft() != left || this.getRight() != right || this.getTop() != top || this.getBottom() != bottom) {
            this.boundsChanged = true;
        }
        return super.setFrame(left, top, right, bottom);
    }

    public void setLongPressTimeout(int delay) {
        // Overrides the helper's default delay of 300 milliseconds for later posts.
        longPressHelper.setTimeout(delay);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (!this.inKeyUp) {
            this.updatePressedState();
        }
    }

    /**
     * Sets this view's flag, but writes the static shadow values that every instance uses.
     * Disabling zeroes all of them. The paint's own shadow is cleared, and draw reapplies the
     * statics on the next shadowed pass.
     */
    public void setShadowsEnabled(boolean val) {
        this.shadowsEnabled = val;
        int color = 0;
        int pressedColor = 0;
        float radius;
        float pressedRadius;
        float dy;
        if (val) {
            radius = 4.0F;
            pressedRadius = 1.75F;
            dy = 2.0F;
            color = -587202560;
            pressedColor = -872415232;
        } else {
            radius = 0.0F;
            pressedRadius = 0.0F;
            dy = 0.0F;
            color = 0;
        }

        shadowRadius = radius;
        pressedShadowRadius = pressedRadius;
        shadowDy = dy;
        shadowColor = color;
        pressedShadowColor = pressedColor;
        this.getPaint().clearShadowLayer();
        this.invalidate();
    }

    /**
     * Builds or drops the outline to match the flag. It passes the outline to a grandparent that
     * implements BubbleTextShadowHandler, then refreshes the icon's pressed look.
     */
    void setStayPressed(boolean stayPressed) {
        this.stayPressed = stayPressed;
        if (!stayPressed) {
            this.pressedBitmap = null;
        } else if (this.pressedBitmap == null) {
            Slog.d("click_test", "build pressed bg");
            this.pressedBitmap = this.outlineHelper.createOutline(this);
        }

        ViewParent p = this.getParent();
        if (p != null && p.getParent() instanceof BubbleTextShadowHandler) {
            Slog.d("click_test", "build pressed shadow");
            ((BubbleTextShadowHandler)p.getParent()).setPressedShadow(this, this.pressedBitmap);
        }

        this.updatePressedState();
    }

    @Override
    public void setTag(Object val) {
        super.setTag(val);

    }
    @Override
    public void setTextColor(int color) {
        // Both overloads record the normal color for setTextVisibility; a state list is reduced to
        // its default color.
        this.textColorNormal = color;
        super.setTextColor(color);
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        this.textColorNormal = colors.getDefaultColor();
        super.setTextColor(colors);
    }

    /**
     * Calls super.setTextColor so the transparent color does not overwrite textColorNormal.
     */
    public void setTextVisibility(boolean visible) {
        int color = this.textColorNormal;
        if (!visible) {
            color = this.getResources().getColor(android.R.color.transparent);
        }
        super.setTextColor(color);

    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets the detached background schedule invalidations on this view, since the framework no
        // longer knows it as the background.
        return who == this.backgroundDrawable || super.verifyDrawable(who);
    }

}
