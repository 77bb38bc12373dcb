/*
 * Hosts the launcher's app drawer, which shows one AlphabeticalAppsList model either as a vertical
 * AllAppsRecyclerView inside mainContainer or as an AppsCustomizePagedView inside customizeLayout,
 * chosen by the "ui_drawer_style" setting and cached in the static isHorizontal flag.
 * onFinishInflate looks up the child views and wires adapter, ruler, floating menus and search
 * bar, so most other methods need it to have run first; setApps then fills the model, sets the
 * ruler sections and removes the loading bar. Preference changes arrive in
 * onSharedPreferenceChanged and mostly end in reloadDrawer, which reapplies background and
 * padding, adapter theme, section strategy and floating menu before putting the apps back and
 * requesting layout so onMeasure recomputes the grid. Favorite-sort callbacks turn the manager's
 * favorites into ComponentKey lists and post them to the model as suggested or prioritized keys.
 * Selection mode, color style and orientation live in static fields shared by all instances.
 */
package com.midelor.allapps;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.TextKeyListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.extra.preferencelib.preferences.SummaryListMDPreference;
import com.extra.preferencelib.preferences.colorpicker.ColorPickerPreference;
import com.midelor.AppInfo;
import com.midelor.AppsCustomizeLayout;
import com.midelor.AppsCustomizePagedView;
import com.midelor.AutoExpandTextView;
import com.midelor.BaseContainerView;
import com.midelor.BaseRecyclerView;
import com.midelor.BaseRecyclerViewFastScrollBar;
import com.midelor.BubbleTextView;
import com.midelor.DeviceProfile;
import com.midelor.DeviceProfileManager;
import com.midelor.FloatingSpinner;
import com.midelor.ItemInfo;
import com.midelor.LauncherCallbacks;
import com.midelor.LauncherTransitionable;
import com.midelor.R;
import com.midelor.SimpleDropDownAdapter;
import com.midelor.SimpleSpinner;
import com.midelor.Slog;
import com.midelor.Utilities;
import com.midelor.WordLocaleUtils;
import com.midelor.ad.SuggestAppInfo;
import com.midelor.compat.UserHandleCompat;
import com.midelor.settings.SettingsProvider;
import com.midelor.sort.DrawerSortByFavoriteManager;
import com.midelor.ui.LoadingProgressBar;
import com.midelor.ui.RevealBackgroundView;
import com.midelor.ui.RulerView;
import com.midelor.util.ComponentKey;
import com.midelor.util.WallpaperUtils;
import com.material.widget.FloatingActionButton;
import com.material.widget.FloatingActionMenu;

import drawable.RotatingIconDrawable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own click, long-click, touch, spinner, ruler, search-callback, preference and sort
 * listener, so one instance receives the events of the tiles, menus and settings it hosts; the
 * constructor passes itself three times to the grid adapter.
 */
public class AllAppsContainerView extends BaseContainerView implements
        LauncherTransitionable, View.OnTouchListener, View.OnLongClickListener,
        View.OnClickListener, FloatingSpinner.OnDropDownListener,
        AllAppsSearchBarController.Callbacks, SharedPreferences.OnSharedPreferenceChangeListener,
        SimpleSpinner.OnDropDownListener, RulerView.OnRulerChangeListener,
        DrawerSortByFavoriteManager.DrawerSortListener {

    public static final String TAG = AllAppsContainerView.class.getName();

    /**
     * Vertical app list; null until onFinishInflate finds it, and applyDrawerStyle and onMeasure
     * dereference it without a check, so they need inflation to be finished.
     */
    AllAppsRecyclerView recyclerView;
    /**
     * Parent that holds the LoadingProgressBar from onFinishInflate until setApps removes it.
     */
    public View loadingContainer;
    public boolean pendingSelection = false;

    /**
     * Static, so every instance shares it; it is re-read from "ui_drawer_style" in
     * onFinishInflate, onUpdateBackgroundAndPaddings, updateFloatingMenu and the search-bar
     * setters, while handleTouchEvent, setTopMenuVisible and updateFloatingMenuVisibility read the
     * setting into a local of the same name instead.
     */
    public static boolean isHorizontal = false;
    /**
     * The model both views display; it also holds the search filter keys, the pending selection
     * and the suggested and prioritized key lists.
     */
    AlphabeticalAppsList appsList;
    Context launcherContext;
    /**
     * Set only when the constructing context implements LauncherCallbacks; drawer actions such as
     * closing, tile clicks, settings and selection actions go through it.
     */
    LauncherCallbacks launcherCallbacks;
    private List recentAppsList;
    private List predictedAppsList;
    private RulerView rulerView;
    /**
     * Section the ruler last scrolled to; onRulerChanged requests a layout only when a new section
     * differs from it.
     */
    String lastRulerSection;
    /**
     * Scratch rectangle that receives the background padding of the search bar and of the top menu
     * in onUpdateBackgroundAndPaddings.
     */
    Rect backgroundPadding;
    /**
     * Background view found through the root view by R.id.d, outside this view's own subtree; it
     * is looked up lazily in several places and every use checks it for null.
     */
    View revealView;
    /**
     * Two-element buffer filled by getLocationOnScreen of the checked color radio button; only its
     * first entry, the screen x, is passed on to scrollToColorPosition.
     */
    private final int[] sectionLocation;
    /**
     * Set by onTransitionPrepare and cleared by onTransitionEnd; together with interceptEnabled it
     * makes onInterceptTouchEvent take every touch while a transition runs.
     */
    private boolean animating;
    AppsCustomizePagedView pagedView;
    ViewGroup mainContainer;
    /**
     * When true, favorite-sort updates still change the model keys but skip pushing the
     * new-installed and recent lists to the pager.
     */
    private boolean isFolder;
    private boolean interceptEnabled;
    private boolean resetPagedView;
    private FloatingActionMenu floatingMenu;
    private SpannableStringBuilder searchText;
    /**
     * Static flag shared by all instances and read through isSelectMode; setSelectMode and
     * exitSelectMode return early when it already has the requested value, so repeated calls do
     * not stack.
     */
    static private boolean selectMode;
    private AllAppsHeaderContainer headerContainer;
    /**
     * True unless the "ui_drawer_animate" setting equals the default string; when true the reveal
     * view gets no fill paint.
     */
    private boolean animateReveal;
    LinearLayout colorSortBar;
    /**
     * 1 for the compact style and 2 for sections, as set by applyDrawerStyle; 2 also selects the
     * symmetric phone padding in onUpdateBackgroundAndPaddings.
     */
    private int sectionStrategy;
    private int defaultSectionStrategy;
    /**
     * (-1, -1) means no touch began outside the content; handleTouchEvent sets it on a down
     * outside the icons and resets it on up or cancel.
     */
    private final Point touchDownPoint;
    /**
     * Views toggled into the selected state by onClick during select mode, kept so exitSelectMode
     * can deselect exactly those.
     */
    protected ArrayList selectedViews;
    private final Point lastTouchPoint;
    /**
     * Set by reloadDrawer so the next onMeasure recomputes grid parameters even when the column
     * counts did not change; onMeasure clears it after measuring.
     */
    private boolean needsRelayout;
    /**
     * Horizontal spacing chosen in applyDrawerStyle; a nonzero value on a phone makes onMeasure
     * pick SimpleSectionMergeAlgorithm, and on tablets it is a lower bound for the right padding.
     */
    private int compactSpacing;
    /**
     * Raw coordinates of the last ACTION_DOWN, compared with the ACTION_UP position to detect the
     * swipe that opens the style dialog.
     */
    private float touchDownX;
    private float touchDownY;
    private FloatingMenuController floatingMenuController;
    private ViewGroup searchBarContainer;
    private View searchBarView;
    private int topPadding;
    RotatingIconDrawable menuIconState;
    Drawable menuIcon;
    private ViewGroup topMenuContainer;
    /**
     * True only when checkCustomLauncher matches the running package; it gates creation of the
     * FloatingSpinner and which menu updateFloatingMenu installs.
     */
    boolean isCustomLauncher;
    private FloatingSpinner floatingSpinner;
    /**
     * Columns and predicted apps per row last pushed to the list and adapter; onMeasure compares
     * against them to skip redundant updates.
     */
    private int gridColumns;
    private int predictedAppsPerRow;
    private View mainMenuButton;
    private View customizeMenuButton;
    private FloatingActionButton fabButton;
    AppsCustomizeLayout customizeLayout;
    private SimpleSpinner styleSpinner;
    private AllAppsGridAdapter gridAdapter;
    AllAppsSearchBarController searchBarController;
    private FrameLayout mainMenuFrame;
    private FrameLayout customizeMenuFrame;
    private LoadingProgressBar loadingBar;
    private RadioButton verticalCompactRadio;
    private RadioButton verticalSectionsRadio;
    private RadioButton horizontalRadio;
    private Button confirmButton;
    /**
     * Static color style from 0 to 7 set by the color radio group; 0 is the plain style, the only
     * one for which the radio listener shows the ruler and reloadDrawer replaces the ruler
     * sections.
     */
    private static int gridStyle;
    private FloatingMenuController menuController;
    private AnimationDrawable loadingAnimation;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.ItemDecoration itemDecoration;

    public AllAppsContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllAppsContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        animateReveal = false;
        sectionLocation = new int[2];
        backgroundPadding = new Rect();
        isFolder = false;
        resetPagedView = false;
        searchText = null;
        // Defaults to the sections strategy until applyDrawerStyle reads the setting during
        // onFinishInflate.
        sectionStrategy = 2;
        defaultSectionStrategy = 2;
        // Starts at the no-touch sentinel that handleTouchEvent checks on ACTION_UP.
        touchDownPoint = new Point(-1, -1);
        selectedViews = new ArrayList();
        lastTouchPoint = new Point();
        needsRelayout = false;
        touchDownX = 0;
        touchDownY = 0;
        menuIcon = getResources().getDrawable(R.drawable.i);
        isCustomLauncher = false;
        loadingAnimation = null;
        recentAppsList = new ArrayList();
        predictedAppsList = new ArrayList();
        Resources resources = context.getResources();
        launcherContext = context;
        if (context instanceof LauncherCallbacks) {
            launcherCallbacks = (LauncherCallbacks) context;
        }
        // The model and adapter reference each other: the adapter is built on appsList and then
        // set on it before any view exists.
        appsList = new AlphabeticalAppsList(launcherContext);
        gridAdapter = new AllAppsGridAdapter(launcherContext, appsList, this, this, this);
        appsList.setAdapter(gridAdapter);
        // Cached so onFinishInflate can install the adapter's own layout manager and item
        // decoration on the recycler.
        layoutManager = gridAdapter.getLayoutManager();
        itemDecoration = gridAdapter.getItemDecoration();
        topPadding = resources.getDimensionPixelSize(R.dimen.k);
        // Key buffer that dispatchKeyEvent types into before the search field has focus; the
        // selection at 0 gives TextKeyListener a cursor to insert at.
        searchText = new SpannableStringBuilder();
        Selection.setSelection(this.searchText, 0);
        // Registers for favorite-sort updates until the view leaves its window (onDetachedFromWindow
        // removes it, onAttachedToWindow adds it back). Callbacks arrive through onRecentChange,
        // onAppInstallChange and onSortChange.
        DrawerSortByFavoriteManager.getInstance(launcherContext).addListener(this);
    }

    static RulerView getRulerView(AllAppsContainerView view) {
        return view.rulerView;
    }

    /**
     * Turns the "ui_drawer_style_compact" flag into a section strategy and spacing and pushes the
     * strategy to both adapter and recycler so they agree; a true flag gives strategy 1 with the
     * R.dimen.f spacing, a false one strategy 2 with R.dimen.g. It dereferences recyclerView, so
     * it must run after onFinishInflate.
     */
    private void applyDrawerStyle() {
        Resources resources = getContext().getResources();
        boolean compactStyle = SettingsProvider.getBooleanCustomDefault(getContext(), "ui_drawer_style_compact",
                R.bool.d);
        sectionStrategy = compactStyle ? 1 : 2;
        compactSpacing = resources.getDimensionPixelSize(
                compactStyle ? R.dimen.f : R.dimen.g);
        gridAdapter.setSectionStrategy(sectionStrategy);
        recyclerView.setSectionStrategy(sectionStrategy);
    }

    static SimpleSpinner getSpinner(AllAppsContainerView view) {
        return view.styleSpinner;
    }

    static RadioButton getVerticalCompactRadio(AllAppsContainerView view) {
        return view.verticalCompactRadio;
    }

    static RadioButton getVerticalSectionsRadio(AllAppsContainerView view) {
        return view.verticalSectionsRadio;
    }

    /**
     * Accessors for the static color style, used by the color radio listener and by
     * setupColorSortBar.
     */
    static int getGridStyle() {
        return gridStyle;
    }

    static void setGridStyle(int style) {
        gridStyle = style;
    }

    /**
     * Pushes the model's prioritized apps to the pager as newly installed and its suggested apps
     * as recently used; each step does nothing while pagedView is null.
     */
    private void refreshAppLists() {
        updateNewInstalledList();
        updateRecentUsedList();
    }

    private void updateNewInstalledList() {
        List prioritizedApps = appsList.getPrioritizedApps();
        if (pagedView != null) {
            pagedView.setNewInstalled(prioritizedApps);
        }
    }

    private void updateRecentUsedList() {
        List predictedApps = appsList.getSuggestedApps();
        if (pagedView != null) {
            pagedView.setRecentUsed(predictedApps);
        }
    }

    /**
     * Detects taps outside the app content, which close the drawer, and on vertical styles a
     * mostly horizontal swipe, which opens the style guide. It returns true on a down outside the
     * content so the container keeps receiving that gesture, and false for other downs.
     */
    private boolean handleTouchEvent(MotionEvent event) {
        DeviceProfile deviceProfile = DeviceProfileManager.getDeviceProfile(this.getContext());
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        int action = event.getAction();
        boolean result = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                touchDownX = event.getX();
                touchDownY = event.getY();
                // With known content bounds the hit area is widened by half an icon on each side;
                // bounds 100..980 and a 96 px icon give 52..1028, so a down at x = 30 counts as
                // outside.
                if (!contentBounds.isEmpty()) {
                    Rect paddedRect = new Rect(contentBounds);
                    paddedRect.inset(-deviceProfile.iconBitmapSize / 2, 0);
                    if (event.getX() < paddedRect.left || event.getX() > paddedRect.right) {
                        touchDownPoint.set(touchX, touchY);
                        result = true;
                    }
                } else {
                    // Without content bounds, this view's own padding marks where the content
                    // starts and ends.
                    if (event.getX() < this.getPaddingLeft() || event.getX() > this.getWidth() - this.getPaddingRight()) {
                        touchDownPoint.set(touchX, touchY);
                        result = true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // The guide check runs on every up, wherever the matching down happened.
                String type = SettingsProvider.getString(this.getContext(), "ui_drawer_style", "vertical_compact");
                boolean isHorizontal = TextUtils.equals("horizontal", type);
                boolean canAmend = SettingsProvider.getBoolean(launcherContext, "ui_drawer_show_guide", true);
                if (!isHorizontal && canAmend) {
                    float endX = event.getX();
                    float moveX = Math.abs(event.getY() - touchDownY);
                    float moveY = Math.abs(endX - touchDownX);
                    // moveX holds the vertical distance and moveY the horizontal one, so this asks
                    // for under 50 px of vertical and over 10 px of horizontal travel; the guide
                    // flag is cleared before the dialog opens, so it is not shown again while the
                    // flag stays false.
                    if (moveX < 50 && moveY > 10) {
                        SettingsProvider.putBoolean(launcherContext, "ui_drawer_show_guide", false);
                        showDrawerStyleDialog();
                    }
                }
                // A down outside the content that ends within the touch slop closes the drawer; a
                // down at (20, 500) and up at (25, 503) travels about 5.8 px, below a typical
                // slop.
                if (touchDownPoint.x > -1) {
                    ViewConfiguration viewConfiguration = ViewConfiguration.get(this.getContext());
                    float currX = event.getX();
                    float currY = event.getY();
                    float hypot = (float) Math.hypot(currX - touchDownPoint.x, (double) (currY - touchDownPoint.y));
                    if (hypot < viewConfiguration.getScaledTouchSlop()) {
                        launcherCallbacks.closeAllApps(true);
                        return true;
                    }
                }
                // fall through
            }
            // Up falls through to here, so both up and cancel return the down point to the
            // sentinel; a tap that closed the drawer returns before reaching it.
            case MotionEvent.ACTION_CANCEL: {
                touchDownPoint.set(-1, -1);
            }
            default:
                break;
        }
        return result;
    }

    /**
     * Inflates the floating spinner layout only to take the spinner out of it, fills it with four
     * items whose ids 1001, 1003, 1004 and 1005 onItemSelected maps to desktop settings, drawer
     * settings, style picker and background picker, and stores it for updateFloatingMenu to place.
     */
    private void initFloatingSpinner() {
        Resources resources = launcherContext.getResources();
        FloatingSpinner spinner = (FloatingSpinner) LayoutInflater.from(launcherContext).
                inflate(R.layout.n, null).findViewById(R.id.L);
        ArrayList<SimpleDropDownAdapter.DropDownItem> items = new ArrayList();
        items.add(new SimpleDropDownAdapter.DropDownItem(1001,
                resources.getString(R.string.h), false));
        items.add(new SimpleDropDownAdapter.DropDownItem(1003,
                resources.getString(R.string.n), false));
        items.add(new SimpleDropDownAdapter.DropDownItem(1004,
                resources.getString(R.string.q), false));
        items.add(new SimpleDropDownAdapter.DropDownItem(1005,
                resources.getString(R.string.f), false));
        spinner.setFloatSpinnerAdapter(new SimpleDropDownAdapter(launcherContext, items));
        spinner.setOnDropDownListener(this);
        setFloatingSpinner(spinner);
    }

    public static boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Only ever sets the flag; onFinishInflate calls it before deciding whether to build the
     * floating spinner.
     */
    private void checkCustomLauncher() {
        if (getContext().getPackageName().equals("com.inew.launcher")) {
            isCustomLauncher = true;
        }

    }

    /**
     * Runs from a post in onDataChanged; the model takes the keys every time, but the pager lists
     * refresh only in the horizontal style outside a folder.
     */
    private void applyInstalledApps(ArrayList keys) {
        appsList.setPrioritizedKeys(keys, true);
        if ((isHorizontal) && (!isFolder)) {
            refreshAppLists();
        }
    }

    /**
     * Acts only in select mode, with a selection present and no operation already in progress,
     * handing the pending apps to the launcher; onSecondaryHeaderClick applies the same rule to
     * the second button.
     */
    private void onPrimaryHeaderClick(View view) {
        if ((selectMode) && (!headerContainer.isProcessing()) && (headerContainer.hasSelection())) {
            launcherCallbacks.onPrimarySelectionAction(appsList.getPendingApps());
        }
    }

    private void onSecondaryHeaderClick(View view) {
        if ((selectMode) && (!headerContainer.isProcessing()) && (headerContainer.hasSelection())) {
            launcherCallbacks.onSecondarySelectionAction(appsList.getPendingApps());
        }
    }

    /**
     * Posted from onChanged; the model always takes the keys as suggestions, and the pager's
     * recent list is refreshed only in the horizontal non-folder case when requestLayout is true.
     */
    private void applyRecentApps(ArrayList keys, boolean requestLayout) {
        appsList.setSuggestionKeys(keys, false);
        if ((isHorizontal) && (!isFolder)) {
            if (requestLayout) {
                updateRecentUsedList();
            }
        }
    }

    /**
     * Only action type 108 opens a target and other types are ignored; an exception thrown while
     * opening is caught and dropped, so the click ends without further action.
     */
    private void handleSuggestion(View view, SuggestAppInfo info) {
        try {
            if (info.actionType == 108) {
                Utilities.openSuggestionTarget(launcherContext, info.actionTarget);
            }
            return;
        } catch (Exception e) {
        }
    }

    /**
     * Keeps the three style radio buttons of the dialog exclusive by hand: when one becomes
     * checked the other two are unchecked, and unchecked events are ignored, which also stops the
     * unchecking from triggering further changes.
     */
    public class MyonCheckChangeListener implements android.widget.CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            int id = button.getId();
            if (isChecked) {
                if (id == R.id.P0) {
                    verticalSectionsRadio.setChecked(false);
                    horizontalRadio.setChecked(false);
                } else if (id == R.id.Q0) {
                    verticalCompactRadio.setChecked(false);
                    horizontalRadio.setChecked(false);
                } else if (id == R.id.Z) {
                    verticalCompactRadio.setChecked(false);
                    verticalSectionsRadio.setChecked(false);
                }
            }
        }
    }

    /**
     * Builds a full-screen, slightly translucent dialog with three style options and stores its
     * radio buttons in fields, replacing those of any earlier dialog, so the confirm listener
     * reads them through the static getters. Confirm writes the style, the compact flag and the
     * scroll direction, then dismisses and reloads; with nothing checked it returns and the dialog
     * stays open.
     */
    private void showDrawerStyleDialog() {
        final Dialog dialog = new Dialog(launcherContext, R.style.c);
        View dialogView = View.inflate(launcherContext, R.layout.o, null);
        verticalCompactRadio = dialogView.findViewById(R.id.P0);
        verticalSectionsRadio = dialogView.findViewById(R.id.Q0);
        horizontalRadio = dialogView.findViewById(R.id.Z);
        confirmButton = dialogView.findViewById(R.id.p);
        MyonCheckChangeListener listener = new MyonCheckChangeListener();
        verticalCompactRadio.setOnCheckedChangeListener(listener);
        verticalSectionsRadio.setOnCheckedChangeListener(listener);
        horizontalRadio.setOnCheckedChangeListener(listener);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // -1 is MATCH_PARENT, so the dialog window fills the screen; the alpha of 0.9 makes it 90
        // % opaque.
        layoutParams.width = -1;
        layoutParams.height = -1;
        layoutParams.alpha = 0.9F;
        window.setAttributes(layoutParams);
        dialog.show();
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getVerticalCompactRadio(AllAppsContainerView.this).isChecked()) {
                    SettingsProvider.putString(launcherContext, "ui_drawer_style", "vertical_compact");
                    SettingsProvider.putBoolean(launcherContext, "ui_drawer_style_compact", true);
                } else if (getVerticalSectionsRadio(AllAppsContainerView.this).isChecked()) {
                    SettingsProvider.putString(launcherContext, "ui_drawer_style", "vertical_sections");
                    SettingsProvider.putBoolean(launcherContext, "ui_drawer_style_compact", false);
                } else if (getHorizontalRadio(AllAppsContainerView.this).isChecked()) {
                    SettingsProvider.putString(launcherContext, "ui_drawer_style", "horizontal");
                    SettingsProvider.putBoolean(launcherContext, "ui_drawer_scroll_direction", true);
                    // The horizontal branch reloads before dismissing and returns, skipping the
                    // shared tail used by the vertical choices.
                    reloadDrawer();
                    dialog.dismiss();
                    return;
                } else {
                    return;
                }
                // Reached only for the two vertical choices, both of which scroll vertically.
                SettingsProvider.putBoolean(launcherContext, "ui_drawer_scroll_direction", false);
                dialog.dismiss();
                reloadDrawer();
            }
        });
    }

    /**
     * Refreshes the scrubber only when the container has one and it is currently shown.
     */
    private void updateScrubberVisibility() {
        if ((hasScrubber()) && (isScrubberVisible())) {
            if (scrubber != null) {
                scrubber.refresh();
            }
        }
    }

    static int[] getSectionLocation(AllAppsContainerView view) {
        return view.sectionLocation;
    }

    private void setupLayoutFrame() {
        FrameLayout frameLayout = findViewById(R.id.x0);
    }

    static RadioButton getHorizontalRadio(AllAppsContainerView view) {
        return view.horizontalRadio;
    }

    /**
     * Shows the top menu only for vertical styles and persists the result in
     * "ui_drawer_show_top_menu"; in the horizontal style a request to show still hides the menu
     * and stores false. The spinner icon follows the "ui_drawer_dark" setting.
     */
    public void setTopMenuVisible(boolean visible) {
        boolean isHorizontal = TextUtils.equals("horizontal",
                SettingsProvider.getString(getContext(), "ui_drawer_style", "vertical_compact"));
        if ((visible) && (!isHorizontal)) {
            boolean isDarkMode = SettingsProvider.getBoolean(getContext(), "ui_drawer_dark", true);
            if ((isDarkMode) && (styleSpinner != null)) {
                styleSpinner.setImageResource(R.drawable.Q);
            } else {
                styleSpinner.setImageResource(R.drawable.P);
            }
            topMenuContainer.setVisibility(View.VISIBLE);
            SettingsProvider.putBoolean(getContext(), "ui_drawer_show_top_menu", true);
        } else {
            SettingsProvider.putBoolean(getContext(), "ui_drawer_show_top_menu", false);
            topMenuContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Adds apps to both the model and the pager, then refreshes the scrubber; pagedView must
     * already be inflated.
     */
    public void updateAppList(List list) {
        appsList.addApps(list);
        pagedView.addApps((ArrayList) list, isHorizontal);
        updateScrubberVisibility();
    }

    /**
     * In the horizontal style swaps the vertical container for the paged customize layout; in
     * vertical styles it does nothing.
     */
    public void showCustomizeLayout() {
        if (isHorizontal) {
            mainContainer.setVisibility(View.GONE);
            customizeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes search through the default controller, the only kind createSearchController builds,
     * and in the horizontal style switches back to the paged layout.
     */
    public void resetSearch() {
        if (searchBarController != null) {
            ((DefaultAppSearchController) searchBarController).closeSearch(false, null);
        }
        if (isHorizontal) {
            mainContainer.setVisibility(View.GONE);
            customizeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Undoes setSelectMode: deselects every view onClick collected, hides the selection header in
     * favor of the search bar, drops the model's pending apps and refreshes whichever view is
     * active so no tile stays highlighted.
     */
    public void exitSelectMode() {
        if (!selectMode) {
            return;
        }
        Iterator iterator = selectedViews.iterator();

        while (iterator.hasNext()) {
            View view = (View) iterator.next();
            view.setSelected(false);
        }

        selectedViews.clear();
        selectMode = false;
        headerContainer.setVisibility(View.GONE);
        searchBarContainer.setVisibility(View.VISIBLE);
        appsList.clearPendingApps();
        if (isHorizontal) {
            pagedView.clearSelection();
        } else {
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns null for a null context instead of throwing.
     */
    public String getContextPackage(Context context) {
        return context == null ? null : context.getPackageName();
    }

    /**
     * Both menus are created in setupFloatingMenus, so this must run after inflation.
     */
    public void closeFloatingMenus() {
        if (pagedFloatingMenu.isOpened()) {
            pagedFloatingMenu.close();
        }

        if (floatingMenu.isOpened()) {
            floatingMenu.close();
        }

    }

    public void resetSearchBar() {
        searchBarController.reset();
    }

    /**
     * Wires the eight-button color radio group to the static gridStyle: it resets the stored color
     * filter to 0, checks the button matching gridStyle, and on each change stores the new style,
     * re-sorts the model and scrolls the list toward the chosen color.
     */
    public void setupColorSortBar() {
        Context context = getContext();
        SettingsProvider.putColorFilter(context, 0);
        RadioGroup radioGroup = findViewById(R.id.z);
        final RadioButton normal = radioGroup.findViewById(R.id.t);
        final RadioButton halfColor = radioGroup.findViewById(R.id.y);
        final RadioButton rainbow = radioGroup.findViewById(R.id.D);
        final RadioButton white = radioGroup.findViewById(R.id.w);
        final RadioButton warm = radioGroup.findViewById(R.id.v);
        final RadioButton cold = radioGroup.findViewById(R.id.x);
        final RadioButton gray = radioGroup.findViewById(R.id.u);
        final RadioButton darkGray = radioGroup.findViewById(R.id.C);
        // setButtonTintList exists only from API 21, so older devices keep the default button
        // tint.
        if (Utilities.ATLEAST_LOLLIPOP) {
            halfColor.setButtonTintList(ColorStateList.valueOf(Color.RED));
            rainbow.setButtonTintList(ColorStateList.valueOf(Color.YELLOW));
            white.setButtonTintList(ColorStateList.valueOf(Color.GREEN));
            warm.setButtonTintList(ColorStateList.valueOf(Color.BLUE));
            cold.setButtonTintList(ColorStateList.valueOf(0xFF800080));
            gray.setButtonTintList(ColorStateList.valueOf(0xFF9D9D9D));
            darkGray.setButtonTintList(ColorStateList.valueOf(Color.WHITE));
        }

        // A gridStyle outside 0 to 7 leaves no button checked.
        switch (gridStyle) {
            case 0:
                normal.setChecked(true);
                break;
            case 1:
                halfColor.setChecked(true);
                break;
            case 2:
                rainbow.setChecked(true);
                break;
            case 3:
                white.setChecked(true);
                break;
            case 4:
                warm.setChecked(true);
                break;
            case 5:
                cold.setChecked(true);
                break;
            case 6:
                gray.setChecked(true);
                break;
            case 7:
                darkGray.setChecked(true);
                break;
        }

        // Each branch records the style number and the screen position of its button; an unknown
        // id falls back to style 0 without updating sectionLocation, so the previous position is
        // reused below.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if (id == R.id.t) {
                    AllAppsContainerView.setGridStyle(0);
                    normal.getLocationOnScreen(getSectionLocation(AllAppsContainerView.this));
                } else if (id == R.id.y) {
                    AllAppsContainerView.setGridStyle(1);
                    halfColor.getLocationOnScreen(getSectionLocation(AllAppsContainerView.this));
                } else if (id == R.id.D) {
                    AllAppsContainerView.setGridStyle(2);
                    rainbow.getLocationOnScreen(getSectionLocation(AllAppsContainerView.this));
                } else if (id == R.id.w) {
                    AllAppsContainerView.setGridStyle(3);
                    white.getLocationOnScreen(getSectionLocation(AllAppsContainerView.this));
                } else if (id == R.id.v) {
                    AllAppsContainerView.setGridStyle(4);
                    warm.getLocationOnScreen(getSectionLocation(AllAppsContainerView.this));
                } else if (id == R.id.x) {
                    AllAppsContainerView.setGridStyle(5);
                    cold.getLocationOnScreen(getSectionLocation(AllAppsContainerView.this));
                } else if (id == R.id.u) {
                    AllAppsContainerView.setGridStyle(6);
                    gray.getLocationOnScreen(getSectionLocation(AllAppsContainerView.this));
                } else if (id == R.id.C) {
                    AllAppsContainerView.setGridStyle(7);
                    darkGray.getLocationOnScreen(getSectionLocation(AllAppsContainerView.this));
                } else {
                    AllAppsContainerView.setGridStyle(0);
                }

                // The chosen style is persisted and set as the model's sort mode; the horizontal
                // pager reapplies its filter, while the vertical list rebuilds from the model.
                SettingsProvider.putColorFilter(getContext(), getGridStyle());
                appsList.setSortMode(getGridStyle());
                if (isHorizontal) {
                    pagedView.applyColorFilter();
                } else {
                    appsList.updateApps();
                }

                // The ruler stays visible only for the plain style, the one for which reloadDrawer
                // fills it with letter sections.
                getRulerView(AllAppsContainerView.this).setVisibility(id == R.id.t ? View.VISIBLE : View.GONE);
                // Only the x coordinate from getLocationOnScreen is used here; the y value in
                // sectionLocation is filled but not read.
                recyclerView.scrollToColorPosition(getSectionLocation(AllAppsContainerView.this)[0], false);
                recyclerView.refreshColorFilter();
            }
        });
        // The bar's bottom margin equals the system bottom inset so it sits above the navigation
        // area.
        android.view.ViewGroup.MarginLayoutParams marginlayoutparams = (android.view.ViewGroup.MarginLayoutParams) colorSortBar.getLayoutParams();
        marginlayoutparams.setMargins(0, 0, 0, insets.bottom);
        // The bar is shown only in the Color sort mode and hidden for every other mode.
        boolean isColorSort = SettingsProvider.getSortMode(getContext()) == AppsCustomizePagedView.SortMode.Color.getValue();
        int visibility = isColorSort ? View.VISIBLE : View.GONE;
        colorSortBar.setVisibility(visibility);
    }

    /**
     * Looks the reveal view up lazily and, when found, gives it the background described by
     * "ui_drawer_background", with the blurred wallpaper replacing the color for the special
     * value.
     */
    public void updateRevealBackground() {
        if (revealView == null) {
            revealView = getRootView().findViewById(R.id.d);
        }

        if (revealView != null) {
            int background = SettingsProvider.getInt(getContext(), "ui_drawer_background",
                    getResources().getColor(R.color.f));
            ColorDrawable color = new ColorDrawable(background);
            // 0x01000000 selects the blurred wallpaper as background
            Drawable backgroundDrawable = background == 16777216
                    ? new BitmapDrawable(WallpaperUtils.getBlurredWallpaper(launcherContext,
                    launcherCallbacks.getWallpaperSource(), launcherCallbacks.getBlurLevel()))
                    : color;
            // With reveal animation the fill paint gets color 0 and alpha 0, leaving only the
            // background drawable visible.
            if (animateReveal) {
                ((RevealBackgroundView) revealView).setBackgroundDrawable(backgroundDrawable);
                ((RevealBackgroundView) revealView).setFillPaintColor(0);
                ((RevealBackgroundView) revealView).setFillPaintAlpha(0);
            } else {
                // Without animation the card transparency sets the color drawable's alpha and the
                // fill alpha is 30 % of it: an alpha of 200 gives a fill alpha of 60.
                int alpha = SettingsProvider.getIntCustomDefault(launcherContext,
                        "ui_drawer_card_transparency", R.integer.m);
                color.setAlpha(alpha);
                ((RevealBackgroundView) revealView).setBackgroundDrawable(backgroundDrawable);
                ((RevealBackgroundView) revealView).setFillPaintColor(background);
                ((RevealBackgroundView) revealView).setFillPaintAlpha((int) (0.3F * alpha));
            }
        }
    }

    /**
     * Creates two independent floating menus, one in the paged customize layout and one in the
     * vertical main container, each with its own FloatingMenuController; only the vertical
     * controller is registered for recycler scroll events. It needs customizeLayout, mainContainer
     * and recyclerView, so onFinishInflate calls it after finding them.
     */
    protected void setupFloatingMenus() {
        customizeMenuFrame = customizeLayout.findViewById(R.id.h);
        pagedFloatingMenu = customizeMenuFrame.findViewById(R.id.Q);
        customizeMenuButton = customizeMenuFrame.findViewById(R.id.G);
        pagedFloatingMenu.setMenuButton(customizeMenuButton, 1107296256);
        menuController = new FloatingMenuController(this, pagedFloatingMenu);
        fabButton = customizeMenuFrame.findViewById(R.id.P);
        pagedFloatingMenu.setVisibility(View.VISIBLE);
        mainMenuFrame = mainContainer.findViewById(R.id.l);
        floatingMenu = mainMenuFrame.findViewById(R.id.Q);
        mainMenuButton = mainMenuFrame.findViewById(R.id.G);
        floatingMenu.setMenuButton(mainMenuButton, 1107296256);
        floatingMenu.setVisibility(View.VISIBLE);
        floatingMenuController = new FloatingMenuController(AllAppsContainerView.this, floatingMenu, recyclerView);
        recyclerView.registerScrollListener(floatingMenuController);
    }

    /**
     * Resets icon scale and text size to 1.0, text colors to the resource defaults and turns off
     * text shadow and two-line labels, for both the drawer keys and the desktop keys.
     */
    public void resetIconAndTextSettings() {
        SettingsProvider.putFloat(launcherContext, "ui_drawer_icon_scale", 1.0F);
        SettingsProvider.putFloat(launcherContext, "ui_drawer_text_size", 1.0F);
        SettingsProvider.putInt(launcherContext, "ui_drawer_text_color_dark",
                getResources().getColor(R.color.n));
        SettingsProvider.putInt(launcherContext, "ui_drawer_text_color_light",
                getResources().getColor(R.color.m));
        SettingsProvider.putBoolean(launcherContext, "ui_drawer_text_shadow", false);
        SettingsProvider.putBoolean(launcherContext, "ui_drawer_text_two_lines", false);
        SettingsProvider.putFloat(launcherContext, "ui_desktop_icon_scale", 1.0F);
        SettingsProvider.putFloat(launcherContext, "ui_desktop_text_size", 1.0F);
        SettingsProvider.putInt(launcherContext, "ui_desktop_text_color_dark", getResources().getColor(R.color.n));
        SettingsProvider.putInt(launcherContext, "ui_desktop_text_color_light", getResources().getColor(R.color.m));
        SettingsProvider.putBoolean(launcherContext, "ui_desktop_text_shadow", false);
        SettingsProvider.putBoolean(launcherContext, "ui_desktop_text_two_lines", false);
    }

    /**
     * Clicking the style spinner closes both floating menus first, then toggles the popup and
     * notifies the launcher; the item ids match those handled in onDropDownItemSelected.
     */
    public void setupTopMenuSpinner() {
        styleSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFloatingMenus();
                getSpinner(AllAppsContainerView.this).togglePopup(view);
                launcherCallbacks.onTopMenuClick();
            }
        });
        ArrayList items = new ArrayList();
        items.add(new SimpleDropDownAdapter.DropDownItem(1001,
                getContext().getResources().getString(R.string.h), false));
        items.add(new SimpleDropDownAdapter.DropDownItem(1003,
                getContext().getResources().getString(R.string.i), false));
        items.add(new SimpleDropDownAdapter.DropDownItem(1004,
                getContext().getResources().getString(R.string.q), false));
        items.add(new SimpleDropDownAdapter.DropDownItem(1005,
                getContext().getResources().getString(R.string.f), false));
        styleSpinner.setSpinnerAdapter(new SimpleDropDownAdapter(getContext(), items));
        styleSpinner.setOnDropDownListener(this);
    }

    /**
     * Without a controller it reports true; otherwise it returns whether the default controller's
     * search is cleared.
     */
    public boolean isSearchVisible() {
        if (searchBarController == null) {
            return true;
        }
        return ((DefaultAppSearchController) searchBarController).isSearchCleared();
    }

    /**
     * A real section makes the ruler opaque and scrolls the vertical list to it, requesting layout
     * only when the section changes. An empty section or the "cancel_ruler" marker means the
     * finger left the ruler: after 200 ms the ruler is made opaque again and the vertical list is
     * told the ruler was released. Search focus is cleared first in every case.
     */
    @Override
    public void onRulerChanged(String section) {
        searchBarController.clearSearchFocus();
        if ((!TextUtils.isEmpty(section)) && (!TextUtils.equals(section, "cancel_ruler"))) {
            if (rulerView != null) {
                if (rulerView.getAlpha() == 0.0F) {
                    rulerView.setAlpha(1.0F);
                }
                int[] pos = rulerView.getPosition();
                pos[0] = getMeasuredWidth() - pos[0];
            }
            if (!isHorizontal) {
                recyclerView.scrollToSection(section);
                if (!TextUtils.equals(lastRulerSection, section)) {
                    recyclerView.requestLayout();
                    lastRulerSection = section;
                }
            }
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getRulerView(AllAppsContainerView.this) != null) {
                        getRulerView(AllAppsContainerView.this).setAlpha(1.0F);
                        if (!isHorizontal) {
                            recyclerView.onRulerReleased();
                        }
                    }
                }
            }, 200L);
        }
    }

    /**
     * Converts the manager's top favorites into component keys for the current user and posts
     * applyRecentApps, so the model changes from the view's message queue rather than inside the
     * manager's callback.
     */
    @Override
    public void onChanged(boolean requestLayout) {
        List favorites = DrawerSortByFavoriteManager.getInstance(launcherContext).getTopFavorites(-1);
        ArrayList keys = new ArrayList();
        Iterator iterator = favorites.iterator();
        while (iterator.hasNext()) {
            DrawerSortByFavoriteManager.SortFavorite favorite =
                    (DrawerSortByFavoriteManager.SortFavorite) iterator.next();
            keys.add(new ComponentKey(favorite.componentName, UserHandleCompat.myUserHandle()));
        }
        Slog.d("DrawerSort", "onRecentChange " + keys.size());
        post(() -> applyRecentApps(keys, requestLayout));
    }

    public void onSortChange() {
    }

    /**
     * Records that a transition is running and whether touches should be blocked while it runs.
     */
    @Override
    public void onTransitionPrepare(boolean animated, boolean interceptTouches) {
        animating = true;
        interceptEnabled = interceptTouches;
    }

    /**
     * Lets typing start a search before the field has focus: on a key down with a printable,
     * non-space character, TextKeyListener inserts it into searchText, and if it did and the
     * buffer is non-empty the search field takes focus. The event is passed on to super afterwards
     * in every case.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if ((searchBarController != null) && (!searchBarController.isSearchFieldFocused())) {
            int unicodeChar = 0;
            switch (event.getAction()) {
                // 0 is KeyEvent.ACTION_DOWN; other actions skip the search handling.
                case 0:
                    unicodeChar = event.getUnicodeChar();
                    if ((unicodeChar <= 0) ||
                            (Character.isWhitespace(unicodeChar)) || (Character.isSpaceChar(unicodeChar)) ||
                            (!TextKeyListener.getInstance().onKeyDown(this, searchText,
                                    event.getKeyCode(), event)) ||
                            (searchText.length() <= 0)) {
                        break;
                    }
                    searchBarController.focusSearchField();
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Same dispatch as onDropDownItemSelected, but for the floating spinner; ids other than the
     * four listed are ignored.
     */
    @Override
    public void onItemSelected(FloatingSpinner spinner, SimpleDropDownAdapter.DropDownItem dropDownItem) {
        switch (dropDownItem.itemId) {
            case 1001:
                launcherCallbacks.openDesktopSettings();
                return;
            case 1003:
                launcherCallbacks.openDrawerSettings();
                return;
            case 1004:
                showDrawerStylePicker();
                return;
            case 1005:
                showBackgroundColorPicker();
                return;
        }
    }

    /**
     * Builds the only controller type that the casts in resetSearch, isSearchVisible, resetAdapter
     * and setSearchEnabled expect.
     */
    public AllAppsSearchBarController createSearchController() {
        return new DefaultAppSearchController(getContext(), this, recyclerView);
    }

    @Override
    public void onTransitionStep(float progress) {
    }

    @Override
    public void onDropDownItemSelected(SimpleSpinner spinner, SimpleDropDownAdapter.DropDownItem dropdownItem) {
        switch (dropdownItem.itemId) {
            case 1001:
                launcherCallbacks.openDesktopSettings();
                return;
            case 1003:
                launcherCallbacks.openDrawerSettings();
                return;
            case 1004:
                showDrawerStylePicker();
                return;
            case 1005:
                showBackgroundColorPicker();
                return;
        }
    }

    /**
     * Reapplies every drawer setting in a fixed order: it flags a relayout, captures the current
     * apps, then refreshes background and padding, adapter theme, section strategy and floating
     * menu before putting the captured apps back and requesting layout. Setting needsRelayout
     * first is what makes the following onMeasure rebuild the grid parameters even when the column
     * counts are unchanged.
     */
    public void reloadDrawer() {
        needsRelayout = true;
        // Captured before the refresh steps so the same apps can be put back by updateSortedApps.
        List oldList = appsList.getAllApps();
        updateBackgroundAndPaddings();
        resetAdapter();
        applyDrawerStyle();
        updateFloatingMenu();
        updateSortedApps(oldList);
        requestLayout();
        updateFloatingMenuVisibility();
        // The section names are joined without separators for the ruler; sections A, B and C
        // become "ABC".
        String sectionNames[] = recyclerView.getSectionNames();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < sectionNames.length; i++) {
            sb.append(sectionNames[i]);
        }
        if (!isHorizontal) {
            // The ruler shows only when the scroller setting is on and either the plain color
            // style or title sorting is active.
            boolean scrollerVisible = SettingsProvider.getBooleanCustomDefault(launcherContext, "ui_scroller", R.bool.p)
                    && ((gridStyle == 0) ||
                    (SettingsProvider.getSortMode(launcherContext) == AppsCustomizePagedView.SortMode.Title.getValue()));
            rulerView.setVisibility(scrollerVisible ? View.VISIBLE : View.GONE);
            boolean colorSort = (SettingsProvider.getSortMode(launcherContext) == AppsCustomizePagedView.SortMode.Color.getValue());
            colorSortBar.setVisibility(colorSort ? View.VISIBLE : View.GONE);
            ViewGroup.MarginLayoutParams marginlp = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            // The list's bottom margin adds the 50 dp color-bar height, converted with the display
            // metrics, when the bar is shown, so the bar does not cover the last row.
            marginlp.bottomMargin = (insets.bottom + (colorSort ? Utilities.dpToPx(50F, getResources().getDisplayMetrics()) : 0));
        }
        // Ruler sections are replaced only in the plain color style.
        if (gridStyle == 0) {
            rulerView.setSections(sb.toString());
        }
        updateRulerSection();
        // A pending reset from setPortraitGrid or setLandscapeGrid clears the pages once, then
        // every page is refreshed.
        if (pagedView != null) {
            if (resetPagedView) {
                pagedView.resetPages();
            }
            resetPagedView = false;

            for (int i = 0; i < pagedView.getChildCount(); i++) {
                pagedView.refreshPage(i, true);
            }

        }
    }

    public List<AppInfo> getApps() {
        return appsList.getAllApps();
    }

    public View getContent() {
        return null;
    }

    /**
     * Returns whichever container the current style shows.
     */
    public View getContentView() {
        return isHorizontal ? customizeLayout : mainContainer;
    }

    public View getHeaderView() {
        return headerContainer;
    }

    public int getNumPredictedAppsPerRow() {
        return predictedAppsPerRow;
    }

    @Override
    protected AppsCustomizePagedView getPagedView() {
        return pagedView;
    }

    /**
     * Returns null only when the model is absent.
     */
    public List<AppInfo> getPredictedApps() {
        return appsList != null ? appsList.getSuggestedApps() : null;
    }

    @Override
    public BaseRecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Same lazy lookup as elsewhere; it can still return null if the root view has no such child.
     */
    public View getRevealView() {
        if (revealView == null) {
            revealView = getRootView().findViewById(R.id.d);
        }
        return revealView;
    }

    public View getSearchBarView() {
        return searchBarView;
    }

    public int getSectionStrategy() {
        return sectionStrategy;
    }

    public View getTopMenuView() {
        return topMenuContainer;
    }

    /**
     * A null filter makes the model show all apps again, and the typed-key buffer is emptied so
     * dispatchKeyEvent starts the next query from scratch.
     */
    @Override
    public void clearSearchResult() {
        appsList.setFilterKeys(null);
        recyclerView.onSearchResultsChanged();
        searchText.clear();
        searchText.clearSpans();
        Selection.setSelection(searchText, 0);
        updateScrubberVisibility();
    }

    /**
     * Switches back to the vertical container only when it is not already visible.
     */
    public void showAppsView() {
        if (mainContainer.getVisibility() != View.VISIBLE) {
            mainContainer.setVisibility(View.VISIBLE);
            customizeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A null result list is ignored; a non-null list, even an empty one, replaces the model's
     * filter and records the query in the adapter.
     */
    @Override
    public void onSearchResult(String query, ArrayList apps) {
        if (apps != null) {
            appsList.setFilterKeys(apps);
            refreshScrubber(true);
            recyclerView.onSearchResultsChanged();
            gridAdapter.setLastSearchQuery(query);
        }
    }

    /**
     * Removes the given apps from the model and the pager, refreshing the pager's new-installed
     * and recent lists in between; pagedView must be set.
     */
    public void updatePredictedApps(List list) {
        appsList.removeApps(list);
        refreshAppLists();
        pagedView.removeApps((ArrayList) list, isHorizontal);
        updateScrubberVisibility();
    }

    /**
     * Only a finished transition resets search and scroll position and, in the horizontal style,
     * shows the bottom bar, shows the edit button for title sorting and hides the edit bar;
     * animating is cleared in any case so touches reach the children again.
     */
    @Override
    public void onTransitionEnd(boolean animated, boolean finished) {
        if (finished) {
            if (isSearchBarShown()) {
                searchBarController.reset();
            }
            recyclerView.reset();
            if (isHorizontal) {
                bottomBar.setVisibility(View.VISIBLE);
                if (SettingsProvider.getSortMode(launcherContext) == AppsCustomizePagedView.SortMode.Title.getValue()) {
                    editButton.setVisibility(View.VISIBLE);
                }
                if (editBar != null) {
                    editBar.setVisibility(View.INVISIBLE);
                }
            }
        }
        animating = false;
    }

    public void scrollToTop() {
        recyclerView.scrollToTop();
    }

    /**
     * Like onChanged but for the sorted candidates, which become the model's prioritized keys
     * through a posted applyInstalledApps.
     */
    @Override
    public void onDataChanged() {
        ArrayList favorites = DrawerSortByFavoriteManager.getInstance(launcherContext).getSortedCandidates();
        ArrayList keys = new ArrayList();
        Iterator iterator = favorites.iterator();
        while (iterator.hasNext()) {
            DrawerSortByFavoriteManager.SortFavorite favorite =
                    (DrawerSortByFavoriteManager.SortFavorite) iterator.next();
            keys.add(new ComponentKey(favorite.componentName, UserHandleCompat.myUserHandle()));
        }
        Slog.d("DrawerSort", "onAppInstallChange " + keys.size());
        post(() -> applyInstalledApps(keys));


    }

    @Override
    public void onTransitionStart(boolean animated, boolean finished) {
    }

    /**
     * Stores rows and columns; reset makes the next reloadDrawer reset the pager's pages.
     */
    public void setLandscapeGrid(int rows, int columns, boolean reset) {
        resetPagedView = reset;
        SettingsProvider.putInt(launcherContext, "ui_drawer_landscape_grid_rows", rows);
        SettingsProvider.putInt(launcherContext, "ui_drawer_landscape_grid_columns", columns);
    }

    /**
     * Stores the portrait counts the same way; onMeasure reads the stored columns key on every
     * measure pass.
     */
    public void setPortraitGrid(int rows, int columns, boolean reset) {
        resetPagedView = reset;
        SettingsProvider.putInt(launcherContext, "ui_drawer_portrait_grid_rows", rows);
        SettingsProvider.putInt(launcherContext, "ui_drawer_portrait_grid_columns", columns);
    }

    /**
     * Decides whether a touch may be treated as starting at the top of the drawer, after mapping
     * it into the recycler's coordinates. In the horizontal style only a visible main container's
     * list can be away from the top. In vertical styles a touch on the ruler strip at the right
     * edge or near the fast-scroll thumb returns false so those drags are not taken over; with
     * width 1080 and ruler width 60, x = 1030 returns false.
     */
    public boolean isAtTop(MotionEvent motionEvent) {
        int[] position = new int[]{(int) motionEvent.getX(), (int) motionEvent.getY()};
        Utilities.mapCoordsToDescendant(recyclerView, this, position);
        if (isHorizontal) {
            if (mainContainer != null && mainContainer.getVisibility() == View.VISIBLE) {
                AllAppsRecyclerView allAppsRecyclerView = mainContainer.findViewById(R.id.i);
                return allAppsRecyclerView != null ? !allAppsRecyclerView.canScrollVertically(-1) : true;
            } else {
                return true;
            }
        } else if (rulerView != null) {
            int width = rulerView.getWidth();
            int viewWidth = getMeasuredWidth();
            if (position[0] >= viewWidth - width) {
                return false;
            }
        }

        BaseRecyclerViewFastScrollBar fastScrubber = recyclerView.fastScrollBar;
        if (fastScrubber != null && fastScrubber.isNearThumb(position[0], position[1])) {
            return false;
        }
        return !recyclerView.canScrollVertically(-1);
    }

    /**
     * Maps the stored background to one of five option labels for the list dialog, then writes the
     * color of the option the user picks; any color not among the four presets shows as Custom.
     */
    public void showBackgroundColorPicker() {
        SummaryListMDPreference entryPreference = new SummaryListMDPreference(launcherContext);
        entryPreference.setKey("pref_drawer_bg_color_style");
        entryPreference.setEntries(R.array.a);
        entryPreference.setEntryValues(R.array.b);
        int currentBgColor = SettingsProvider.getInt(launcherContext, "ui_drawer_background",
                getResources().getColor(R.color.f));
        String currentOption = "Light";
        if (currentBgColor == 0xFFFFFFFF) {
            currentOption = "Light";
        } else if (currentBgColor == 0x40000000) {
            currentOption = "Dark";
        } else if (currentBgColor == 0x0) {
            currentOption = "Transparent";
        } else if (currentBgColor == 0x01000000) {
            currentOption = "Blur wallpaper";
        } else {
            currentOption = "Custom";
        }

        entryPreference.setValue(currentOption);
        // Returns false so the list preference does not store the label string itself; the color
        // integer is stored through SettingsProvider instead.
        entryPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String color = (String) newValue;
                // Starts as white; each listed label overrides it, and an unlisted label ends up
                // as 0 through the default case.
                int bgColor = Color.WHITE;
                switch (color) {
                    case "Light":
                        bgColor = 0xFFFFFFFF;
                        break;
                    case "Dark":
                        bgColor = 0x40000000;
                        break;
                    case "Transparent":
                        bgColor = 0x0;
                        break;
                    case "Blur wallpaper":
                        bgColor = 0x01000000;
                        break;
                    // Custom opens a color picker seeded with the stored color and stores the
                    // picked integer; it returns before the preset write below.
                    case "Custom":
                        ColorPickerPreference colorPickerPreference = new ColorPickerPreference(launcherContext);
                        int currentBgColor = SettingsProvider.getInt(launcherContext, "ui_drawer_background", 0);
                        colorPickerPreference.setKey("ui_drawer_background");
                        colorPickerPreference.setColor(currentBgColor);
                        colorPickerPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                            @Override
                            public boolean onPreferenceChange(Preference colorPreference, Object colorValue) {
                                SettingsProvider.putInt(launcherContext, "ui_drawer_background", ((Integer) colorValue).intValue());
                                return false;
                            }
                        });
                        colorPickerPreference.showDialog();
                        return false;
                    default:
                        bgColor = 0;
                }
                SettingsProvider.putInt(launcherContext, "ui_drawer_background", bgColor);
                return false;
            }
        });
        entryPreference.showDialog(null);
    }

    /**
     * Recomputes orientation, reveal mode and background from settings, then derives container,
     * recycler, search bar and header styling from them. The container's background is a
     * transparent InsetDrawable whose insets, read back with getPadding, become the background
     * padding given to the recycler and adapter.
     */
    @Override
    protected void onUpdateBackgroundAndPaddings(Rect paddingRect, Rect systemInset) {
        boolean isTablet = Utilities.isTablet(getResources());
        isHorizontal = TextUtils.equals("horizontal",
                SettingsProvider.getString(getContext(), "ui_drawer_style", "vertical_compact"));
        String animation = SettingsProvider.getStringCustomDefault(getContext(),
                "ui_drawer_animate", R.string.t);
        // Only the default animation string disables the reveal animation; any other value enables
        // it.
        if (TextUtils.equals(animation, getResources().getString(R.string.t))) {
            animateReveal = false;
        } else {
            animateReveal = true;
        }
        int background = SettingsProvider.getInt(getContext(), "ui_drawer_background",
                getResources().getColor(R.color.f));
        ColorDrawable colorDrawable = new ColorDrawable(background);
        ColorDrawable colorDrawable2 = new ColorDrawable(Color.TRANSPARENT);
        int alpha = SettingsProvider.getIntCustomDefault(launcherContext,
                "ui_drawer_card_transparency", R.integer.n);
        InsetDrawable insetDrawable;

        // Vertical styles use half of each side system inset, and half of the left inset again at
        // the bottom; side insets of 0 and 96 give insets (0, 0, 48, 0).
        if (!isHorizontal) {
            insetDrawable = new InsetDrawable(colorDrawable2,
                    systemInset.left / 2, 0,
                    systemInset.right / 2, systemInset.left / 2);
            insetDrawable.setAlpha(alpha);
        } else {
            boolean drawerScrubber = SettingsProvider.getBooleanCustomDefault(getContext(),
                    "ui_scroller", R.bool.p);
            if (animateReveal) {
                insetDrawable = new InsetDrawable(colorDrawable2,
                        systemInset.left / 2, 0, systemInset.right / 2,
                        (int) getResources().getDimension(R.dimen.s));
            } else {
                insetDrawable = new InsetDrawable(colorDrawable2,
                        systemInset.left / 2, 0, systemInset.right / 2,
                        (int) getResources().getDimension(R.dimen.s));
            }
            // The pager children get their own drawable built from the inset drawable's constant
            // state, with the card alpha applied to it.
            Drawable drawable = insetDrawable.getConstantState().newDrawable();
            drawable.setAlpha(alpha);
            pagedView.setChildrenBackground(drawable);
        }
        // Receives the inset drawable's insets; these become the background padding pushed to the
        // recycler and adapter below.
        Rect rect = new Rect();
        insetDrawable.getPadding(rect);
        mainContainer.setBackground(insetDrawable);

        if (revealView == null) {
            revealView = getRootView().findViewById(R.id.d);
        }

        if (revealView != null) {
            // Same rule as updateRevealBackground: the value 0x01000000 swaps the color for the
            // blurred wallpaper.
            Drawable backgroundDrawable = background == 16777216
                    ? new BitmapDrawable(WallpaperUtils.getBlurredWallpaper(launcherContext,
                    launcherCallbacks.getWallpaperSource(), launcherCallbacks.getBlurLevel()))
                    : colorDrawable;
            if (animateReveal) {
                ((RevealBackgroundView) revealView).setBackgroundDrawable(backgroundDrawable);
                ((RevealBackgroundView) revealView).setFillPaintColor(0);
                ((RevealBackgroundView) revealView).setFillPaintAlpha(0);
            } else {
                colorDrawable.setAlpha(alpha);
                ((RevealBackgroundView) revealView).setBackgroundDrawable(backgroundDrawable);
                int pref = SettingsProvider.getIntCustomDefault(launcherContext,
                        "ui_drawer_background", R.color.l);
                ((RevealBackgroundView) revealView).setFillPaintColor(pref);
                ((RevealBackgroundView) revealView).setFillPaintAlpha((int) (0.3F * alpha));
            }
        }

        recyclerView.updateBackgroundPadding(rect);
        gridAdapter.updateBackgroundPadding(rect);
        mainContainer.setPadding(0, 0, 0, 0);
        // On tablets the right padding is the larger of the style spacing and the widest
        // scrollbar, so the right side leaves room for both.
        int padding = Math.max(compactSpacing,
                recyclerView.getMaxScrollbarWidth());
        int top = topPadding;
        // When the scrubber is shown, bottom padding grows by its height: a top padding of 16 and
        // a scrubber height of 48 give a bottom padding of 64.
        boolean additionalBottom = hasScrubber() && isScrubberVisible();
        if (isTablet) {
            recyclerView.setPadding(recyclerView.getMaxScrollbarWidth(), top, padding,
                    additionalBottom ? top + scrubberHeight : top);
            if (additionalBottom && editBar != null) {
                editBar.setPadding(systemInset.left / 2, 0, systemInset.left / 2, 0);
            }
        } else {
            DeviceProfile profile = DeviceProfileManager.getDeviceProfile(launcherContext);
            int width = profile.topWithPadding;

            // Phones with the sections strategy get equal side padding from the device profile;
            // the compact strategy puts half of topWithPadding on the left and all of it on the
            // right, so 40 becomes 20 and 40.
            if (sectionStrategy == 2) {
                recyclerView.setPadding(profile.bottomWithPadding, top, profile.bottomWithPadding,
                        additionalBottom ? top + scrubberHeight : top);
            } else {
                recyclerView.setPadding(width / 2, top, width, additionalBottom ? top + scrubberHeight : top);

            }

            // If the list cannot scroll up, scrollToTop is called, except when the running package
            // is the one checkCustomLauncher matches.
            if (!recyclerView.canScrollVertically(-1)) {
                boolean isCustomLauncher = "com.inew.launcher".equals(getContextPackage(launcherContext));
                if (!isCustomLauncher) {
                    recyclerView.scrollToTop();
                }
            }

            if (additionalBottom && editBar != null) {
                editBar.setPadding(systemInset.left / 2, 0, systemInset.left / 2, 0);
            }
        }

        if (searchBarView != null) {
            if (searchBarView.getBackground() != null) {
                searchBarView.getBackground().getPadding(backgroundPadding);
            }
            // The search bar container keeps no bottom margin.
            LinearLayout.LayoutParams marginParams = (LinearLayout.LayoutParams) searchBarContainer.getLayoutParams();
            marginParams.bottomMargin = 0;
            searchBarContainer.requestLayout();
        }

        if (topMenuContainer != null) {
            if (topMenuContainer.getBackground() != null) {
                topMenuContainer.getBackground().getPadding(backgroundPadding);
            }
            topMenuContainer.requestLayout();
        }

        // Header text and background follow the background's darkness: a dark background takes the
        // light text color and R.drawable.b, a light one the dark text color and R.drawable.a.
        if (Utilities.isDarkColor(colorDrawable.getColor())) {
            int white = SettingsProvider.getInt(getContext(), "ui_drawer_text_color_light",
                    getContext().getResources().getColor(R.color.m));
            headerContainer.titleView.setTextColor(white);
            headerContainer.summaryView.setTextColor(white);
            headerContainer.setBackgroundResource(R.drawable.b);
        } else {
            int black = SettingsProvider.getInt(getContext(), "ui_drawer_text_color_dark",
                    getContext().getResources().getColor(R.color.n));
            headerContainer.titleView.setTextColor(black);
            headerContainer.summaryView.setTextColor(black);
            headerContainer.setBackgroundResource(R.drawable.a);
        }

        // Same color-bar and bottom-margin rule as reloadDrawer, applied here whatever the style.
        if (AppsCustomizePagedView.SortMode.Color.getValue() == SettingsProvider.getSortMode(launcherContext)) {
            colorSortBar.setVisibility(VISIBLE);
            ViewGroup.MarginLayoutParams recycleparams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            recycleparams.bottomMargin = insets.bottom + Utilities.dpToPx(50.0F, getResources().getDisplayMetrics());
        } else {
            colorSortBar.setVisibility(GONE);
            ViewGroup.MarginLayoutParams recycleparams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            recycleparams.bottomMargin = insets.bottom;
        }
    }

    /**
     * Offers the drawer styles in a list dialog preselected with the current value; the listener
     * stores the choice through SettingsProvider and returns false so the preference does not
     * store it a second time.
     */
    public void showDrawerStylePicker() {
        SummaryListMDPreference listMDPreference = new SummaryListMDPreference(launcherContext);
        listMDPreference.setValue(SettingsProvider.getString(launcherContext, "ui_drawer_style", "vertical_compact"));
        listMDPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                SettingsProvider.putString(launcherContext, "ui_drawer_style", (String) o);
                return false;
            }
        });
        listMDPreference.setKey("ui_drawer_style");
        listMDPreference.setEntries(getResources().getStringArray(R.array.c));
        listMDPreference.setEntryValues(R.array.d);
        listMDPreference.showDialog(null);
    }

    /**
     * Registers for preference changes for as long as the view is attached; onDetachedFromWindow
     * unregisters.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Slog.d(TAG, "AllAppsContainerView onAttached");
        launcherContext.getSharedPreferences("trebuchet_preferences", 0).registerOnSharedPreferenceChangeListener(this);
        // Once only, however often the view is attached: the singleton keeps no stale views.
        DrawerSortByFavoriteManager.getInstance(launcherContext).removeListener(this);
        DrawerSortByFavoriteManager.getInstance(launcherContext).addListener(this);
    }

    /**
     * Three cases: the edit button enters the pager's edit mode and hides the bars, menus and
     * spinner; in select mode a click on an app tile toggles its selection and pending state;
     * otherwise a suggestion is opened here and any other tile is handed to the launcher.
     */
    @Override
    public void onClick(View view) {
        Slog.d(TAG, "点击了Drawer上Item");
        if (view.getId() == R.id.q0) {
            if (editBar != null) {
                editBar.setVisibility(View.VISIBLE);
            }
            bottomBar.setVisibility(View.INVISIBLE);
            editButton.setVisibility(View.INVISIBLE);
            pagedFloatingMenu.setVisibility(View.INVISIBLE);
            if (floatingSpinner != null) {
                floatingSpinner.setVisibility(INVISIBLE);
            }
            pagedView.enterEditMode();
        } else if (selectMode) {
            Object obj = view.getTag();
            if ((obj instanceof AppInfo)) {
                // A tile tagged with a SuggestAppInfo passes the AppInfo check, so it is excluded
                // here and cannot be selected.
                if ((obj instanceof SuggestAppInfo)) {
                    return;
                }
                view.setSelected(!view.isSelected());
                if (view.isSelected()) {
                    selectedViews.add(view);
                    appsList.addPendingApp((AppInfo) obj);
                } else {
                    selectedViews.remove(view);
                    appsList.removePendingApp((AppInfo) obj);
                }
            }
        } else {
            Object obj = view.getTag();
            if ((obj instanceof SuggestAppInfo)) {
                handleSuggestion(view, (SuggestAppInfo) obj);
            } else {
                launcherCallbacks.onClickCallback(view);
            }
        }
    }

    /**
     * Mirror of onAttachedToWindow: both the preference listener and the favorite-sort listener
     * are removed.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Slog.d(TAG, "AllAppsContainerView onDetached");
        launcherContext.getSharedPreferences("trebuchet_preferences", 0).unregisterOnSharedPreferenceChangeListener(this);
        DrawerSortByFavoriteManager.getInstance(launcherContext).removeListener(this);
    }

    /**
     * Looks up the child views, starts the loading bar, installs model, adapter, layout manager
     * and decoration on the recycler, and then applies the settings in order; setupFloatingMenus
     * must come before setFloatingMenuController and updateFloatingMenu, which use the views and
     * controller it creates.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        boolean isTablet = Utilities.isTablet(getResources());
        gridAdapter.setIsTablet(isTablet);
        loadingContainer = findViewById(R.id.E);
        String orientation = SettingsProvider.getString(launcherContext, "ui_drawer_style", "vertical_compact");
        isHorizontal = TextUtils.equals("horizontal", orientation);
        // Focus landing on the search bar container or the main container is forwarded to the
        // recycler.
        OnFocusChangeListener changeListener = new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    recyclerView.requestFocus();
                }
            }
        };
        // The loading bar stays until setApps stops and removes it.
        loadingBar = new LoadingProgressBar(launcherContext, null);
        ((ViewGroup) loadingContainer).addView(loadingBar);
        loadingBar.startLoading();
        searchBarContainer = findViewById(R.id.z0);
        searchBarContainer.setOnFocusChangeListener(changeListener);
        mainContainer = findViewById(R.id.b);
        mainContainer.setOnFocusChangeListener(changeListener);
        revealView = getRootView().findViewById(R.id.d);
        headerContainer = findViewById(R.id.c);
        topMenuContainer = findViewById(R.id.O0);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with attachToRoot false and added by hand, so the container's layout params are
        // generated for the top menu view.
        View topMenuView = inflater.inflate(R.layout.h, this.topMenuContainer, false);
        topMenuContainer.addView(topMenuView);
        styleSpinner = topMenuView.findViewById(R.id.N0);
        customizeLayout = findViewById(R.id.f);
        pagedView = findViewById(R.id.g);
        pagedView.setContainerView(this);
        pagedView.setDesktopLooper(SettingsProvider.getBooleanCustomDefault(getContext(),
                "pref_drawer_enable_infinite_scrolling", R.bool.g));
        bottomBar = customizeLayout.findViewById(R.id.o);
        editButton = findViewById(R.id.q0);

        // Loading text and edit button use the dark text color key in dark mode and the light one
        // otherwise.
        boolean isDarkMode = SettingsProvider.getBooleanCustomDefault(getContext(),
                "ui_drawer_dark", R.bool.e);
        int darkLightColor = SettingsProvider.getInt(getContext(),
                (isDarkMode ? "ui_drawer_text_color_dark" : "ui_drawer_text_color_light"),
                (isDarkMode ? getContext().getResources().getColor(R.color.n) :
                        getContext().getResources().getColor(R.color.m)));
        loadingBar.setLoadingTextViewColor(darkLightColor);
        editButton.setTextColor(darkLightColor);
        editButton.setOnClickListener(this);
        colorSortBar = findViewById(R.id.A);
        rulerView = findViewById(R.id.k);
        rulerView.setOnRulerChangeListener(this);
        // Same ruler and color-bar visibility rule as reloadDrawer.
        if (!isHorizontal) {
            boolean scrollerVisible = SettingsProvider.getBooleanCustomDefault(launcherContext, "ui_scroller", R.bool.p)
                    && ((gridStyle == 0) || (SettingsProvider.getSortMode(launcherContext) == AppsCustomizePagedView.SortMode.Title.getValue()));
            rulerView.setVisibility(scrollerVisible ? View.VISIBLE : View.GONE);
            boolean colorSort = SettingsProvider.getSortMode(launcherContext) == AppsCustomizePagedView.SortMode.Color.getValue();
            colorSortBar.setVisibility(colorSort ? View.VISIBLE : View.GONE);
        }

        recyclerView = findViewById(R.id.i);
        recyclerView.setRulerView(rulerView);
        // While scrolling, the ruler shows the letters between the first and last visible tiles;
        // only BubbleTextView children contribute titles, and an exception here is printed and
        // ignored so scrolling continues.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerview, int state) {
                super.onScrollStateChanged(recyclerview, state);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (AllAppsContainerView.this.recyclerView != null
                        && AllAppsContainerView.this.recyclerView.getChildCount() > 0
                        && AllAppsContainerView.getRulerView(AllAppsContainerView.this) != null) {
                    try {
                        View childView1 = recyclerView.getChildAt(0);
                        String startTitle = "";
                        String endTitle = "";

                        if (childView1 instanceof BubbleTextView) {
                            ItemInfo item = (ItemInfo) childView1.getTag();
                            startTitle = (String) item.title;
                        }
                        View childView2 = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                        if (childView2 instanceof BubbleTextView) {
                            ItemInfo item = (ItemInfo) childView2.getTag();
                            endTitle = (String) item.title;
                        }
                        String startLabel = WordLocaleUtils.getInstance().getFirstLetter(startTitle);
                        String endLabel = WordLocaleUtils.getInstance().getFirstLetter(endTitle);

                        getRulerView(AllAppsContainerView.this).setAlpha(1.0f);
                        getRulerView(AllAppsContainerView.this).setVisibleRange(startLabel, endLabel, false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        recyclerView.setApps(appsList);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(gridAdapter);
        recyclerView.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemdecoration = itemDecoration;
        if (itemdecoration != null) {
            recyclerView.addItemDecoration(itemdecoration);
        }

        // The floating spinner is created only in the matched package.
        checkCustomLauncher();
        if (isCustomLauncher) {
            initFloatingSpinner();
        }

        setupFloatingMenus();
        setupTopMenuSpinner();
        recyclerView.setFloatingMenuController(floatingMenuController);
        updateBackgroundAndPaddings();
        applyDrawerStyle();
        resetAdapter();
        updateFloatingMenu();
        updateFloatingMenuVisibility();
        setupColorSortBar();
        setSearchEnabled(SettingsProvider.getBooleanCustomDefault(launcherContext,
                "ui_drawer_search", R.bool.j));
        // headerContainer is looked up again before its two buttons are wired to the selection
        // actions.
        headerContainer = findViewById(R.id.c);
        headerContainer.primaryButton.setOnClickListener((View v) -> onPrimaryHeaderClick(v));
        headerContainer.secondaryButton.setOnClickListener((View v) -> onSecondaryHeaderClick(v));
    }

    /**
     * During a transition that asked for interception every touch is taken; otherwise only the
     * outside-content downs found by handleTouchEvent are.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (animating && interceptEnabled) {
            return true;
        }
        return handleTouchEvent(ev);
    }

    /**
     * Long clicks do nothing in select mode; otherwise they go to the launcher, and returning
     * false leaves the event unconsumed.
     */
    @Override
    public boolean onLongClick(View view) {
        if (selectMode) return false;
        Slog.d(TAG, "LongClick drawer item");
        launcherCallbacks.onLongClickCallback(view);
        return false;
    }

    /**
     * Before measuring, recomputes the grid from the width and the column setting and pushes new
     * parameters to recycler, adapter and model only when columns, predicted apps per row or
     * needsRelayout changed.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The grid width is the content bounds when known, else the width from the measure spec.
        int maxSize = contentBounds.isEmpty() ? View.MeasureSpec.getSize(widthMeasureSpec)
                : contentBounds.width();
        DeviceProfile deviceProfile = DeviceProfileManager.getDeviceProfile(getContext());
        if (!isHorizontal) {
            deviceProfile.updateAppsGrid(getResources(), maxSize, sectionStrategy);
        }
        String columnKey = deviceProfile.isLandscape
                ? "ui_drawer_landscape_grid_columns"
                : "ui_drawer_portrait_grid_columns";
        // Without a stored value, 5 columns are used in landscape and 4 in portrait.
        int columns = SettingsProvider.getInt(launcherContext, columnKey,
                deviceProfile.isLandscape ? 5 : 4);
        deviceProfile.allAppsNumCols = columns;
        if (gridColumns != columns ||
                predictedAppsPerRow != deviceProfile.allAppsMinNumCols ||
                needsRelayout) {
            gridColumns = columns;
            predictedAppsPerRow = deviceProfile.allAppsMinNumCols;
            AlphabeticalAppsList.MergeAlgorithm mergeAlgorithm;
            // Phones with nonzero spacing use SimpleSectionMergeAlgorithm whose first argument is
            // half the columns rounded up, so 5 columns give 3; other devices use
            // FullMergeAlgorithm.
            if ((compactSpacing != 0) && (deviceProfile.isPhone)) {
                mergeAlgorithm = new SimpleSectionMergeAlgorithm((int) Math.ceil((double) gridColumns / 2), 3, 2);
            } else {
                mergeAlgorithm = new FullMergeAlgorithm();
            }
            recyclerView.setNumAppsPerRow(deviceProfile, gridColumns);
            gridAdapter.setNumAppsPerRow(gridColumns);
            appsList.setGridParams(gridColumns, predictedAppsPerRow, mergeAlgorithm);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cleared only after super.onMeasure, so the flag covers exactly one measure pass.
        if (needsRelayout) {
            needsRelayout = false;
        }

    }

    /**
     * Routes each drawer setting to its reaction, which for most keys is a full reloadDrawer; keys
     * not listed are ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key) {
            case "ui_drawer_recent":
                boolean isRecent = sharedPreferences.getBoolean(key, true);
                appsList.setUpdatesEnabled(isRecent);
                break;
            case "ui_drawer_search":
                boolean searchEnabled = sharedPreferences.getBoolean(key, true);
                setSearchEnabled(searchEnabled);
                reloadDrawer();
                break;
            // A background change resets the text color for its brightness to the resource
            // default, recolors the edit button and the labels, then reloads.
            case "ui_drawer_background":
                int bgColor = SettingsProvider.getInt(getContext(),
                        "ui_drawer_background", getResources().getColor(R.color.f));
                if (Utilities.isDarkColor(bgColor)) {
                    int textLightColor = getContext().getResources().getColor(R.color.m);
                    SettingsProvider.putInt(getContext(), "ui_drawer_text_color_light", textLightColor);
                    if (editButton != null) {
                        editButton.setTextColor(textLightColor);
                    }
                } else {
                    int textDarkColor = getContext().getResources().getColor(R.color.n);
                    SettingsProvider.putInt(getContext(), "ui_drawer_text_color_dark", textDarkColor);

                    if (editButton != null) {
                        editButton.setTextColor(textDarkColor);
                    }
                }
                BubbleTextView.loadPaletteAndRefresh((Activity) launcherContext, null);
                AutoExpandTextView autoExpandTextView = findViewById(R.id.w0);
                if (autoExpandTextView != null) {
                    autoExpandTextView.refreshTextColor();
                }
                reloadDrawer();
                break;
            case "ui_drawer_portrait_grid_columns":
            case "ui_drawer_portrait_grid_rows":
            case "ui_drawer_landscape_grid_rows":
            case "ui_drawer_landscape_grid_columns":
            case "ui_drawer_show_icon_labels":
            case "ui_drawer_text_size":
            case "ui_drawer_text_shadow":
            case "ui_drawer_text_two_lines":
            case "ui_drawer_icon_scale":
            case "ui_drawer_text_color_dark":
            case "ui_drawer_text_color_light":
                reloadDrawer();
                break;
            // The compact flag and scroll direction follow the style: both vertical styles turn
            // off horizontal scrolling and its scrubber, "horizontal" turns them on, and any other
            // value only reloads.
            case "ui_drawer_style":
                String drawerStyle = sharedPreferences.getString(key, "");
                boolean vertical = TextUtils.equals("vertical_compact", drawerStyle);
                if (vertical) {
                    SettingsProvider.putBoolean(launcherContext, "ui_drawer_style_compact", true);
                } else if (TextUtils.equals("vertical_sections", drawerStyle)) {
                    SettingsProvider.putBoolean(launcherContext, "ui_drawer_style_compact", false);
                } else {
                    if (TextUtils.equals("horizontal", drawerStyle)) {
                        SettingsProvider.putBoolean(launcherContext, "ui_drawer_scroll_direction", true);
                        SettingsProvider.putBoolean(launcherContext, "ui_horizontal_scrubber", true);
                    }
                    reloadDrawer();
                    break;
                }
                SettingsProvider.putBoolean(launcherContext, "ui_drawer_scroll_direction", false);
                SettingsProvider.putBoolean(launcherContext, "ui_horizontal_scrubber", false);
                reloadDrawer();
                break;
            // The first and last characters give rows and columns, so "54" means 5 rows and 4
            // columns; values outside 4 to 6 rows or 4 to 5 columns return without reloading, and
            // a non-digit at either end makes parseInt throw NumberFormatException.
            case "ui_drawer_portrait_grid":
                String portraitGrid = sharedPreferences.getString(key, "");
                if (!TextUtils.isEmpty(portraitGrid)) {
                    int pX = Integer.parseInt(portraitGrid.substring(0, 1));
                    int pY = Integer.parseInt(portraitGrid.substring(portraitGrid.length() - 1));
                    if (pX >= 4 && pX <= 6 && pY >= 4 && pY <= 5) {
                        setPortraitGrid(pX, pY, true);
                        reloadDrawer();
                        break;
                    }
                    return;
                }

                break;
            // Same parsing for landscape, accepting 3 to 4 rows and 5 to 6 columns.
            case "ui_drawer_landscape_grid":
                String landscapeGrid = sharedPreferences.getString(key, "");
                if (!(landscapeGrid == null || landscapeGrid.isEmpty())) {
                    int lX = Integer.parseInt(landscapeGrid.substring(0, 1));
                    int lY = Integer.parseInt(landscapeGrid.substring(landscapeGrid.length() - 1));
                    if (lX >= 3 && lX <= 4 && lY >= 5 && lY <= 6) {
                        setLandscapeGrid(lX, lY, true);
                        reloadDrawer();
                        break;
                    }
                    return;
                }

                break;
            case "pref_drawer_enable_infinite_scrolling":
                if (pagedView != null) {
                    pagedView.setDesktopLooper(sharedPreferences.getBoolean(key, true));
                }
                reloadDrawer();
                break;
            case "ui_floating_menu_style":
                reloadDrawer();
                break;
            // The read value is written back through SettingsProvider before reloading; the
            // ui_scroller case below does the same.
            case "ui_floating_menu":
                boolean useFloatingMenu = sharedPreferences.getBoolean(key, true);
                SettingsProvider.putBoolean(launcherContext, "ui_floating_menu", useFloatingMenu);
                reloadDrawer();
                break;
            case "ui_scroller":
                boolean scrollerEnabled = sharedPreferences.getBoolean(key, true);
                if (scrollerEnabled) {
                    SettingsProvider.putBoolean(launcherContext, "ui_scroller", true);
                } else {
                    SettingsProvider.putBoolean(launcherContext, "ui_scroller", false);
                }
                reloadDrawer();
                break;
            // Only the adapter theme and colors are refreshed for this key, not the whole drawer.
            case "ui_drawer_background_color":
                resetAdapter();
                break;
            // Switching into or out of Color sort also moves the pager between its Color and Title
            // modes and sets the list's bottom margin before reloading.
            case "ui_drawer_sort_mode":
                if (AppsCustomizePagedView.SortMode.Color.getValue() == SettingsProvider.getSortMode(launcherContext)) {
                    colorSortBar.setVisibility(VISIBLE);
                    pagedView.setSortMode(AppsCustomizePagedView.SortMode.Color);
                    ViewGroup.MarginLayoutParams marginlayoutparams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
                    marginlayoutparams.bottomMargin = (insets.bottom + Utilities.dpToPx(50F, getResources().getDisplayMetrics()));
                } else {
                    colorSortBar.setVisibility(GONE);
                    pagedView.setSortMode(AppsCustomizePagedView.SortMode.Title);
                    ViewGroup.MarginLayoutParams recycleParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
                    recycleParams.bottomMargin = insets.bottom;
                }
                reloadDrawer();
                break;
        }

    }


    /**
     * Records the last down or move position and returns false in every case, so the touched child
     * still handles the event.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                lastTouchPoint.set((int) motionEvent.getX(), (int) motionEvent.getY());
                return false;
        }
        return false;

    }


    /**
     * Delegates to handleTouchEvent whatever the transition state.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (animating && interceptEnabled) {
            return handleTouchEvent(event);
        } else {
            return handleTouchEvent(event);
        }
    }

    /**
     * Gives the search field focus when a controller exists, and does nothing otherwise.
     */
    public void cancelSearch() {
        if (searchBarController != null) {
            searchBarController.focusSearchField();
        }
    }

    /**
     * Sets the ruler's visible range from the first letters of the first and last visible tile
     * titles. An empty start, or a start not before the end, falls back to "a": first letters M
     * and C give the range "a" to "C". With no children both titles stay empty.
     */
    public void updateRulerSection() {
        View firstView = recyclerView.getChildAt(0);
        String startTitle = "";
        String endTitle = "";
        if (firstView instanceof BubbleTextView) {
            ItemInfo item = (ItemInfo) firstView.getTag();
            startTitle = (String) item.title;
        }

        View lastView = recyclerView.getChildAt(recyclerView.getChildCount() - 1);

        if (lastView instanceof BubbleTextView) {
            ItemInfo item = (ItemInfo) lastView.getTag();
            endTitle = (String) item.title;
        }
        String startLabel = WordLocaleUtils.getInstance().getFirstLetter(startTitle);
        String endLabel = WordLocaleUtils.getInstance().getFirstLetter(endTitle);

        if (TextUtils.isEmpty(startLabel) || ((!TextUtils.isEmpty(endLabel)) && (startLabel.charAt(0) >= endLabel.charAt(0)))) {
            startLabel = "a";
        }

        rulerView.setAlpha(1.0f);
        rulerView.setVisibleRange(startLabel, endLabel, false);
    }

    /**
     * Replaces the model's apps with the given list, refreshes the pager lists and updates the
     * pager; reloadDrawer feeds it the list captured before its refresh steps.
     */
    public void updateSortedApps(List apps) {
        appsList.putApps(apps);
        refreshAppLists();
        pagedView.updateApps((ArrayList) apps);
        updateScrubberVisibility();
    }

    /**
     * Full initial or replacement load: the model is reset, the pager pages are rebuilt, the ruler
     * sections are rebuilt from the recycler's section names, and the loading bar is stopped and
     * removed. loadingBar is non-null only before the first call, so the recent-apps setting is
     * applied here once; afterwards setShowRecent handles it.
     */
    public void setApps(List<AppInfo> list) {
        if (loadingBar != null) {
            boolean isRecentEnabled = SettingsProvider.getBoolean(getContext(), "ui_drawer_recent", true);
            appsList.setUpdatesEnabled(isRecentEnabled);
        }
        appsList.resetApps(list);
        refreshAppLists();
        pagedView.resetPages();
        pagedView.setApps((ArrayList) list, isHorizontal);
        updateScrubberVisibility();

        String[] sectionNames = recyclerView.getSectionNames();
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < sectionNames.length; i++) {
            String s = sectionNames[i];
            sb.append(s);
        }
        rulerView.setSections(sb.toString());
        updateFloatingMenuVisibility();
        if (loadingBar != null) {
            loadingBar.stopLoading();
            if (loadingBar.getParent() != null) {
                ((ViewGroup) loadingContainer).removeView(loadingBar);
            }
        }
        // A null loadingBar marks loading as finished for setShowRecent and for later setApps
        // calls.
        loadingBar = null;
    }

    public void setCustomPredictedAppsEnabled(boolean isActive) {
        appsList.isActive = isActive;
    }

    public void setDrawBackgroundColor(int color) {
        SettingsProvider.putInt(launcherContext, "ui_drawer_background", color);
    }

    public void setDrawScrollerColor(int color) {
        SettingsProvider.putInt(launcherContext, "ui_drawer_scroller_background_color", color);
    }

    public void setFolder(boolean isFolder) {
        this.isFolder = isFolder;
    }

    public void setRevealDrawableColor(int color) {
    }

    /**
     * While hasSearchBar is set, the container is made visible whatever visibility was passed, and
     * the edit button and customize menu frame are hidden.
     */
    public void setSearchBarContainerViewVisibility(int visibility) {
        searchBarContainer.setVisibility(visibility);
        isHorizontal = TextUtils.equals("horizontal",
                SettingsProvider.getString(getContext(), "ui_drawer_style", "vertical_compact"));
        if (hasSearchBar) {
            searchBarContainer.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.INVISIBLE);
            if (customizeMenuFrame != null) {
                customizeMenuFrame.setVisibility(GONE);
            }
        }
        updateSearchBarLayout();
    }

    /**
     * A null controller detaches the current search view; a second non-null controller throws, so
     * each container takes at most one. The new controller is initialized with the model and this
     * view as its callbacks, and its view is added to the search bar container.
     */
    public void setSearchBarController(AllAppsSearchBarController allappssearchbarcontroller) {
        if (allappssearchbarcontroller == null) {
            searchBarController = null;
            if (searchBarView != null && searchBarContainer != null) {
                searchBarContainer.removeView(searchBarView);
            }
            return;
        }
        if (searchBarController != null) {
            throw new RuntimeException("Expected search bar controller to only be set once");
        } else {
            searchBarController = allappssearchbarcontroller;
            searchBarController.initialize(appsList, this);
            isHorizontal = TextUtils.equals("horizontal",
                    SettingsProvider.getDrawerStyle(getContext()));
            View searchBarContentView = allappssearchbarcontroller.getView(searchBarContainer);
            searchBarContainer.addView(searchBarContentView);
            searchBarContainer.setVisibility(VISIBLE);
            searchBarView = searchBarContentView;
            setHasSearchBar(true);
            if (customizeMenuFrame != null) {
                customizeMenuFrame.setVisibility(GONE);
            }
            if (hasSearchBar) {
                searchBarContainer.setVisibility(VISIBLE);
                editButton.setVisibility(INVISIBLE);
                if (customizeMenuFrame != null) {
                    customizeMenuFrame.setVisibility(INVISIBLE);
                }
            }
            updateSearchBarLayout();
        }
    }

    /**
     * Enters selection: the header for the given category replaces the search bar until
     * exitSelectMode.
     */
    public void setSelectMode(int categoryId) {
        if (selectMode) {
            return;
        }
        selectMode = true;
        headerContainer.setMode(categoryId);
        headerContainer.setVisibility(View.VISIBLE);
        searchBarContainer.setVisibility(View.GONE);
    }

    /**
     * Ignored until setApps has finished loading, because setApps applies the stored setting
     * itself.
     */
    public void setShowRecent(boolean isRecent) {
        if (appsList != null && loadingBar == null) {
            appsList.setUpdatesEnabled(isRecent);
        }
    }

    public void setFloatingSpinner(FloatingSpinner spinner) {
        floatingSpinner = spinner;
    }

    /**
     * Installs the menu for the current style: in vertical styles the main container is shown and
     * gets either the floating spinner or the main floating menu frame, in the horizontal style
     * the customize layout does the same with the spinner or the customize menu frame. Views are
     * removed from any previous parent before addView, since a view that already has a parent
     * cannot be added again.
     */
    public void updateFloatingMenu() {
        String orientation = SettingsProvider.getString(getContext(), "ui_drawer_style", "vertical_compact");
        isHorizontal = TextUtils.equals("horizontal", orientation);
        Drawable closeDrawable = ContextCompat.getDrawable(launcherContext, R.drawable.k);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        String style = SettingsProvider.getString(launcherContext, "ui_floating_menu_style", "lists");
        boolean useFloatingMenu = SettingsProvider.getBoolean(launcherContext, "ui_floating_menu", true);
        if (!isHorizontal) {
            mainContainer.setVisibility(View.VISIBLE);
            customizeLayout.setVisibility(View.GONE);
            // The spinner replaces the menu frame only in the matched package, with the "lists"
            // menu style, and only after initFloatingSpinner created it.
            if (isCustomLauncher && style.equals("lists")
                    && floatingSpinner != null) {
                ViewParent viewparent = floatingSpinner.getParent();
                if (viewparent != null) {
                    ((ViewGroup) viewparent).removeView(floatingSpinner);
                }
                floatingSpinner.applyStyle(R.style.a);
                floatingSpinner.setBackgroundColor(ContextCompat.getColor(launcherContext, R.color.i));
                menuIconState = new RotatingIconDrawable(floatingSpinner.getIcon(),
                        ContextCompat.getDrawable(launcherContext, R.drawable.n));
                menuIconState.setMaxRotation(90F);
                floatingSpinner.setIcon(menuIconState, false);
                recyclerView.registerScrollListener(floatingSpinner);
                // These margins are raw pixels, not dp.
                params.bottomMargin = 40;
                params.rightMargin = 40;
                mainContainer.addView(floatingSpinner, params);
                if (mainMenuFrame != null) {
                    mainContainer.removeView(mainMenuFrame);
                }
                if (useFloatingMenu) {
                    floatingSpinner.setVisibility(View.VISIBLE);
                } else {
                    floatingSpinner.setVisibility(View.INVISIBLE);
                }
            } else if (floatingSpinner != null) {
                mainContainer.removeView(floatingSpinner);
                ViewGroup viewgroup1 = (ViewGroup) mainMenuFrame.getParent();
                if (viewgroup1 != null) {
                    viewgroup1.removeView(mainMenuFrame);
                }
                mainContainer.addView(mainMenuFrame);
                recyclerView.registerScrollListener(floatingMenuController);
            }
        } else {
            mainContainer.setVisibility(GONE);
            customizeLayout.setVisibility(View.VISIBLE);
            String contextPackage = getContextPackage(launcherContext);
            if (!"com.inew.launcher".equals(contextPackage)) {
                topMenuContainer.setVisibility(GONE);
            }
            if (isCustomLauncher && style.equals("lists")
                    && floatingSpinner != null) {
                ViewParent viewparent = floatingSpinner.getParent();
                if (viewparent != null) {
                    ((ViewGroup) viewparent).removeView(floatingSpinner);
                }
                "com.inew.launcher".equals(contextPackage);
                menuIcon = ContextCompat.getDrawable(launcherContext, R.drawable.i);
                floatingSpinner.applyStyle(R.style.b);
                params.bottomMargin = 0;
                params.rightMargin = 15;
                floatingSpinner.setElevation(0);
                menuIconState = new RotatingIconDrawable(menuIcon, null);
                menuIconState.setMaxRotation(90F);
                floatingSpinner.setIcon(menuIconState, false);
                customizeLayout.addView(floatingSpinner, params);
                if (customizeMenuFrame != null) {
                    customizeLayout.removeView(customizeMenuFrame);
                }
            } else if (floatingSpinner != null) {
                customizeLayout.removeView(floatingSpinner);
                ViewGroup viewgroup1 = (ViewGroup) customizeMenuFrame.getParent();
                if (viewgroup1 != null) {
                    viewgroup1.removeView(customizeMenuFrame);
                }
                if ("com.inew.launcher".equals(contextPackage)) {
                    fabButton.setIconSize((int) getResources().getDimension(R.dimen.P));
                    fabButton.setRadius((int) getResources().getDimension(R.dimen.O));
                    menuIconState = new RotatingIconDrawable(menuIcon, null);
                    fabButton.setIcon(menuIconState, false);
                    pagedFloatingMenu.setCloseDrawable(closeDrawable);
                }
                customizeLayout.addView(customizeMenuFrame);
            }
        }
        refreshScrubber(true);
    }

    /**
     * Only hides the main floating menu, when it is disabled or the style is horizontal; showing
     * it again is left to setFloatingMenuVisible.
     */
    public void updateFloatingMenuVisibility() {
        boolean isHorizontal = TextUtils.equals("horizontal",
                SettingsProvider.getString(getContext(), "ui_drawer_style", "vertical_compact"));
        boolean useFloatingMenu = SettingsProvider.getBooleanCustomDefault(getContext(), "ui_floating_menu", R.bool.n);
        if (!useFloatingMenu || isHorizontal) {
            floatingMenu.setVisibility(View.INVISIBLE);
        }
    }

    public void setFloatingMenuVisible(boolean visible) {
        if (floatingMenu != null) {
            floatingMenu.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public AllAppsGridAdapter getGridAdapter() {
        return gridAdapter;
    }

    /**
     * Reapplies theme colors to the adapter, search bar, ruler and fast-scroll bar and forces the
     * adapter to rebind; rulerView is used without a null check, so inflation must be complete.
     */
    public void resetAdapter() {
        gridAdapter.reloadTheme();
        gridAdapter.setForceRefresh(true);
        setupLayoutFrame();
        if (searchBarController != null) {
            ((DefaultAppSearchController) searchBarController).applyTheme();
        }
        rulerView.refreshColors();
        if (recyclerView != null) {
            BaseRecyclerViewFastScrollBar fastScrubber = recyclerView.fastScrollBar;
            if (fastScrubber != null) {
                fastScrubber.refreshColors();
            }
        }

    }

    /**
     * Creates the search controller on the first enable, then updates the container visibility and
     * the search-bar flag; the search theme is applied only when enabling.
     */
    public void setSearchEnabled(boolean enabled) {
        if (searchBarController == null && enabled) {
            setSearchBarController(createSearchController());
        }
        setSearchBarContainerViewVisibility(enabled ? View.VISIBLE : GONE);
        setHasSearchBar(enabled);
        if (enabled) {
            ((DefaultAppSearchController) searchBarController).applyTheme();
        }
    }


}
