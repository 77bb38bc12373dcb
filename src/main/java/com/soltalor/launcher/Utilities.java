package com.soltalor.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import androidx.preference.TwoStatePreference;

/**
 * Static helpers of the launcher: SDK checks, build switches, unit conversion, icon bitmaps and
 * view geometry. Helpers that com.midelor.Utilities also has are forwarded to it.
 *
 * The build switches are constants. Most are off: this build is the Galaxy-themed launcher, whose
 * default theme is com.soltalor.launcher.s20 (ThemeUtil.getThemePackageName), and none of the
 * other flavours' switches apply to it.
 */
public final class Utilities {

    public static final boolean ATLEAST_JB_MR1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    public static final boolean ATLEAST_KITKAT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    public static final boolean ATLEAST_LOLLIPOP = com.midelor.Utilities.ATLEAST_LOLLIPOP;
    public static final boolean ATLEAST_LOLLIPOP_MR1 = com.midelor.Utilities.isSdkAtLeast22;
    public static final boolean ATLEAST_MARSHMALLOW = com.midelor.Utilities.isAtLeastM();
    public static final boolean ATLEAST_NOUGAT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    public static final boolean ATLEAST_R = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    public static final boolean ATLEAST_S = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    public static final boolean isSdkAtLeast21 = ATLEAST_LOLLIPOP;

    // TextClock exists from API 17.
    public static final boolean isTextClockSupported = ATLEAST_JB_MR1;
    // Canvas.clipPath works on hardware layers from API 18.
    public static final boolean canClipPath = com.midelor.Utilities.isSdkAtLeast18;
    // Permissions are requested at run time from Marshmallow on, Gmail's content provider one too.
    public static final boolean RUNTIME_PERMISSIONS = ATLEAST_MARSHMALLOW;
    public static final boolean needsContentProviderPermission = RUNTIME_PERMISSIONS;
    // Switch.setTrackTintList and setThumbTintList exist from API 23.
    public static final boolean SUPPORTS_SWITCH_TINT = ATLEAST_MARSHMALLOW;
    // AnalogClock's public dial and hand setters exist from API 31 (FlowerClockView).
    public static final boolean SUPPORTS_ANALOG_CLOCK_SETTERS = ATLEAST_S;

    // Built-in theme sets of the theme list (MineThemeInstallView). This build lists the Galaxy
    // themes, which hold its default theme s20.
    public static final boolean isGalaxyTheme = true;
    public static final boolean isAndroidL = false;
    public static final boolean isLegacy = false;
    public static final boolean hasWallpaperStore = false;
    public static final boolean isFlowerPlus = false;
    public static final boolean isFlowerTheme = false;
    public static final boolean isSurfaceTheme = false;
    public static final boolean isWallpaperAdapter = false;
    public static final boolean isWallpaperAdapterAlt = false;

    // Theme sets of the quick-setting theme page (ThemeSelectFragment); same switches as above.
    public static final boolean IS_SURFACE_THEME = isSurfaceTheme;
    public static final boolean IS_FLOWER_THEME = isFlowerTheme;
    public static final boolean IS_FLOWER_THEME_APPLY = false;
    public static final boolean IS_WALLPAPER_THEME = isWallpaperAdapter;
    public static final boolean IS_FLOWER_BUILD = false;
    public static final boolean IS_FLOWER_VARIANT_BUILD = false;

    // Quick-setting guide and wizard switches (QuickSettingActivity).
    public static final boolean IS_THEME_GUIDE = false;
    public static final boolean IS_THEME_GUIDE_ALT = false;
    public static final boolean IS_THEME_GUIDE_EXTRA = false;
    public static final boolean IS_THEME_GUIDE_EXTENDED = false;
    public static final boolean IS_WALLPAPER_SELECT_GUIDE = false;
    public static final boolean IS_WALLPAPER_RECOMMEND_GUIDE = false;
    public static final boolean IS_ICON_SIZE_GUIDE = false;
    public static final boolean IS_QUICK_SETTING_FULL = false;
    public static final boolean IS_QUICK_SETTING_DRAWER = false;
    public static final boolean IS_QUICK_SETTING_STYLE = false;
    public static final boolean IS_BRING_TO_FRONT = false;
    public static final boolean BRING_TO_FRONT_ON_RESUME = IS_BRING_TO_FRONT;

    // Whether the icon shape screens are opened through the quick-setting wizard.
    public static final boolean IS_QUICK_SETTING_BUILD = false;
    public static final boolean USE_QUICK_SETTING = IS_QUICK_SETTING_BUILD;
    public static final boolean USE_QUICK_SETTING_FOR_SHAPE = IS_QUICK_SETTING_BUILD;
    public static final boolean ENABLE_ICON_SHAPE = false;

    // The flavour switches passed as the fourth argument of IconShapeSettingActivity.start.
    public static final boolean IS_PRIME = false;
    public static final boolean IS_PRO = false;
    // Also makes the theme row open the store with the 3D and geometry tabs (MyStoreTabHostActivity).
    public static final boolean IS_MY_STORE_BUILD = true;
    public static final boolean IS_EXTRA_SHAPE_BUILD = false;
    public static final boolean IS_ALT_FLAVOR = false;
    public static final boolean IS_EXTRA_FLAVOR = false;
    public static final boolean SHOW_SHAPE_PREVIEW = false;
    public static final boolean SHOW_SHAPE_PREVIEW_LEGACY = false;

    // Sidebar layouts (SampleListFragment; the first one set is used): this build has the clock one.
    public static final boolean IS_CLOCK_SIDEBAR_BUILD = true;
    public static final boolean IS_CLOCK_SIDEBAR_VARIANT = false;
    public static final boolean IS_CLEANUP_FIRST_SIDEBAR_BUILD = false;
    public static final boolean IS_POPULAR_APPS_SIDEBAR_BUILD = false;
    public static final boolean IS_POPULAR_APPS_SIDEBAR_VARIANT = false;
    public static final boolean IS_POPULAR_APPS_SIDEBAR_EDITION = false;
    public static final boolean IS_CLEANUP_SIDEBAR_BUILD = false;
    public static final boolean IS_CLEANUP_SIDEBAR_VARIANT = false;
    public static final boolean IS_POPULAR_APPS_ONLY_SIDEBAR_BUILD = false;

    // Icon ROMs and flavours that keep their own icon colours (settings rows, QPreferenceImageView).
    public static final boolean IS_THEME_ICON_ROM = false;
    public static final boolean IS_SYSTEM_ICON_ROM = false;
    public static final boolean IS_VENDOR_ICON_ROM = false;
    public static final boolean IS_CUSTOM_ICON_ROM = false;
    public static final boolean IS_ORIGINAL_ICON_FLAVOR = false;
    public static final boolean IS_COLORFUL_ICON_FLAVOR = false;
    public static final boolean IS_CLASSIC_ICON_FLAVOR = false;
    public static final boolean IS_PLAIN_ICON_FLAVOR = false;
    public static final boolean IS_HINT_TITLE_ROM = false;
    public static final boolean IS_HINT_TITLE_DEVICE = false;
    public static final boolean IS_HINT_TITLE_VENDOR = false;

    // Settings look.
    public static final boolean ICON_TINT_ENABLED = false;
    public static final boolean customTitleColor = false;
    public static final boolean USE_ALT_ACCENT = false;
    public static final boolean IS_ROUND_RECT_IMAGE_ENABLED = false;

    // Cleaner widgets: image dial and bold text (ClearAdCircle, LoadingCircle).
    public static final boolean USE_IMAGE_WIDGET_STYLE = false;
    public static final boolean BOLD_TEXT_THEME = false;
    public static final boolean BOLD_LABEL_THEME = false;

    // QuickAction insets its action icons by R.dimen.Y when set.
    public static final boolean INSET_QUICK_ACTION_ICONS = false;

    // Notification badges.
    public static final boolean FILTER_WHATSAPP_NO_CATEGORY = false;
    // BadgeAppListAdapter ends its list with a "more" row, which this keeps visible.
    public static final boolean showMoreAppsItem = true;

    // Wallpapers cached for the recommendation guide (WallpaperRecommendHelper).
    public static final boolean HAS_BUILT_IN_WALLPAPERS = false;
    public static final boolean HAS_FLOWER_BIRD_WALLPAPERS = false;

    // Folders, widgets and drawer.
    public static final boolean modernUi = false;
    public static final boolean USE_LAYER_CLIP = false;
    public static final boolean useSmallIconScale = false;
    public static final boolean SUPPORTS_NEW_COMPOSE_WIDGET = false;
    public static final boolean useAppLabel = false;
    public static final boolean useAltDrawerIconPosition = false;
    public static final boolean isLargeScreen = false;

    /**
     * Extra height of an expanded folder over one cell, and the row height of the one-row folder
     * style (FolderExpandLayout). 0 until set.
     */
    public static int folderExpandExtraHeight;
    public static int folderExpandRowHeight;

    /**
     * Size of a blank widget label icon (OSBasicWidget). 0 until set; the widget then uses 1x1.
     */
    public static int sIconWidth;
    public static int sIconHeight;

    private Utilities() {}

    public static int pxFromDp(float size, DisplayMetrics metrics) {
        return com.midelor.Utilities.pxFromDp(size, metrics);
    }

    public static int dpToPx(float dp, DisplayMetrics metrics) {
        return com.midelor.Utilities.dpToPx(dp, metrics);
    }

    public static int pxFromSp(float size, DisplayMetrics metrics) {
        return com.midelor.Utilities.pxFromSp(size, metrics);
    }

    public static Bitmap createIconBitmap(Drawable icon, Context context) {
        return com.midelor.Utilities.createIconBitmap(icon, context);
    }

    public static Bitmap createIconBitmap(String packageName, String resourceName, Context context) {
        return createIconBitmapFromResource(packageName, resourceName, context);
    }

    /**
     * Loads a drawable by its full resource name ("pkg:drawable/name") from the package's
     * resources. null when the package or the resource is missing.
     */
    public static Bitmap createIconBitmapFromResource(String packageName, String resourceName, Context context) {
        try {
            Resources resources = context.getPackageManager().getResourcesForApplication(packageName);
            int id = resources.getIdentifier(resourceName, null, null);
            return createIconBitmap(resources.getDrawable(id, null), context);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Decodes the icon stored in the cursor column. null when the column is empty or undecodable.
     */
    public static Bitmap createIconBitmapFromCursor(Cursor c, int iconIndex, Context context) {
        byte[] data = c.getBlob(iconIndex);
        try {
            return com.midelor.Utilities.createIconBitmapFromBitmap(
                    BitmapFactory.decodeByteArray(data, 0, data.length), context);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toNonNullString(CharSequence s) {
        return s == null ? "" : s.toString();
    }

    public static boolean isRtl(Resources res) {
        return res.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isTablet(Context context) {
        return com.midelor.Utilities.isTablet(context.getResources());
    }

    /**
     * A tablet gets the tablet grid layout when none is stored yet (DesktopPreferences).
     */
    public static boolean needsDefaultGridLayout(Context context) {
        return isTablet(context);
    }

    public static boolean isSearchAvailable(Context context) {
        return com.midelor.Utilities.isSearchAppEnabled(context);
    }

    public static boolean pointInView(View v, float x, float y, float slop) {
        return com.midelor.Utilities.pointInView(v, x, y, slop);
    }

    /**
     * Animations are off when the system animator duration scale is 0.
     */
    public static boolean isAnimationEnabled(Context context) {
        return Settings.Global.getFloat(context.getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f;
    }

    public static boolean isViewAttachedToWindow(View v) {
        return v.isAttachedToWindow();
    }

    /**
     * Throws when called on the main thread.
     */
    public static void ensureBackgroundThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Must not be called on the main thread");
        }
    }

    /**
     * Sets the preference's checked state without going through its change listener.
     */
    public static void setChecked(TwoStatePreference preference, boolean checked) {
        preference.setChecked(checked);
    }

    /**
     * Announces text for target, only while accessibility is on.
     */
    public static void sendCustomAccessibilityEvent(View target, int type, String text) {
        AccessibilityManager accessibilityManager = (AccessibilityManager)
                target.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager != null && accessibilityManager.isEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain(type);
            target.onInitializeAccessibilityEvent(event);
            event.getText().add(text);
            accessibilityManager.sendAccessibilityEvent(event);
        }
    }

    /**
     * Maps coord, a point in descendant's coordinates, into root's: each view's transform and
     * position are applied, and the scroll of every parent below root. The root's own scroll
     * counts only with includeRootScroll. coord is overwritten with the rounded result; the
     * return value is the product of the scales on the way.
     */
    public static float getDescendantCoordRelativeToParent(View descendant, View root, int[] coord,
            boolean includeRootScroll) {
        float[] pt = {coord[0], coord[1]};
        float scale = 1.0f;
        View v = descendant;
        while (v != root && v != null) {
            v.getMatrix().mapPoints(pt);
            scale *= v.getScaleX();
            pt[0] += v.getLeft();
            pt[1] += v.getTop();
            ViewParent parent = v.getParent();
            v = parent instanceof View ? (View) parent : null;
            if (v != null && (v != root || includeRootScroll)) {
                pt[0] -= v.getScrollX();
                pt[1] -= v.getScrollY();
            }
        }
        coord[0] = Math.round(pt[0]);
        coord[1] = Math.round(pt[1]);
        return scale;
    }

    /**
     * Offset from the centre of v0 to the centre of v1 in window coordinates, taking the views'
     * scale into account. Written into delta, or a new array when delta is null.
     */
    public static int[] getCenterDeltaInScreenSpace(View v0, View v1, int[] delta) {
        int[] loc0 = new int[2];
        int[] loc1 = new int[2];
        v0.getLocationInWindow(loc0);
        v1.getLocationInWindow(loc1);

        loc0[0] += (v0.getMeasuredWidth() * v0.getScaleX()) / 2;
        loc0[1] += (v0.getMeasuredHeight() * v0.getScaleY()) / 2;
        loc1[0] += (v1.getMeasuredWidth() * v1.getScaleX()) / 2;
        loc1[1] += (v1.getMeasuredHeight() * v1.getScaleY()) / 2;

        if (delta == null) {
            delta = new int[2];
        }
        delta[0] = loc1[0] - loc0[0];
        delta[1] = loc1[1] - loc0[1];
        return delta;
    }

    /** The dock is raised (taller by two edge margins) while its background card is on. */
    public static boolean isHotseatRaised(Context context) {
        return com.midelor.settings.SettingsProvider.getBoolean(context,
                "ui_dock_background_enable", false);
    }

    public static int getNavigationBarHeight(Resources res) {
        return com.midelor.util.Utilities.getNavigationBarHeight(res);
    }

    public static int getNavBarHeight(Resources res) {
        return getNavigationBarHeight(res);
    }

    public static boolean hasNavigationBar(Resources res) {
        return com.midelor.util.Utilities.hasNavigationBar(res);
    }

    public static int getStatusBarHeight(Context context) {
        return com.midelor.util.Utilities.getStatusBarHeight(context);
    }
}
