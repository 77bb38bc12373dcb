/*
 * Renders a folder as a cell in a CellLayout. create() inflates the view, styles its title from
 * settings, sizes the preview image, and binds a Folder2 and a FolderRingAnimator to the
 * FolderInfo; the FolderInfo's listener callbacks then trigger redraws. During a drag, onDragEnter
 * highlights the cell with either the ring animator or the inner PreviewBackground circle and arms
 * an alarm that opens the folder, while onDrop and acceptDropAnimated add shortcuts through
 * folderInfo and animate them into the preview. Drawing of the preview is delegated to a
 * FolderPreviewStyleProvider that is chosen from settings and rebuilt when that setting changes.
 * placeAndOpen and convertBackToIcon switch the icon between a 1x1 cell and a larger expanded
 * layout, saving spans through LauncherModel, and the static iconScale, iosStyle and ring
 * drawables are shared by every instance.
 */
package com.soltalor.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltalor.launcher.folder.Folder2;
import com.soltalor.launcher.folder.FolderExpandLayout;
import com.soltalor.launcher.folder.FolderPreviewStyleProvider;
import com.soltalor.launcher.folder.PreviewImageView;
import com.soltalor.launcher.settings.SettingData;
import com.soltalor.launcher.settings.SettingsProvider;
import com.midelor.AppInfo;
import com.midelor.CheckLongPressHelper;
import com.midelor.IconCache;
import com.midelor.ItemInfo;
import com.midelor.StylusEventHelper;
import com.midelor.theme.ThemeUtil;

import java.util.ArrayList;

public class FolderIcon extends FrameLayout implements FolderInfo.FolderListener {
    /**
     * Static offset added to the preview image's top margin, or to its left margin in the
     * landscape workspace case, inside setPadding. Because it is static, a change applies to every
     * folder icon on its next padding pass.
     */
    public static int extraTopPadding = 0;
    /**
     * getPreviewDrawable compares the folder preview color setting against this value and applies
     * no MULTIPLY tint when they are equal, so it acts as the untinted default.
     */
    public static final int translucentWhiteColor = Color.parseColor("#34ffffff");
    /**
     * Loaded by the first FolderRingAnimator constructed while needsDrawableLoad is true, then
     * shared by all icons.
     */
    public static Drawable ringDrawable;
    /**
     * onSaveInstanceState sets this back to true, so the next FolderRingAnimator re-reads the ring
     * sizes and drawables from resources.
     */
    static boolean needsDrawableLoad = true;
    /**
     * Every create() call overwrites this from the device profile. getScaleForType and the preview
     * sizing read it, so the most recent create() applies to all icons.
     */
    private static float iconScale = 1.0F;
    /**
     * Each create() also rewrites this from the folder style setting. It decides whether the alarm
     * opens the folder with a center point and how updateSizes computes offsetLeft.
     */
    private static boolean iosStyle = true;
    FolderRingAnimator ringAnimator = null;
    public ImageView previewImage;
    public BubbleTextView titleView;
    public Folder2 folder;
    private FolderExpandLayout expandLayout;
    private int lastHeight = -1;
    /**
     * When true, dispatchDraw draws the preview even though the folder holds no items.
     */
    boolean forceDraw = false;
    public Launcher launcher;
    public FolderInfo folderInfo;
    private Rect tempRect = new Rect();
    private PreviewItemDrawingParams emptyParams = new PreviewItemDrawingParams(0.0F, 0.0F, 0.0F, 0);
    PreviewItemDrawingParams previewParams = new PreviewItemDrawingParams(0.0F, 0.0F, 0.0F, 0);
    public FolderPreviewStyleProvider styleProvider;
    /**
     * Shortcuts dropped in whose flight animation is still running. Each stays listed here, and
     * hidden inside the folder, for 400 ms after addItemWithAnimation.
     */
    public ArrayList<ShortcutInfo> pendingViews = new ArrayList<>();
    private int lastIconWidth;
    public int styleId = 0;
    private float sizeRatio;
    private int previewSize;
    private int innerSize;
    private int offsetLeft;
    private int offsetTop;
    private float radiusScale;
    /**
     * Hover timer armed in onDragEnter and cancelled in cancelAnimations; when it fires,
     * alarmListener opens the folder for pendingInfo.
     */
    private Alarm alarm = new Alarm();
    private CheckLongPressHelper longPressHelper;
    // Opens the folder once the dragged item has hovered over the icon long enough.
    OnAlarmListener alarmListener = new OnAlarmListener() {
        @Override
        public void onAlarm(Alarm alarm) {
            ShortcutInfo si;
            // The pending item comes from onDragEnter. Apps are wrapped as a 1x1 shortcut, a
            // dragged folder never starts an external drag, and any other item is cast to
            // ShortcutInfo.
            if (pendingInfo instanceof AppInfo) {
                // make a shortcut
                si = new ShortcutInfo((AppInfo) pendingInfo);
                si.spanX = 1;
                si.spanY = 1;
            } else if (pendingInfo instanceof FolderInfo) {
                return;
            } else {
                si = (ShortcutInfo) pendingInfo;
            }
            folder.beginExternalDrag(si);
            // In the iOS style the accept highlight is removed first. The folder then opens from
            // the screen center of the Folder2 view, which is its on-screen location plus half its
            // width and half its height.
            if (isIosStyle()) {
                FolderRingAnimator fra = ringAnimator;
                if (fra.layout != null) fra.layout.hideFolderAccept(fra);
                int[] center = new int[2];
                int[] location = new int[2];
                folder.getLocationOnScreen(location);
                center[0] = location[0] + folder.getWidth() / 2;
                center[1] = location[1] + folder.getHeight() / 2;
                launcher.openFolder(FolderIcon.this, center);
            } else {
                launcher.openFolder(FolderIcon.this, null);
            }
        }
    };
    /**
     * Item currently hovering over this icon, recorded by onDragEnter and read when the alarm
     * fires.
     */
    ItemInfo pendingInfo;
    private Rect tempBounds = new Rect();
    /**
     * Set from the system touch slop in onAttachedToWindow. onTouchEvent uses it to decide when a
     * move cancels the long-press check.
     */
    private float touchSlop;
    public PreviewBackground previewBackground;
    private Context context;
    private StylusEventHelper stylusHelper;
    private int baseSize;

    public FolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    /**
     * Gives the inner PreviewBackground access to the context captured in the constructor.
     */
    static Context getIconContext(FolderIcon folderIcon) {
        return folderIcon.context;
    }

    static boolean isIosStyle() {
        return iosStyle;
    }

    /**
     * Runs from the constructor, before create() assigns folderInfo and launcher, so only
     * context-based helpers are built here.
     */
    private void initialize() {
        previewBackground = new PreviewBackground();
        longPressHelper = new CheckLongPressHelper(this);
        stylusHelper = new StylusEventHelper(this);
        setAccessibilityDelegate(LauncherAppState.getInstance(getContext()).getAccessibilityDelegate());
        Resources resources = context.getResources();
        baseSize = resources.getInteger(R.integer.a);
    }

    /**
     * Detaches this view from its current layout, then adds it back onto the workspace at the
     * given cell with the folder's span and screen id. It then shows the expanded layout with the
     * bounce-in and saves the position. The view must leave its old parent first, because an
     * Android view can have only one parent when addInScreen attaches it.
     */
    private void reAddToWorkspace(CellLayout parentLayout, Workspace workspace, FolderInfo folderInfo, int[] pos) {
        parentLayout.removeViewInLayout(this);
        workspace.addInScreen(this, -100L, folderInfo.screenId, pos[0], pos[1], folderInfo.spanX, folderInfo.spanY);
        addExpandLayout();
        requestLayout();
        animateAppear();
        LauncherModel.updateItemInDatabase(getContext(), folderInfo);
    }

    /**
     * Defers reAddToWorkspace until the workspace runs work for the folder's screen id;
     * placeAndOpen uses this after choosing or creating another page.
     */
    private void addToWorkspaceLater(final Workspace workspace, final FolderInfo folderInfo,
                                     final CellLayout parentLayout, final int pos[]) {
        workspace.runOnScreen(folderInfo.screenId, () -> reAddToWorkspace(parentLayout, workspace, folderInfo, pos));
    }

    /**
     * Clears the item's cellX and cellY to -1 before adding it. With a drag view, the icon's
     * rectangle in the drag layer is measured and the style provider animates the drag view into
     * it. The item is added at once but hidden in the folder until a 400 ms runnable shows it and
     * redraws the icon. Without a drag view the shortcut is simply added.
     */
    private void addItemWithAnimation(final ShortcutInfo info, final DragView animatedDragView, final Rect deepSpaceRect,
                                      float finalScale,
                                      int itemCount,
                                      final Runnable onCompleteRunnable,
                                      final DropTarget.DragObject dragObject) {
        info.cellX = -1;
        info.cellY = -1;

        if (animatedDragView != null) {
            DragLayer dragLayer = launcher.getDragLayer();
            Rect to = new Rect();
            dragLayer.getViewRectRelativeToSelf(animatedDragView, to);
            Rect from = deepSpaceRect;
            // No destination rectangle was supplied. The icon's rect is measured with the
            // workspace's final transition transform applied and the icon's own scale reset to 1,
            // so the rect and returned scale describe the icon at rest. Both transforms are
            // restored afterwards.
            if (from == null) {
                from = new Rect();
                Workspace workspace = launcher.getWorkspace();
                workspace.setFinalTransitionTransform((CellLayout) getParent().getParent());
                float scaleX = getScaleX();
                float scaleY = getScaleY();
                setScaleX(1.0f);
                setScaleY(1.0f);
                finalScale = dragLayer.getDescendantRectRelativeToSelf(this, from);
                // Finally, return the scale to its normal state.
                setScaleX(scaleX);
                setScaleY(scaleY);

                workspace.resetTransitionTransform((CellLayout) getParent().getParent());
            }

            getPreviewStyleProvider().animateDrop(dragLayer, animatedDragView, to, from, finalScale, itemCount, onCompleteRunnable);

            // The model gets the item immediately, but the folder keeps it hidden and listed in
            // pendingViews until the delayed runnable below runs.
            addShortcut(info);
            pendingViews.add(info);
            folder.hideItem(info);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    pendingViews.remove(info);
                    folder.showItem(info);
                    invalidate();
                }
            }, 400);
        } else {
            addShortcut(info);
        }
    }

    /**
     * Without modernUi, a clipped preview style gets a software layer and any other style clears
     * the layer type. With modernUi the layer type is left untouched.
     */
    private void setSoftwareLayer(boolean software) {
        if (!Utilities.modernUi) {
            setLayerType(software ? LAYER_TYPE_SOFTWARE : LAYER_TYPE_NONE, null);
        }
    }

    /**
     * Rejects everything while this folder is remote. Otherwise it accepts item types 0, 1 and 2,
     * and refuses remote or locked folders, this folder itself, any drop while the folder is full,
     * and any drop while it is open.
     */
    private boolean canAcceptItem(ItemInfo info) {
        boolean acceptedType;
        if (folderInfo.isRemoteFolder()) {
            return false;
        }
        acceptedType = info.itemType == 0 ||
                info.itemType == 1 ||
                info.itemType == 2;
        boolean skip = false;
        if (info instanceof FolderInfo) {
            FolderInfo fi = (FolderInfo) info;
            if (fi.isRemoteFolder())
                return false;
            else
                skip = fi.locked;
        }
        return acceptedType && !folder.isFull() && info != folderInfo && !folderInfo.opened && !skip;
    }

    private int getPreviewBackground() {
        FolderPreviewStyleProvider styleProvider = getPreviewStyleProvider();
        return styleProvider.getIconResId();
    }

    /**
     * Switches the icon to its expanded form. It inflates the expand layout once and reuses it
     * later, attaches it to this view, and hides the preview image. Display mode 2 hides the title
     * and starts the layout at the top; other modes copy the preview image's top margin and keep
     * the title visible.
     */
    private void addExpandLayout() {
        if (expandLayout == null)
            expandLayout = (FolderExpandLayout) LayoutInflater.from(getContext()).
                    inflate(R.layout.e0, this, false);
        expandLayout.setupLayout(this);
        addView(expandLayout);
        previewImage.setVisibility(View.INVISIBLE);
        MarginLayoutParams lp = (MarginLayoutParams) expandLayout.getLayoutParams();
        if (expandLayout.displayMode != 2) {
            lp.topMargin = ((MarginLayoutParams) previewImage.getLayoutParams()).topMargin;
            setTextVisible(true);
        } else {
            setTextVisible(false);
            lp.topMargin = 0;
        }
        requestLayout();
    }

    /**
     * Starts fully transparent at zero scale so the bounce animation from Launcher grows the icon
     * into view.
     */
    private void animateAppear() {
        setAlpha(0f);
        setScaleX(0f);
        setScaleY(0f);

        Launcher.createBounceAnimation(this, 0).start();
    }

    /**
     * Recomputes the preview geometry only when the icon width or the measured width differs from
     * the last call. Example: preview height 100 and ringPadding 4 give innerSize 92 and a
     * background size of (int)(46 * 1.8) = 82. With icon width 80 the divisor is (int)(80 * 1.18)
     * = 94, so sizeRatio is about 0.872, previewSize is (int)(80 * 0.872) = 69, and radiusScale is
     * 12.42.
     */
    private void updateSizes(int baselineIconSize, int measuredWidth) {
        if (lastIconWidth != baselineIconSize || lastHeight != measuredWidth) {
            DeviceProfile grid = launcher.getDeviceProfile();
            lastIconWidth = baselineIconSize;
            lastHeight = measuredWidth;

            innerSize = previewImage.getLayoutParams().height - FolderRingAnimator.ringPadding * 2;

            int previewSizeBackground = (int) ((innerSize / 2) * 1.8F);
            sizeRatio = previewSizeBackground * 1.0F / (int) (lastIconWidth * 1.1800001F);

            previewSize = (int) (lastIconWidth * sizeRatio);
            radiusScale = previewSize * 0.18F;
            // Centers the inner area within the measured width stored in lastHeight: a width of
            // 120 with innerSize 92 gives (120 - 92) / 2 = 14.
            offsetTop = (lastHeight - innerSize) / 2;
            if (iosStyle)
                offsetLeft = grid.cellOffsetY;
            else
                offsetLeft = FolderRingAnimator.ringPadding + grid.cellOffsetY;
        }
    }

    /**
     * Copies this view's appearance into the shared PreviewImageView. When a folder is bound, the
     * image is pivoted at the folder's icon-animation pivot and the folder view is brought to the
     * front of its parent.
     */
    private void preparePreviewImage(final PreviewImageView target) {
        target.updateFromView(this);
        if (folder != null) {
            target.setPivotX(folder.getPivotXForIconAnimation());
            target.setPivotY(folder.getPivotYForIconAnimation());
            folder.bringToFront();
        }
    }

    private void drawPreview(Canvas canvas) {
        getPreviewStyleProvider().draw(canvas);
    }

    /**
     * Builds the preview style provider lazily and rebuilds it whenever the stored style index no
     * longer matches the provider's style, so a settings change takes effect on the next draw or
     * drop. Each rebuild also records styleId and resets the layer type for the new style.
     */
    private FolderPreviewStyleProvider getPreviewStyleProvider() {
        int select = SettingData.getFolderPreviewStyleIndex(launcher);
        if (styleProvider == null || styleProvider.getStyle() != select) {
            styleProvider = FolderPreviewStyleProvider.createProvider(select, this, true);
            styleId = select;
            setSoftwareLayer(styleProvider instanceof FolderPreviewStyleProvider.FolderPreviewStyleClippedProvider);
        }
        if (styleProvider == null) {
            throw new RuntimeException("FolderPreviewStyleProvider is null");
        }
        return styleProvider;
    }

    /**
     * Builds a fully wired folder icon. Title size is the profile label size times the stored
     * text-size factor. The preview image is square, iconSizePx times iconScale on each side; for
     * example, 96 * 0.9 gives 86 px. The Folder2 is bound to the same FolderInfo before the icon
     * registers as that FolderInfo's listener. For a remote folder the caller receives the icon
     * returned by RemoteFolderManager instead.
     */
    static FolderIcon create(int layoutResId, Launcher launcher, ViewGroup group,
                             FolderInfo folderInfo, IconCache iconCache) {
        boolean twoLines = false;
        FolderIcon icon = null;
        DeviceProfile profile = launcher.getDeviceProfile();
        iconScale = profile.getIconScale(launcher);
        twoLines = SettingsProvider.readBoolean(launcher, "ui_desktop_text_two_lines", false);
        LayoutInflater inflater = LayoutInflater.from(launcher);
        icon = (FolderIcon) inflater.inflate(layoutResId, group, false);

        icon.setClipToPadding(false);
        icon.titleView = icon.findViewById(R.id.t1);
        icon.titleView.setText(folderInfo.title);
        icon.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, profile.labelTextSize
                * SettingsProvider.readFloat(launcher, "ui_desktop_text_size", 1f));
        icon.titleView.setTextColor(SettingsProvider.readInt(launcher, "ui_desktop_text_color_dark", 0xFFFFFFFF));
        icon.titleView.applyTextScale(1.0F, 0);
        icon.titleView.setShadowsEnabled(SettingsProvider.readBoolean(launcher, "ui_desktop_text_shadow", false));

        if (profile.mCustomFont != null) {
            icon.titleView.setTypeface(profile.mCustomFont, profile.mFontWeight);
        }

        /*
        shadow
         */
        if (SettingData.isFontShadowsEnabled(launcher)) {
            icon.titleView.setShadowsEnabled(true);
        }

        /*
        one or two lines
         */
        if (twoLines) {
            icon.titleView.setMaxLines(2);
        } else
            icon.titleView.setMaxLines(1);

        LayoutParams lp = (LayoutParams) icon.titleView.getLayoutParams();

        if (icon.previewImage != null) {
            icon.previewImage.setVisibility(View.GONE);
        }

        icon.previewImage = icon.findViewById(R.id.a3);
        // Updates the static style flag for all icons; any stored value other than the string
        // ios_style selects the Android style.
        iosStyle = TextUtils.equals("ios_style", SettingsProvider.readString(launcher,
                "ui_desktop_folder_style", "android_style"));
        // A non-empty theme file name lets the theme's folder background replace the preview
        // drawable. A theme without that icon leaves the inflated drawable in place.
        String themeFileName = ThemeUtil.getThemeFileName(launcher);
        if (!themeFileName.equals("")) {
            Drawable d = IconCache.loadThemeIcon("folder_background_drawable", themeFileName);
            if (d != null) icon.previewImage.setImageDrawable(d);
        }
        icon.previewImage = icon.findViewById(R.id.a3);
        icon.previewImage.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams previewLp = (FrameLayout.LayoutParams) icon.previewImage.getLayoutParams();
        previewLp.topMargin = profile.cellOffsetY;
        previewLp.width = (int) (profile.iconSizePx * iconScale);
        previewLp.height = (int) (profile.iconSizePx * iconScale);
        icon.previewImage.setLayoutParams(previewLp);
        icon.setTag(folderInfo);
        icon.setOnClickListener(launcher);
        icon.folderInfo = folderInfo;
        icon.launcher = launcher;
        icon.setContentDescription(String.format(launcher.getString(R.string.O0),
                folderInfo.title));
        Folder2 folder = Folder2.fromXml(launcher, launcher.getDragLayer());
        ((DragLayer.LayoutParams) folder.getLayoutParams()).customPosition = true;
        folder.setDragController(launcher.getDragController());
        folder.setFolderIcon(icon);
        folder.bind(folderInfo);
        icon.folder = folder;
        icon.setPreviewBackground(folderInfo);
        icon.ringAnimator = new FolderRingAnimator(launcher, icon);
        folderInfo.addListener(icon);
        icon.setOnFocusChangeListener(launcher.focusHandler);
        icon.setDrawingCacheEnabled(true);
        if (folderInfo.isRemoteFolder()) icon = RemoteFolderManager.createRemoteFolderIcon(icon);
        // Folders saved as expanded are restored in their expanded form right away.
        if (folderInfo.expanded) icon.addExpandLayout();
        return icon;
    }

    /**
     * Inset applied around the preview drawable. Background styles 1 to 4 use none. Styles 5 and 6
     * use just under 4.5% of the preview width, so a width of 100 gives (int)(100 * 0.09 / 2) = 4.
     * Any other value uses 5 px.
     */
    private int getInnerPadding(Context context) {
        int padding = 0;
        int iconSize = ((MarginLayoutParams) previewImage.getLayoutParams()).width;
        switch (SettingData.getFolderPreviewBackground(context)) {
            case 1:
            case 2:
            case 3:
            case 4:
                break;
            case 5:
            case 6:
                padding = (int) (iconSize * 0.089999974F / 2.0F);
                break;
            default:
                padding = 5;
                break;
        }
        return padding;
    }

    /**
     * Returns the drawable shown above a TextView's label, which is the top compound drawable at
     * index 1. A PreloadIconDrawable is unwrapped to the icon it holds.
     */
    private Drawable getCompoundIcon(TextView view) {
        Drawable result = view.getCompoundDrawables()[1];
        if (result instanceof PreloadIconDrawable) {
            result = ((PreloadIconDrawable) result).icon;
        }
        return result;
    }

    /**
     * Does nothing once the folder is destroyed or the item cannot be accepted. A clipped preview
     * style animates the inner PreviewBackground onto this cell. Other styles put the ring
     * animator on the cell, start its show animation and pass it to the CellLayout. Apps and
     * shortcuts then arm an 800 ms alarm; other accepted items only set pendingInfo.
     */
    public void onDragEnter(Object dragInfo) {
        if ((folder.isDestroyed())) return;
        ItemInfo item = (ItemInfo) dragInfo;
        if (!canAcceptItem(item)) return;
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) getLayoutParams();
        // The icon's grandparent is cast to the CellLayout that owns its cell.
        CellLayout layout = (CellLayout) getParent().getParent();
        // Uses the provider last built by getPreviewStyleProvider; if none has been built yet, the
        // ring path is taken.
        if (styleProvider instanceof FolderPreviewStyleProvider.FolderPreviewStyleClippedProvider) {
            previewBackground.animateToLayout(layout, lp.cellX, lp.cellY);
        } else {
            ringAnimator.setCell(lp.cellX, lp.cellY);
            ringAnimator.setLayout(layout);
            ringAnimator.animateShow();
            layout.showFolderAccept(ringAnimator);
        }
        alarm.setOnAlarmListener(alarmListener);
        if (dragInfo instanceof AppInfo || dragInfo instanceof ShortcutInfo) alarm.setAlarm(800L);
        pendingInfo = item;
    }

    /**
     * Reverses every drag highlight. The ring animates out, and a PreviewBackground bound to a
     * layout animates back to scale 1 and alpha 1 and then drops that layout. The open-folder
     * alarm is cancelled as well, which is what onDragExit relies on.
     */
    public void cancelAnimations() {
        ringAnimator.animateHide();
        if (previewBackground.hasLayout()) {
            previewBackground.animateScale(1.0f, 1.0f, null, previewBackground::clearLayout);
        }
        alarm.cancelAlarm();
    }

    public void onDragExit(Object dragInfo) {
        cancelAnimations();
    }

    /**
     * Apps become new shortcuts and other non-folder items are cast to ShortcutInfo. The folder is
     * notified, then the item is added with the drop animation, passing the current contents size
     * as the item count for animateDrop.
     */
    public void onDrop(DropTarget.DragObject d) {
        ShortcutInfo item;
        if (d.dragInfo instanceof AppInfo) {
            AppInfo info = (AppInfo) d.dragInfo;
            item = new ShortcutInfo(info);
        } else if (d.dragInfo instanceof FolderInfo) {
            // Dropping a whole folder merges it. Each of its shortcuts is animated in with the
            // same drag view, then the source folder is removed from the launcher and deleted from
            // the database.
            FolderInfo info = (FolderInfo) d.dragInfo;
            folder.notifyDrop();
            for (ShortcutInfo item2 : (ArrayList<ShortcutInfo>) info.contents) {
                addItemWithAnimation(item2, d.dragView, null, 1.0f, folderInfo.contents.size(), d.postAnimationRunnable, d);
            }
            launcher.removeFolder(info);
            LauncherModel.deleteFolderFromDatabase(launcher, info);
            return;
        } else {
            item = (ShortcutInfo) d.dragInfo;
        }
        folder.notifyDrop();
        addItemWithAnimation(item, d.dragView, null, 1.0F, folderInfo.contents.size(), d.postAnimationRunnable, d);
    }

    /**
     * Accepts two shortcuts at once. The first one's on-screen icon sets the preview sizes and
     * drives a 350 ms animateIn, and that shortcut is added directly. The second goes through
     * addItemWithAnimation with an item count of 1 and the given target rectangle and scale.
     */
    public void acceptDropAnimated(ShortcutInfo shortcutInfo1, View drawView, ShortcutInfo shortcutInfo2, DragView dragView, Rect deepShallowRect, float particleScale, Runnable onCompleteRunnable) {
        Drawable greenBall = getCompoundIcon((TextView) drawView);
        updateSizes(greenBall.getIntrinsicWidth(), drawView.getMeasuredWidth());
        getPreviewStyleProvider().animateIn(greenBall, 350, new AnimatorListenerAdapter() {});
        addShortcut(shortcutInfo1);
        addItemWithAnimation(shortcutInfo2, dragView, deepShallowRect, particleScale, 1, onCompleteRunnable, null);
    }

    /**
     * Animates the source view's icon into the preview over 350 ms and runs onEnd, if given, when
     * the animation ends. It adds nothing to folderInfo.
     */
    public void animateDropIntoFolder(final View source, final Runnable onEnd) {
        Drawable greenBall = getCompoundIcon((TextView) source);

        updateSizes(greenBall.getIntrinsicWidth(), source.getMeasuredWidth());
        getPreviewStyleProvider().animateIn(greenBall, 350, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (onEnd != null) onEnd.run();
            }
        });
    }

    /**
     * A folder with a custom icon gets no preview drawable and a padding of 10. Otherwise the
     * drawable and inner padding come from the background settings. A folder background supplied
     * by the theme, when present, replaces either choice and uses zero padding.
     */
    public void applyPreviewDrawable(FolderInfo info, boolean hide) {
        int padding;
        Drawable previewDrawable;
        if (info.hasCustomIcon) {
            padding = 10;
            previewDrawable = null;
        } else {
            previewDrawable = getPreviewDrawable(this.launcher);
            padding = getInnerPadding(this.launcher);
        }
        try {
            this.previewImage.setPadding(padding, padding, padding, padding);
            this.previewImage.setImageDrawable(previewDrawable);
            BitmapDrawable bg = (BitmapDrawable) LauncherAppState.getInstance(context).getIconCache().getThemeUtil().getFolderBackground(null);
            if (bg != null) {
                previewImage.setImageDrawable(bg);
                previewImage.setPadding(0, 0, 0, 0);
            }
        } catch (Exception e) { }
    }

    @Override
    public void onTitleChanged(CharSequence title) {
        titleView.setText(title);
        // Keeps the accessibility description in step with the title, using the same format string
        // as create().
        setContentDescription(String.format(getContext().getString(R.string.O0), title));
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        longPressHelper.cancelCheck();
    }

    @Override
    public void onOpenChanged(boolean isOpen) {
        // Redraws and relays out the icon, and refreshes the expanded form's adapter when that
        // form has been built.
        invalidate();
        requestLayout();
        if (expandLayout != null) {
            expandLayout.refreshAdapter();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (expandLayout != null && expandLayout.getParent() == this) {
            if (styleProvider != null && !getFolderInfo().contents.isEmpty()) {
                BitmapDrawable defaultDrawable = new BitmapDrawable(((ShortcutInfo) getFolderInfo().contents.get(0)).getIcon(null));
                styleProvider.updateItemSize(defaultDrawable);
            }
            return;
        }
        if (folder == null) return;
        if (folder.getItemCount() == 0 && !forceDraw && !folderInfo.isRemoteFolder()) return;
        drawPreview(canvas);
    }

    @Override
    public void onItemChanged(ShortcutInfo info, int i) {
        invalidate();
        requestLayout();
    }


    public Folder2 getFolder() {
        return folder;
    }

    public FolderExpandLayout getFolderExpandLayout() {
        return expandLayout;
    }

    public FolderInfo getFolderInfo() {
        return folderInfo;
    }

    /**
     * Fills the shared PreviewImageView from this icon with the title hidden, so the captured
     * image shows only the preview, then restores the title's previous visibility. Hiding uses
     * INVISIBLE, so the title keeps its layout space meanwhile.
     */
    public PreviewImageView getPreviewImage() {
        PreviewImageView view = PreviewImageView.getInstance(getContext());
        boolean hasText = getTextVisible();
        setTextVisible(false);
        preparePreviewImage(view);
        setTextVisible(hasText);
        return view;
    }
    
    public boolean getTextVisible() {
        return titleView.getVisibility() == VISIBLE;
    }

    public boolean acceptsDrop(Object dragInfo) {
        ItemInfo item = (ItemInfo) dragInfo;
        // Locked folders reject every drop before the other checks run.
        if (folderInfo.locked) return false;
        if (folder.isDestroyed() || !canAcceptItem(item)) return false;
        return true;
    }

    @Override
    public void onItemRemoved(ShortcutInfo info) {
        invalidate();
        requestLayout();
    }

    public void addShortcut(ShortcutInfo shortcutInfo) {
        // Always asks folderInfo to add the item with animation.
        addShortcutToFolder(shortcutInfo, true);
    }

    public void addShortcutToFolder(ShortcutInfo shortcutInfo, boolean animate) {
        folderInfo.add(shortcutInfo, animate);
    }

    /**
     * Only icons in containers -101 and -100 have their CellLayout params marked persistent. For
     * -101, the grandparent CellLayout is also refreshed when the icon is attached.
     */
    public void markLayoutPersistent() {
        if (folderInfo.container == -101L
                || folderInfo.container == -100L) {
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) getLayoutParams();
            lp.persistent = true;
            if (folderInfo.container == -101L) {
                if (getParent() != null && getParent().getParent() != null) {
                    ((CellLayout) getParent().getParent()).refreshLayout();
                }
            }
        }
    }

    /**
     * Undoes placeAndOpen. The FolderInfo and the layout params return to a 1x1 span and the
     * preview image is shown again. If the expanded form was built, it is removed and the icon is
     * re-placed at its stored cell on the workspace's current drop layout. The icon then bounces
     * in and the position is saved.
     */
    public void convertBackToIcon() {
        FolderInfo info = getFolderInfo();
        info.expanded = false;
        info.spanY = 1;
        info.spanX = 1;

        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) getLayoutParams();
        lp.cellHSpan = info.spanX;
        lp.cellVSpan = info.spanY;

        previewImage.setVisibility(View.VISIBLE);

        // cleanup expand layout
        if (expandLayout != null) {
            removeView(expandLayout);
            Workspace ws = launcher.getWorkspace();
            if (null != ws) {
                CellLayout currentLayout = ws.getCurrentDropLayout();
                currentLayout.placeChild(this, info.cellX, info.cellY, 1, 1);
            }
        }

        animateAppear();
        LauncherModel.updateItemInDatabase(getContext(), info);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (titleView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) titleView.getLayoutParams();
            int h = MeasureSpec.getSize(heightMeasureSpec);
            int w = MeasureSpec.getSize(widthMeasureSpec);
            if (expandLayout != null && expandLayout.getParent() == this) {
                int newHeight = h / getFolderInfo().spanY;
                lp.height = newHeight;
                titleView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
                ((FrameLayout.LayoutParams) lp).gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            } else {
                lp.height = h;
                titleView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Flags the shared ring drawables for reload, so the next FolderRingAnimator re-reads
        // them.
        needsDrawableLoad = true;
        return super.onSaveInstanceState();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = super.onTouchEvent(ev);
        if (stylusHelper.handleTouchEvent(ev)) {
            longPressHelper.cancelCheck();
            return true;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                longPressHelper.postCheck();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                longPressHelper.cancelCheck();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!Utilities.pointInView(this, ev.getX(), ev.getY(), touchSlop)) {
                    longPressHelper.cancelCheck();
                }
                break;
        }
        return result;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        DeviceProfile idp = LauncherAppState.getInstance(context).getInvariantDeviceProfile().getDeviceProfile();
        if (titleView != null && previewImage != null) {
            if (top <= 0 || idp.isLandscape) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    MarginLayoutParams dlp = (MarginLayoutParams) previewImage.getLayoutParams();
                    if (idp.isLandscape && getFolderInfo().container == -100L) {
                        titleView.setPadding(left, top, right, bottom);
                        dlp.topMargin = 0;
                        dlp.leftMargin = left + extraTopPadding;
                        super.setPadding(0, top, right, bottom);
                        return;
                    } else {
                        titleView.setPadding(left, top, right, bottom);
                        dlp.topMargin = top + extraTopPadding;
                    }
                }
            } else {
                MarginLayoutParams dlp = (MarginLayoutParams) previewImage.getLayoutParams();
                titleView.setPadding(left, top, right, bottom);
                dlp.topMargin = extraTopPadding + top;
                if (expandLayout != null && expandLayout.displayMode != 2) {
                    ((MarginLayoutParams) expandLayout.getLayoutParams()).topMargin = top + extraTopPadding;
                }
            }
        }
        super.setPadding(left, 0, right, bottom);
    }

    public void setPreviewBackground(FolderInfo folderInfo) {
        applyPreviewDrawable(folderInfo, false);
    }

    public void setTextVisible(boolean visible) {
        titleView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /**
     * Expands the folder into a block of cells: mode 1 needs 3x1, mode 2 needs 4x2, and any other
     * mode needs 2x2. It tries the nearest free area to the icon's position on the current drop
     * layout, then any page from the current one onward, and finally a newly created and saved
     * screen. If still no cell is found, it returns before changing spans. On the current layout
     * the icon is resized in place; otherwise it is moved to the chosen screen later.
     */
    public void placeAndOpen(int layoutMode) {
        Workspace ws = launcher.getWorkspace();
        if (ws == null)
            return;

        FolderInfo info = getFolderInfo();
        info.expanded = true;
        info.displayMode = layoutMode;

        int spanX;
        int spanY;

        if (layoutMode == 1) {
            spanX = 3;
            spanY = 1;
        } else if (layoutMode == 2) {
            spanX = 4;
            spanY = 2;
        } else {
            spanX = 2;
            spanY = 2;
        }

        final CellLayout currentLayout = ws.getCurrentDropLayout();
        final int pos[] = {-1, -1};
        int page = -1;

        int screenPos[] = new int[2];
        Utilities.getDescendantCoordRelativeToParent(this, launcher.getDragLayer(), screenPos, false);

        // findNearestArea writes the chosen top-left cell into pos; the code below treats both
        // entries being negative as no fit near the icon's drag-layer coordinates.
        currentLayout.findNearestArea(screenPos[0], screenPos[1], spanX, spanY, this, true, pos);
        long screenId = info.screenId;
        CellLayout targetLayout = currentLayout;
        if (pos[0] < 0 && pos[1] < 0) {
            for (int i = ws.getCurrentPage(); i < ws.getPageCount(); i++) {
                CellLayout cl = (CellLayout) ws.getChildAt(i);
                if (cl.findCellForSpan(pos, spanX, spanY)) {
                    targetLayout = cl;
                    screenId = ws.getIdForScreen(targetLayout);
                    page = ws.getPageIndexForScreenId(screenId);
                    break;
                }
            }
            // No room on the existing pages: add a new screen.
            if (pos[0] < 0 && pos[1] < 0) {
                // The new screen id is one past the current maximum and is recorded in both the
                // model and the app state, so later screens keep counting up from it.
                screenId = LauncherAppState.getInstanceNoCreate().getMaxScreenId() + 1;
                ws.insertNewScreen(screenId);
                LauncherModel.addScreenToDatabase(screenId);
                LauncherAppState.getInstanceNoCreate().setMaxScreenId(screenId);
                targetLayout = ws.getScreenWithId(screenId);
                page = ws.getPageIndexForScreenId(screenId);
                targetLayout.findCellForSpan(pos, spanX, spanY);
                ws.requestLayout();
            }
        }

        if (pos[0] < 0 || pos[1] < 0)
            return;

        info.spanX = spanX;
        info.spanY = spanY;
        info.cellX = pos[0];
        info.cellY = pos[1];

        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) getLayoutParams();
        lp.cellHSpan = info.spanX;
        lp.cellVSpan = info.spanY;
        lp.cellX = pos[0];
        lp.cellY = pos[1];

        // page stays -1 only when the nearest area on the current layout fit, so the icon is
        // re-placed on that same layout.
        if (page < 0) {
            targetLayout.placeChild(this, pos[0], pos[1], spanX, spanY);

            addExpandLayout();
            requestLayout();
            animateAppear();
            LauncherModel.updateItemInDatabase(getContext(), info);

            return;
        }

        // The new screen id is stored first, because reAddToWorkspace reads folderInfo.screenId
        // when it adds the icon back.
        info.screenId = screenId;
        ws.postDelayed(() -> addToWorkspaceLater(ws, info, currentLayout, pos), 0);
    }

    /**
     * Containers -100 and -101 use the shared iconScale captured in create(); any other container
     * is scaled by 1.
     */
    public float getScaleForType(Context context, int type) {
        switch (type) {
            case -100:
                SettingData.getDesktopIconScale(context);
                return iconScale;
            case -101:
                return iconScale;
        }
        return 1f;
    }

    public float getScale(Context context, FolderInfo folderInfo) {
        return getScaleForType(context, (int) folderInfo.container);
    }

    /**
     * Builds the folder background from the background setting. It returns null when the style
     * provider has no icon resource. Styles 1 to 4 load a fixed drawable, tinted with MULTIPLY, at
     * alpha 127. Styles 5 and 6 load a shape that depends on modernUi, painted white with SRC_IN,
     * at alpha 76. Any other value yields null.
     */
    public Drawable getPreviewDrawable(Context context) {
        Drawable d = null;
        int select = SettingData.getFolderPreviewBackground(context);
        int backgroundId = getPreviewBackground();
        int colorFilter = SettingData.getFolderPreviewColor(context);
        if (backgroundId <= 0) return null;
        int alpha = 76;
        switch (select) {
            case 1:
                d = getResources().getDrawable(getPreviewBackground());
                if (colorFilter != translucentWhiteColor) {
                    d.setColorFilter(colorFilter, PorterDuff.Mode.MULTIPLY);
                }
                alpha = 127;
                break;
            case 2:
                d = getResources().getDrawable(R.drawable.T3);
                if (colorFilter != translucentWhiteColor) {
                    d.setColorFilter(colorFilter, PorterDuff.Mode.MULTIPLY);
                }
                alpha = 127;
                break;
            case 3:
                d = getResources().getDrawable(R.drawable.Q3);
                if (colorFilter != translucentWhiteColor) {
                    d.setColorFilter(colorFilter, PorterDuff.Mode.MULTIPLY);
                }
                alpha = 127;
                break;
            case 4:
                d = getResources().getDrawable(R.drawable.S3);
                if (colorFilter != translucentWhiteColor) {
                    d.setColorFilter(colorFilter, PorterDuff.Mode.MULTIPLY);
                }
                alpha = 127;
                break;
            case 5:
                if (Utilities.modernUi)
                    d = getResources().getDrawable(R.drawable.C2);
                else
                    d = getResources().getDrawable(R.drawable.X1);
                // A Drawable holds a single color filter, so a custom color's MULTIPLY filter
                // replaces the white SRC_IN filter rather than stacking on it.
                d.setColorFilter(0xffffffff, PorterDuff.Mode.SRC_IN);
                if (colorFilter != translucentWhiteColor) {
                    d.setColorFilter(colorFilter, PorterDuff.Mode.MULTIPLY);
                }
                break;
            case 6:
                if (Utilities.modernUi)
                    d = getResources().getDrawable(R.drawable.c2);
                else
                    d = getResources().getDrawable(R.drawable.W1);
                d.setColorFilter(0xffffffff, PorterDuff.Mode.SRC_IN);
                if (colorFilter != translucentWhiteColor) {
                    d.setColorFilter(colorFilter, PorterDuff.Mode.MULTIPLY);
                }
                break;
            default:
                alpha = 127;
                break;
        }
        if (d != null) d.setAlpha(alpha);
        return d;
    }

    /**
     * Drives the accept ring that a CellLayout shows around a folder cell during a drag;
     * getOuterScale and getInnerScale expose the animated sizes. The ring size, padding and
     * drawables are static and are loaded on the main thread once for each time needsDrawableLoad
     * is set.
     */
    public static class FolderRingAnimator {

        public static Drawable outerRing;
        public static Drawable innerRing;
        public static int iconSize = -1;
        public static int ringPadding = -1;
        public float outerScale;
        public float innerScale;
        public FolderIcon icon;
        public int cellX;
        public int cellY;
        CellLayout layout;
        private ValueAnimator showAnimator;
        private ValueAnimator hideAnimator;

        /**
         * This constructor loads the drawables required and sets up the different public constants
         * used by the folder ring animation, based on the folder icon size.
         *
         * @param launcher Launcher activity
         * @param icon     The FolderIcon to ring
         */
        public FolderRingAnimator(Launcher launcher, FolderIcon icon) {
            this.icon = icon;
            Resources res = launcher.getResources();

            if (needsDrawableLoad) {
                // Drawables may only be loaded on the main looper; the exception names the thread
                // that tried otherwise.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    throw new RuntimeException("FolderRingAnimator loading drawables on non-UI thread " + Thread.currentThread());
                }
                iconSize = launcher.getDeviceProfile().iconSizePx;
                ringPadding = res.getDimensionPixelSize(R.dimen.K);
                outerRing = res.getDrawable(R.drawable.S1);
                innerRing = null;
                ringDrawable = res.getDrawable(R.drawable.R1);
                needsDrawableLoad = false;
            }
        }

        /**
         * Cancels any running hide, then over 100 ms grows the outer ring from iconSize to 1.1
         * times iconSize, for example from 96 to 105.6 px, invalidating the layout each frame.
         * innerScale stays at iconSize. The preview image is hidden as soon as the animation
         * starts.
         */
        public void animateShow() {
            if (hideAnimator != null) hideAnimator.cancel();

            showAnimator = LauncherAnimUtils.ofFloat(layout, 0.0f, 1.0f);
            showAnimator.setDuration(100);
            final int size = iconSize;
            showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float percent = (Float) animation.getAnimatedValue();
                    float scaleF = size;
                    outerScale = scaleF * (1 + 0.1f * percent);
                    innerScale = scaleF * (1 + 0 * percent);
                    if (layout != null) {
                        layout.invalidate();
                    }
                }
            });
            showAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (icon != null) {
                        icon.previewImage.setVisibility(View.INVISIBLE);
                    }
                }
            });

            showAnimator.start();
        }

        /**
         * Reverse of animateShow: over 100 ms the outer ring shrinks from 1.1 times iconSize back
         * to iconSize. When the animation ends, the ring is removed from the layout and the
         * preview image is shown again.
         */
        public void animateHide() {
            if (showAnimator != null) showAnimator.cancel();

            hideAnimator = LauncherAnimUtils.ofFloat(layout, 0.0f, 1.0f);
            hideAnimator.setDuration(100);
            final int size = iconSize;
            hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float percent = (Float) animation.getAnimatedValue();
                    float scaleF = size;
                    outerScale = scaleF * (1 + 0.1f * (1 - percent));
                    innerScale = scaleF * (1 + 0 * (1 - percent));
                    if (layout != null) {
                        layout.invalidate();
                    }
                }
            });
            hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (layout != null) {
                        layout.hideFolderAccept(FolderRingAnimator.this);
                    }

                    if (icon != null) {
                        icon.previewImage.setVisibility(View.VISIBLE);
                    }
                }
            });

            hideAnimator.start();
        }

        public float getInnerScale() {
            return innerScale;
        }

        public float getOuterScale() {
            return outerScale;
        }

        public void setCell(int x, int y) {
            cellX = x;
            cellY = y;
        }

        public void setLayout(CellLayout layout) {
            this.layout = layout;
        }
    }


    /**
     * Circle drawn around the folder preview, used for drags with a clipped preview style. setup()
     * fixes its size and offsets relative to this icon, and animateScale changes its radius and
     * fill alpha. updatePath keeps the clip circle in step and invalidates the icon and any bound
     * CellLayout. The drawing methods offset by getDrawX and getDrawY, so the circle stays
     * centered as its radius changes.
     */
    public class PreviewBackground {
        public int size;
        public boolean visible = true;
        public int cellX;
        public int cellY;
        private CellLayout layout;
        private int left;
        private int top;
        private int strokeWidth;
        private View view;
        private Path clipPath = new Path();
        private float alphaValue = 1.0f;
        private float scaleValue = 1.0f;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        final RadialGradient gradient = new RadialGradient(0, 0, 1, new int[]{0xFF000000, 0xFF000000, 0}, new float[]{0, 0.999f, 1f}, Shader.TileMode.CLAMP);
        final Matrix matrix = new Matrix();
        ValueAnimator scaleAnimator;

        public PreviewBackground() {
        }

        /**
         * Stores the fill alpha factor read by drawBackgroundCircle.
         */
        private void setCurrentScale(float scale) {
            alphaValue = scale;
        }

        /**
         * Stores the radius multiplier read by getRadius.
         */
        private void setTargetScale(float scale) {
            scaleValue = scale;
        }

        /**
         * Unbinds the CellLayout; rebuilding the path still invalidates the icon itself.
         */
        void clearLayout() {
            layout = null;
            updatePath();
        }

        private void setLayoutTarget(CellLayout layout, int toX, int toY) {
            this.layout = layout;
            cellX = toX;
            cellY = toY;
            updatePath();
        }

        /**
         * Cancels any previous scale animation and interpolates linearly from the current values
         * to the targets over 100 ms, rebuilding the path every frame; at t = 0.5, going from
         * scale 1 to 1.25 gives a multiplier of 1.125. The start and end callbacks run, when
         * non-null, at animation start and end.
         */
        private void animateScale(final float targetScale, final float targetAlpha, Runnable startCallback, Runnable endCallback) {
            final float startScale = scaleValue;
            final float startAlpha = alphaValue;
            if (scaleAnimator != null) scaleAnimator.cancel();
            scaleAnimator = LauncherAnimUtils.ofFloat(null, 0.0f, 1.0f);
            scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float t = animation.getAnimatedFraction();
                    setTargetScale(((t) * targetScale + (1 - t) * startScale));
                    setCurrentScale((t) * targetAlpha + (1 - t) * startAlpha);
                    updatePath();
                }
            });
            scaleAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    if (startCallback != null) startCallback.run();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (endCallback != null) endCallback.run();
                }
            });
            scaleAnimator.setDuration(100);
            scaleAnimator.start();
        }

        /**
         * Grows the circle to 1.25 times its size with alpha factor 1.5. The target layout and
         * cell are bound as the animation starts, so that layout is invalidated while the circle
         * grows.
         */
        public void animateToLayout(final CellLayout toLayout, final int toX, final int toY) {
            animateScale(1.25f, 1.5f, new Runnable() {
                @Override
                public void run() {
                    setLayoutTarget(toLayout, toX, toY);
                }
            }, null);
        }

        /**
         * clipPath holds a circle whose bounding box starts at the origin. The canvas is shifted
         * to the draw origin for the clip and shifted back afterwards. The clip is skipped when
         * path clipping is unavailable or this view uses a hardware layer.
         */
        public void clipCanvas(Canvas canvas) {
            // Clip the view to the rounded shape behind the icon.
            canvas.translate(getDrawX(), getDrawY());
            if (Utilities.canClipPath &&
                    FolderIcon.this.getLayerType() != View.LAYER_TYPE_HARDWARE) {
                canvas.clipPath(clipPath);
            }
            canvas.translate(-getDrawX(), -getDrawY());
        }

        /**
         * Uses DST_IN with a radial gradient that is opaque out to 99.9% of its radius and
         * transparent at the edge, so existing pixels are kept only inside the circle. The unit
         * gradient is scaled by the radius and its center moved to drawX + r - left, drawY + r -
         * top. The shared paint's mode and shader are cleared afterwards.
         */
        public void drawMask(Canvas canvas) {
            paint.setColor(0xFF000000);
            paint.setXfermode(xfermode);

            float rScale = getRadius();
            matrix.setScale(rScale, rScale);
            matrix.postTranslate(getDrawX() + rScale - getLeftOffset(), rScale + getDrawY() - getTopOffset());
            gradient.setLocalMatrix(matrix);
            paint.setShader(gradient);
            canvas.drawPaint(paint);

            paint.setXfermode(null);
            paint.setShader(null);

        }

        /**
         * Fills the circle with light grey at alpha 160 times alphaValue, capped at 225, so a
         * factor of 1.5 gives 240, which the cap lowers to 225. The second pass strokes with a
         * transparent color and a shadow layer. When clipping is allowed, the circle itself is
         * clipped out, so only shadow outside its edge appears.
         */
        public void drawBackgroundCircle(Canvas canvas, Paint xp) {
            int alpha = (int) Math.min(225, 160 * alphaValue);
            canvas.save();
            canvas.translate(getDrawX(), getDrawY());
            xp.reset();
            xp.setStyle(Paint.Style.FILL);
            xp.setXfermode(null);
            xp.setAntiAlias(true);
            xp.setColor(Color.argb(alpha, 245, 245, 245));
            float r = getRadius();
            canvas.drawCircle(r, r, r, xp);

            if (Utilities.canClipPath &&
                    FolderIcon.this.getLayerType() != View.LAYER_TYPE_HARDWARE) {
                canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
            }

            xp.setStyle(Paint.Style.STROKE);
            xp.setColor(0);
            xp.setShadowLayer(strokeWidth, 0, strokeWidth, Color.argb(80, 0, 0, 0));
            canvas.drawCircle(r, r, r, xp);
            canvas.restore();
        }

        /**
         * Strokes at radius r - 1, so the outline lies slightly inside the filled circle.
         */
        public void drawOutline(Canvas canvas, Paint xp) {
            canvas.save();
            canvas.translate(getDrawX(), getDrawY());
            xp.reset();
            xp.setAntiAlias(true);
            xp.setColor(Color.argb(255, 245, 245, 245));
            xp.setStyle(Paint.Style.STROKE);
            xp.setStrokeWidth(strokeWidth);
            float r = getRadius();
            canvas.drawCircle(r, r, r - 1, xp);
            canvas.restore();
        }

        public boolean hasLayout() {
            return layout != null;
        }

        public int getLeftOffset() {
            return left;
        }

        public int getTopOffset() {
            return top;
        }

        /**
         * The draw origin moves up and left by however much the radius exceeds half the size,
         * which keeps a grown circle centered: left 10, half size 50 and radius 62 give 10 - 12 =
         * -2.
         */
        public int getDrawX() {
            return left - (getRadius() - getHalfSize());
        }

        public int getDrawY() {
            return top - (getRadius() - getHalfSize());
        }

        public int getHalfSize() {
            return size / 2;
        }

        /**
         * The radius is half the size times scaleValue, reduced to 80% when the theme supplies a
         * folder background. Size 100 at scale 1.25 gives 62 without a theme background and 50
         * with one.
         */
        public int getRadius() {
            return (int) (scaleValue * getHalfSize() *
                    ((BitmapDrawable) LauncherAppState.getInstance(getIconContext(FolderIcon.this)).getIconCache().getThemeUtil().getFolderBackground(null) != null ? 0.8f : 1.0f));
        }

        /**
         * Rebuilds the circle at the current radius and invalidates the owning view and any bound
         * layout, so each animation frame is redrawn.
         */
        public void updatePath() {
            int r = getRadius();
            clipPath.reset();
            clipPath.addCircle(r, r, r, Path.Direction.CW);
            if (view != null) {
                view.invalidate();
            }
            if (layout != null) {
                layout.invalidate();
            }
        }

        /**
         * Sets the circle size to the icon size times this folder's scale, minus 10 px; 96 at
         * scale 1 gives 86. In a landscape profile, outside container -102, the circle is centered
         * horizontally on the preview image and vertically in this icon. Otherwise it is centered
         * in spaceSize, with its top set to cellSize plus 5 px. If the profile lookup throws,
         * portrait placement is used. The stroke is 1 dp.
         */
        public void setup(DisplayMetrics dm, DeviceProfile profile, View v, final int spaceSize, int cellSize) {
            boolean isLandscape;
            try {
                isLandscape = LauncherAppState.getInstance(getIconContext(FolderIcon.this)).getInvariantDeviceProfile().getDeviceProfile().isLandscape;
            } catch (Exception e) {
                e.printStackTrace();
                isLandscape = false;
            }
            float scale = getScale(FolderIcon.this.getContext(), FolderIcon.this.getFolderInfo());
            int cellSizeWithGap = size = (int) (profile.iconSizePx * scale) - 10;
            if (isLandscape && ((FolderIcon) v).folderInfo.container != -102L) {
                left = (int) (previewImage.getX() + (previewImage.getMeasuredWidth() - size) / 2);
                top = (FolderIcon.this.getMeasuredHeight() - size) / 2;
            } else {
                left = (spaceSize - cellSizeWithGap) / 2;
                top = cellSize + 5;
            }
            view = v;
            strokeWidth = Utilities.pxFromDp(1.0F, dm);
            updatePath();
        }

        /**
         * When run, binds its background to the given layout and cell; all four fields must be set
         * before it runs.
         */
        class scaleRunnable implements Runnable {

            int cellX;
            int cellY;
            CellLayout layout;
            PreviewBackground background;

            @Override
            public void run() {
                background.setLayoutTarget(layout, cellX, cellY);
            }
        }

    }

    /**
     * Holds a preview item's position, scale and overlay alpha. The constructor stores its
     * translation arguments as the center coordinates.
     */
    class PreviewItemDrawingParams {
        PreviewItemDrawingParams(float transX, float transY, float scale, int overlayAlpha) {
            this.centerX = transX;
            this.centerY = transY;
            this.scale = scale;
            this.alpha = overlayAlpha;
        }

        float centerX;
        float centerY;
        float scale;
        int alpha;
    }

    /**
     * Animates one preview item from the slot computed for a start point to the slot for a final
     * point; it acts only for clipped preview styles. Both slots come from the provider's
     * first-item params after they receive the item's drawable. Each frame writes the interpolated
     * translation and scale into drawingParams and redraws the icon. When a listener is given,
     * provider.animating is true while the animation runs, and the listener's end callback runs
     * before it is cleared.
     */
    public static class FolderPreviewItemAnim {
        float targetScale;
        float targetX;
        float targetY;
        ValueAnimator animator;

        public FolderPreviewItemAnim(final FolderIcon icon, final FolderPreviewStyleProvider.PreviewItemDrawingParams drawingParams, int startX, int startY, int finalX, int finalY, int duration, final AnimatorListenerAdapter adapter) {
            FolderPreviewStyleProvider styleProvider = icon.styleProvider;
            if (styleProvider instanceof FolderPreviewStyleProvider.FolderPreviewStyleClippedProvider) {
                final FolderPreviewStyleProvider.FolderPreviewStyleClippedProvider provider = (FolderPreviewStyleProvider.FolderPreviewStyleClippedProvider) styleProvider;
                FolderPreviewStyleProvider.PreviewItemDrawingParams firstParams = provider.firstItemParams;
                firstParams.drawable = drawingParams.drawable;
                FolderPreviewStyleProvider.PreviewItemDrawingParams target = provider.computeItemParams(finalX, finalY, firstParams);
                targetScale = target.scale;
                targetX = target.transX;
                targetY = target.transY;
                FolderPreviewStyleProvider.PreviewItemDrawingParams start = provider.computeItemParams(startX, startY, provider.firstItemParams);
                final float startScale = start.scale;
                final float startX2 = start.transX;
                final float startY2 = start.transY;
                animator = LauncherAnimUtils.ofFloat(icon, 0.0f, 1.0f);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float t = animation.getAnimatedFraction();
                        drawingParams.transX = startX2 + (targetX - startX2) * t;
                        drawingParams.transY = startY2 + (targetY - startY2) * t;
                        drawingParams.scale = startScale + t * (targetScale - startScale);
                        icon.invalidate();
                    }
                });
                animator.setDuration(duration);
                if (adapter != null) {
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            provider.animating = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            adapter.onAnimationEnd(animation);
                            provider.animating = false;
                        }
                    });
                }
            }
        }

        public void start() {
            animator.start();
        }
    }
}
