/*
 * Builds a home-screen preview as a view tree that is laid out outside any activity. The
 * constructor inflates the root layout with an inflater whose Factory2 is this renderer, sizes it
 * to the device profile's short and long sides, pins the hotseat to the bottom and registers the
 * first CellLayout as screen 1. renderView then binds the model's shortcuts and widgets for the
 * registered screens, lays the tree out again, pushes a visibility pass through it and returns the
 * same root. Because the renderer is itself the ContextWrapper the views see, its ActivityContext
 * and WorkspaceLayoutManager methods answer their calls, mostly by handing this renderer to
 * DragDropHelper or WorkspaceHelper.
 */
package com.soltalor.launcher.graphics;

import android.app.Fragment;
import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextClock;

import com.soltalor.launcher.ActivityContext;
import com.soltalor.launcher.BubbleTextView;
import com.soltalor.launcher.CellLayout;
import com.soltalor.launcher.DeviceProfile;
import com.soltalor.launcher.DragDropHelper;
import com.soltalor.launcher.DragLayer;
import com.soltalor.launcher.DropTarget;
import com.soltalor.launcher.FolderInfo;
import com.soltalor.launcher.Hotseat;
import com.soltalor.launcher.InsettableFrameLayout;
import com.soltalor.launcher.InvariantDeviceProfile;
import com.soltalor.launcher.Launcher;
import com.soltalor.launcher.LauncherAppState;
import com.soltalor.launcher.LauncherAppWidgetHost;
import com.soltalor.launcher.LauncherAppWidgetHostView;
import com.soltalor.launcher.LauncherAppWidgetInfo;
import com.soltalor.launcher.LauncherAppWidgetProviderInfo;
import com.soltalor.launcher.LauncherSettings;
import com.soltalor.launcher.R;
import com.soltalor.launcher.ShortcutInfo;
import com.soltalor.launcher.Utilities;
import com.soltalor.launcher.Workspace;
import com.soltalor.launcher.WorkspaceHelper;
import com.soltalor.launcher.WorkspaceLayoutManager;
import com.soltalor.launcher.model.BgDataModel;
import com.soltalor.launcher.model.ModelUtils;
import com.soltalor.launcher.util.IntSet;
import com.soltalor.launcher.util.MainThreadInitializedObject;
import com.soltalor.launcher.widget.afastview.ClearViewIconCircle;
import com.soltalor.launcher.widget.custom.FreeStyleWidget;
import com.soltalor.launcher.widget.custom.PhotoFrameWidget;
import com.soltalor.launcher.widget.custom.WeatherWidget;
import com.midelor.IconCache;
import com.midelor.ItemInfo;
import com.midelor.util.ComponentKey;
import com.midelor.compat.UserHandleCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LauncherPreviewRenderer extends ContextWrapper implements ActivityContext, WorkspaceLayoutManager, LayoutInflater.Factory2 {
    private final Context context;
    private final DeviceProfile deviceProfile;
    /**
     * System window insets, applied to the root and added to the hotseat height.
     */
    private final Rect insets;
    private final ShortcutInfo dummyShortcut;
    private final LayoutInflater inflater;
    private final InsettableFrameLayout rootView;
    private final Hotseat hotseat;
    private final SparseIntArray colorResources;
    /**
     * Maps a boxed Integer screen id to its CellLayout. Only id 1 is put in, so its key set is the
     * set of screens bindItems treats as current.
     */
    private final Map cellLayouts = new HashMap();
    /**
     * Main-looper handler handed to every inflated TextClock, because View.getHandler returns null
     * for a view that is not attached to a window.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LauncherAppWidgetHost appWidgetHost;
    private final InvariantDeviceProfile invariantProfile;

    public LauncherPreviewRenderer(Context context, InvariantDeviceProfile idp, WallpaperColors colors) {
        super(context);
        this.context = context;
        this.invariantProfile = idp;
        this.deviceProfile = idp.defaultProfile.copy(context);
        // From R on, the insets come from the current window metrics. Older releases use the
        // status bar height on top, the navigation bar height at the bottom and zero on both
        // sides.
        if (Utilities.ATLEAST_R) {
            WindowInsets windowInsets = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getCurrentWindowMetrics().getWindowInsets();
            this.insets = new Rect(windowInsets.getSystemWindowInsetLeft(), windowInsets.getSystemWindowInsetTop(), windowInsets.getSystemWindowInsetRight(), windowInsets.getSystemWindowInsetBottom());
        } else {
            this.insets = new Rect(0, Utilities.getStatusBarHeight(context), 0, Utilities.getNavBarHeight(context.getResources()));
        }

        IconCache iconCache = LauncherAppState.INSTANCE.get(context).getIconCache();
        // Shortcut with the current user's default icon, an empty Intent, and the same string as
        // its title and content description.
        this.dummyShortcut = new ShortcutInfo();
        this.dummyShortcut.iconBitmap = iconCache.getDefaultIcon(UserHandleCompat.myUserHandle());
        this.dummyShortcut.intent = new Intent();
        String label = context.getString(R.string.y);
        this.dummyShortcut.title = label;
        this.dummyShortcut.contentDescription = label;
        // The inflater wraps this renderer in a theme, so inflated views get the renderer as their
        // context. Factory2 must be set before the inflate call below, because LayoutInflater
        // rejects a second factory and only consults it for views inflated after it is set.
        this.inflater = LayoutInflater.from(new ContextThemeWrapper(this, R.style.c));
        this.inflater.setFactory2(this);
        this.rootView = (InsettableFrameLayout)this.inflater.inflate(R.layout.D0, null, false);
        this.rootView.setInsets(this.insets);
        // EXACTLY specs of short side by long side lay the root out in portrait before anything is
        // bound. bindItems repeats the pass once items are in place.
        measureAndLayout(this.rootView, this.deviceProfile.shortSide, this.deviceProfile.longSide);
        this.hotseat = this.rootView.findViewById(R.id.R1);
        this.hotseat.addAllAppsButton();
        FrameLayout.LayoutParams hotseatParams = (FrameLayout.LayoutParams)this.hotseat.getLayoutParams();
        if (hotseatParams != null) {
            // Gravity.BOTTOM pins the hotseat to the lower edge. Its height covers the label plus
            // the bottom inset, for example 48 + 126 = 174 px.
            hotseatParams.gravity = Gravity.BOTTOM;
            hotseatParams.height = this.deviceProfile.labelHeightPx + this.insets.bottom;
        }

        CellLayout firstScreen = this.rootView.findViewById(R.id.j6);
        // extraPadding is a fresh Rect of zeros, so the first screen's padding equals the
        // workspace insets on each side.
        Rect workspacePadding = this.deviceProfile.getWorkspaceInsets(false);
        Rect extraPadding = new Rect();
        firstScreen.setPadding(extraPadding.left + workspacePadding.left, extraPadding.top + workspacePadding.top, extraPadding.right + workspacePadding.right, extraPadding.bottom + workspacePadding.bottom);
        // The key 1 is boxed to Integer. Lookups must box to Integer too, or they miss.
        this.cellLayouts.put(1, firstScreen);
        if (Utilities.ATLEAST_S && colors == null) {
            WallpaperManager.getInstance(context).getWallpaperColors(WallpaperManager.FLAG_SYSTEM);
        }

        this.colorResources = null;
        // Inner-class creation: the host reaches back to this renderer when it makes views.
        this.appWidgetHost = this.new LauncherPreviewAppWidgetHost(context);
    }

    /**
     * Widget host whose views are always preview host views built on the enclosing renderer. The
     * context, widget id and provider info passed to onCreateView are ignored.
     */
    private class LauncherPreviewAppWidgetHost extends LauncherAppWidgetHost {
        private LauncherPreviewAppWidgetHost(Context context) {
            super(context);
        }

        protected LauncherAppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
            return new LauncherPreviewRenderer.LauncherPreviewAppWidgetHostView(LauncherPreviewRenderer.this);
        }
    }

    /**
     * Frame layout usable from XML. It claims every touch event, so none reach its children.
     */
    public static class LauncherPreviewLayout extends InsettableFrameLayout {
        public LauncherPreviewLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public boolean onInterceptTouchEvent(MotionEvent event) {
            return true;
        }
    }

    private static class LauncherPreviewAppWidgetHostView extends LauncherAppWidgetHostView {
        private LauncherPreviewAppWidgetHostView(Context context) {
            super(context);
        }
    }

    /**
     * Sandbox context that holds its own LauncherAppState, created on this context and put into
     * objectMap under LauncherAppState.INSTANCE. That happens after super, so objectMap already
     * exists.
     */
    public static class PreviewContext extends MainThreadInitializedObject.SandboxContext {
        private final InvariantDeviceProfile invariantProfile;

        public PreviewContext(Context context, InvariantDeviceProfile idp) {
            super(context, LauncherAppState.INSTANCE);
            this.invariantProfile = idp;
            objectMap.put(LauncherAppState.INSTANCE, new LauncherAppState(this));
        }

    }


    /**
     * The preview has no drag layer, so any caller asking for one gets an
     * UnsupportedOperationException.
     */
    public DragLayer getDragLayer() {
        throw new UnsupportedOperationException();
    }

    public DeviceProfile getDeviceProfile() {
        return this.deviceProfile;
    }

    public Workspace getWorkspace() {
        return WorkspaceHelper.getWorkspace(this);
    }

    public void addDropTarget(DropTarget target) {
        DragDropHelper.addDropTarget(this, target);
    }

    public View.OnLongClickListener getItemLongClickListener() {
        return DragDropHelper.getItemLongClickListener(this);
    }

    public Hotseat getHotseat() {
        return this.hotseat;
    }

    /**
     * Returns null for any id other than those in cellLayouts, which here means any id but 1.
     */
    public CellLayout getCellLayout(int screenId) {
        return (CellLayout) this.cellLayouts.get(screenId);
    }

    public void addInScreen(View child, int container, int screenId, int cellX, int cellY, int spanX, int spanY) {
        DragDropHelper.addInScreen(this, child, container, screenId, cellX, cellY, spanX, spanY);
    }

    public Drawable bitmapToDrawable(Bitmap bitmap) {
        return WorkspaceHelper.bitmapToDrawable(this, bitmap);
    }

    public void applyItemInfo(View view, ItemInfo info) {
        DragDropHelper.applyItemInfo(this, view, info);
    }

    private void bindFolder(FolderInfo info) {
    }

    private void bindShortcut(ShortcutInfo info) {
        // The int cast makes the key box to Integer, matching the key put in the constructor. A
        // boxed Long would never equal it.
        CellLayout cellLayout = (CellLayout)this.cellLayouts.get((int) info.screenId);
        // Inflates with the cell layout as parent only for layout params; attach is false, and
        // applyItemInfo places the icon.
        BubbleTextView iconView = (BubbleTextView)this.inflater.inflate(R.layout.i, cellLayout, false);
        iconView.applyFromShortcutInfo(info, LauncherAppState.INSTANCE.get(this.context).getIconCache(), info.container);
        long container = info.container;
        // Only items on the desktop or in the hotseat get applyItemInfo.
        if (container == LauncherSettings.Favorites.CONTAINER_DESKTOP || container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            this.applyItemInfo(iconView, info);
        }

    }

    /**
     * Custom widgets get this renderer as their view context, others the context passed to the
     * constructor. The tag is set before applyItemInfo so the view carries its info when it is
     * placed.
     */
    private void bindAppWidget(LauncherAppWidgetInfo info, LauncherAppWidgetProviderInfo providerInfo) {
        AppWidgetHostView hostView;
        if (info.isCustomWidget()) {
            hostView = this.appWidgetHost.createWidgetView(this, info.appWidgetId, providerInfo);
        } else {
            hostView = this.appWidgetHost.createWidgetView(this.context, info.appWidgetId, providerInfo);
        }

        if (Utilities.ATLEAST_S && this.colorResources != null) {
            hostView.setColorResources(this.colorResources);
        }

        hostView.setTag(info);
        this.applyItemInfo(hostView, info);
    }

    /**
     * Does nothing when the provider map is null, even for custom widgets that never read it.
     */
    private void bindWidgetItem(LauncherAppWidgetInfo widgetInfo, Map appWidgetProviders) {
        if (appWidgetProviders == null)
            return;

        LauncherAppWidgetProviderInfo info = null;

        // Of the custom widgets only the three known class names produce provider info; any other
        // name leaves info null, and nothing is bound. Other widgets take theirs from the map,
        // keyed by provider and user as WidgetDelegate keeps them.
        if (widgetInfo.isCustomWidget() && widgetInfo.providerName != null) {
            String className = widgetInfo.providerName.getClassName();
            if (TextUtils.equals(className, WeatherWidget.class.getName())) {
                info = new LauncherAppWidgetProviderInfo(this, new WeatherWidget());
            } else if (TextUtils.equals(className, FreeStyleWidget.class.getName())) {
                info = new LauncherAppWidgetProviderInfo(this, new FreeStyleWidget(context));
            } else if (TextUtils.equals(className, PhotoFrameWidget.class.getName())) {
                info = new LauncherAppWidgetProviderInfo(this, new PhotoFrameWidget(context));
            }
        } else if (widgetInfo.isCustomWidget()) {
            // Custom widgets without a provider component are told apart by a reserved widget id
            if (widgetInfo.appWidgetId == Launcher.BOOST_WIDGET_ID) {
                // The boost widget is assembled by hand: a host view set to id -100 with weather
                // provider info, a ClearViewIconCircle child carrying the item as tag, and no
                // padding. It is placed directly; info stays null, so the method then returns at
                // the null check.
                LauncherAppWidgetHostView hostView = new LauncherAppWidgetHostView(context);
                View spaceView = new ClearViewIconCircle(context);
                hostView.setAppWidget(-100, new LauncherAppWidgetProviderInfo(this, new WeatherWidget()));
                hostView.addView(spaceView);
                hostView.setPadding(0, 0, 0, 0);
                spaceView.setTag(widgetInfo);
                applyItemInfo(hostView, widgetInfo);
            } else if (widgetInfo.appWidgetId == Launcher.WEATHER_WIDGET_ID) {
                // Binds straight away; info stays null here too, so the code below is skipped.
                bindAppWidget(widgetInfo, new LauncherAppWidgetProviderInfo(this, new WeatherWidget()));
            }
        } else {
            info = (LauncherAppWidgetProviderInfo) appWidgetProviders.get(new ComponentKey(widgetInfo.providerName, widgetInfo.user));
        }

        if (info == null) {
            return;
        }

        info = LauncherAppWidgetProviderInfo.fromProviderInfo(getApplicationContext(), info);

        bindAppWidget(widgetInfo, info);
    }

    /**
     * EXACTLY specs force the given size whatever the view's layout params ask for; layout then
     * places it at the origin.
     */
    private static void measureAndLayout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /**
     * Both filter calls read the same items with the same screen ids, so both lists hold every
     * current item. Each loop picks its own types. For example, an app widget on screen 1 sits in
     * both lists: the first loop skips it by default, and the second binds it.
     */
    private void bindItems(BgDataModel dataModel, Map appWidgetProviders) {
        ArrayList currentItems = new ArrayList();
        ArrayList otherItems = new ArrayList();
        ArrayList currentWidgets = new ArrayList();
        ArrayList otherWidgets = new ArrayList();
        // Screen ids come from cellLayouts, so only items on screen 1 count as current.
        IntSet screenIds = IntSet.fromIterable(this.cellLayouts.keySet());
        ModelUtils.filterCurrentWorkspaceItems(screenIds, dataModel.items, currentItems, otherItems);
        ModelUtils.filterCurrentWorkspaceItems(screenIds, dataModel.items, currentWidgets, otherWidgets);

        Iterator iterator = currentItems.iterator();
        ItemInfo item;
        while (iterator.hasNext()) {
            item = (ItemInfo)iterator.next();
            // Applications and shortcuts bind as shortcuts and then fall through to the break,
            // folders go to bindFolder, and every other type is skipped.
            switch (item.itemType) {
                case LauncherSettings.Favorites.ITEM_TYPE_APPLICATION:
                case LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT:
                    this.bindShortcut((ShortcutInfo)item);
                case 3:
                default:
                    break;
                case LauncherSettings.Favorites.ITEM_TYPE_FOLDER:
                    this.bindFolder((FolderInfo)item);
            }
        }

        iterator = currentWidgets.iterator();

        while (iterator.hasNext()) {
            item = (ItemInfo)iterator.next();
            switch (item.itemType) {
                case LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET:
                case LauncherSettings.Favorites.ITEM_TYPE_CUSTOM_APPWIDGET:
                    // With no provider map every widget is skipped. An exception from one widget
                    // is printed and the loop goes on to the next; the fall-through into default
                    // does nothing.
                    if (appWidgetProviders != null) {
                        try {
                            bindWidgetItem((LauncherAppWidgetInfo) item, appWidgetProviders);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                default:
            }
        }


        // Lays the tree out after binding so new children get sizes, then runs the visibility pass
        // a window would otherwise dispatch, and lays it out again for any change views make in
        // response.
        measureAndLayout(this.rootView, this.deviceProfile.shortSide, this.deviceProfile.longSide);
        this.dispatchVisibilityAggregated(this.rootView, true);

        measureAndLayout(this.rootView, this.deviceProfile.shortSide, this.deviceProfile.longSide);
        measureAndLayout(this.rootView, this.deviceProfile.shortSide, this.deviceProfile.longSide);
    }

    /**
     * Notifies a view when it is VISIBLE itself or when the state passed down is false. Children
     * get the parent's state ANDed with the parent's own visibility. Example: a GONE group under a
     * visible parent is not notified itself, and its children are told false.
     * onVisibilityAggregated exists only from Nougat on.
     */
    private void dispatchVisibilityAggregated(View view, boolean isVisible) {
        boolean thisVisible = view.getVisibility() == View.VISIBLE;
        if (thisVisible || !isVisible) {
            if (Utilities.ATLEAST_NOUGAT) {
                view.onVisibilityAggregated(isVisible);
            }
        }

        if (view instanceof ViewGroup) {
            isVisible = thisVisible && isVisible ? true : false;
            ViewGroup group = (ViewGroup)view;

            for(int i = 0; i < group.getChildCount(); ++i) {
                this.dispatchVisibilityAggregated(group.getChildAt(i), isVisible);
            }
        }
    }

    /**
     * Binds into the same layouts on each call and always returns the one root built in the
     * constructor.
     */
    public View renderView(BgDataModel dataModel, Map appWidgetProviders) {
        long lt = System.currentTimeMillis();
        this.bindItems(dataModel, appWidgetProviders);
        long cur = System.currentTimeMillis();
        String s = "getRenderedView: " + (cur - lt);
        return this.rootView;
    }

    /**
     * The older Factory entry point, routed to Factory2 with no parent.
     */
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return this.onCreateView(null, name, context, attrs);
    }

    /**
     * TextClock tags become clocks that use the renderer's handler. Any tag other than fragment
     * returns null, so LayoutInflater creates the view itself. A fragment tag's class must be a
     * FragmentWithPreview, or the cast throws. It gets the preview context and onCreatePreview
     * before onCreateView, with the XML parent as container, and its view takes android:id, -1
     * when absent.
     */
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if ("TextClock".equals(name)) {
            return new TextClock(context, attrs) {
                public Handler getHandler() {
                    return LauncherPreviewRenderer.this.handler;
                }
            };
        } else if (!"fragment".equals(name)) {
            return null;
        } else {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.O2);
            FragmentWithPreview fragment = (FragmentWithPreview)Fragment.instantiate(context, array.getString(R.styleable.O2_android_name));
            fragment.setPreviewContext(context);
            fragment.onCreatePreview(null);
            LayoutInflater fragmentInflater = LayoutInflater.from(context);
            ViewGroup container = (ViewGroup)parent;
            View fragmentView = fragment.onCreateView(fragmentInflater, container, null);
            int id = array.getInt(R.styleable.O2_android_id, -1);
            fragmentView.setId(id);
            return fragmentView;
        }
    }

    /**
     * Static accessor for the renderer's main-looper handler.
     */
    static Handler getRendererHandler(LauncherPreviewRenderer renderer) {
        return renderer.handler;
    }
}
