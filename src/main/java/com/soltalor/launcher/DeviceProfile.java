/*
 * Computes the launcher home screen's pixel layout from the display and a grid profile, then
 * applies it to the workspace, dock, search bar, page indicator and edit-mode bar. The main
 * constructor reads resource dimensions and derives width and height from the display's size
 * range. It then runs computeInitialSize, which shrinks the metrics when the configured rows would
 * not fit, then computeIconPadding, then updateDimensions, which reruns updateMetrics and notifies
 * registered callbacks. A second constructor interpolates row, column, dock and scale values from
 * reference profiles built by the third constructor. The inset and rect getters read fields that
 * updateMetrics sets, and applyToLauncher refreshes isSearchEnabled through updateSearchBar before
 * reading them.
 */
package com.soltalor.launcher;

import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.midelor.DeviceProfileQuery;
import com.midelor.DynamicGrid;
import com.soltalor.launcher.data.UserFonts;
import com.soltalor.launcher.settings.SettingData;
import com.soltalor.launcher.settings.SettingsProvider;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Holds both the raw inputs (reference sizes, grid counts, scales) and the derived pixel metrics.
 * Most derived fields are non-final because updateMetrics reassigns them on every recompute.
 */
public class DeviceProfile {

    private static final String TAG = "DeviceProfile";

    /**
     * Shorter and longer physical side in pixels, as passed by the caller or taken from the
     * display's real size in Builder.build.
     */
    public final int shortSide;
    public final int longSide;
    /**
     * Usable height and width; the main constructor picks them from the size-range corners
     * according to the orientation flag.
     */
    public final int heightPx;
    public final int widthPx;

    /**
     * Shared across instances: the main constructor stores its base icon size here, and the
     * interpolating constructor reuses it instead of interpolating when it is non-zero.
     */
    private static int sCachedIconSize;

    /**
     * Height of one workspace cell: icon box plus icon-label gap plus the label's font line
     * height, all at the current scale.
     */
    public int cellHeight;
    
    /**
     * All-apps cell height, built from the unscaled base icon size, the gap and the label text
     * size; it drives the all-apps row count.
     */
    public int iconAreaHeight;

    public final Rect defaultWidgetPadding;
    /**
     * Icon size plus twice the edge margin, because cellOffsetY is the negated edge margin.
     */
    public int cellWidthPadded;
    private final int cellPaddingMin;
    public int cellOffsetY;

    /**
     * Space taken above the workspace by the search bar; updateMetrics sets it to the search bar
     * offset plus the bar height.
     */
    private int topInset;
    /**
     * True when the profile is built for landscape: from the constructor flag in the main
     * constructor, from the current configuration in the interpolating one.
     */
    public final boolean isLandscape;


    public final boolean isHotseatOnSide;
    boolean isLayoutRtl;
    public final int edgeMarginPx;

    /**
     * Row count for the all-apps grid, clamped between the all_apps_min_count and
     * all_apps_max_rows resources (the two limits swap in landscape).
     */
    int numRows;
    int searchBarMaxWidth;

    public int contentHeight;
    public int contentBottomGap;
    /**
     * the spacing between cells, used to count the all apps rows and columns
     */
    int cellSpacingPx;
    private final int minSpacing;

    private final int minHorizontalPadding;
    private final int maxBottomPadding;
    private final float bottomPaddingFactor;
    private final int maxCellPadding;
    private final int minCellPadding;

    /**
     * In the main constructor this is derived from the invariant profile's text size through
     * pxFromDp; in the interpolating constructor it comes from the interpolated cell scale.
     */
    public final int hotseatCellSize;
    /**
     * Height (or, with a side dock, width) reserved for the search bar strip; updateMetrics, the
     * constructors and updateSearchBar all overwrite it, so the last writer wins.
     */
    private int searchBarHeightPx;
    private int searchBarWidth;
    int searchBarHeight;
    float scaledCellSize;
    float iconWidthScale;
    public final int baseIconSize;
    public float columnCount;
    public float rowCount;
    float hotseatColumns;
    float searchScale;
    String profileName;
    float referenceWidth;
    float referenceHeight;
    /**
     * Thickness of the dock: icon size plus five edge margins, plus the label text size when dock
     * labels show in portrait, plus two more margins when the dock is raised.
     */
    public int hotseatSize;
    public int iconHeightPx;
    public int labelHeightPx;
    public int iconPaddingPx;
    public int bitmapIconSize;
    public boolean isSearchEnabled;
    private int sidePaddingPx;
    public int allAppsNumCols;
    public int defaultSpacing;
    public int cellSizeCache;
    public final InvariantDeviceProfile invariantProfile;
    public final boolean isPhone;
    public int iconSizePx;
    public int iconBoxHeight;
    /** The dock's all-apps button (the drawer's reveal starts at its size). */
    public int allAppsButtonSize;

    public final boolean isTabletHome;
    public final boolean isTwoPanel;

    /**
     * Ratio of padded icon size to icon size, e.g. 24 px padding on a 144 px icon gives 1.1667;
     * the two-panel inset math uses half of its excess over 1.
     */
    private float cellScale;
    public int labelTextSize;
    float iconScaleFactor;
    public int iconLabelGap;

    public Typeface mCustomFont;
    public int mFontWeight;
    int hotseatCount;

    /**
     * Listeners notified by updateDimensions and once on registration; duplicates are kept, so a
     * listener added twice is notified twice.
     */
    private ArrayList callbacks = new ArrayList<>();
    /** The scale that makes the configured rows fit the screen's height. */
    private float rowFitScale = 1f;

    /**
     * Builds a profile for the given display size range. The order matters: computeInitialSize
     * needs the resource dimensions loaded first, and computeIconPadding reads the bitmapIconSize
     * it produces.
     */
    public DeviceProfile(Context context,  InvariantDeviceProfile inv, Point smallSize, Point largeSize, int shortSidePara, int longSidePara,boolean isLauncherPara) {
        super();

        invariantProfile = inv;
        // The flag only chooses orientation here; it decides which corner of the size range gives
        // width and height below.
        isLandscape = isLauncherPara;
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Display mDisplay;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mDisplay = wm.getDefaultDisplay();
        // Fills dm in place with the default display's metrics, so every dp and sp conversion
        // below uses the real display density.
        mDisplay.getMetrics(dm);    
        
        isTwoPanel = res.getBoolean(R.bool.two_panel_layout);
        isTabletHome = res.getBoolean(R.bool.tablet_home);
        // A phone is anything that is neither a two-panel nor a tablet home layout, so exactly one
        // of the three flags classes the device.
        isPhone = !isTwoPanel && !isTabletHome;
        
        isHotseatOnSide = (res.getBoolean(R.bool.hotseat_on_side));
        
        // Load all of the metrics
        defaultWidgetPadding = AppWidgetHostView.getDefaultPaddingForWidget(context,
                new ComponentName(context.getPackageName(), getClass().getName()), null);
        edgeMarginPx = res.getDimensionPixelSize(R.dimen.edge_margin);
        sidePaddingPx = edgeMarginPx * 2;
        cellPaddingMin = res.getDimensionPixelSize(R.dimen.cell_padding_min);
        minSpacing = res.getDimensionPixelSize(R.dimen.min_page_spacing);
        minHorizontalPadding = res.getDimensionPixelSize(R.dimen.min_horizontal_padding);
        maxBottomPadding = res.getDimensionPixelSize(R.dimen.max_bottom_padding);
        minCellPadding = res.getDimensionPixelSize(R.dimen.min_cell_padding);
        maxCellPadding = res.getDimensionPixelSize(R.dimen.max_cell_padding);
        bottomPaddingFactor = res.getInteger(R.integer.bottom_padding_percent) / 100f;
        defaultSpacing = res.getDimensionPixelSize(R.dimen.default_icon_label_gap);
        
        // The dock cell size is converted from the invariant profile's text size in dp, not from
        // its icon size.
        hotseatCellSize =  Utilities.pxFromDp(inv.iconTextSize, dm);
        baseIconSize =  Utilities.pxFromDp(inv.iconSize, dm);
        // Cached statically so profiles later built by the interpolating constructor start from
        // this icon size.
        sCachedIconSize = baseIconSize;

        // Determine sizes.
        shortSide = shortSidePara;
        longSide = longSidePara;
        // Landscape takes the widest width and the smallest height, portrait the reverse. Example:
        // a range of 1080×1000 to 2200×2100 gives 2200×1000 in landscape and 1080×2100 in
        // portrait.
        if(isLauncherPara) {
            widthPx = largeSize.x;
            heightPx = smallSize.y;
        } else {
            widthPx = smallSize.x;
            heightPx = largeSize.y;
        }
        // Scale the icons down if the rows do not fit.
        computeInitialSize(dm, res, isLauncherPara);

        computeIconPadding(context);

        // Besides setting the layout direction, this reruns updateMetrics at the row-fit scale;
        // the callback list is still empty, so nobody is notified yet.
        updateLayoutDirection(context, res, -1, -1, -1, -1);

        isSearchEnabled = shouldShowSearchBar(context);

        // updateMetrics already capped searchBarWidth by the max-width resource; this keeps it no
        // wider than the short side.
        searchBarWidth = Math.min(searchBarWidth, shortSide);

        searchBarHeight = res.getDimensionPixelSize(R.dimen.search_bar_height);
        // These assignments run after updateMetrics and replace the topInset and searchBarHeightPx
        // it computed, now that isSearchEnabled is known.
        topInset = getSearchBarOffset() + res.getDimensionPixelSize(R.dimen.search_bar_height);
        searchBarHeightPx = edgeMarginPx * 2;
        // With edge 8 and bar 56: enabled gives 16 + 56 = 72 px (topInset minus the offset is the
        // bar height), disabled gives 16 + 24 = 40 px.
        if (isSearchEnabled) {
            searchBarHeightPx += topInset - getSearchBarOffset();
        } else {
            searchBarHeightPx += edgeMarginPx * 3;
        }
        mCustomFont = UserFonts.getTypeface(context);
        mFontWeight = UserFonts.getFontWeight(context);
    }

    /**
     * The same grid and screen size, measured with context's resources. One point serves as both
     * size-range corners, so either orientation gets this profile's width and height.
     */
    public DeviceProfile copy(Context context) {
        Point size = new Point(widthPx, heightPx);
        return new DeviceProfile(context, invariantProfile, size, size, shortSide, longSide, isLandscape);
    }

    /**
     * Interpolates grid values for a width and height in dp from reference profiles, then derives
     * pixel metrics. The reference list should come from the third constructor, whose grid fields
     * are set.
     */
    DeviceProfile(Context context,  ArrayList profiles, float width, float height, int min, int max, int availableWidth, int availableHeight, Resources res) {
        shortSide = min;
        longSide = max;
        heightPx = availableHeight;
        widthPx = availableWidth;
        // Unlike the main constructor, orientation comes from the current configuration rather
        // than a caller flag.
        isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        invariantProfile = new InvariantDeviceProfile(context);

        isTwoPanel = res.getBoolean(R.bool.two_panel_layout);
        isTabletHome = res.getBoolean(R.bool.tablet_home);
        isPhone = !isTwoPanel && !isTabletHome;
        DisplayMetrics dm = res.getDisplayMetrics();

        // Interpolate device profile variables
        ArrayList queryProfile = new ArrayList();
        isHotseatOnSide = (res.getBoolean(R.bool.hotseat_on_side));

        referenceWidth = width;
        referenceHeight = height;
        defaultWidgetPadding = AppWidgetHostView.getDefaultPaddingForWidget(context,
                new ComponentName(context.getPackageName(), getClass().getName()), null);

        edgeMarginPx = res.getDimensionPixelSize(R.dimen.edge_margin);
        sidePaddingPx = edgeMarginPx * 2;
        cellPaddingMin = res.getDimensionPixelSize(R.dimen.cell_padding_min);
        minSpacing = res.getDimensionPixelSize(R.dimen.min_page_spacing);
        cellSpacingPx = res.getDimensionPixelSize(R.dimen.cell_spacing);
        minHorizontalPadding = res.getDimensionPixelSize(R.dimen.min_horizontal_padding);
        maxBottomPadding = res.getDimensionPixelSize(R.dimen.max_bottom_padding);
        minCellPadding = res.getDimensionPixelSize(R.dimen.min_cell_padding);
        maxCellPadding = res.getDimensionPixelSize(R.dimen.max_cell_padding);
        bottomPaddingFactor = res.getInteger(R.integer.bottom_padding_percent) / 100f;
        iconScaleFactor = res.getInteger(R.integer.icon_scale_percent) / 100.0f;

        // Each pass rebuilds the query list with one field from every reference, then interpolates
        // that field at (width, height) and rounds it to a whole count.
        for (Iterator iterator = profiles.iterator(); iterator.hasNext(); ) {
            DeviceProfile profile = (DeviceProfile) iterator.next();
            queryProfile.add(new DeviceProfileQuery(profile.referenceWidth, profile.referenceHeight, profile.rowCount));
        }
        rowCount = Math.round(interpolateFromQueries(width, height, queryProfile));

        queryProfile.clear();
        for (Iterator iterator = profiles.iterator(); iterator.hasNext(); ) {
            DeviceProfile profile = (DeviceProfile) iterator.next();
            queryProfile.add(new DeviceProfileQuery(profile.referenceWidth, profile.referenceHeight, profile.columnCount));
        }
        // rowCount and columnCount are reassigned from the invariant profile when updateDimensions
        // runs updateMetrics below, so these rounded values do not survive construction.
        columnCount = Math.round(interpolateFromQueries(width, height, queryProfile));

        queryProfile.clear();
        for (Iterator iterator = profiles.iterator(); iterator.hasNext(); ) {
            DeviceProfile profile = (DeviceProfile) iterator.next();
            queryProfile.add(new DeviceProfileQuery(profile.referenceWidth, profile.referenceHeight, profile.hotseatColumns));
        }
        hotseatColumns = Math.round(interpolateFromQueries(width, height, queryProfile));

        // Integer half of the dock columns, e.g. 5 columns give 2.
        hotseatCount = (int) (hotseatColumns / 2);

        queryProfile.clear();
        for (Iterator iterator = profiles.iterator(); iterator.hasNext(); ) {
            DeviceProfile profile = (DeviceProfile) iterator.next();
            queryProfile.add(new DeviceProfileQuery(profile.referenceWidth, profile.referenceHeight, profile.iconWidthScale));
        }
        // The interpolated icon scale is multiplied by the user's default scale setting before it
        // may be used for the base icon size.
        iconWidthScale = (iconWidthScale = interpolateFromQueries(width, height, queryProfile)) * SettingData.getDefaultScale(context);
        // A value cached by an earlier main-constructor profile takes precedence over the
        // interpolated one.
        if (sCachedIconSize != 0) {
            baseIconSize = sCachedIconSize;
        } else {
            baseIconSize = DynamicGrid.pxFromDp(iconWidthScale, dm);
        }

        queryProfile.clear();
        for (Iterator iterator = profiles.iterator(); iterator.hasNext(); ) {
            DeviceProfile profile = (DeviceProfile) iterator.next();
            queryProfile.add(new DeviceProfileQuery(profile.referenceWidth, profile.referenceHeight, profile.scaledCellSize));
        }
        // The same scaling applies to the cell scale, which then sets the dock cell size in
        // pixels.
        scaledCellSize = (scaledCellSize = interpolateFromQueries(width, height, queryProfile)) * SettingData.getDefaultScale(context);
        defaultSpacing = res.getDimensionPixelSize(R.dimen.default_icon_label_gap);

        hotseatCellSize = DynamicGrid.pxFromDp(scaledCellSize, dm);

        queryProfile.clear();
        for (Iterator iterator = profiles.iterator(); iterator.hasNext(); ) {
            DeviceProfile profile = (DeviceProfile) iterator.next();
            queryProfile.add(new DeviceProfileQuery(profile.referenceWidth, profile.referenceHeight, profile.searchScale));
        }
        searchScale = (searchScale = interpolateFromQueries(width, height, queryProfile)) * SettingData.getDefaultScale(context);

        // Calculate the remaining vars
        updateLayoutDirection(context, res, min, max, availableWidth, availableHeight);

        updateDimensions(context);

        // Read straight from settings, without the search-style check that shouldShowSearchBar
        // applies.
        isSearchEnabled = SettingsProvider.getBoolean(context, "ui_homescreen_search", R.bool.default_homescreen_search);
        searchBarMaxWidth = res.getDimensionPixelSize(R.dimen.search_bar_max_width);
        searchBarWidth = Math.min(searchBarMaxWidth, shortSide);

        searchBarHeight = res.getDimensionPixelSize(R.dimen.search_bar_height);
        // With edge 8 and bar 56: enabled gives 16 + 56 = 72 px, disabled 16 + 16 = 32 px.
        searchBarHeightPx = edgeMarginPx * 2;
        if (isSearchEnabled) {
            searchBarHeightPx += searchBarHeight;
        } else {
            searchBarHeightPx += edgeMarginPx * 2;
        }
        // Loads the user fonts before querying the typeface and weight, which the main constructor
        // does not do.
        UserFonts.loadFonts(context);
        mCustomFont = UserFonts.getTypeface(context);
        mFontWeight = UserFonts.getFontWeight(context);
    }

    /**
     * Describes one reference device for interpolation: a dp width and height with its rows,
     * columns, icon scale, cell scale, dock column count and search scale. Screen-dependent fields
     * are set to -1 or empty values because this profile is never laid out.
     */
    DeviceProfile(String name, float width, float height, float rows, float columns, float icon, float cellScale, float amHotseat, float searchBar) {
        shortSide =-1;
        longSide = -1;
        heightPx = -1;
        widthPx = -1;
        cellPaddingMin = -1;
        isHotseatOnSide = false;
        minHorizontalPadding = -1;
        maxBottomPadding = -1;
        bottomPaddingFactor = -1;
        maxCellPadding = -1;
        minCellPadding = -1;
        edgeMarginPx = -1;
        minSpacing = -1;
        hotseatCellSize = -1;
        baseIconSize = -1;
        defaultWidgetPadding = new Rect();
        isLandscape = false;
        InvariantDeviceProfile invariantDeviceProfilePara = new InvariantDeviceProfile();
        invariantProfile = invariantDeviceProfilePara;
        isTwoPanel = false;
        isTabletHome = false;
        isPhone = true;
        // The dock needs an odd number of slots unless LauncherAppState disables the check; 5
        // passes, while 4 throws before any grid field is stored.
        if (!LauncherAppState.isHotseatCheckDisabled() && amHotseat % 2.0f == 0) {
            throw new RuntimeException("All Device Profiles must have an odd number of hotseat spaces");
        }
        profileName = name;
        referenceWidth = width;
        referenceHeight = height;
        rowCount = rows;
        columnCount = columns;
        iconWidthScale = icon;
        scaledCellSize = cellScale;
        hotseatColumns = amHotseat;
        searchScale = searchBar;
    }

    /**
     * Decides whether the search bar shows and may write settings. The default page style or an
     * available search provider both return the stored toggle; otherwise the toggle is switched
     * off in settings if it was on, and false is returned.
     */
    private boolean shouldShowSearchBar(Context context) {
        String searchPageStyle = SettingsProvider.getString(context, "ui_desktop_searchpage_style",
                context.getString(R.string.default_search_page_style));
        boolean showSearchBar;
        if (TextUtils.equals(context.getString(R.string.default_search_page_style), searchPageStyle)) {
            showSearchBar = SettingsProvider.getBoolean(context,
                    "ui_homescreen_search",
                    R.bool.default_homescreen_search);
            Log.e(TAG, "isSearchEnabled = "+showSearchBar);
            return showSearchBar;
        } else if (Utilities.isSearchAvailable(context)) {
            return SettingsProvider.getBoolean(context,
                    "ui_homescreen_search",
                    R.bool.default_homescreen_search);
        } else {
            showSearchBar = SettingsProvider.getBoolean(context,
                    "ui_homescreen_search",
                    R.bool.default_homescreen_search);
            if (showSearchBar) {
                SettingsProvider.putBoolean(context,
                        "ui_homescreen_search", false);
            }
            return false;
        }
    }

    /**
     * Sizes the edit-mode button bar so it fills the space left around a centered panel. Example:
     * longSide 2000, dock 200, status bar 80, no nav bar, search 100 gives 1620 px available; at
     * 70% the panel is 1134 px and each gap is 243 px.
     */
    private void updateEditModeLayout(Launcher launcher) {
        View overviewPanel = launcher.getOverviewPanel();
        if (overviewPanel != null) {
            LinearLayout buttonBar = overviewPanel.findViewById(R.id.edit_mode_button_bar);
            if (null != buttonBar) {
                Resources res = launcher.getResources();
                boolean isHasMenuKey = hasMenuKey(launcher);
                int statusBarHeight = getStatusBarHeight(res);
                int notUsedTopNavHeight;
                // A hardware menu, back or home key means no on-screen navigation bar takes screen
                // space, so its height counts as zero.
                if (isHasMenuKey) {
                    notUsedTopNavHeight = 0;
                } else {
                    notUsedTopNavHeight = getNavBarHeight(res);
                }
                boolean showSearchBar = SettingsProvider.getBoolean(launcher,
                        "ui_homescreen_search",
                        R.bool.default_homescreen_search);
                int availableHeight = longSide - hotseatSize - statusBarHeight - notUsedTopNavHeight - (showSearchBar ? searchBarHeight : 0);
                int panelHeight = (int) (availableHeight * ((float) (res.getInteger(R.integer.edit_mode_panel_percent) / 100.0f)));
                int verticalGap = (availableHeight - panelHeight)/2;
                Rect rect = getWorkspaceInsets(Utilities.isRtl(res));
                int clampedPadding = getClampedPadding();
                // Difference between where the panel is centered inside the workspace insets and
                // where it would be centered using the clamped bottom padding; the bar height is
                // corrected by it.
                int centerOffset = -(statusBarHeight + rect.top + (longSide - notUsedTopNavHeight - rect.bottom - (statusBarHeight + rect.top) - panelHeight)/2) +
                    (statusBarHeight + (longSide - notUsedTopNavHeight - clampedPadding - statusBarHeight - panelHeight) / 2);
                // When the search bar is hidden, its height is subtracted from the bar, the
                // opposite of its part in availableHeight.
                int realButtonBarHeight = verticalGap + hotseatSize + notUsedTopNavHeight - ((showSearchBar) ? 0 : searchBarHeight) - centerOffset;
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) buttonBar.getLayoutParams();
                lp.height = realButtonBarHeight;
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                buttonBar.setGravity(Gravity.CENTER_VERTICAL);
                buttonBar.setOrientation(LinearLayout.HORIZONTAL);
                buttonBar.setLayoutParams(lp);
            }
        }
    }

    /**
     * Recomputes metrics at the row-fit scale computeInitialSize found (1 with the default
     * icon-label gap when the rows fit, no gap when they were scaled down), then notifies every
     * registered callback with this profile.
     */
    private void updateDimensions(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = wm.getDefaultDisplay();
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration cfg = res.getConfiguration();

        Point size = new Point();
        Point smallestSize = new Point();
        Point largestSize = new Point();

        mDisplay.getSize(size);
        mDisplay.getCurrentSizeRange(smallestSize, largestSize);

        // Keeps the row-fit scale computeInitialSize found (1 when the rows fit).
        updateMetrics(rowFitScale, rowFitScale < 1f ? 0 : defaultSpacing, res, dm);

        final Rect insets = getHotseatInsets();
        int lTop = insets.top;

         for (Iterator iterator = callbacks.iterator(); iterator.hasNext(); ) {
            DeviceProfileCallbacks profileCallbacks = (DeviceProfileCallbacks) iterator.next();
            profileCallbacks.onProfileChanged(this);
        }
    }

    /**
     * Lays out at full scale with the default gap, measures whether the configured rows fit the
     * workspace height, and if not, recomputes at the ratio that makes them fit with no icon-label
     * gap. The scale is kept in rowFitScale for later recomputes.
     */
    private void computeInitialSize(DisplayMetrics dm, Resources res, boolean isLauncherPara) {
        int elFinalLandscape = this.defaultSpacing;
        float scale = 1.0f;
        updateMetrics(1.0f, elFinalLandscape, res, dm);

        float rowsHeight = cellHeight * (invariantProfile.numRows);
        // Insets come from the first full-scale pass, so hotseatSize and searchBarHeightPx must
        // already be set by the updateMetrics call above.
        Rect rect = getWorkspaceInsets(false);
        int i = heightPx - (rect.top + rect.bottom);
        float landscapeWorkspaceHeight = i;
        // In portrait the dock and search strip also sit below and above the rows, so their
        // heights are subtracted; in landscape only the insets are.
        if (!isLauncherPara) {
            landscapeWorkspaceHeight -= (hotseatSize + searchBarHeightPx);
        }

        // Example: 5 rows of 120 px need 600 px; with 550 px available the scale is 550 / 600 ≈
        // 0.917 and the gap drops to 0.
        if (rowsHeight > landscapeWorkspaceHeight) {
            scale = landscapeWorkspaceHeight / rowsHeight;
            elFinalLandscape = 0;
        }

        rowFitScale = scale;
        updateMetrics(scale, elFinalLandscape, res, dm);

    }

    /**
     * Recomputes every size-derived field at scale f with icon-label gap i. Icons, labels and
     * bitmaps scale with f, while the all-apps metrics use the unscaled base icon size. It also
     * resets the grid counts from the invariant profile.
     */
    private void updateMetrics(float f, int i, Resources res, DisplayMetrics metrics) {

        iconWidthScale = invariantProfile.iconSize;
        iconSizePx = (int) (Utilities.pxFromDp(iconWidthScale, metrics) * f);
        labelTextSize = (int) (Utilities.pxFromSp(invariantProfile.iconTextSize, metrics) * f);

        iconLabelGap = i;
        bitmapIconSize = (int) (Utilities.pxFromDp(invariantProfile.iconBitmapSize, metrics) * f);

        // Squares are taken in int arithmetic before widening, then the diagonal in pixels is
        // divided by the horizontal dpi to estimate inches.
        double dim = longSide * longSide + shortSide * shortSide;

        // Screens with a diagonal over 5.5 inches get slightly larger icons and bitmaps.
        if ((float) (Math.sqrt(dim) / metrics.xdpi) > 5.5)
        {
            if (TextUtils.equals("com.soltalor.launcher","com.soltalor.launcher"))
            {
                iconSizePx = (int) (iconSizePx * 1.06);
                bitmapIconSize = (int) (bitmapIconSize * 1.06);
            }
            else
            {
                iconSizePx = (int) (iconSizePx * 1.12);
                bitmapIconSize = (int) (bitmapIconSize * 1.12);
            }
        }

        // The search bar width is capped by both the short side and the max-width resource; its
        // strip height is the offset plus the bar height, and topInset follows it.
        searchBarWidth = Math.min(shortSide, res.getDimensionPixelSize(R.dimen.search_bar_max_width));
        searchBarHeightPx = getSearchBarOffset() + res.getDimensionPixelSize(R.dimen.search_bar_height);
        topInset = searchBarHeightPx;

        Paint paint = new Paint();
        paint.setTextSize(labelTextSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        iconBoxHeight = iconSizePx;
        allAppsButtonSize = iconSizePx;
        // Label line height comes from a Paint at the label text size using the default typeface.
        // Example: 144 px icon, 12 px gap, 40 px line height gives a 196 px cell.
        cellHeight = iconBoxHeight + iconLabelGap + (int) Math.ceil(fontMetrics.bottom - fontMetrics.top);

        float resDimens = res.getDimensionPixelSize(R.dimen.icon_padding);
        float paddingScale = (resDimens + iconSizePx) / iconSizePx;
        cellScale = paddingScale;

        boolean isShow = false;
        // Any exception while reading the dock-label setting falls back to no labels.
        try
        {
            isShow = SettingData.isDockLabelEnabled(LauncherApplication.getAppContext());
        }
        catch (Exception e)
        {
            isShow = false;
        }
        // Labels add height to the dock only in portrait; in landscape the dock is sized as if
        // labels were off.
        if (isShow && ! isLandscape) {
            hotseatSize = iconSizePx + labelTextSize + edgeMarginPx*5;
            iconHeightPx = iconSizePx;
            labelHeightPx = iconSizePx + (int) Math.ceil(fontMetrics.bottom - fontMetrics.top);
         } else {
            hotseatSize = iconSizePx + edgeMarginPx*5;
            iconHeightPx = iconSizePx;
            labelHeightPx = iconSizePx;
         }
        if (!isLandscape && Utilities.isHotseatRaised(LauncherApplication.getAppContext())) {
            hotseatSize += edgeMarginPx*2;
        }
        cellOffsetY = -edgeMarginPx;
        contentHeight = iconBoxHeight + edgeMarginPx*5;
        contentBottomGap = cellHeight + edgeMarginPx;
        cellWidthPadded = iconSizePx + -cellOffsetY*2;
        cellSizeCache = baseIconSize;
        iconAreaHeight = cellSizeCache + i + labelTextSize;
        int integer = res.getInteger(R.integer.all_apps_max_rows);
        int integer1 = res.getInteger(R.integer.all_apps_max_columns);
        int integer4 =isLandscape?integer1:integer;
        int integer5 = !isLandscape?integer1:integer;
        int numhomebtw = res.getInteger(R.integer.all_apps_min_count);
        // Rows that fit the height, capped by the orientation's max and raised to the minimum
        // count. Example: height 2000, min padding 16, cell 200, spacing 0 gives 1984 / 200 = 9,
        // capped at 6 when the max is 6.
        numRows = Math.min(integer4, (heightPx - cellPaddingMin) / (iconAreaHeight + cellSpacingPx));
        numRows = Math.max(numhomebtw, numRows);
        // Columns are found the same way from width and the base icon size plus spacing.
        allAppsNumCols = Math.min(integer5, widthPx / (cellSizeCache + cellSpacingPx));
        allAppsNumCols = Math.max(numhomebtw, allAppsNumCols);
        columnCount = invariantProfile.numColumns;
        rowCount = invariantProfile.numRows;
    }

    /**
     * Weight 1 / d^power, so closer references dominate sharply; a zero distance returns infinity,
     * which the caller treats as an exact match.
     */
    private float inverseDistanceWeight(PointF p1, PointF p2, float power) {
        float distance = distance(p1, p2);
        if (distance == 0) {
            return Float.POSITIVE_INFINITY;
        }
        return (float) (1 / Math.pow(distance, power));
    }

    /**
     * Static bridge used by the sort comparator to reach the instance distance method.
     */
    static float distanceOfProfile(DeviceProfile profile, PointF p1, PointF p2) {
        return profile.distance(p1, p2);
    }

    /**
     * Returns the dividend unchanged when the divisor is zero instead of throwing, e.g. (7, 0)
     * gives 7 and (7, 2) gives 3.
     */
    public static int safeDivide(int dividend, int divisor) {
        if (divisor == 0)
        {
            return dividend;
        }
        return dividend/divisor;
    }

    public static int safeDivideCopy(int dividend, int divisor) {
        if (divisor == 0)
        {
            return dividend;
        }
        return dividend/divisor;
    }

    /**
     * Inner icon padding is the bitmap size minus the configured percent of it, e.g. a 192 px
     * bitmap at 20% gives 153 px. It must run after updateMetrics has set bitmapIconSize.
     */
    private void computeIconPadding(Context context) {
        Resources res = context.getResources();
        float n = res.getInteger(R.integer.icon_padding_percent) / 100.0f;
        iconPaddingPx =  (int) (bitmapIconSize * (1 - n));
    }

    private float distance(PointF p1, PointF p2) {
        return (float) Math.sqrt((p2.x - p1.x) * (p2.x - p1.x) +
                (p2.y - p1.y) * (p2.y - p1.y));
    }

    /**
     * Returns the side that runs vertically for the current orientation: the short side in
     * landscape, the long side in portrait; getWorkspaceInsets uses it as the height.
     */
    private int getMinDimension() {
        return isLandscape ? Math.min(shortSide, longSide) : Math.max(shortSide, longSide);
    }

    /**
     * Counterpart that returns the horizontal side: the long side in landscape, the short side in
     * portrait.
     */
    private int getMaxDimension() {
            return isLandscape ? Math.max(shortSide, longSide) : Math.min(shortSide, longSide);
    }
    /**
     * Returns zero when the platform dimension is missing or hasNavigationBar reports no
     * navigation bar.
     */
    private int getNavBarHeight(Resources res) {
        int result = 0;
        int resourceId = res.getIdentifier("navigation_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            if (hasNavigationBar(res)) {
                result = res.getDimensionPixelSize(resourceId);
            }
        }
        Log.e("edit"," NavBarHeight "+ result);
        return result;
    }

    private int getStatusBarHeight(Resources res) {
        int result = 0;
        int resourceId = res.getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = res.getDimensionPixelSize(resourceId);
        }
        Log.e("edit"," statusBarHeight "+ result);
        return result;
    }

    /**
     * Pages are spaced by the minimum spacing with a side dock or on tablets. Otherwise the
     * spacing is at least twice the workspace's left inset, e.g. a 32 px inset and 40 px minimum
     * give 64 px.
     */
    private int getPageSpacing(boolean isTpOnRight) {
        final int pagePadding;
        if ((isLandscape && isHotseatOnSide) || isTabletHome) {
            pagePadding = minSpacing;
        } else {
            Rect workspacePadding = getWorkspaceInsets(isTpOnRight);
            pagePadding = Math.max(minSpacing, workspacePadding.left * 2);
        }
        return pagePadding;
    }

    private boolean hasMenuKey(Launcher launcher) {
        boolean hasBack = false;
        boolean hasKeys = ViewConfiguration.get(launcher).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
        if (hasKeys || hasBackKey || hasHomeKey) {
            hasBack = true;
        }
        Log.e("edit"," has key "+hasBack);
        return hasBack;
    }

    /**
     * Starts from the platform's config_showNavigationBar value; the qemu.hw.mainkeys system
     * property, read by reflection, can force it off with "1" or on with "0". Any reflection
     * failure keeps the resource value.
     */
    private boolean hasNavigationBar(Resources res) {
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean flag = false;
        if (resourceId > 0) {
            flag = res.getBoolean(resourceId);
        }
        try {
            Class systemPropertiesClass = SystemProperties.class;
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                flag = false;
            } else if ("0".equals(navBarOverride)) {
                flag = true;
            }
        } catch (Throwable e) {}
        Log.e("edit"," has nav "+flag);
        return flag;
    }

    /**
     * Inverse-distance interpolation over the three references nearest the point, with power 5.
     * Example: two references at distances 1 and 2 with values 4 and 5 get weights 1 and 1/32,
     * giving (4 + 5/32) / 1.03125 ≈ 4.03. An empty list yields 0.
     */
    private float interpolateFromQueries(float oldWidth, float oldHeight, ArrayList queries) {
        PointF point1 = new PointF(oldWidth, oldHeight);
        // Sorts the caller's list in place, nearest first, so the index test below picks the
        // nearest three; the distance difference is truncated to int for the comparison.
        Collections.sort(queries, new Comparator() {
            @Override
            public int compare(Object first, Object second) {
                float dis1 = distanceOfProfile(DeviceProfile.this, point1, ((DeviceProfileQuery) first).dimensions);
                float dis2 = distanceOfProfile(DeviceProfile.this, point1, ((DeviceProfileQuery) second).dimensions);
                return (int)(dis1 - dis2);
            }
        });
        float sum1 = 0;
        int index = 0;
        for (index = 0;index < queries.size(); index++) {
            DeviceProfileQuery query = (DeviceProfileQuery) queries.get(index);
            if (index < 3.0f) {
                PointF rectF = new PointF(oldWidth, oldHeight);
                PointF pointF = query.dimensions;
                float pow = 5.0f;
                float  f = inverseDistanceWeight(rectF, pointF, pow);
                // A reference exactly at the point returns its value directly, avoiding the
                // infinite weight.
                if (f == Float.POSITIVE_INFINITY) {
                    return query.value;
                }
                sum1 += f;
            }
        }

        float sum2 = 0.0f;
        index = 0;
        for (index = 0;index < queries.size(); index++) {
            DeviceProfileQuery query = (DeviceProfileQuery) queries.get(index);
            if (index < 3.0f) {
                float pow = 5.0f;
                PointF rectF = new PointF(oldWidth, oldHeight);
                PointF pointF = query.dimensions;
                // Each weight is divided by the total from the first pass, so the weights sum to 1
                // and the result stays within the values' range.
                sum2 += inverseDistanceWeight(rectF, pointF, pow) * query.value / sum1;
            }
        }
        return sum2;
    }

    boolean isTwoPanelLayout() {
        return isTwoPanel;
    }

    boolean isLandscapeWithSide() {
        return isLandscape && isHotseatOnSide;
    }

    /**
     * Applies this profile to the launcher's views. updateSearchBar runs first because it
     * refreshes isSearchEnabled, which the workspace insets and top margin read.
     */
    public void applyToLauncher(Launcher launcher) {
        boolean isTpOnRight = isLandscapeWithSide();
        boolean isRTL = Utilities.isRtl(launcher.getResources());

        updateSearchBar(launcher, isTpOnRight);

        PagedView workspace = launcher.findViewById(R.id.workspace);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) workspace.getLayoutParams();

        lp.gravity = Gravity.CENTER;

        Rect workspacePadding = getWorkspaceInsets(isRTL);

        if (isSearchEnabled) {
            lp.topMargin = launcher.getResources().
                    getDimensionPixelOffset(R.dimen.search_bar_top_margin);
        } else {
            lp.topMargin = 0;
        }

        workspace.setLayoutParams(lp);
        workspace.setPadding(workspacePadding.left, workspacePadding.top,
                workspacePadding.right, workspacePadding.bottom);
        workspace.setPageSpacing(getPageSpacing(isRTL));

        Hotseat hotseat = launcher.findViewById(R.id.hotseat);
        FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) hotseat.getLayoutParams();

        // A side dock spans the full height on the right with its own thickness as width;
        // otherwise the dock sits at the bottom at full width.
        if (isTpOnRight) {
            lp1.gravity = Gravity.RIGHT;

            lp1.width = hotseatSize;
            lp1.height = ViewGroup.LayoutParams.MATCH_PARENT;

            View hsvl = hotseat.findViewById(R.id.hotseat_layout);
            hsvl.setPadding(0, edgeMarginPx*2, 0, edgeMarginPx*2);
        } else {
            lp1.gravity = Gravity.BOTTOM;

            lp1.width = ViewGroup.LayoutParams.MATCH_PARENT;
            if (isTwoPanel) {
                lp1.height = hotseatSize;
                hotseat.setPadding(workspacePadding.left + edgeMarginPx, 0,
                        workspacePadding.right + edgeMarginPx, edgeMarginPx * 2);
            } else {
                int realHotSeatHeight = hotseatSize;
                // The single-panel dock adds the hotseat's bottom system inset to its own height
                // so icons stay clear of the system bar.
                lp1.height = realHotSeatHeight + hotseat.getmInsets().bottom;

                // With no navigation bar height, the dock layout gets one edge margin of bottom
                // padding so icons do not touch the screen edge.
                if (getNavBarHeight(launcher.getResources()) == 0) {
                    View hsvl = hotseat.findViewById(R.id.hotseat_layout);
                    hsvl.setPadding(edgeMarginPx*2, 0, edgeMarginPx*2, edgeMarginPx);
                } else {
                    View hsvl = hotseat.findViewById(R.id.hotseat_layout);
                    hsvl.setPadding(edgeMarginPx*2, 0, edgeMarginPx*2, 0);
                }
            }
        }
        hotseat.setLayoutParams(lp1);

        View pageIndicator = launcher.findViewById(R.id.page_indicator);
        if (pageIndicator != null) {
            if (isTpOnRight) {
                pageIndicator.setVisibility(View.GONE);
            } else {
                FrameLayout.LayoutParams plp = (FrameLayout.LayoutParams) pageIndicator.getLayoutParams();
                plp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                plp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                plp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                // Keeps the indicator at least 1.5 edge margins above the dock, e.g. 200 + 24 =
                // 224 px. Taking the max of the current margin means repeated calls never lower
                // it.
                plp.bottomMargin = (int) Math.max(hotseatSize + edgeMarginPx * 1.5, plp.bottomMargin);
                pageIndicator.setLayoutParams(plp);
            }
        }

        ViewGroup overviewBar = (ViewGroup)launcher.getSearchContainer();
        updateEditModeLayout(launcher);
    }

    /**
     * Re-evaluates search visibility, then lays out the drop-target bar as a left strip with a
     * side dock or a top bar otherwise. The search container is shown or hidden to match.
     */
    public void updateSearchBar(Launcher launcher, boolean isTpOnRight) {
        isSearchEnabled = shouldShowSearchBar(launcher);

        SearchDropTargetBar searchBar = launcher.getSearchDropTargetBar();

        FrameLayout.LayoutParams lp =(FrameLayout.LayoutParams) searchBar.getLayoutParams();

        if (isTpOnRight) {
            // In the disabled case the field itself is replaced with topInset plus five edge
            // margins, so later reads such as getPageRect see the widened strip.
            if (isSearchEnabled) {
                searchBarHeightPx = this.searchBarHeightPx;
            } else {
                searchBarHeightPx = topInset + edgeMarginPx * 5;
            }

            lp.gravity = Gravity.LEFT;
            lp.width = searchBarHeightPx;

            LinearLayout dropTargetLayout = searchBar.findViewById(R.id.drop_target_layout);
            dropTargetLayout.setOrientation(LinearLayout.VERTICAL);

            FrameLayout.LayoutParams mlp = (FrameLayout.LayoutParams) dropTargetLayout.getLayoutParams();

            mlp.gravity = Gravity.TOP;
            mlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            lp.gravity = Gravity.TOP;
            if (isSearchEnabled) {
                lp.height = searchBarHeightPx +
                        launcher.getResources().
                        getDimensionPixelOffset(R.dimen.search_bar_top_margin);
            } else {
                lp.height = searchBarHeightPx;
            }

            LinearLayout dropTargetLayout =
                    searchBar.findViewById(R.id.drop_target_layout);
            // The drop-target row is narrowed to searchBarWidth, which is at most the short side
            // and the max-width resource.
            dropTargetLayout.getLayoutParams().width = searchBarWidth;
            ViewGroup.MarginLayoutParams mlp =
                    (ViewGroup.MarginLayoutParams) searchBar.searchView.getLayoutParams();

            mlp.leftMargin = mlp.rightMargin = launcher.getResources().
                    getDimensionPixelSize(R.dimen.search_bar_side_margin);
        }
        searchBar.setLayoutParams(lp);

        View searchWidget = launcher.getSearchContainer();

        if (searchWidget != null) {

            searchWidget.setVisibility(isSearchEnabled ? View.VISIBLE : View.GONE);

            ViewGroup.LayoutParams wlp = searchWidget.getLayoutParams();
            wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            searchWidget.setLayoutParams(wlp);
        }
    }

    boolean usesSmallLayout() {
        return isLandscapeWithSide() || isTabletHome;
    }


    /**
     * Listener told about this profile once when registered through addCallbacks and again each
     * time updateDimensions runs.
     */
    public interface DeviceProfileCallbacks {
        void onProfileChanged(DeviceProfile dp);
    }

    public void onScaleChanged(float f) {

    }

    /**
     * The builder gets a false flag, so profiles built from it take the portrait width and height
     * corners.
     */
    public Builder toBuilder(Context context) {
        Builder builder =  new Builder(context, this.invariantProfile).withFlag(false);
        return builder;
    }

    public DeviceProfile buildForContext(Context context) {
        DeviceProfile profile = toBuilder(context).build();
        return profile;
    }

    /**
     * Returns the user's icon scale. With a side dock in landscape, it lowers the scale by 0.05
     * steps until the icon fits 80% of the cell width and 70% of its height, stopping once the
     * scale reaches 0.5. Example: icon 144, cell 160×200: 1.0, 0.95 and 0.90 are too wide, 0.85
     * gives 122.4 px and stops.
     */
    public float getIconScale(Context context) {
        float scale = SettingsProvider.readFloat(context, "ui_desktop_icon_scale", 1.0f);
        if (isLandscapeWithSide()){
            Rect hotseatInsets = getHotseatInsets();
            int w = widthPx - hotseatInsets.left - hotseatInsets.right;
            int h = heightPx - hotseatInsets.top - hotseatInsets.bottom;

            int cw = (int) (w / columnCount);
            int ch = (int) (h / rowCount);
            while (scale > 0.5f
                    && (iconSizePx * scale > cw * 0.8f || iconSizePx * scale > ch * 0.7f)) {
                scale -= 0.05f;
            }
        }
        return scale;
    }

    /**
     * Refreshes the RTL flag from the configuration, then recomputes the dimensions and notifies
     * callbacks through updateDimensions.
     */
    void updateLayoutDirection(Context context, Resources resources,
            int min, int max, int availableWidth, int availableHeight) {
        Configuration configuration = resources.getConfiguration();
        isLayoutRtl = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && configuration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

        updateDimensions(context);
    }

    /**
     * The new listener is called right away, so it never misses the current profile.
     */
    void addCallbacks(DeviceProfileCallbacks profileCallbacks) {
        callbacks.add(profileCallbacks);
        profileCallbacks.onProfileChanged(this);
    }

    /**
     * The rectangle extends to Integer.MAX_VALUE on the edge where the dock sits, so a point past
     * the screen edge still counts as inside the dock.
     */
    Rect getHotseatBounds() {
        return isLandscapeWithSide() ?
                new Rect(widthPx - hotseatSize, 0, Integer.MAX_VALUE, heightPx) :
                new Rect(0, heightPx - hotseatSize, widthPx, Integer.MAX_VALUE);
    }

    /**
     * A fixed 26% of the height, e.g. 520 px on a 2000 px screen.
     */
    public int getPanelHeight() {
        return (int) (heightPx * 0.26f);
    }

    /**
     * Bottom padding is a percentage of the height, clamped between the minimum horizontal padding
     * and the maximum bottom padding. Example: 5% of 2000 is 100, clamped to 80 when the maximum
     * is 80; if the minimum exceeds the maximum, the maximum wins.
     */
    int getClampedPadding() {
        float f = heightPx * bottomPaddingFactor;
        return Math.min(maxBottomPadding, Math.max(minHorizontalPadding, (int) f));
    }

    /**
     * Rectangle for the search strip above the pages. Its bottom is the strip height when search
     * is on, or one edge margin otherwise, and the padding methods use that bottom as the top
     * inset.
     */
    Rect getPageRect(int rotation) {
        Rect r = new Rect();
        // Rotation 0 with a side dock puts the strip down one side instead, on the right in RTL
        // layouts.
        if (rotation == 0 && isHotseatOnSide) {
            if (isLayoutRtl) {
                r.set(widthPx - searchBarHeightPx, edgeMarginPx, widthPx, heightPx -
                        edgeMarginPx);
            } else {
                r.set(0, edgeMarginPx, searchBarHeightPx, heightPx -
                        edgeMarginPx);
            }
        } else if (isTwoPanelLayout()) {
            // For two panels the side padding splits the free width over twice the column count
            // plus one. Example: 2560 - 32 - 6 × 144 = 1664, divided by 14 gives 118 px.
            int drawerLimit = rotation == Surface.ROTATION_0 ? Math.max(shortSide, longSide) :
                    Math.min(shortSide, longSide);
            float iconSpace = drawerLimit - edgeMarginPx * 2 - iconBoxHeight * columnCount;
            int sidePadding = (int) (iconSpace / ((columnCount + 1) * 2.0f));
            int top = getSearchBarOffset();
            r.set(sidePadding + edgeMarginPx, top, widthPx - (sidePadding + edgeMarginPx),
                    isSearchEnabled ? searchBarHeightPx : edgeMarginPx);
        } else {
            r.set(sidePaddingPx - defaultWidgetPadding.left, getSearchBarOffset(),
                    widthPx - (sidePaddingPx - defaultWidgetPadding.right),
                    isSearchEnabled ? searchBarHeightPx : edgeMarginPx);
        }
        return r;
    }

    /**
     * Same shape as getPageRect but keyed on orientation and the side-dock flag, with grid counts
     * from the invariant profile. The parameter chooses which edge holds the strip when the dock
     * is on the side.
     */
    public Rect getWorkspaceRect(boolean isTpOnRight) {
        Rect r = new Rect();
        if (isLandscape && isHotseatOnSide) {
            if (isTpOnRight) {
                r.set(widthPx - searchBarHeightPx, edgeMarginPx,
                        widthPx, heightPx - edgeMarginPx);
            } else {
                r.set(0, edgeMarginPx, searchBarHeightPx,
                        heightPx - edgeMarginPx);
            }
        } else if (isTwoPanel) {
            int drawerLimit = getMaxDimension();
            int iconSpace = drawerLimit - edgeMarginPx * 2 - iconBoxHeight *
                (invariantProfile.numColumns);
            int sidePadding = iconSpace / ((invariantProfile.numColumns + 1) * 2);
            int top = getSearchBarOffset();
            r.set(sidePadding + edgeMarginPx, top, widthPx - (sidePadding + edgeMarginPx),
                    isSearchEnabled ? searchBarHeightPx : edgeMarginPx);
        } else {
            r.set(sidePaddingPx - defaultWidgetPadding.left, getSearchBarOffset(),
                    widthPx - (sidePaddingPx - defaultWidgetPadding.right),
                    isSearchEnabled ? searchBarHeightPx : edgeMarginPx);
        }
        return r;
    }

    /**
     * Gap above the search bar: four edge margins in the two-panel layout without a side dock, two
     * otherwise, and zero when search is off.
     */
    public int getSearchBarOffset() {
        if (isTwoPanel && !isLandscapeWithSide()) {
            return isSearchEnabled ? edgeMarginPx * 4 : 0;
        } else {
            return isSearchEnabled ? edgeMarginPx * 2 : 0;
        }
    }

    /**
     * Landscape maps to orientation 0, which is Surface.ROTATION_0, the value the padding method
     * tests for the side-dock branch.
     */
    Rect getHotseatInsets() {
        return getHotseatPaddingRect(isLandscape ? 0 : 1);
    }

    /**
     * Padding around the page grid for the given rotation. With a side dock the strip's width and
     * the dock's thickness form the horizontal padding. For two panels the leftover width and
     * height are split evenly on both sides. Otherwise fixed side padding is used, with the dock
     * thickness plus the minimum cell padding at the bottom.
     */
    Rect getHotseatPaddingRect(int orientation) {
        Rect panelRect = getPageRect(orientation);
        Rect result = new Rect();
        if (orientation == 0 && isHotseatOnSide) {
            if (isLayoutRtl) {
                result.set(hotseatSize, edgeMarginPx,
                        panelRect.width(), edgeMarginPx);
            } else {
                result.set(panelRect.width(), edgeMarginPx,
                        hotseatSize, edgeMarginPx);
            }
        } else if (isTwoPanelLayout()) {
            // Uses half of cellScale's excess over 1, e.g. 1.2 gives 1.1, so each column counts as
            // the icon plus 1.1 icons of padding.
            float paddingScale = 1.0f + (cellScale - 1.0f) / 2.0f;
            int pWidth  = (orientation == Surface.ROTATION_0) ?
                    Math.max(shortSide, longSide) : Math.min(shortSide, longSide);
            int pHeight = (orientation != Surface.ROTATION_0) ?
                    Math.max(shortSide, longSide) : Math.min(shortSide, longSide);
            int top = panelRect.bottom;
            int bottom =  hotseatSize + cellPaddingMin;
            int widthDiff = pWidth - (int) (iconBoxHeight * columnCount +
                    columnCount * paddingScale * iconBoxHeight);
            // The leftover space is clamped at zero, so a grid larger than the screen gets no
            // extra padding rather than negative padding.
            int actualWidth = Math.max(0, widthDiff);
            int heightDiff = pHeight - top - bottom -
                    (int) (rowCount * 2.0f * cellHeight);
            int actualHeight = Math.max(0, heightDiff);

            result.set(actualWidth / 2, top + actualHeight / 2, actualWidth / 2,
                    bottom + actualHeight / 2);
        } else {
            result.set(sidePaddingPx - defaultWidgetPadding.left, panelRect.bottom,
                    sidePaddingPx - defaultWidgetPadding.right,
                    hotseatSize + cellPaddingMin);
        }
        return result;
    }

        /**
         * Workspace padding used by applyToLauncher and the row-fit check, built like
         * getHotseatPaddingRect but from orientation flags and the invariant grid counts. In the
         * default case, top is the strip bottom and bottom is the dock thickness plus the minimum
         * cell padding.
         */
        public Rect getWorkspaceInsets(boolean isTpOnRight) {
            Rect panelRect = getWorkspaceRect(isTpOnRight);
            Rect result = new Rect();
            if (isLandscape && isHotseatOnSide) {
                if (isTpOnRight) {
                    result.set(hotseatSize, edgeMarginPx,
                            panelRect.width(), edgeMarginPx);
                } else {
                    result.set(panelRect.width(), edgeMarginPx,
                            hotseatSize, edgeMarginPx);
                }
            } else if (isTwoPanel) {
                float paddingScale = 1.0f + (cellScale - 1.0f) / 2.0f;
                int pWidth  = getMaxDimension();
                int pHeight = getMinDimension();
                int top = panelRect.bottom;
                int bottom =  hotseatSize + cellPaddingMin;
                int widthDiff = pWidth - (int) (invariantProfile.numColumns * iconBoxHeight +
                        invariantProfile.numColumns * paddingScale * iconBoxHeight);
                int actualWidth = Math.max(0, widthDiff);
                // Each configured row is counted as two cell heights when measuring the leftover
                // height.
                int heightDiff = pHeight - top - bottom -
                        invariantProfile.numRows * 2 * cellHeight;
                int actualHeight = Math.max(0, heightDiff);

                result.set(actualWidth / 2, top + actualHeight / 2, actualWidth / 2,
                        bottom + actualHeight / 2);
            } else {
                result.set(sidePaddingPx - defaultWidgetPadding.left, panelRect.bottom,
                        sidePaddingPx - defaultWidgetPadding.right,
                        hotseatSize + cellPaddingMin);
            }
            return result;
        }

    /**
     * Builds a profile from the current state of the default display each time build is called, so
     * the result follows the latest size range.
     */
    public static class Builder {
        private Context context;
        private InvariantDeviceProfile invariantProfile;
        private boolean hasFlag = false;
        private boolean flagValue;

        public Builder(Context context, InvariantDeviceProfile invariantProfile) {
            this.context = context;
            this.invariantProfile = invariantProfile;
        }

        /**
         * The flag becomes the landscape flag of the built profile and chooses which size-range
         * corners give its width and height.
         */
        public Builder withFlag(boolean flag) {
            this.flagValue = flag;
            return this;
        }

         public DeviceProfile build() {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display mDisplay = wm.getDefaultDisplay();
                DisplayMetrics dm = new DisplayMetrics();
                mDisplay.getMetrics(dm);

                Point smallestSize = new Point();
                Point largestSize = new Point();

                mDisplay.getCurrentSizeRange(smallestSize, largestSize);
                Point realSize = new Point();
                mDisplay.getRealSize(realSize);
                // Short and long sides come from the display's real size, while width and height
                // come from its current size range.
                int sShortSide = Math.min(realSize.x, realSize.y);
                int sLongSide = Math.max(realSize.x, realSize.y);
                DeviceProfile sLandscapeProfile = new DeviceProfile(context, invariantProfile, smallestSize, largestSize, sShortSide, sLongSide, flagValue);
                return sLandscapeProfile;
         }
    }

}
