/*
 * Shows four icon-shape pages in a horizontally snapping list, and each page previews eight icons
 * drawn in that page's shape in a four-column grid. setupViews, called from onCreateView, works
 * out page sizes, fills the per-page shape keys and titles, starts a background HandlerThread and
 * attaches the page adapter. It then decodes the preview bitmaps off the UI thread and hands them
 * back to the UI thread, where each cached page adapter re-renders its icons on the HandlerThread.
 * Tapping a page makes it the current one; the select and apply buttons store the theme package
 * and that page's shape key, then restart the launcher. setThemeInfo and showSettings must be set
 * before the view is created, because setupViews reads them.
 */
package com.soltalor.launcher.quicksetting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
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
import androidx.window.layout.WindowMetrics;
import androidx.window.layout.WindowMetricsCalculatorCompat;

import com.extra.iconshape.activity.IconShapeSettingActivity;
import com.soltalor.launcher.AllAppsList;
import com.soltalor.launcher.LauncherAppState;
import com.soltalor.launcher.R;
import com.soltalor.launcher.databinding.ThemeIconShape2layoutBinding;
import com.soltalor.launcher.databinding.ThemeIconShapeItem2Binding;
import com.soltalor.launcher.util.OsUtil;
import com.midelor.AppInfo;
import com.midelor.DeviceProfileManager;
import com.midelor.IconCache;
import com.midelor.ShortcutInfo;
import com.midelor.Utilities;
import com.midelor.compat.UserHandleCompat;
import com.midelor.theme.ThemeUtil;
import com.midelor.util.AsynHttpRequest;
import com.midelor.util.CollectionUtils;
import com.midelor.util.ScreenUtils;

import java.util.ArrayList;

import iconshape.IconEffectProcessor;
import iconshape.IconShapePrefs;
import iconshape.RenderOptions;
import iconshape.ShapeConfig;
import iconshape.ShapeUtils;

/**
 * Lets the user pick an icon shape for the selected theme, with a live preview of each shape.
 */
public class ThemeIconShape2Fragment extends Fragment {

    /**
     * Assigned in onCreateView before setupViews runs; computeSizes and setupViews read views
     * through it.
     */
    private ThemeIconShape2layoutBinding binding;
    /**
     * pageTitles, shapeKeys and drawableIds are index-aligned by page position 0 to 3 and are
     * refilled in setupViews.
     */
    private final ArrayList pageTitles = new ArrayList<>();
    private final ArrayList shapeKeys = new ArrayList<>();
    private final ArrayList drawableIds = new ArrayList<>();
    /**
     * One renderer is shared by every page adapter. All render passes are posted to the single
     * previewThread, so they run one at a time, and each pass resets the renderer first.
     */
    private IconEffectProcessor previewRenderer;
    /**
     * Unshaped source bitmaps. Render pass i reads iconBitmaps.get(i) for item i, so an adapter's
     * items must not outnumber these bitmaps.
     */
    private final ArrayList iconBitmaps = new ArrayList<>();
    private ThemeSelectFragment.ThemeInfo themeInfo;
    /**
     * Read only in setupViews, so it must be set before onCreateView to take effect.
     */
    public boolean showSettings = false;
    private HandlerThread previewThread;
    private Handler previewHandler;
    /**
     * Static, so it is shared across instances. It is the page background; when it is null,
     * defaultPreviewRes is shown instead, and onDestroy clears it.
     */
    public static Bitmap previewBitmap = null;
    public static int defaultPreviewRes = R.drawable.theme_icon_shape_preview_bg;

    /**
     * Set by computeSizes. They size each page, its grid width, the grid cells and the list
     * spacing.
     */
    int itemWidth, itemHeight;
    /**
     * Template list that every page adapter copies, so each page keeps its own ShortcutInfo
     * objects.
     */
    ArrayList previewItems = new ArrayList<>();
    PreviewContainerAdapter pagerAdapter = new PreviewContainerAdapter();
    /**
     * Position of the selected page. It drives the radio check state and which shape key
     * applyTheme saves.
     */
    private int getCurrentIndex = 0;

    public ThemeIconShape2Fragment() {
        // Required empty public constructor
    }

    /**
     * Runs on the AsynHttpRequest executor. It drops cached icons, stores the chosen theme package
     * with an empty file name, marks the theme as changed, and saves and enables the current
     * page's shape. The launcher restart comes only after all these writes.
     */
    private void applyTheme(Activity activity) {
        final IconCache iconCache = LauncherAppState.getInstance(activity).getIconCache();
        iconCache.cancelUpdates();
        iconCache.resetIconCache();
        ThemeUtil.setThemeFileName(activity, "");
        ThemeUtil.setThemePackageName(activity, themeInfo.themePackage);
        ThemeUtil.setHadChangedTheme(activity, true);
        IconShapePrefs.setIconShape(activity, (String) shapeKeys.get(getCurrentIndex));
        IconShapePrefs.setIconShapeEnabled(activity, true);
        OsUtil.restartLauncher(activity);
    }

    public void setThemeInfo(ThemeSelectFragment.ThemeInfo themeInfo) {
        this.themeInfo = themeInfo;
    }

    /**
     * One page per shape. Each position's grid adapter is cached in adapters, so rebinding reuses
     * it and refreshPreviews can reach it.
     */
    class PreviewContainerAdapter extends RecyclerView.Adapter<PageHolder> {
        SparseArrayCompat<PreviewAdapter> adapters = new SparseArrayCompat<>();

        @Override
        public void onBindViewHolder(@NonNull PageHolder holder, int i) {
            ThemeIconShapeItem2Binding binding = holder.getBinding();
            // Both images take the computed page size, and the grid gets the same width so its
            // four columns fit the page.
            ViewGroup.LayoutParams layoutParams = binding.shapeImage.getLayoutParams();
            if (null != layoutParams) {
                layoutParams.width = itemWidth;
                layoutParams.height = itemHeight;
            }
            layoutParams = binding.icon.getLayoutParams();
            if (null != layoutParams) {
                layoutParams.width = itemWidth;
                layoutParams.height = itemHeight;
            }
            layoutParams = binding.recyclerView.getLayoutParams();
            if (null != layoutParams) {
                layoutParams.width = itemWidth;
            }
            if (null != previewBitmap) {
                binding.shapeImage.setImageBitmap(previewBitmap);
            } else {
                binding.shapeImage.setImageResource(defaultPreviewRes);
            }
            // Created on first bind with whatever previewItems holds at that moment, which may
            // still be empty before loading finishes; refreshPreviews fills it later through
            // setItems.
            PreviewAdapter previewAdapter = adapters.get(i);
            if (null == previewAdapter) {
                previewAdapter = new PreviewAdapter(previewItems, (String) shapeKeys.get(i));
                adapters.put(i, previewAdapter);
            }
            binding.radioButton.setText((CharSequence) pageTitles.get(i));
            binding.radioButton.setChecked(i == getCurrentIndex);
            // The fourth argument sets reverseLayout, so grid rows are laid out from the bottom
            // up; eight items make two rows of four.
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4, RecyclerView.VERTICAL, true);
            binding.recyclerView.setLayoutManager(layoutManager);
            // Setting the same adapter again would discard the grid's views, so it is set only
            // when the adapter differs.
            if (binding.recyclerView.getAdapter() != previewAdapter)
                binding.recyclerView.setAdapter(previewAdapter);
            final PreviewAdapter finalPreviewAdapter = previewAdapter;
            binding.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read from the holder at click time. Tapping the current page
                    // does nothing; otherwise both the old and new pages are rebound so the radio
                    // check moves.
                    if (getCurrentIndex == holder.getAbsoluteAdapterPosition()) {
                        return;
                    }
                    int oldIndex = getCurrentIndex;
                    getCurrentIndex = holder.getAbsoluteAdapterPosition();
                    notifyItemChanged(oldIndex);
                    notifyItemChanged(getCurrentIndex);
                }
            });
            // Every bind schedules a render pass, so a page tap re-renders the icons of both
            // affected pages.
            PreviewAdapter.refreshPreview(finalPreviewAdapter);
        }

        @NonNull
        @Override
        public PageHolder onCreateViewHolder(@NonNull ViewGroup container, int position) {
            ThemeIconShapeItem2Binding binding = ThemeIconShapeItem2Binding.inflate(getLayoutInflater(), container, false);
            return new PageHolder(binding);
        }

        @Override
        public int getItemCount() {
            // Fixed page count that matches the four shape keys and titles added in setupViews;
            // shapeKeys.get(i) depends on the two agreeing.
            return 4;
        }
    }

    class PageHolder extends RecyclerView.ViewHolder {
        private ThemeIconShapeItem2Binding binding;

        PageHolder(@NonNull ThemeIconShapeItem2Binding itemView) {
            super(itemView.getRoot());
            binding = itemView;
        }

        ThemeIconShapeItem2Binding getBinding() {
            return binding;
        }
    }

    /**
     * Owns copies of the shortcuts, so a render pass can overwrite each item's icon with this
     * page's shape without touching other pages.
     */
    class PreviewAdapter extends RecyclerView.Adapter<PreviewHolder> {

        ArrayList items = new ArrayList<>();
        String shapeKey;

        public PreviewAdapter(ArrayList<ShortcutInfo> shortcuts, String key) {
            for (int i = 0; i < shortcuts.size(); i++) {
                ShortcutInfo shortcutInfo = shortcuts.get(i);
                // A new ShortcutInfo per source item, so assigning info.icon later changes only
                // this adapter's copy; the bitmap reference itself is shared.
                ShortcutInfo item = new ShortcutInfo(shortcutInfo.title, shortcutInfo.icon, shortcutInfo.packageName, shortcutInfo.userHandle, shortcutInfo.intent, shortcutInfo.componentName);
                items.add(item);
            }
            shapeKey = key;
        }

        @Override
        public void onBindViewHolder(PreviewHolder holder, int position) {
            // The cell ImageView is created in code without parent layout params, so params are
            // created on its first bind.
            ViewGroup.LayoutParams layoutParams = holder.image.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                holder.image.setLayoutParams(layoutParams);
            }
            // Square cell side is the page width minus 4dp, split over four columns. For example,
            // itemWidth 540 with dpToPx(4) = 12 gives (540 - 12) / 4 = 132 px. The padding of 8 is
            // in raw pixels.
            int w = (itemWidth - ScreenUtils.INSTANCE.dpToPx(4)) / 4;
            layoutParams.width = w;
            layoutParams.height = w;
            holder.image.setPadding(8, 8, 8, 8);
            ShortcutInfo item = (ShortcutInfo) items.get(position);
            holder.image.setImageBitmap(item.icon);
        }

        @NonNull
        @Override
        public PreviewHolder onCreateViewHolder(@NonNull ViewGroup container, int position) {
            ImageView image = new ImageView(getActivity());
            return new PreviewHolder(image);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Static entry point used from the page adapter; it only starts a render pass.
         */
        static void refreshPreview(PreviewAdapter previewAdapter) {
            previewAdapter.renderIcons();
        }

        /**
         * Replaces the items with fresh copies of the given list, then schedules a render so the
         * new items get this page's shape.
         */
        public void setItems(ArrayList<ShortcutInfo> shortcuts) {
            items.clear();
            for (int i = 0; i < shortcuts.size(); i++) {
                ShortcutInfo shortcutInfo = shortcuts.get(i);
                ShortcutInfo item = new ShortcutInfo(shortcutInfo.title, shortcutInfo.icon, shortcutInfo.packageName, shortcutInfo.userHandle, shortcutInfo.intent, shortcutInfo.componentName);
                items.add(item);
            }
            renderIcons();
        }

        /**
         * Posts a pass to previewThread after a 100 ms delay. The pass redraws every item from its
         * source bitmap, then notifies the grid on the UI thread.
         */
        private void renderIcons() {
            previewHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    previewRenderer.reset();

                    // If the fragment is detached, the whole pass is skipped and nothing is
                    // notified.
                    if (getActivity() != null) {
                        Activity activity = getActivity();
                        ShapeUtils.init(activity);
                        if (CollectionUtils.isNotEmpty(items)) {
                            for (int i = 0; i < items.size(); i++) {
                                // The config comes from this adapter's shape key, so each page
                                // renders its own shape even though the renderer is shared.
                                ShapeConfig config = IconShapePrefs.getShapeConfig(shapeKey);
                                ShortcutInfo info = (ShortcutInfo) items.get(i);
                                Bitmap bitmap = (Bitmap) iconBitmaps.get(i);
                                Bitmap target = bitmap;
                                if (IconShapePrefs.isIconShapeEnabled(activity)) {
                                    ShapeUtils.applyConfig(config);
                                    Bitmap result = previewRenderer.renderIcon(getContext(), "", "", bitmap, new RenderOptions(), config);
                                    // A null render result leaves the item with its unshaped
                                    // bitmap and moves on to the next item.
                                    if (result == null) {
                                        // Shape could not be applied, show the plain icon
                                        info.icon = bitmap;
                                        continue;
                                    }
                                    // The shaped result is wrapped as a drawable and converted
                                    // into a launcher icon bitmap before it is shown.
                                    target = com.soltalor.launcher.Utilities.createIconBitmap(new BitmapDrawable(result), ThemeIconShape2Fragment.this.getContext());
                                } else {
                                    target = (Bitmap) iconBitmaps.get(i);
                                }
                                info.icon = target;
                            }
                            // RecyclerView adapters must be notified on the main thread, so the
                            // refresh is posted back there.
                            activity.runOnUiThread(() -> notifyChanged());
                        }
                    }
                }

                private void notifyChanged() {
                    PreviewAdapter.this.notifyDataSetChanged();
                }
            }, 100);
        }
    }


    /**
     * Grid cell holder whose whole item view is a single ImageView.
     */
    static class PreviewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        public PreviewHolder(@NonNull ImageView itemView) {
            super(itemView);
            image = itemView;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(inflater, R.layout.theme_icon_shape_2layout, container, false);
        // Must follow the inflate, because setupViews reads views from binding.
        setupViews();
        return binding.getRoot();
    }

    private void onApplyClick(View unused) {
        applyThemeInBackground();
    }

    /**
     * Builds up to eight preview shortcuts for the shape settings screen. It takes them from
     * ShortcutInfo.allShortcuts when that is non-empty, otherwise from the model's app list. For
     * example, 5 shortcuts give all five, and no shortcuts with 20 apps give the first 8 apps.
     */
    private void onSettingsClick(View unused) {
        ArrayList<ShortcutInfo> arrayList = new ArrayList<>();
        ArrayList<ShortcutInfo> allShortcuts = ShortcutInfo.allShortcuts;
        if (CollectionUtils.isNotEmpty(allShortcuts)) {
            // The first eight shortcuts, or all of them when there are fewer, are the preview set.
            arrayList.addAll(allShortcuts.subList(0, Math.min(8, allShortcuts.size())));
        } else {
            AllAppsList applist = LauncherAppState.getInstance(getActivity()).getModel().allAppsList;
            int i = 0;
            // Stops at eight entries or at the end of the app list, whichever comes first.
            while (arrayList.size() < 8 && i < applist.data.size()) {
                AppInfo appInfo = (AppInfo) applist.data.get(i);
                arrayList.add(new ShortcutInfo(
                        (String) appInfo.title, appInfo.iconBitmap,
                        appInfo.componentName.getPackageName(),
                        appInfo.user.getUser(),
                        appInfo.intent, appInfo.componentName));
                i++;
            }
        }
        IconShapeSettingActivity.start(getActivity(), false,
                Utilities.ATLEAST_OREO, com.soltalor.launcher.Utilities.IS_PRIME || com.soltalor.launcher.Utilities.IS_PRO, true, arrayList);
    }

    private void onSelectClick(View unused) {
        applyThemeInBackground();
    }

    /**
     * Looks up the cached page adapters at keys 0 to size minus one, skips any key without an
     * adapter, and pushes the current previewItems into each one found.
     */
    private void refreshPreviews() {
        for (int i = 0; i < pagerAdapter.adapters.size(); i++) {
            PreviewAdapter previewAdapter = pagerAdapter.adapters.get(i);
            if (null != previewAdapter) {
                previewAdapter.setItems(previewItems);
            }
        }
    }

    /**
     * Runs off the UI thread. When themeInfo is set, it decodes the eight preview drawables, wraps
     * each in a blank ShortcutInfo and saves the first page's shape key as the current shape. When
     * themeInfo is null, empty lists are posted, which clears the previews.
     */
    private void loadIconBitmaps() {
        final ArrayList<Bitmap> loadedBitmaps = new ArrayList<>();
        final ArrayList<ShortcutInfo> loadedItems = new ArrayList<>();
        if (null != this.themeInfo) {
            int[] drawableIds = new int[]{R.drawable.icon_shape_preview_1, R.drawable.icon_shape_preview_2, R.drawable.icon_shape_preview_3, R.drawable.icon_shape_preview_4
                    , R.drawable.icon_shape_preview_5, R.drawable.icon_shape_preview_6, R.drawable.icon_shape_preview_7, R.drawable.icon_shape_preview_8};
            for (int i = 0; i < 8; i++) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawableIds[i]);
                loadedBitmaps.add(bitmap);
                ShortcutInfo shortcutInfo = new ShortcutInfo("",
                        bitmap, "", UserHandleCompat.myUserHandle().getUser(), new Intent(), null);
                loadedItems.add(shortcutInfo);
            }
            // shapeKeys is already filled here, because setupViews adds the keys before calling
            // loadIconsAsync.
            String shapeKey = (String) this.shapeKeys.get(0);
            IconShapePrefs.setIconShape(this.getActivity(), shapeKey);
        }
        // Both lists are replaced together on the UI thread so bitmap i stays aligned with item i;
        // if the activity is gone, the results are dropped.
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(() -> {
                iconBitmaps.clear();
                iconBitmaps.addAll(loadedBitmaps);
                previewItems.clear();
                previewItems.addAll(loadedItems);
                refreshPreviews();
            });
        }
    }

    private void loadIconsAsync() {
        AsynHttpRequest.execute(this::loadIconBitmaps);
    }

    /**
     * The page width is a fraction of the shorter display side, and the height is that width times
     * a factor. A 1080x2400 window (ratio 2.22) uses 0.67 and 2.05, giving 723 by 1482. A
     * 1080x1920 window (ratio 1.78) uses 0.5 and 1.77, giving 540 by 955, and also halves the
     * select button's bottom margin and the title's top margin.
     */
    private void computeSizes() {
        if (null != getContext()) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            float scale = 0.67f;
            float scale2 = 2.05f;
            WindowMetrics windowMetrics = WindowMetricsCalculatorCompat.INSTANCE.computeCurrentWindowMetrics(getActivity());
            Rect rect = windowMetrics.getBounds();
            if (rect.height() * 1F / rect.width() < 2.11f) {
                scale = 0.5f;
                scale2 = 1.77f;
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) binding.selectButton.getLayoutParams();
                layoutParams.bottomMargin /= 2;
                layoutParams = (ViewGroup.MarginLayoutParams) binding.title.getLayoutParams();
                layoutParams.topMargin /= 2;
                binding.title.setLayoutParams(layoutParams);
            }
            itemWidth = (int) (Math.min(width, height) * scale);
            itemHeight = (int) (itemWidth * scale2);
        }
    }

    private void setupViews() {
        // Order matters here: sizes must exist before pages bind, previewHandler must exist before
        // any render pass is posted, and shape keys must be filled before loading starts.
        computeSizes();
        IconShapePrefs.setIconShapeEnabled(getActivity(), true);
        previewRenderer = new IconEffectProcessor(getActivity(), 480, DeviceProfileManager.getDeviceProfile(requireContext()).iconDrawableSize);
        previewThread = new HandlerThread("iconShapePreview");
        previewThread.start();
        previewHandler = new Handler(previewThread.getLooper());
        this.shapeKeys.clear();
        this.pageTitles.clear();
        this.drawableIds.clear();
        this.shapeKeys.add("top_shapes");
        this.shapeKeys.add("circle");
        this.shapeKeys.add("squircle");
        this.shapeKeys.add("random");
        this.pageTitles.add(this.getResources().getString(R.string.icon_shape_top_shapes));
        this.pageTitles.add(this.getResources().getString(R.string.icon_shape_circle));
        this.pageTitles.add(this.getResources().getString(R.string.icon_shape_squircle));
        this.pageTitles.add(this.getResources().getString(R.string.icon_shape_random));
        this.drawableIds.add(Integer.valueOf(R.drawable.ic_shape_preview_round));
        this.drawableIds.add(Integer.valueOf(R.drawable.ic_shape_preview_round));
        this.drawableIds.add(Integer.valueOf(R.drawable.ic_shape_preview_squircle));
        this.drawableIds.add(Integer.valueOf(R.drawable.ic_shape_preview_random));
        binding.shapeList.setAdapter(pagerAdapter);
        binding.shapeList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Spaces pages so that the first and last can sit centred. For example, list width 1080
        // and itemWidth 540 give space 135. Page 0 gets left 270 and right 102, page 1 gets left
        // 33 and right 68, and page 3 gets left 101 and right 270. A 540-wide page with a 270
        // offset is centred in 1080.
        binding.shapeList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int childWidth = itemWidth;
                int w = parent.getMeasuredWidth();
                int childPosition = parent.getChildAdapterPosition(view);
                int space = (w - childWidth) / 4;
                int mod = childPosition % 4;
                if (childPosition == 0) {
                    outRect.left = (space * mod) / 4 + space * 2;
                } else if (childPosition == 3) {
                    outRect.left = (space * mod) / 4;
                    outRect.right = space - (space * (mod + 1)) / 4 + space * 2;
                    return;
                } else {
                    outRect.left = (space * mod) / 4;
                }
                outRect.right = space - (space * (mod + 1)) / 4;
            }
        });
        // Snaps the list so that one page settles at a time.
        new PagerSnapHelper().attachToRecyclerView(binding.shapeList);
        // Settings mode shows apply and settings buttons and hides select; the select listener
        // below is attached either way.
        if (showSettings) {
            binding.settingsLayout.setVisibility(View.VISIBLE);
            binding.selectButton.setVisibility(View.GONE);
            binding.applyButton.setOnClickListener(this::onApplyClick);
            binding.settingsButton.setOnClickListener(this::onSettingsClick);
        }
        binding.selectButton.setOnClickListener(this::onSelectClick);
        loadIconsAsync();
    }

    /**
     * The activity is captured before going off-thread; when the fragment is detached, nothing is
     * applied.
     */
    private void applyThemeInBackground() {
        final Activity activity = getActivity();
        if (activity != null) {
            AsynHttpRequest.execute(() ->
                    applyTheme(activity)
            );
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // quitSafely delivers messages already due and then stops the looper, so render passes
        // still waiting on their delay are dropped.
        super.onDestroyView();
        if (previewThread != null) {
            previewThread.quitSafely();
        }
    }

    @Override
    public void onDestroy() {
        // Clears the static background, so the next instance starts with defaultPreviewRes.
        super.onDestroy();
        previewBitmap = null;
    }
}
