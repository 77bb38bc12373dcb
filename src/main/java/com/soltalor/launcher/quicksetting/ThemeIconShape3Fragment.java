/*
 * Lets the user pick one of four icon shapes by swiping through full-size home screen previews,
 * then apply the chosen one. View setup sizes the preview cells from the window, fills the
 * parallel key and title lists, and attaches a horizontal snapping pager. Each page holds a
 * wallpaper image, a checkable title and a four-column icon grid. Preview icons are built off the
 * UI thread: four LauncherAppState objects each get an icon config read from a bundled JSON file,
 * build up to twelve shortcuts, and hand them to that page's grid adapter on the UI thread.
 * Applying saves the selected shape key and icon color option, then restarts the launcher.
 */
package com.soltalor.launcher.quicksetting;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.collection.SparseArrayCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.window.layout.WindowMetricsCalculatorCompat;

import com.android.wallpaper.util.IconColorOptionBean;
import com.soltalor.launcher.InvariantDeviceProfile;
import com.soltalor.launcher.LauncherAppState;
import com.soltalor.launcher.R;
import com.soltalor.launcher.ShortcutInfo;
import com.soltalor.launcher.databinding.ThemeIconShape2layoutBinding;
import com.soltalor.launcher.databinding.ThemeIconShapeItem2Binding;
import com.soltalor.launcher.graphics.LauncherPreviewRenderer;
import com.soltalor.launcher.util.FileUtil;
import com.soltalor.launcher.util.OsUtil;
import com.google.gson.Gson;
import com.midelor.AppInfo;
import com.midelor.DeviceProfileManager;
import com.midelor.IconCache;
import com.midelor.Utilities;
import com.midelor.compat.LauncherActivityInfoCompat;
import com.midelor.compat.LauncherAppsCompat;
import com.midelor.compat.UserHandleCompat;
import com.midelor.theme.ThemeUtil;
import com.midelor.util.AsynHttpRequest;
import com.midelor.util.CollectionUtils;
import com.midelor.util.ScreenUtils;

import iconconfig.IconConfig;

import java.util.ArrayList;
import java.util.List;

import iconshape.IconShapeRenderer;
import iconshape.IconShapeSettings;

public class ThemeIconShape3Fragment extends Fragment {

    /**
     * Width in pixels of one preview page, set by updateLayoutSize; it also drives the icon cell
     * size and the pager's side offsets.
     */
    int cellWidth;

    /**
     * Height in pixels of the wallpaper image and preview frame, derived from cellWidth by
     * updateLayoutSize.
     */
    int cellHeight;

    private ThemeIconShape2layoutBinding binding;

    private ThemeSelectFragment.ThemeInfo themeInfo;
    /**
     * Titles, shape keys and icon configs are parallel lists indexed by page position 0 to 3;
     * titles and keys are filled in setupViews, configs by loadPreviewStates in page order.
     */
    private final ArrayList titles = new ArrayList();
    private final ArrayList themeKeys = new ArrayList();
    private final ArrayList iconResIds = new ArrayList();
    private final ArrayList iconConfigs = new ArrayList();
    /**
     * Static, so every instance shares it; when null, pages show placeholderResId instead, and
     * onDestroy resets it to null.
     */
    public static Bitmap previewBitmap = null;

    public static int placeholderResId = R.drawable.b7;
    public boolean loaded = false;
    private IconShapeRenderer shapeRenderer;
    private HandlerThread previewThread;
    private Handler previewHandler;

    ArrayList previewItems = new ArrayList();
    PreviewContainerAdapter containerAdapter = new PreviewContainerAdapter();

    /**
     * Holds one bare ImageView per icon in a page's grid; no layout is inflated for it.
     */
    static class PreviewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;

        public PreviewHolder(ImageView itemView) {
            super(itemView);
            this.iconView = itemView;
        }
    }

    /**
     * Grid adapter for one page's preview icons. It keeps its own copy of the list it is given, so
     * later changes to the caller's list do not reach it until replaceItems is called.
     */
    class PreviewAdapter extends RecyclerView.Adapter<PreviewHolder> {
        ArrayList items = new ArrayList();

        String themeKey;

        public PreviewAdapter(ArrayList items, String themeKey) {
            super();

            for (int i = 0; i < items.size(); i++) {
                ShortcutInfo info = (ShortcutInfo) items.get(i);
                this.items.add(info);
            }

            this.themeKey = themeKey;
        }

        /**
         * Copies the new items into the adapter's own list and rebinds every cell; it is reached
         * on the UI thread through updateAdapter. The cast to ShortcutInfo makes a list holding
         * other types fail here rather than at bind time.
         */
        public void replaceItems(ArrayList items) {
            this.items.clear();

            for (int i = 0; i < items.size(); i++) {
                ShortcutInfo info = (ShortcutInfo) items.get(i);
                this.items.add(info);
            }

            refreshItems();
        }

        private void refreshItems() {
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public PreviewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView v = new ImageView(getActivity());
            return new PreviewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull PreviewHolder holder, int position) {

            ViewGroup.LayoutParams layoutParams = holder.iconView.getLayoutParams();
            if(layoutParams==null){
                layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                holder.iconView.setLayoutParams(layoutParams);
            }
            // Square cells, a quarter of the page width after a 4 dp allowance: with cellWidth 540
            // and 3 px per dp, (540 - 12) / 4 = 132 px. The 16 padding below is in raw pixels, not
            // dp.
            layoutParams.width=layoutParams.height = (cellWidth - ScreenUtils.INSTANCE.dpToPx(4)) / 4;
            holder.iconView.setPadding(16, 16, 16, 16);
            // Shows previewIcon, which setupShortcutIcon and loadDefaultWorkspace fill; an item
            // whose previewIcon is null leaves the cell empty.
            holder.iconView.setImageBitmap(((ShortcutInfo) items.get(position)).previewIcon);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    class PageHolder extends RecyclerView.ViewHolder {

        private ThemeIconShapeItem2Binding binding;

        PageHolder(ThemeIconShapeItem2Binding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Pager adapter with one page per shape. Grid adapters are cached by position in adapters, so
     * binding and the background loader use the same instance for a page.
     */
    class PreviewContainerAdapter extends RecyclerView.Adapter<PageHolder> {

        /**
         * Maps page position to PreviewAdapter; every access synchronizes on this object because
         * loadPreviewStates reads and writes it from a worker thread.
         */
        SparseArrayCompat adapters = new SparseArrayCompat();

        @NonNull
        @Override
        public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            return new PageHolder(ThemeIconShapeItem2Binding.inflate(getLayoutInflater(),
                    parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PageHolder holder, int position) {

            // Sizes the wallpaper and frame to one cell and the grid to the cell width, so every
            // page matches the pager offsets computed from cellWidth.
            ViewGroup.LayoutParams vis = holder.binding.wallpaperImage.getLayoutParams();
            if (vis != null) {
                vis.width = cellWidth;
                vis.height = cellHeight;
            }
            ViewGroup.LayoutParams lp = holder.binding.previewFrame.getLayoutParams();
            if (lp != null) {
                lp.width = cellWidth;
                lp.height = cellHeight;
            }
            ViewGroup.LayoutParams viewLp = holder.binding.iconGrid.getLayoutParams();
            if (viewLp != null) {
                viewLp.width = cellWidth;
            }

            if (previewBitmap != null) {
                holder.binding.wallpaperImage.setImageBitmap(previewBitmap);
            } else {
                holder.binding.wallpaperImage.setImageResource(placeholderResId);
            }

            PreviewAdapter previewAdapter;
            // Whichever of binding and loadPreviewStates reaches a position first creates its grid
            // adapter. A page bound before loading finishes starts from the fragment's
            // previewItems list and gets the loaded icons later through replaceItems.
            synchronized (adapters) {
                previewAdapter = (PreviewAdapter) adapters.get(position);
                if (previewAdapter == null) {
                    previewAdapter = new PreviewAdapter(previewItems, (String) themeKeys.get(position));
                    adapters.put(position, previewAdapter);
                }
            }

            holder.binding.shapeTitle.setText((CharSequence) titles.get(position));
            // The checked title marks the selected shape; the click listener below moves this
            // mark.
            holder.binding.shapeTitle.setChecked(position == selectedPosition);
            // Reverse layout stacks rows from the bottom edge, so the first adapter items sit in
            // the lowest row.
            holder.binding.iconGrid.setLayoutManager(new GridLayoutManager(
                    getActivity(), 4, RecyclerView.VERTICAL, true));
            if (holder.binding.iconGrid.getAdapter() != previewAdapter) {
                holder.binding.iconGrid.setAdapter(previewAdapter);
            }
            // Pages are recycled and rebound, so the previous decoration is removed first;
            // otherwise each bind would stack another 12 dp offset.
            if (holder.binding.iconGrid.getItemDecorationCount() > 0) {
                RecyclerView.ItemDecoration itemDecoration = holder.binding.iconGrid.getItemDecorationAt(0);
                holder.binding.iconGrid.removeItemDecoration(itemDecoration);
            }
            holder.binding.iconGrid.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    int position = parent.getChildAdapterPosition(view);
                    {
                        // Adapter positions 0 to 3 form the first row, which with the reversed
                        // layout is the bottom row; it gets 12 dp above it.
                        if (position < 4) {
                            outRect.top = ScreenUtils.INSTANCE.dpToPx(12);
                        }
                    }
                }
            });

            holder.binding.itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the holder's current position rather than the captured position, which
                    // can be stale after the holder is reused. Both old and new pages are rebound
                    // so only one title stays checked.
                    if (selectedPosition == holder.getAbsoluteAdapterPosition()) return;
                    int old = selectedPosition;
                    selectedPosition = holder.getAbsoluteAdapterPosition();
                    notifyItemChanged(old);
                    notifyItemChanged(selectedPosition);
                }
            });

            // Rebinds the grid even when its adapter was already attached.
            previewAdapter.refreshItems();
        }

        @Override
        public int getItemCount() {
            // Fixed at four, matching the four keys and titles added in setupViews; binding reads
            // those lists by position.
            return 4;
        }
    }

    public void setThemeInfo(ThemeSelectFragment.ThemeInfo themeInfo) {
        this.themeInfo = themeInfo;
    }

    /**
     * Index of the chosen shape page; applyTheme reads it to pick the shape key and icon config.
     */
    private int selectedPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupViews needs binding to be set, since it changes margins and attaches the pager
        // adapter.
        binding = DataBindingUtil.inflate(inflater, R.layout.theme_icon_shape_2layout, container, false);
        setupViews();
        return binding.getRoot();
    }

    /**
     * Applies each shape's icon config to its preview IconCache and loads the preview icons.
     */
    private void loadPreviewStates(ArrayList states, Context context) {
        // Runs on a worker thread and expects states to hold at least four entries, one per page,
        // in page order.
        for (int i = 0; i < 4; ++i) {

            LauncherAppState state = (LauncherAppState) states.get(i);
            // Preview flags and the theme package are set on each state's own icon cache before
            // its config is applied.
            state.getIconCache().previewMode = true;
            state.getIconCache().previewOnly = true;
            state.getIconCache().setThemePackage("com.welrovan.theme.wallpaper_adapter");

            // Page i reads icon_cfg_adapter(i + 1).json: page 0 reads adapter1, page 3 reads
            // adapter4.
            String jsonCustomConfig = FileUtil.readFileText(context, "icon_cfg_adapter1.json");
            if (i == 0) {
                jsonCustomConfig = FileUtil.readFileText(context, "icon_cfg_adapter1.json");
            } else if (i == 1) {
                jsonCustomConfig = FileUtil.readFileText(context, "icon_cfg_adapter2.json");

            } else if (i == 2) {
                jsonCustomConfig = FileUtil.readFileText(context, "icon_cfg_adapter3.json");
            } else if (i == 3) {
                jsonCustomConfig = FileUtil.readFileText(context, "icon_cfg_adapter4.json");
            }

            IconConfig config = new IconConfig(state.getContext());
            config.parse(jsonCustomConfig);
            // Configs are appended in loop order, so index i matches page i; applyTheme checks the
            // size because Apply may be pressed before all four are added.
            iconConfigs.add(config);

            state.getIconCache().setIconConfig(config);

            // Built with this state's configured icon cache, so each page shows icons for its own
            // config.
            ArrayList previewItems = loadDefaultWorkspace(state);

            PreviewAdapter adapter;
            // Shares the adapter cache with onBindViewHolder on the UI thread.
            synchronized (containerAdapter.adapters) {
                adapter = (PreviewAdapter) containerAdapter.adapters.get(i);
                if (adapter == null) {
                    adapter = new PreviewAdapter(previewItems, (String) themeKeys.get(i));

                    containerAdapter.adapters.put(i, adapter);
                }
            }

            // The fragment may already be detached when loading ends, and then no update is
            // posted; adapter changes must happen on the UI thread, hence runOnUiThread.
            if (getActivity() != null) {
                PreviewAdapter finalAdapter = adapter;
                getActivity().runOnUiThread(() -> {
                    updateAdapter(finalAdapter, previewItems);
                });
            }

        }
    }

    private static void updateAdapter(PreviewAdapter adapter, ArrayList previewItems) {
        adapter.replaceItems(previewItems);
    }

    private void prepareStates() {
        // All four preview contexts share one InvariantDeviceProfile built from the activity.
        InvariantDeviceProfile idp = new InvariantDeviceProfile(getActivity());

        // The activity is captured here while attached; the worker uses this reference instead of
        // calling getActivity later.
        Context context = getActivity();
        ArrayList states = new ArrayList();
        for (int i = 0; i < 4; ++i) {
            ContextThemeWrapper context1 = new ContextThemeWrapper(getActivity(), R.style.c);
            final LauncherPreviewRenderer.PreviewContext previewContext = new LauncherPreviewRenderer.PreviewContext(context1, idp);
            // A state is fetched for each separate PreviewContext, giving loadPreviewStates one
            // state per page to configure.
            final LauncherAppState newApp = (LauncherAppState) LauncherAppState.INSTANCE.get(previewContext);
            states.add(newApp);
        }

        // Icon config parsing and icon loading run off the UI thread.
        AsynHttpRequest.execute(() -> {
            loadPreviewStates(states, context);
        });
    }

    // Get default Favorite App
    public static ArrayList loadDefaultWorkspace(LauncherAppState state) {

        // Builds up to twelve preview items: eight fixed launcher and system shortcuts first, then
        // favorite apps, with at most two favorites that the theme names an icon for moved to the
        // front of the favorites.
        ArrayList previewItems = new ArrayList();
        Context context = state.getContext();
        ArrayList appShortcuts = loadFavoritedShortcuts(state.getContext(), state.getIconCache());
        IconCache iconCache = state.getIconCache();

        ArrayList withCustomIcon = new ArrayList();
        for (int i = 0; i < appShortcuts.size(); ++i) {
            ShortcutInfo info = (ShortcutInfo) appShortcuts.get(i);
            // Passes an existing preview icon through Utilities.createIconBitmap, as
            // setupShortcutIcon does for the fixed shortcuts.
            if (info.previewIcon != null) {
                BitmapDrawable d = (BitmapDrawable) (new BitmapDrawable(info.previewIcon));
                info.previewIcon = Utilities.createIconBitmap(d, context);
            }

            // Favorites with no icon name in the current theme stay in place; those with one are
            // collected.
            if (TextUtils.isEmpty(iconCache.getTheme().getIconName(info.getTargetKey().toString()))) {
                continue;
            }

            withCustomIcon.add(info);
        }
        StringBuilder v = new StringBuilder().append("loadDefaultWorkspace: themeName=").append(iconCache.getTheme());


        // All themed favorites are removed and only the first two return at the front; further
        // ones are dropped. Example: favorites A, B, C, D, E with B, D and E themed become B, D,
        // A, C.
        appShortcuts.removeAll(withCustomIcon);
        appShortcuts.addAll(0, withCustomIcon.subList(0, Math.min(2, withCustomIcon.size())));

        // Phone icon
        ShortcutInfo phone = new ShortcutInfo();
        // Each fixed shortcut starts from a bundled drawable, which setupShortcutIcon may replace
        // with a themed icon for its component.
        phone.title = "Phone";
        phone.componentName = new ComponentName("com.android.contacts", "com.android.contacts.TwelveKeyDialer");
        setupShortcutIcon(context, phone, state.getIconCache(), R.drawable.x4);
        previewItems.add(phone);

        // Messages Icon
        ShortcutInfo message = new ShortcutInfo();
        message.title = "Sms";
        message.componentName = new ComponentName("com.android.mms", "com.android.mms.ui.ConversationComposer");
        setupShortcutIcon(context, message, state.getIconCache(), R.drawable.z4);
        previewItems.add(message);

        // Camera icon
        ShortcutInfo camera = new ShortcutInfo();
        camera.title = "Camera";
        camera.componentName = new ComponentName("com.android.camera", "com.android.camera.Camera");
        setupShortcutIcon(context, camera, state.getIconCache(), R.drawable.u4);
        previewItems.add(camera);

        // Internet icon
        ShortcutInfo browser = new ShortcutInfo();
        browser.title = "Browser";
        browser.componentName = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        setupShortcutIcon(context, browser, state.getIconCache(), R.drawable.s4);
        previewItems.add(browser);

        //Setting icon
        ShortcutInfo settings = new ShortcutInfo();
        settings.title = "Setting";
        settings.componentName = new ComponentName("com.soltalor.launcher", "launcher_setting");
        setupShortcutIcon(context, settings, state.getIconCache(), R.drawable.B4);
        previewItems.add(settings);

        //Theme icon
        ShortcutInfo theme = new ShortcutInfo();
        theme.title = "Theme";
        theme.componentName = new ComponentName("com.soltalor.launcher", "desktop_theme");
        setupShortcutIcon(context, theme, state.getIconCache(), R.drawable.N2);
        previewItems.add(theme);

        //Toolbox icon
        ShortcutInfo toolbox = new ShortcutInfo();
        toolbox.title = "Toolbox";
        toolbox.componentName = new ComponentName("com.soltalor.launcher", "ic_tool_box");
        setupShortcutIcon(context, toolbox, state.getIconCache(), R.drawable.i4);
        previewItems.add(toolbox);

        //ThemeIcons 图标
        ShortcutInfo themeIcons = new ShortcutInfo();
        themeIcons.title = "ThemeIcons";
        themeIcons.componentName = new ComponentName("com.soltalor.launcher", "ic_themed_icon");
        setupShortcutIcon(context, themeIcons, state.getIconCache(), R.drawable.h4);
        previewItems.add(themeIcons);

        // fill up the rest of the items in theses category
        for (int i = 0; i < appShortcuts.size(); ++i) {
            previewItems.add((ShortcutInfo) appShortcuts.get(i));

            // Checked after adding, so with eight fixed items at most four favorites are added;
            // with no favorites the list has eight items.
            if (previewItems.size() >= 12) {
                break;
            }
        }

        return previewItems;
    }

    //get default shortcut icon app
    public static ArrayList loadFavoritedShortcuts(Context context, IconCache iconCache) {
        ArrayList results = new ArrayList();

        // Excluded packages are removed before the empty check, so a saved list holding only them
        // also falls back to the twelve defaults.
        ArrayList names = FileUtil.loadPackageNames(context);
        names.remove("com.google.android.googlequicksearchbox");
        names.remove("com.android.gallery3d");
        if (names.size() == 0) {
            names.add("com.facebook.katana");
            names.add("com.twitter.android");
            names.add("com.whatsapp");
            names.add("com.tencent.mm");
            names.add("com.tencent.mobileqq");
            names.add("jp.naver.line.android");
            names.add("com.skype.rover");
            names.add("com.kakao.talk");
            names.add("com.instagram.android");
            names.add("com.android.vending");
            names.add("com.google.android.gm");
            names.add("com.evernote");
        }

        ArrayList items = new ArrayList();
        ContentValues values = new ContentValues();


        final InvariantDeviceProfile inv = LauncherAppState.getInstance(context).getInvariantDeviceProfile();

        // A null cache falls back to the app's shared IconCache.
        if (iconCache == null) {
            iconCache = LauncherAppState.getInstance(context).getIconCache();
        }
        // Collects at most numRows * 3 apps; with 5 rows the loop stops once 15 are added.
        int maxRows = inv.numRows;
        for (String name : (ArrayList<String>) names) {
            if (items.size() >= maxRows * 3) break;
            try {
                // Each package is resolved to its first launchable activity for the current user;
                // packages with no activities are skipped, and any exception skips that package
                // too.
                List rs = LauncherAppsCompat.getInstance(context).getActivityList(name, UserHandleCompat.myUserHandle());
                if (CollectionUtils.isNotEmpty(rs)) {
                    AppInfo appInfo = new AppInfo(context, (LauncherActivityInfoCompat) rs.get(0), UserHandleCompat.myUserHandle(), iconCache);
                    iconCache.getTitleAndIcon(appInfo, (LauncherActivityInfoCompat) rs.get(0), false);
                    new StringBuilder().append("loadFavoritedShortcutPreview: info=").append(appInfo);
                    ShortcutInfo shortcutInfo = new ShortcutInfo(appInfo);
                    items.add(shortcutInfo);
                }
            } catch (Exception e) {

            }
        }
        return items;
    }


    private void updateLayoutSize() {
        // Needs an attached context; without one, cellWidth and cellHeight stay zero.
        if (getContext() == null) return;

        float a = 0;
        float b = 0;

        DisplayMetrics dm = getResources().getDisplayMetrics();

        Rect win = WindowMetricsCalculatorCompat.INSTANCE.computeCurrentWindowMetrics(getActivity()).getBounds();
        // Height over width of the current window, for example 2400 / 1080 = 2.22.
        final float ratio = (win.height() * 1f / win.width());

        // Windows at least 2.11 times taller than wide get wider, taller cells; shorter ones get
        // smaller cells and halved top and bottom margins.
        if (!(ratio < 2.11f)) {
            a = 0.67f;
            b = 2.05f;
        } else {
            a = 0.5f;
            b = 1.77f;
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) binding.applyButton.getLayoutParams();
            layoutParams.bottomMargin /= 2;

             layoutParams = (ViewGroup.MarginLayoutParams) binding.topLayout.getLayoutParams();

            layoutParams.topMargin /= 2;
            binding.topLayout.setLayoutParams(layoutParams);
        }
        // Based on the shorter display side. Example: 1080 x 2400 gives 1080 * 0.67 = 723 px wide
        // and 723 * 2.05 = 1482 px tall; 1080 x 1920 (ratio 1.78) gives 540 x 955.
        cellWidth = (int) (Math.min(dm.widthPixels, dm.heightPixels) * a);
        cellHeight = (int) (cellWidth * b);
    }

    private void onApplyClicked(View v) {
        applyThemeAsync();
    }

    private void applyThemeAsync() {
        // The activity is captured on the UI thread; without one nothing is applied.
        final Activity activity = getActivity();
        if (activity == null) return;


        AsynHttpRequest.execute(() -> {
            applyTheme(activity);
        });
    }

    private void applyTheme(Activity activity) {

        // Runs on a worker thread; cached icons and theme state are cleared before the new theme
        // settings are written.
        IconCache iconCache = LauncherAppState.getInstance(activity).getIconCache();
        iconCache.resetThemeState();
        iconCache.clearIconCache();

        ThemeUtil.setThemeName(activity,"");
        // Uses the same theme package that loadPreviewStates set on the preview icon caches.
        ThemeUtil.setThemePackage(activity,"com.welrovan.theme.wallpaper_adapter");
        ThemeUtil.setThemeChanged(activity,true);

        //save icon shape
        String shapeKey = (String) themeKeys.get(selectedPosition);
        // The selected page index maps to its key, for example position 2 saves squircle.
        IconShapeSettings.saveIconShape(activity,shapeKey);


        // Skipped when the selected page's config is not loaded yet; the color option is saved
        // only when the config provides one.
        if(iconConfigs.size()>selectedPosition){
            IconConfig iconConfig = (IconConfig) iconConfigs.get(selectedPosition);
            IconColorOptionBean option = iconConfig.iconColorOption;

            if (option != null) {
                String json = new Gson().toJson(option);
                IconConfig.settings.saveIconColorOption(activity, json);
            }
        }

        IconShapeSettings.setIconShapeEnabled(activity, true);
        // Restarts last, after every setting above is written.
        OsUtil.restartLauncher(activity);
    }

    private static void setupShortcutIcon(Context context, ShortcutInfo info, IconCache iconCache, int drawableId) {
        // Starts from the bundled drawable, which must be a BitmapDrawable for the cast, then lets
        // the icon cache look up a themed icon for the component.
        final Resources resources = context.getResources();
        Drawable customIconDrawable = IconCache.getFullResIcon(resources, drawableId);
        IconCache.CacheEntry entry = new IconCache.CacheEntry();
        entry.title = info.title;
        entry.icon = info.iconBitmap = ((BitmapDrawable) customIconDrawable).getBitmap();

        iconCache.loadThemeIcon(entry, false, info.componentName);
        // Only when an icon remains after the lookup are iconBitmap and previewIcon replaced with
        // the bitmap from createIconBitmap; otherwise previewIcon keeps its previous value.
        if (entry.icon != null) {
            Bitmap iconbmp = Utilities.createIconBitmap(new BitmapDrawable(entry.icon), context);
            entry.icon = iconbmp;
            info.iconBitmap = iconbmp;
            info.previewIcon = iconbmp;
        }
    }

    private void setupViews() {
        // Cell sizes must be known before the pager and its decorations use cellWidth.
        updateLayoutSize();

        // Icon shapes are enabled as soon as the view is set up, before anything is applied.
        IconShapeSettings.setIconShapeEnabled(getActivity(), true);

        shapeRenderer = new IconShapeRenderer(getActivity(), (int) 480,
                DeviceProfileManager.getDeviceProfile(requireContext()).iconSizePx);

        // Background looper thread for preview work; onDestroyView stops it.
        previewThread = new HandlerThread("iconShapePreview");
        previewThread.start();

        previewHandler = new Handler(previewThread.getLooper());

        // This order fixes page order: indexes 0 to 3 here match the titles below and icon config
        // files 1 to 4.
        themeKeys.add("top_shapes");
        themeKeys.add("circle");
        themeKeys.add("squircle");
        themeKeys.add("random");


        titles.add(getResources().getString(R.string.Z3));
        titles.add(getResources().getString(R.string.Y3));
        titles.add(getResources().getString(R.string.b4));
        titles.add(getResources().getString(R.string.a4));

        iconResIds.add(R.drawable.C3);
        iconResIds.add(R.drawable.C3);
        iconResIds.add(R.drawable.N3);
        iconResIds.add(R.drawable.E3);

        binding.shapePager.setAdapter(containerAdapter);
        binding.shapePager.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        binding.shapePager.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect,
                                       @NonNull View view,
                                       @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Gives equal gaps of pad = (parentWidth - cellWidth) / 4 between pages, plus 2 *
                // pad outside the first and last. Example: width 1080 and cellWidth 540 give pad
                // 135; page 0 gets left 270 and right 102, page 1 left 33 and right 68, so each
                // gap is about 135 and page 0 starts centered.
                int nei = cellWidth;
                int parentWidth = parent.getMeasuredWidth();
                int currentPos = parent.getChildAdapterPosition(view);
                int pad = (parentWidth - nei) / 4;
                int mod = currentPos % 4;
                if (currentPos == 0) {
                    outRect.left = mod * pad / 4 + pad * 2;
                    outRect.right = pad - (mod + 1) * pad / 4;
                } else if (currentPos == 3) {
                    outRect.left = mod * pad / 4;
                    outRect.right = pad - (mod + 1) * pad / 4 + pad * 2;
                } else {
                    outRect.left = mod * pad / 4;
                    outRect.right = pad - (mod + 1) * pad / 4;
                }
            }
        });

        // Snaps the pager to one page after a fling or scroll.
        new PagerSnapHelper().attachToRecyclerView(binding.shapePager);
        binding.applyButton.setOnClickListener(this::onApplyClicked);
        // Icon loading starts last, after the key list and adapter cache it reads exist.
        prepareStates();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (previewThread != null) {
            // quitSafely lets messages already due finish before the looper stops.
            previewThread.quitSafely();
            previewThread = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared static bitmap so the next instance shows the placeholder until a new
        // one is set.
        previewBitmap = null;
    }
}
