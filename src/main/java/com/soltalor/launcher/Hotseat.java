/*
 * Hosts the dock: a frame holding one CellLayout that is sized from settings, given an optional
 * shaped background, and seeded with an all-apps button that is stored in the favorites table.
 * onFinishInflate must run first, since it sets cellLayout and hotseatIndex, which the button
 * code, the mirror helpers and setOnLongClickListener read. Touches go through
 * onInterceptTouchEvent, which takes over the gesture once a mostly vertical move passes the touch
 * slop. After that, onTouchEvent feeds the fling detector, and onFling opens the apps view for
 * direction 3. setInsets and updateBackground share backgroundOffset and backgroundDrawable, and
 * setInsets resizes margins, padding and size by how much the insets changed since the last call.
 */
package com.soltalor.launcher;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.soltalor.launcher.gesture.FlingGesture;
import com.soltalor.launcher.setting.pref.ShapeDrawable;
import com.soltalor.launcher.settings.SettingData;
import com.soltalor.launcher.settings.SettingsProvider;
import com.soltalor.launcher.util.AppUtil;
import com.soltalor.launcher.util.FileUtil;
import com.midelor.AppsCustomizePagedView;
import com.midelor.compat.UserHandleCompat;
import com.midelor.compat.UserManagerCompat;
import com.midelor.theme.ThemeUtil;

import java.util.List;

public class Hotseat extends FrameLayout implements Insettable, FlingGesture.FlingListener {

    /**
     * Last insets applied. setInsets only adds the difference from this value, so it starts empty
     * and the first call applies the full insets.
     */
    private Rect insets = new Rect();
    /**
     * Inset given to the background drawable. setInsets sets it to the navigation bar height or 0,
     * and updateBackground reads it when it rebuilds the drawable.
     */
    private int backgroundOffset = 0;
    private CellLayout cellLayout;

    /**
     * Read in onFinishInflate from the app drawer icon position setting, and used as the all-apps
     * button's cell and screen id.
     */
    private int hotseatIndex;
    private int touchSlop;
    private final FlingGesture flingGesture;
    /**
     * Recorded at ACTION_DOWN and compared against later moves in detectVerticalSwipe.
     */
    protected float downY;
    protected float downX;
    protected float dragOffset;
    // 0: not intercepting, 5: vertical swipe detected
    private int interceptState = 0;
    /**
     * Holds the first pointer's id from ACTION_DOWN. Moves are ignored while it is still
     * INVALID_POINTER_ID.
     */
    protected int activePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * Holds the device profile's isLandscapeWithSide flag. The mirror helpers switch to column
     * placement when it is true.
     */
    private final boolean isLayoutRtl;
    private ActivityContext activityContext;
    private ShapeDrawable backgroundDrawable;

    public Hotseat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Hotseat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The context must resolve to an ActivityContext, or this cast throws ClassCastException.
        this.activityContext = (ActivityContext) WorkspaceHelper.fromContext(context);
        isLayoutRtl = this.activityContext.getDeviceProfile().isLandscapeWithSide();
        flingGesture = new FlingGesture();
        flingGesture.setFlingListener(this);
        touchSlop = ViewConfiguration.get(getContext()).getScaledPagingTouchSlop();
    }

    protected void handleMove(MotionEvent ev) {
        detectVerticalSwipe(ev, 1f);
    }

    protected void detectVerticalSwipe(MotionEvent ev, float multiplier) {
        // findPointerIndex returns -1 when the tracked pointer is not in this event. The intercept
        // state is then left unchanged.
        final int pointerIndex = ev.findPointerIndex(activePointerId);
        if (pointerIndex == -1) {
            return;
        }
        final float x = ev.getX(pointerIndex);
        final float y = ev.getY(pointerIndex);
        final int xDiff = (int) Math.abs(x - downX);
        final int yDiff = (int) Math.abs(y - downY);

        // Example: slop 16 with multiplier 1 gives 16. A move of dx 5, dy 20 sets state 5. A move
        // of dx 20, dy 20 passes both tests and is not intercepted. Once set, state 5 holds until
        // the next DOWN, UP or CANCEL.
        final int touchSlop = Math.round(multiplier * this.touchSlop);
        boolean xPaged = xDiff > touchSlop;
        boolean yPaged = yDiff > touchSlop;

        if (yPaged && !xPaged) {
            interceptState = 5;
        }
    }

    @Override
    public void onFling(int direction) {
        switch (direction) {
            // Only direction 3 is acted on, and any other direction is ignored.
            case 3: {
                if (activityContext instanceof Launcher) {
                    Launcher launcher = (Launcher) activityContext;
                    launcher.showAppsCustomize(true, AppsCustomizePagedView.ContentType.Applications, true);
                }
                break;
            }
        }
    }

    /**
     * In side-landscape mode the dock is one column: x is 0 and rows count from the bottom. With
     * countY 5, y 1 maps to row 3. Otherwise x is unchanged and the row is 0.
     */
    int mirrorX(int x) { return isLayoutRtl ? 0 : x; }
    int mirrorRow(int y) { return isLayoutRtl ? cellLayout.getCountY() - (y + 1) : 0; }
    /**
     * Reverses the index in side-landscape mode. With countY 5, i 0 gives 4. iconCount is not
     * read.
     */
    int mirrorIndex(int i, int iconCount) {
        return isLayoutRtl ? cellLayout.getCountY() - i - 1 : i; }

    public boolean hasMultipleShortcuts() {
        return cellLayout.getShortcutsAndWidgets().getChildCount() > 1;
    }

    CellLayout getLayout() {
        return cellLayout;
    }

    public Rect getmInsets() {
        return insets;
    }

    public boolean isHotseatIndex(int mCurrentPage) {
        return mCurrentPage == hotseatIndex;
    }

    public void addAllAppsButton() {
        // The layout is cleared before the setting check, so a position of -1 leaves the dock
        // empty rather than unchanged.
        cellLayout.removeAllViewsInLayout();
        final Context mContext=getContext();
        if(SettingData.getAppDrawerIconPosition(getContext())==-1) return;
        ContentResolver contentResolver=mContext.getContentResolver();
        String uri1=AppUtil.getLauncherActionUri("com.soltalor.launcher", "launcher_all_apps");
        // Looks for a favorite whose intent equals the launcher action URI. If none is found, it
        // queries again with the intent URI that carries the profile serial extra. If either query
        // finds a row, no button is added here.
        Cursor c = contentResolver.query(
                LauncherSettings.Favorites.CONTENT_URI,null,"intent = ?", new String[]{uri1}, null);
        if(c!=null && c.getCount()==0){
            c.close();
            Intent intents=AppUtil.getLauncherActionIntent("com.soltalor.launcher", "launcher_all_apps");
            List<UserHandleCompat> profiles = UserManagerCompat.getInstance(mContext).getUserProfiles();
            if (profiles != null && profiles.size() > 0) {
                intents.putExtra("profile", UserManagerCompat.getInstance(mContext).getSerialNumberForUser(UserHandleCompat.myUserHandle()));
            }

            c=contentResolver.query(
                    LauncherSettings.Favorites.CONTENT_URI,null,"intent = ?", new String[]{intents.toUri(0)}, null);
        }
        if(c!=null && c.getCount()>0){
            c.close();
            return;
        }
        // Reached only when no row matched or the cursor is null. Errors from close are ignored.
        if(c!=null)
            try {
                c.close();
            }catch (Exception e){
            }

        final BubbleTextView view = (BubbleTextView) LayoutInflater.from(mContext)
                .inflate(R.layout.all_apps_button, cellLayout, false);

        // Restore the drawable for the button
        Drawable all_icon=null;
        // When a theme file name is set and both PNGs exist, a pressed/default state list is
        // built. The pressed state must be added first, because the empty state set matches every
        // state.
        String theme = ThemeUtil.getThemeFileName(getContext());
        String themePkgName = SettingData.getThemePackageName(getContext());
            if (!TextUtils.isEmpty(theme)) {
                String allapps_path = SettingData.themePlayPath + theme + "/allapps.png";
                String allapps_pressde_path = SettingData.themePlayPath + theme + "/allapps_pressed.png";
                if (FileUtil.fileExists(allapps_pressde_path) && FileUtil.fileExists(allapps_path)) {
                    Drawable allapps = Drawable.createFromPath(allapps_path);
                    Drawable allapps_pressed = Drawable.createFromPath(allapps_pressde_path);
                    StateListDrawable stateListDrawable = new StateListDrawable();
                    all_icon = stateListDrawable;
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, allapps_pressed);
                    stateListDrawable.addState(new int[0], allapps);
                }
            }
            // Falls back to a bundled drawable chosen by theme package name. Any other package
            // gets the generic icon, rendered to an icon bitmap and wrapped in FastBitmapDrawable.
            if (all_icon == null) {
                if (TextUtils.equals("com.soltalor.launcher", themePkgName)
                        || TextUtils.equals("com.soltalor.launcher_unity", themePkgName)) {
                    all_icon = mContext.getResources().getDrawable(R.drawable.ic_all_apps_default);
                } else if (TextUtils.equals("com.soltalor.launcher.s8", themePkgName)
                        || TextUtils.equals("com.soltalor.launcher.s8_unity", themePkgName)) {
                    all_icon = mContext.getResources().getDrawable(R.drawable.ic_all_apps_s8);
                } else if (TextUtils.equals("com.soltalor.launcher.s20", themePkgName)) {
                    all_icon = mContext.getResources().getDrawable(R.drawable.ic_all_apps_s20);
                } else {
                    Bitmap bitmap = com.midelor.Utilities.createIconBitmap(mContext.getResources().getDrawable(R.drawable.ic_all_apps), getContext());
                    all_icon = new FastBitmapDrawable(bitmap);
                }
            }
            if (activityContext instanceof Launcher) {
                final Launcher mLauncher = (Launcher) activityContext;
                mLauncher.setAllAppsIcon(all_icon);
            }
            // A StateListDrawable is set directly as the top compound drawable so its pressed
            // state still works. Other drawables go through setIcon.
            if (all_icon instanceof StateListDrawable) {
                view.setCompoundDrawables(null, all_icon, null, null);
            } else {
                view.setIcon(all_icon);
            }
       // The label is hidden in landscape or when dock labels are off. The content description is
       // set either way, so accessibility still has a name.
       if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE || !SettingData.isDockLabelEnabled(getContext()) ) {
            view.setText("");
        } else {
            view.setText(mContext.getString(R.string.all_apps_button_label));
            view.setCompoundDrawablePadding(Utilities.pxFromDp(3f,getResources().getDisplayMetrics()));
        }
        view.setContentDescription(mContext.getString(R.string.all_apps_button_label));

        view.setOnKeyListener(new HotseatIconKeyEventListener());

        // Note: We do this to ensure that the hotseat is always laid out in the orientation of
        // the hotseat in order regardless of which orientation they were added
        int x = mirrorX(hotseatIndex);
        int y = mirrorRow(hotseatIndex);
        
        CellLayout.LayoutParams lp = new CellLayout.LayoutParams(x, y, 1, 1);
        lp.canReorder = true;

        // A freshly inflated button gets a ShortcutInfo here and is written to the database at the
        // cell just computed. It uses container -101, and screenId is set to hotseatIndex.
        if(view.getTag()==null){
            ShortcutInfo info=new ShortcutInfo();
            info.title=getResources().getString(R.string.all_apps_button_label);

            Intent.ShortcutIconResource iconResources=new Intent.ShortcutIconResource();
            iconResources.packageName=mContext.getPackageName();
            iconResources.resourceName = "com.soltalor.launcher:drawable/"+"all_apps_button_icon";
            info.iconResource=iconResources;
            Bitmap bitmap = null;
            // getCurrent picks the state-list entry that matches the view's current state. If
            // there is none, the bitmap comes from the named drawable resource.
            if (all_icon.getCurrent() != null) {
                bitmap = Utilities.createIconBitmap(all_icon.getCurrent(), getContext());
            } else {
                bitmap = Utilities.createIconBitmapFromResource(info.iconResource.packageName, info.iconResource.resourceName, getContext());
            }
            info.iconBitmap = bitmap;
            info.originalIconBitmap = bitmap;
            info.container= -101L;
            info.screenId=hotseatIndex;

            info.intent= AppUtil.getLauncherActionIntent(mContext.getPackageName(), "launcher_all_apps");
            info.cellX=lp.cellX;
            info.cellY=lp.cellY;
            info.spanX=1;
            info.spanY=1;
            view.setTag(info);
            LauncherModel.addOrMoveItemInDatabase(mContext, info, -101L
                            ,info.screenId, info.cellX, info.cellY);
        }
        // Touch, click, long-click and focus handling come from Launcher only. In any other
        // activity context the button has no click handler set here.
        if (activityContext instanceof Launcher) {
            final Launcher mLauncher = (Launcher) activityContext;
            view.setOnTouchListener(mLauncher.getHapticFeedbackTouchListener());
            view.setOnClickListener(mLauncher);
            view.setOnLongClickListener(mLauncher);
            view.setOnFocusChangeListener(mLauncher.focusHandler);
        }
        // Index -1 appends the button to the children of the cell layout.
        cellLayout.addViewToCellLayout(view, -1, view.getId(), lp, true);
    }

    /**
     * Rebuilds the dock background from settings and clears it when the feature is off. The alpha
     * setting is a transparency percent: 80 gives (20/100)*255 = 51, 0 gives opaque 255, and 33
     * gives 170 after truncation.
     */
    public void updateBackground() {
        ShapeDrawable d = null;
        if (SettingsProvider.getBoolean(getContext(), "ui_dock_background_enable", false)) {
            int shape = SettingsProvider.getInt(getContext(), "ui_dock_background_shape", 2);
            int color = SettingsProvider.getColor(getContext(), "ui_dock_background_color",
                    R.color.hotseat_background_color);
            int a = SettingsProvider.getInt(getContext(), "ui_dock_background_alpha", 80);
            boolean navBarEnabled = SettingsProvider.getBoolean(getContext(), "ui_dock_navigation_bar_enable", false);
            backgroundDrawable = new ShapeDrawable(getContext(), shape, color, (int) ((100 - a) / 100f * 255f), navBarEnabled);
            backgroundDrawable.setHidden(false);
            backgroundDrawable.setInset(backgroundOffset);
            d = backgroundDrawable;
        }
        setBackgroundDrawable(d);
    }

    @Override
    protected void onFinishInflate() {
        // Load the all apps button
        super.onFinishInflate();

        // The order here matters: cellLayout and hotseatIndex must be set before addAllAppsButton
        // reads them. A phone in landscape gets 1 column by N rows, and every other case gets N
        // columns by 1 row.
        final DeviceProfile grid = activityContext.getDeviceProfile();
        hotseatIndex = SettingData.getAppDrawerIconPosition(getContext());
        cellLayout = findViewById(R.id.hotseat_layout);

        if(grid.isLandscape && !grid.isTabletHome) {
            cellLayout.setGridSize(1, SettingData.getDockIcons(getContext()));
        }else {
            cellLayout.setGridSize(SettingData.getDockIcons(getContext()), 1);
        }
        cellLayout.setIsHotseat(true);
        updateBackground();

        addAllAppsButton();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With no children, the default framework behavior is used.
        if (getChildCount() <= 0) {
            return super.onInterceptTouchEvent(ev);
        }
        Workspace workspace = activityContext.getWorkspace();
        // Touches are never intercepted while the workspace is changing state.
        if(workspace != null && activityContext.getWorkspace().isSwitchingState()){
            return false;
        }

        final int action = ev.getAction();

        // ACTION_MASK removes the pointer-index bits. Secondary pointer down and up events
        // therefore fall through and change nothing.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE: {
                if (activePointerId != MotionEvent.INVALID_POINTER_ID) {
                    handleMove(ev);
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();
                // Remember location of down touch
                downX = x;
                downY = y;
                dragOffset = 0;
                // A new gesture re-anchors the start point and clears any earlier intercept.
                activePointerId = ev.getPointerId(0);
                interceptState = 0;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release the drag
                interceptState = 0;
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent, which is the only place
        // the fling detector sees events.
        return interceptState != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        flingGesture.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public void setInsets(Rect insets) {
        FrameLayout.LayoutParams lp = (LayoutParams) getLayoutParams();
        lp.topMargin += insets.top - this.insets.top;
        lp.leftMargin += insets.left - this.insets.left;
        lp.rightMargin += insets.right - this.insets.right;
        boolean hasMenuKey = ViewConfiguration.get(getContext()).hasPermanentMenuKey();
        boolean hasBackKey = Build.BRAND != null && Build.BRAND.equals("Meizu");
        boolean isLandscape = false;
        DeviceProfile grid = null;
        // The device profile is read only when LauncherAppState exists. Otherwise grid stays null
        // and portrait handling is used.
        if (LauncherAppState.getInstanceOrNull(getContext()) != null) {
            grid = activityContext.getDeviceProfile();
            isLandscape = grid.isLandscape && !grid.isTabletHome;
        }
        if (!hasMenuKey && !hasBackKey) {
            backgroundOffset = Utilities.getNavigationBarHeight(getResources());

            int paddingLeft = getPaddingLeft();
            int paddingTop = getPaddingTop();
            if (!isLandscape) {
                setPadding(paddingLeft, paddingTop, getPaddingRight(),
                        getPaddingBottom() + (insets.bottom - this.insets.bottom));
                lp.height += (insets.bottom - this.insets.bottom);
            } else {
                setPadding(paddingLeft, paddingTop, getPaddingRight() + (insets.right - this.insets.right),
                        getPaddingBottom());
                lp.width += (insets.right - this.insets.right);
                lp.rightMargin -= (insets.right - this.insets.right);
            }

            // lp.height > 0 leaves out the negative MATCH_PARENT and WRAP_CONTENT values. The
            // drawable inset is 0 when the height equals hotseatSize, and the navigation bar
            // height otherwise.
            if (grid != null && lp.height > 0 && backgroundDrawable != null) {
                if (lp.height == grid.hotseatSize) {
                    backgroundOffset = 0;
                    backgroundDrawable.setInset(0);
                } else {
                    backgroundOffset = Utilities.getNavigationBarHeight(getResources());
                    backgroundDrawable.setInset(backgroundOffset);
                }
            }
        }
        // Keeps the reference so the next call can compute its deltas.
        this.insets = insets;
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        cellLayout.setOnLongClickListener(l);
    }
}
