/*
 * Computes launcher layout metrics (icon, text, cell, hotseat and column sizes) for one screen
 * orientation from resources, display metrics and an InvariantDeviceProfile. The first constructor
 * measures the device directly: it reads dimension resources, sizes the icon bitmap from the
 * screen diagonal, fits icon sizes to the available height, and then decides the search bar and
 * hotseat height. The second constructor interpolates per-screen values from a list of sample
 * profiles built by the third, weighting them by inverse distance in dp-size space.
 * updateIconSizes is the core pass that fills the public cell and column fields; getWorkspaceRect
 * and getHotseatRect turn those values into padding rectangles. Listeners added through
 * addCallback are notified at once and again on each notifyLayoutChanged.
 */
package com.midelor;

import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.midelor.settings.SettingsProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class DeviceProfile {
    /**
     * Every instance built by the first constructor sets this, and the last one to run wins. The
     * second constructor reuses it when it is nonzero instead of deriving its own bitmap size, so
     * the order in which profiles are built matters.
     */
    private static int sharedIconBitmapSize;
    public final int cellPadding;
    private final int cellGap;
    private final int minSpacing;
    private final int cellSpacingX;
    private final int cellSpacingY;
    private final int widgetSpacingX;
    private final int widgetSpacingY;
    private final float iconScale;
    public final int iconBitmapSize;
    public final int screenWidth;
    public final int screenHeight;
    public final Rect widgetPadding;
    public final InvariantDeviceProfile invariantProfile;
    public final boolean isHotseatSideBar;
    public final boolean isLandscape;
    public final boolean isTablet;
    public final boolean isLargeTablet;
    public final boolean isPhone;
    public final int smallestIconWidth;
    public final int availableHeight;
    public final int availableWidth;
    String profileName;
    float dpWidth;
    float dpHeight;
    float widthUnit;
    float heightUnit;
    float textWidthDp;
    float iconSizeDp;
    public int hotseatIconSize;
    float paddingDp;
    float hotseatSpaces;
    int hotseatCenter;
    public int allAppsNumCols;
    public int allAppsMinNumCols;
    public int numColumns;
    private float iconScaleRatio;
    public int cellWidth;
    public int cellHeight;
    public int iconWidth;
    public int iconHeight;
    public int iconTextSize;
    public int iconDrawableSize;
    public int iconTextGap;
    public int cellLeft;
    public int cellTop;
    public int iconOffsetY;
    public int iconSpanSize;
    public int topInset;
    public int bottomInset;
    public int topWithPadding;
    public int bottomWithPadding;
    public int hotseatSize;
    public int hotseatTopPadding;
    public int hotseatBottomPadding;
    public int hotseatWidth;
    private int hotseatHeight;
    public boolean hasSearchBar;
    public int contentHeight;
    private int contentBottom;
    int minWorkspaceWidth;
    private int maxAppsWidth;
    private int bottomBarBase;
    private int horizontalPadding;
    int extraSpacing;
    boolean isRtl;
    float iconScaleFactor;
    /**
     * Raw list of DeviceProfileCallbacks that starts empty for each instance, so a notification
     * sent from a constructor reaches nobody.
     */
    private ArrayList callbacks = new ArrayList();

    public DeviceProfile(Context context, InvariantDeviceProfile invariantProfile, Point smallestSize, Point largestSize,
            int screenWidth, int screenHeight, boolean isLandscape) {
        super();

        this.invariantProfile = invariantProfile;
        this.isLandscape = isLandscape;
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Fills dm from the default display, so the pixel conversions and xdpi below follow the
        // display's current metrics.
        display.getMetrics(dm);
        this.isTablet = res.getBoolean(R.bool.is_tablet);
        this.isLargeTablet = res.getBoolean(R.bool.is_large_tablet);
        this.isPhone = !this.isTablet && !this.isLargeTablet;
        this.isHotseatSideBar = res.getBoolean(R.bool.hotseat_side_bar);
        ComponentName provider = new ComponentName(context.getPackageName(), this.getClass().getName());
        this.widgetPadding = AppWidgetHostView.getDefaultPaddingForWidget(context, provider, null);
        this.cellPadding = res.getDimensionPixelSize(R.dimen.cell_padding);
        // Twice the cell padding. It is reused as side padding in the rectangles and added to the
        // top and bottom insets below.
        this.horizontalPadding = this.cellPadding * 2;
        int inset;
        // With the hotseat on the side in landscape both insets are zero; otherwise each comes
        // from its own dimension resource.
        if (this.isHotseatOnSide()) {
            inset = 0;
        } else {
            inset = res.getDimensionPixelSize(R.dimen.top_inset);
        }

        this.topInset = inset;
        if (this.isHotseatOnSide()) {
            inset = 0;
        } else {
            inset = res.getDimensionPixelSize(R.dimen.bottom_inset);
        }

        this.bottomInset = inset;
        this.topWithPadding = this.horizontalPadding + this.topInset;
        this.bottomWithPadding = this.horizontalPadding + this.bottomInset;
        this.cellGap = res.getDimensionPixelSize(R.dimen.cell_gap);
        this.minSpacing = res.getDimensionPixelSize(R.dimen.min_spacing);
        this.cellSpacingX = res.getDimensionPixelSize(R.dimen.cell_spacing_x);
        this.cellSpacingY = res.getDimensionPixelSize(R.dimen.cell_spacing_y);
        this.widgetSpacingX = res.getDimensionPixelSize(R.dimen.widget_spacing_x);
        this.widgetSpacingY = res.getDimensionPixelSize(R.dimen.widget_spacing_y);
        // A resource value of 90 gives a scale of 0.9.
        this.iconScale = (float)res.getInteger(R.integer.icon_scale_percent) / 100.0F;
        this.hotseatTopPadding = res.getDimensionPixelSize(R.dimen.hotseat_top_padding);
        this.smallestIconWidth = Utilities.pxFromDp(invariantProfile.iconTextSize, dm);
        // Screens with a diagonal above 5.5 inches get enlarged icons
        if ((float)(Math.sqrt((double)(screenHeight * screenHeight + screenWidth * screenWidth)) / (double)dm.xdpi) > 5.5D) {
            boolean matchesPackage = TextUtils.equals(context.getPackageName(), "com.example.launcher");
            // Worked: a 1080 x 1920 screen at 400 xdpi has a diagonal of about 2203 px, or 5.51
            // inches, so it takes this branch. The pixel icon size is then multiplied by 1.06 when
            // the package name matches the fixed name and by 1.12 otherwise, and truncated to an
            // int.
            this.iconBitmapSize = (int)((float)Utilities.pxFromDp(invariantProfile.iconSize, dm) * (!matchesPackage ? 1.12F : 1.06F));
        } else {
            this.iconBitmapSize = Utilities.pxFromDp(invariantProfile.iconSize, dm);
        }

        // Published for instances built later by the second constructor.
        sharedIconBitmapSize = this.iconBitmapSize;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        int height;
        // Landscape takes the width from the largest size and the height from the smallest size;
        // portrait takes the reverse.
        if (isLandscape) {
            this.availableWidth = largestSize.x;
            height = smallestSize.y;
        } else {
            this.availableWidth = smallestSize.x;
            height = largestSize.y;
        }

        this.availableHeight = height;
        // Order matters here: fitToHeight runs before hasSearchBar is set, so the bar padding it
        // sees through getBottomPaddingForBar is zero. bottomBarBase and hotseatHeight are
        // recomputed below once the search bar is known.
        this.fitToHeight(dm, res, isLandscape);
        // Reads the hotseatSize left by the second pass of fitToHeight, so it must come after that
        // call.
        this.computeHotseatPadding(context);
        this.updateLayoutDirection(context, res, -1, -1, -1, -1);
        this.hasSearchBar = shouldShowSearchBar(context);
        // updateIconSizes already capped maxAppsWidth by the max_apps_width dimension; this caps
        // it again at screenWidth.
        this.maxAppsWidth = Math.min(this.maxAppsWidth, screenWidth);
        int bottomPadding = this.getBottomPaddingForBar();
        int barMinHeight = res.getDimensionPixelSize(R.dimen.bar_min_height);
        this.bottomBarBase = bottomPadding + barMinHeight;
        // hotseatHeight ends as two cell paddings plus either bar_min_height (bottomBarBase minus
        // the same bar padding it was built from) or three more cell paddings. With cellPadding 8
        // and bar_min_height 48 that is 64 with a search bar and 40 without.
        this.hotseatHeight = this.cellPadding * 2;
        if (this.hasSearchBar) {
            this.hotseatHeight += this.bottomBarBase - this.getBottomPaddingForBar();
        } else {
            this.hotseatHeight += this.cellPadding * 3;
        }

    }

    /**
     * Interpolates values for a dpWidth by dpHeight screen from sample profiles, each of which
     * must carry dpWidth, dpHeight and the interpolated fields as the third constructor sets them.
     */
    DeviceProfile(Context context, ArrayList profiles, float dpWidth, float dpHeight, int screenWidth, int screenHeight,
            int availableWidth, int availableHeight, Resources res) {
        super();

        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.availableHeight = availableHeight;
        this.availableWidth = availableWidth;
        // This path is always portrait and uses a default InvariantDeviceProfile, not one passed
        // in.
        this.isLandscape = false;
        this.invariantProfile = new InvariantDeviceProfile();
        this.isTablet = res.getBoolean(R.bool.is_tablet);
        this.isLargeTablet = res.getBoolean(R.bool.is_large_tablet);
        this.isPhone = !this.isTablet && !this.isLargeTablet;
        DisplayMetrics dm = res.getDisplayMetrics();
        ArrayList queries = new ArrayList();
        this.isHotseatSideBar = res.getBoolean(R.bool.hotseat_side_bar);
        this.dpWidth = dpWidth;
        this.dpHeight = dpHeight;
        ComponentName provider = new ComponentName(context.getPackageName(), this.getClass().getName());
        this.widgetPadding = AppWidgetHostView.getDefaultPaddingForWidget(context, provider, null);
        this.cellPadding = res.getDimensionPixelSize(R.dimen.cell_padding);
        this.horizontalPadding = this.cellPadding * 2;
        this.cellGap = res.getDimensionPixelSize(R.dimen.cell_gap);
        this.minSpacing = res.getDimensionPixelSize(R.dimen.min_spacing);
        // Only this constructor reads extra_spacing; on the other paths extraSpacing stays 0 in
        // the column counts of updateIconSizes.
        this.extraSpacing = res.getDimensionPixelSize(R.dimen.extra_spacing);
        this.cellSpacingX = res.getDimensionPixelSize(R.dimen.cell_spacing_x);
        this.cellSpacingY = res.getDimensionPixelSize(R.dimen.cell_spacing_y);
        this.widgetSpacingX = res.getDimensionPixelSize(R.dimen.widget_spacing_x);
        this.widgetSpacingY = res.getDimensionPixelSize(R.dimen.widget_spacing_y);
        this.iconScale = (float)res.getInteger(R.integer.icon_scale_percent) / 100.0F;
        this.iconScaleFactor = (float)res.getInteger(R.integer.icon_scale_factor_percent) / 100.0F;
        int count = profiles.size();

        DeviceProfile profile;
        // Adds one query per sample profile. The same list is refilled and cleared for each of the
        // six properties, and computeWeightedValue reorders it in place.
        for(int i = 0; i < count; ++i) {
            profile = (DeviceProfile)profiles.get(i);
            queries.add(new DeviceProfileQuery(profile.dpWidth, profile.dpHeight, profile.widthUnit));
        }

        // widthUnit, heightUnit and hotseatSpaces are rounded to whole numbers, while iconSizeDp,
        // textWidthDp and paddingDp keep their fractions.
        this.widthUnit = Math.round(this.computeWeightedValue(dpWidth, dpHeight, queries));
        queries.clear();

        for(int i = 0; i < count; ++i) {
            profile = (DeviceProfile)profiles.get(i);
            queries.add(new DeviceProfileQuery(profile.dpWidth, profile.dpHeight, profile.heightUnit));
        }

        this.heightUnit = Math.round(this.computeWeightedValue(dpWidth, dpHeight, queries));
        queries.clear();

        for(int i = 0; i < count; ++i) {
            profile = (DeviceProfile)profiles.get(i);
            queries.add(new DeviceProfileQuery(profile.dpWidth, profile.dpHeight, profile.hotseatSpaces));
        }

        this.hotseatSpaces = Math.round(this.computeWeightedValue(dpWidth, dpHeight, queries));
        // Integer half, so 5 hotseat spaces give a center index of 2.
        this.hotseatCenter = (int)(this.hotseatSpaces / 2.0F);
        queries.clear();

        for(int i = 0; i < count; ++i) {
            profile = (DeviceProfile)profiles.get(i);
            queries.add(new DeviceProfileQuery(profile.dpWidth, profile.dpHeight, profile.iconSizeDp));
        }

        this.iconSizeDp = this.computeWeightedValue(dpWidth, dpHeight, queries);
        // A bitmap size already published by the first constructor wins over the interpolated dp
        // size.
        if (sharedIconBitmapSize != 0) {
            this.iconBitmapSize = sharedIconBitmapSize;
        } else {
            this.iconBitmapSize = DynamicGrid.pxFromDp(this.iconSizeDp, dm);
        }

        queries.clear();

        for(int i = 0; i < count; ++i) {
            profile = (DeviceProfile)profiles.get(i);
            queries.add(new DeviceProfileQuery(profile.dpWidth, profile.dpHeight, profile.textWidthDp));
        }

        this.textWidthDp = this.computeWeightedValue(dpWidth, dpHeight, queries);
        this.hotseatTopPadding = res.getDimensionPixelSize(R.dimen.hotseat_top_padding);
        this.smallestIconWidth = DynamicGrid.pxFromDp(this.textWidthDp, dm);
        queries.clear();

        for(int i = 0; i < count; ++i) {
            profile = (DeviceProfile)profiles.get(i);
            queries.add(new DeviceProfileQuery(profile.dpWidth, profile.dpHeight, profile.paddingDp));
        }

        this.paddingDp = this.computeWeightedValue(dpWidth, dpHeight, queries);
        this.updateLayoutDirection(context, res, screenWidth, screenHeight, availableWidth, availableHeight);
        // Recomputes icon sizes at scale 1 and notifies callbacks, but the list is still empty at
        // this point, so no callback runs.
        this.notifyLayoutChanged(context);
        // Forced on here, regardless of the saved settings that the first constructor consults.
        this.hasSearchBar = true;
        // Replaces the value set by updateIconSizes with minWorkspaceWidth capped at screenWidth.
        this.maxAppsWidth = Math.min(this.minWorkspaceWidth, this.screenWidth);
        int extraHeight;
        if (this.hasSearchBar) {
            extraHeight = this.hotseatWidth;
        } else {
            extraHeight = this.cellPadding * 2;
        }

        this.hotseatHeight = this.cellPadding * 2 + extraHeight;
    }

    /**
     * Builds a sample profile that holds only dp-space values for interpolation. Every pixel and
     * size field is set to -1, and the flags describe a plain portrait phone.
     */
    DeviceProfile(String profileName, float dpWidth, float dpHeight, float widthUnit, float heightUnit,
            float iconSizeDp, float textWidthDp, float hotseatSpaces, float paddingDp) {
        super();

        this.screenWidth = -1;
        this.screenHeight = -1;
        this.availableHeight = -1;
        this.availableWidth = -1;
        this.cellGap = -1;
        this.isHotseatSideBar = false;
        this.cellSpacingX = -1;
        this.cellSpacingY = -1;
        this.iconScale = -1.0F;
        this.widgetSpacingY = -1;
        this.widgetSpacingX = -1;
        this.cellPadding = -1;
        this.minSpacing = -1;
        this.smallestIconWidth = -1;
        this.iconBitmapSize = -1;
        this.widgetPadding = new Rect();
        this.isLandscape = false;
        this.invariantProfile = new InvariantDeviceProfile();
        this.isTablet = false;
        this.isLargeTablet = false;
        this.isPhone = true;
        // Worked: 5 % 2 is 1, which passes, while 4 % 2 is 0, which throws. A fractional count
        // such as 4.5 leaves 0.5 and passes.
        if (hotseatSpaces % 2.0F == 0.0F) {
            throw new RuntimeException("All Device Profiles must have an odd number of hotseat spaces");
        } else {
            this.profileName = profileName;
            this.dpWidth = dpWidth;
            this.dpHeight = dpHeight;
            this.widthUnit = widthUnit;
            this.heightUnit = heightUnit;
            this.iconSizeDp = iconSizeDp;
            this.textWidthDp = textWidthDp;
            this.hotseatSpaces = hotseatSpaces;
            this.paddingDp = paddingDp;
        }
    }

    /**
     * Static bridge that lets the comparator in computeWeightedValue reach the private distance
     * method.
     */
    static float distanceFromPoints(DeviceProfile profile, PointF p1, PointF p2) {
        return profile.distanceBetween(p1, p2);
    }

    /**
     * Integer division that truncates toward zero, so 7 / 2 gives 3. A zero divisor throws
     * ArithmeticException.
     */
    public static int divideSize(int size, int divisor) {
        return size / divisor;
    }

    /**
     * Same truncating integer division as divideSize.
     */
    public static int divideLength(int length, int divisor) {
        return length / divisor;
    }

    /**
     * Bottom padding is the share of hotseatSize not covered by the hotseat icon percent: with
     * hotseatSize 120 and a percent of 75 it is 120 * 0.25 = 30.
     */
    private void computeHotseatPadding(Context context) {
        float f = ((float) context.getResources().getInteger(R.integer.hotseat_icon_percent) / 100f);
        this.hotseatBottomPadding = (int) ((this.hotseatSize) * (1.0f - f));
    }

    /**
     * Euclidean distance between the two points in dp space.
     */
    private float distanceBetween(PointF p1, PointF p2) {
        return (float) Math.sqrt(((p2.x - p1.x) * (p2.x - p1.x)) + ((p2.y - p1.y) * (p2.y - p1.y)));
    }

    /**
     * Returns the smaller screen dimension in landscape and the larger in portrait; getLongEdge
     * returns the other one in each orientation.
     */
    private int getShortEdge() {
        return this.isLandscape ? Math.min(this.screenWidth, this.screenHeight) : Math.max(this.screenWidth, this.screenHeight);
    }

    private int getLongEdge() {
        return this.isLandscape ? Math.max(this.screenWidth, this.screenHeight) : Math.min(this.screenWidth, this.screenHeight);
    }

    /**
     * Tablets with a bottom hotseat use four cell paddings when the search bar is shown, and every
     * other layout uses two. Without a search bar the padding is zero.
     */
    private int getBottomPaddingForBar() {
        return isTablet && !isHotseatOnSide() ? (hasSearchBar ? cellPadding * 4 : 0) :
                (hasSearchBar? cellPadding * 2 : 0);
    }

    /**
     * Interpolates a value for the point (dpWidth, dpHeight) from the three nearest queries,
     * weighting each by inverse distance to the fifth power. The list is first sorted in place by
     * distance.
     */
    private float computeWeightedValue(float dpWidth, float dpHeight, ArrayList q) {
        final PointF dpPoint = new PointF(dpWidth, dpHeight);
        Collections.sort(q, new Comparator<DeviceProfileQuery>() {
            @Override
            public int compare(DeviceProfileQuery lhs, DeviceProfileQuery rhs) {
                return Float.compare(distanceFromPoints(DeviceProfile.this, dpPoint, lhs.dimensions),
                        distanceFromPoints(DeviceProfile.this, dpPoint, rhs.dimensions));
            }
        });

        // First pass, calculate the total weight of all the closest points
        float w, totalW = 0;
        for (int i = 0; i < q.size(); ++i) {
            DeviceProfileQuery query = (DeviceProfileQuery) q.get(i);
            // Only the first three entries after sorting, which are the three nearest, take part.
            if (i < 3.0F) {
                w = inverseDistanceWeight(dpPoint, query.dimensions, 5.0F);
                // An exact match has infinite weight, so its value is returned as it stands.
                if (w == Float.POSITIVE_INFINITY) {
                    return query.value;
                }
                totalW += w;

            }
        }

        // Second pass, sum the weighted contributions relative to the total weight
        float mean = 0;
        for (int i = 0; i < q.size(); ++i) {
            DeviceProfileQuery query = (DeviceProfileQuery) q.get(i);
            if (i < 3.0F) {
                // Worked: queries at distance 1 with value 10 and distance 2 with value 20 weigh 1
                // and 1/32, for a total of 1.03125, so the result is (10 + 20/32) / 1.03125, about
                // 10.30. An empty list returns 0.
                mean += inverseDistanceWeight(dpPoint, query.dimensions, 5.0F) * query.value / totalW;
            }
        }
        return mean;
    }

    private boolean shouldShowSearchBar(Context context) {
        boolean shouldHaveSearchBar;
        // Serves as both the value to match and the default when the style setting is absent, so a
        // missing setting follows the saved search preference.
        String midelorName = "Custom style";
        String currentStyle = SettingsProvider.getString(context, "ui_desktop_searchpage_style", midelorName);

        if (TextUtils.equals(midelorName, currentStyle)) {
            shouldHaveSearchBar = SettingsProvider.getBoolean(context, "ui_homescreen_search", R.bool.homescreen_search_default);
        } else {
            // With any other style, the saved preference counts only while the search app is
            // enabled. Otherwise the preference is written back as false, and only when it was
            // true, so the change persists.
            boolean isPkgEnable = Utilities.isSearchAppEnabled(context);
            shouldHaveSearchBar = SettingsProvider.getBoolean(context, "ui_homescreen_search", R.bool.homescreen_search_default);
            // Disable search bar.
            if (!isPkgEnable) {
                if (shouldHaveSearchBar)
                    SettingsProvider.putBoolean(context, "ui_homescreen_search", false);
                shouldHaveSearchBar = false;
            }
        }
        return shouldHaveSearchBar;
    }

    /**
     * Refreshes icon sizes at scale 1 with hotseatTopPadding as the icon-text gap, then calls
     * onProfileChanged on each registered callback in the order they were added.
     */
    private void notifyLayoutChanged(Context context) {
        Display display = ((WindowManager)context.getSystemService("window")).getDefaultDisplay();
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration configuration = res.getConfiguration();
        Point smallestSize = new Point();
        Point largestSize = new Point();
        Point realSize = new Point();
        display.getSize(realSize);
        display.getCurrentSizeRange(smallestSize, largestSize);
        this.updateIconSizes(1f, this.hotseatTopPadding, res, dm);
        Iterator it = this.callbacks.iterator();

        while(it.hasNext()) {
            ((DeviceProfileCallbacks)it.next()).onProfileChanged(this);
        }

    }

    /**
     * Sizes icons at full scale, then shrinks them when numRows rows of contentHeight do not fit.
     * Worked: a contentHeight of 200 with 5 rows wants 1000 px; if 800 px remain, scale becomes
     * 0.8 and the gap below the icons drops to zero for the second pass.
     */
    private void fitToHeight(DisplayMetrics displayMetrics, Resources resources, boolean isLandscape) {
        int hotseatPadding = this.hotseatTopPadding;
        float scale = 1.0F;
        this.updateIconSizes(1.0F, hotseatPadding, resources, displayMetrics);
        float desiredHeight = this.contentHeight * this.invariantProfile.numRows;
        // The top and bottom fields of this rectangle are used as amounts to subtract, not as
        // coordinates.
        Rect hotseatRect = this.getHotseatRect(false);
        int usableHeight = this.availableHeight - hotseatRect.top - hotseatRect.bottom;
        // In portrait the first pass's contentBottom and hotseatHeight are also reserved;
        // landscape uses the whole remainder.
        float usedHeight = !isLandscape ? (float)(usableHeight - (this.contentBottom + this.hotseatHeight)) : (float)usableHeight;
        if (desiredHeight > usedHeight) {
            scale = usedHeight / desiredHeight;
            hotseatPadding = 0;
        }

        this.updateIconSizes(scale, hotseatPadding, resources, displayMetrics);
    }

    /**
     * Core sizing pass: converts the invariant dp and sp sizes to pixels times scale, then derives
     * the cell, hotseat and column fields from them. Later fields read earlier ones, so keep this
     * order.
     */
    private void updateIconSizes(float scale, int iconTextGap, Resources resources, DisplayMetrics displayMetrics) {
        this.iconSizeDp = this.invariantProfile.iconSize;
        this.iconDrawableSize = (int)(scale * (float) Utilities.pxFromDp(this.invariantProfile.iconSize, displayMetrics));
        this.iconTextSize = (int)(scale * (float) Utilities.pxFromSp(this.invariantProfile.iconTextSize, displayMetrics));
        this.iconTextGap = iconTextGap;
        this.hotseatSize = (int)(scale * (float) Utilities.pxFromDp(this.invariantProfile.hotseatIconSize, displayMetrics));
        this.maxAppsWidth = Math.min(this.screenWidth, resources.getDimensionPixelSize(R.dimen.max_apps_width));
        int bottomPadding = this.getBottomPaddingForBar();
        int barMinHeight = resources.getDimensionPixelSize(R.dimen.bar_min_height);
        // Gives both hotseatHeight and bottomBarBase the bar padding plus bar_min_height; callers
        // may overwrite hotseatHeight afterwards.
        this.hotseatHeight = this.bottomBarBase = bottomPadding + barMinHeight;
        Paint paint = new Paint();
        paint.setTextSize((float)this.iconTextSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        this.hotseatIconSize = this.iconDrawableSize;
        // The text height comes from the font metrics at iconTextSize, rounded up.
        this.contentHeight = this.hotseatIconSize + this.iconTextGap + (int)Math.ceil((double)(fm.bottom - fm.top));
        float iconScale = (float)this.iconDrawableSize + (float) resources.getDimensionPixelSize(R.dimen.icon_extra_size);
        // Ratio of the icon plus icon_extra_size to the icon itself. A zero iconDrawableSize makes
        // it infinite or NaN.
        this.iconScaleRatio = iconScale / (float)this.iconDrawableSize;
        this.contentBottom = this.iconDrawableSize + this.cellPadding * 4;
        this.iconWidth = this.iconDrawableSize;
        this.iconHeight = this.iconDrawableSize;
        // Worked with a 144 px icon and cellPadding 8: contentBottom is 176, cellLeft 168,
        // iconOffsetY -8 and cellWidth 160.
        this.cellLeft = this.hotseatIconSize + this.cellPadding * 3;
        this.cellTop = this.cellPadding + this.contentHeight;
        this.iconOffsetY = -this.cellPadding;
        this.cellWidth = -this.iconOffsetY * 2 + this.iconDrawableSize;
        this.iconSpanSize = this.iconBitmapSize;
        this.cellHeight = this.iconSpanSize + this.iconTextGap + this.iconTextSize;
        int maxNumDesktopColumns = resources.getInteger(R.integer.max_desktop_columns);
        int maxNumAllAppsColumns = resources.getInteger(R.integer.max_all_apps_columns);
        // Landscape swaps which maximum applies to the desktop count and which to the all-apps
        // count.
        int maxNumColumns = !this.isLandscape ? maxNumDesktopColumns : maxNumAllAppsColumns;
        int maxNumAppsColumns = !this.isLandscape ? maxNumAllAppsColumns : maxNumDesktopColumns;
        int minNumCols = resources.getInteger(R.integer.min_columns);
        // Columns come from availableHeight, not width, divided by cell height plus extraSpacing.
        // Worked: (1800 - 0) / (200 + 0) = 9, which is then clamped.
        this.numColumns = (this.availableHeight - this.cellGap)
                / (this.cellHeight + this.extraSpacing);
        // The max is applied last, so if the maximum is below min_columns the result is
        // min_columns.
        this.numColumns = Math.max(minNumCols, Math.min(maxNumColumns, this.numColumns));
        // Divides availableWidth by the icon span plus extraSpacing and applies the same clamping.
        this.allAppsNumCols = availableWidth / (this.iconSpanSize + this.extraSpacing);
        this.allAppsNumCols = Math.max(minNumCols, Math.min(maxNumAppsColumns, this.allAppsNumCols));
    }

    /**
     * The weight is 1 / d^power, and infinite at zero distance; with power 5, d = 2 gives 1/32.
     */
    private float inverseDistanceWeight(PointF p1, PointF p2, float power) {
        float d = this.distanceBetween(p1, p2);
        return d == 0 ? Float.POSITIVE_INFINITY : (float)(1 / Math.pow((double)d, (double)power));
    }

    /**
     * Notifies the new callback at once with the current state. Adding the same callback twice
     * makes it run twice per notification.
     */
    void addCallback(DeviceProfileCallbacks callback) {
        this.callbacks.add(callback);
        callback.onProfileChanged(this);
    }

    /**
     * Returns a rectangle whose fields are read as padding amounts. For a side hotseat in
     * landscape it is a vertical strip hotseatHeight wide, at the right edge with a notch and at
     * the left without; on tablets and phones it describes a bottom band.
     */
    public Rect getWorkspaceRect(boolean hasNotch) {
        Rect hotseatRect = new Rect();
        if (this.isLandscape && this.isHotseatSideBar) {
            if (hasNotch) {
                hotseatRect.set(this.availableWidth - this.hotseatHeight,
                        this.cellPadding,
                        this.availableWidth,
                        this.availableHeight - this.cellPadding);
            } else {
                hotseatRect.set(0, this.cellPadding, this.hotseatHeight,
                        this.availableHeight - this.cellPadding);
            }
        } else if (isTablet) {
            int longEdge = getLongEdge();
            // Worked: a longEdge of 1600 with cellPadding 10 and 5 hotseat icons of 100 px gives
            // (1580 - 500) / 12 = 90, so the left inset is 100.
            int barHalfSize = ((longEdge - cellPadding * 2) -
                    (invariantProfile.numHotseatIcons * hotseatIconSize)) / ((invariantProfile.numHotseatIcons + 1) * 2);
            int bottomPadding = getBottomPaddingForBar();
            hotseatRect.set(cellPadding + barHalfSize, bottomPadding,
                    availableWidth - (cellPadding + barHalfSize), hasSearchBar ? hotseatHeight : cellPadding);
        } else {
            // Phones start from the double cell padding and subtract the widget padding on each
            // side.
            hotseatRect.set(this.horizontalPadding - this.widgetPadding.left, this.getBottomPaddingForBar(),
                    this.availableWidth - (this.horizontalPadding - this.widgetPadding.right),
                    this.hasSearchBar ? this.hotseatHeight : this.cellPadding);
        }

        return hotseatRect;
    }

    /**
     * Builds hotseat padding from the bottom of getWorkspaceRect and from contentBottom. The
     * returned fields are used as left, top, right and bottom amounts.
     */
    Rect getHotseatRect(boolean hasNotch) {
        Rect workspaceRect = this.getWorkspaceRect(hasNotch);
        Rect hotseatRect = new Rect();
        if (this.isLandscape && this.isHotseatSideBar) {
            if (hasNotch) {
                hotseatRect.set(this.contentBottom, this.cellPadding,
                        workspaceRect.width(), this.cellPadding);
            } else {
                hotseatRect.set(workspaceRect.width(), this.cellPadding,
                        this.contentBottom, this.cellPadding);
            }
        } else if (isTablet) {
            // Halves the icon's extra growth, so a ratio of 1.2 becomes 1.1.
            float iconScaleFactor = (iconScaleRatio - 1.0f) / 2 + 1.0f;
            int longEdge = getLongEdge();
            int shortEdge = getShortEdge();
            int top = workspaceRect.bottom;
            int bottom = contentBottom + cellGap;
            // Worked: a longEdge of 1600 with 5 icons of 100 px at factor 1.1 uses 1050 px and
            // leaves 550, so 275 goes on each side. A negative leftover clamps to 0.
            int remX = Math.max(0, longEdge - (int)(
                    invariantProfile.numHotseatIcons * hotseatIconSize +
                            invariantProfile.numHotseatIcons * iconScaleFactor * hotseatIconSize));
            int remY = Math.max(0, shortEdge - top - bottom -
                    invariantProfile.numRows * 2 * contentHeight);
            // The vertical leftover is split evenly and added to both top and bottom.
            hotseatRect.set(remX / 2, top + remY / 2, remX / 2, bottom + remY / 2);
        } else {
            hotseatRect.set(this.horizontalPadding - this.widgetPadding.left, workspaceRect.bottom,
                    this.horizontalPadding - this.widgetPadding.right, this.contentBottom + cellGap);
        }

        return hotseatRect;
    }

    /**
     * True only in landscape when the hotseat_side_bar resource is set.
     */
    boolean isHotseatOnSide() {
        return this.isLandscape && this.isHotseatSideBar;
    }

    /**
     * Section strategy 1 (compact) takes the portrait padding and spacing, any other the landscape
     * ones. A non-positive width falls back to the stored availableWidth.
     */
    public void updateAppsGrid(Resources resources, int availableWidth, int sectionStrategy) {
        int availableWidth1 = 0;
        int paddingRes = resources.getDimensionPixelSize(sectionStrategy == 1
                ? R.dimen.all_apps_padding_portrait : R.dimen.all_apps_padding_landscape);
        int extraSpacingRes = resources.getDimensionPixelSize(sectionStrategy == 1
                ? R.dimen.all_apps_spacing_portrait : R.dimen.all_apps_spacing_landscape);
        availableWidth1 = availableWidth > 0 ? availableWidth : availableWidth1;
        availableWidth1 = availableWidth1 > 0 ? availableWidth1 : this.availableWidth;
        // Worked: a width of 1080 with padding 40, bitmap 150 and spacing 20 gives 1040 / 170 = 6
        // columns. A zero divisor would throw ArithmeticException.
        availableWidth = (availableWidth1 - paddingRes) / (this.iconBitmapSize + extraSpacingRes);
        // calculate real min column count
        availableWidth1 = Math.max(invariantProfile.minAllAppsColumns, availableWidth);
        // allAppsNumCols keeps the raw count, while allAppsMinNumCols is raised to at least
        // minAllAppsColumns.
        this.allAppsNumCols = availableWidth;
        this.allAppsMinNumCols = availableWidth1;
    }

    /**
     * Only sets isRtl from the configuration; the size arguments are not read. Before API 17 isRtl
     * is always false.
     */
    void updateLayoutDirection(Context context, Resources resources, int width,
            int height, int overrideWidth, int overrideHeight) {
        Configuration configuration = resources.getConfiguration();
        this.isRtl = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && configuration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Implemented by listeners that want the profile right after addCallback and after each layout
     * change notification.
     */
    public interface DeviceProfileCallbacks {
        void onProfileChanged(DeviceProfile dp);
    }
}
