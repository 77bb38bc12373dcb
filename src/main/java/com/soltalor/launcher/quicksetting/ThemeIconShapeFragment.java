/*
 * Lets the user pick an icon shape for a chosen theme, preview it on a few of that theme's icons,
 * and then apply the theme. When the view is created, the preview area is sized from the window
 * shape and a list of shape names is built, paired with thumbnail drawables; large screens get a
 * shorter list. If a theme was passed in through setThemeInfo, up to four of its icons are also
 * loaded. Tapping a shape stores its name in IconShapePrefs and queues a re-render on a background
 * HandlerThread, which rewrites the preview shortcuts' icons and then refreshes the preview row on
 * the UI thread. The confirm button hands theme application to AsynHttpRequest.runAsync and ends
 * by restarting the launcher.
 */
package com.soltalor.launcher.quicksetting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.window.layout.WindowMetricsCalculatorCompat;

import com.soltalor.launcher.LauncherAppState;
import com.soltalor.launcher.R;
import com.soltalor.launcher.Utilities;
import com.soltalor.launcher.databinding.ThemeIconShapeLayoutBinding;
import com.soltalor.launcher.util.OsUtil;
import com.soltalor.launcher.wallpaperrecommendation.WallpaperRecommendHelper;
import com.midelor.DeviceProfileManager;
import com.midelor.IconCache;
import com.midelor.ShortcutInfo;
import com.midelor.compat.UserHandleCompat;
import com.midelor.theme.ThemeUtil;
import com.midelor.util.AsynHttpRequest;
import com.midelor.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashSet;

import iconpack.IconPackSupport;

import iconshape.IconEffectProcessor;
import iconshape.IconShapePrefs;
import iconshape.RenderOptions;
import iconshape.ShapeConfig;
import iconshape.ShapeUtils;

public class ThemeIconShapeFragment extends Fragment {

    private ThemeIconShapeLayoutBinding binding;
    PreviewAdapter previewAdapter;
    /**
     * shapeNames and shapeIconIds are parallel lists: entry i of one belongs to entry i of the
     * other, and ShapeAdapter indexes both by adapter position.
     */
    private final ArrayList<String> shapeNames = new ArrayList<>();
    private final ArrayList<Integer> shapeIconIds = new ArrayList<>();
    /**
     * Holds the unshaped theme icons, index-aligned with previewShortcuts, so every re-render
     * starts from the original bitmap rather than from an already shaped one.
     */
    private final ArrayList<Bitmap> previewBitmaps = new ArrayList<>();
    /**
     * Must be set through setThemeInfo before the view is created; while it is null, initContent
     * sets up neither the preview row nor the shape grid.
     */
    private ThemeSelectFragment.ThemeInfo themeInfo;
    ThemeUtil themeUtil = new ThemeUtil(true);
    ArrayList<ShortcutInfo> previewShortcuts = new ArrayList<>();
    /**
     * Filled by updateLayoutSize; stays 0 when the fragment has no context at that point.
     */
    int previewWidth;
    int previewHeight;
    /**
     * Index into shapeNames of the highlighted shape; 0 matches the default shape that initContent
     * writes to the preferences.
     */
    private int selectedIndex = 0;
    private IconEffectProcessor previewRenderer;
    /**
     * Static, so shared by all instances; passed only as the size arguments of
     * createColorAdaptedIcon.
     */
    public static int bitmapWidth, bitmapHeight;
    private HandlerThread workerThread;
    /**
     * Posts to workerThread's looper, so all preview rendering runs off the main thread.
     */
    private Handler workerHandler;
    /**
     * True while a render is running; shape taps are ignored during that time, so the stored shape
     * cannot change mid-render.
     */
    private boolean updating = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.theme_icon_shape_layout, container, false);
        initContent();
        return binding.getRoot();
    }

    private void initContent() {
        // Must run first because previewWidth and previewHeight are used by the layout code below.
        updateLayoutSize();
        IconShapePrefs.setShapeEnabled(getActivity(), true);
        // Called only for its side effect, ahead of getDeviceProfile on the next line; the
        // returned instance is not kept.
        DeviceProfileManager.getInstance(getActivity().getApplicationContext());
        previewRenderer = new IconEffectProcessor(getActivity(), 480,
                DeviceProfileManager.getDeviceProfile(getActivity()).iconDrawableSize);
        // Started here and quit in onDestroyView; schedulePreviewUpdate depends on workerHandler
        // existing.
        workerThread = new HandlerThread("iconShapePreview");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());

        // onCreateView can run again when the view is recreated, and without clearing every list
        // would gain duplicate entries.
        shapeNames.clear();
        shapeIconIds.clear();
        previewBitmaps.clear();
        previewShortcuts.clear();
        // The order of shapeNames decides the default shape (index 0) and must stay aligned with
        // shapeIconIds.
        if (Utilities.isLargeScreen) {
            shapeNames.add("circle");
            shapeNames.add("squircle");
            shapeNames.add("round_square");
            shapeNames.add("heart");
            shapeIconIds.add(R.drawable.r2);
            shapeIconIds.add(R.drawable.D2);
            shapeIconIds.add(R.drawable.d2);
            shapeIconIds.add(R.drawable.t2);
        } else {
            shapeNames.add("squircle");
            shapeNames.add("round_square");
            shapeNames.add("square_small_corner");
            shapeNames.add("circle");
            shapeNames.add("square");
            shapeNames.add("teardrop");
            shapeNames.add("heart");
            shapeNames.add("shape5");
            shapeIconIds.add(R.drawable.D2);
            shapeIconIds.add(R.drawable.d2);
            shapeIconIds.add(R.drawable.I2);
            shapeIconIds.add(R.drawable.r2);
            shapeIconIds.add(R.drawable.B2);
            shapeIconIds.add(R.drawable.G2);
            shapeIconIds.add(R.drawable.t2);
            shapeIconIds.add(R.drawable.m2);
        }
        if (themeInfo != null) {
            // The preview image gets the full previewWidth by previewHeight; the icon row below it
            // gets only the same width.
            ViewGroup.LayoutParams layoutParams = binding.previewImage.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = previewWidth;
                layoutParams.height = previewHeight;
            }
            layoutParams = binding.previewRecycler.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = previewWidth;
            }
            binding.previewImage.setImageResource(themeInfo.previewResId);
            try {
                themeUtil.applyTheme(getActivity(), themeInfo.themePackage);
                HashSet<String> drawables = themeUtil.getDrawableNames();
                if (CollectionUtils.isNotEmpty(drawables)) {
                    // Collect up to four icons of common apps for the preview
                    for (String name : drawables) {
                        if (name.contains("phone") || name.contains("sms") || name.contains("gallery") || name.contains("camera")) {
                            // The name is resolved in this app's own resources; getIdentifier
                            // returns 0 when there is no match, so those names add nothing.
                            int id = getResources().getIdentifier(name, "drawable", "com.soltalor.launcher");
                            if (id > 0) {
                                // The cast throws if the drawable is not a BitmapDrawable; the
                                // empty catch then ends collection with whatever icons were
                                // gathered so far.
                                Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(id)).getBitmap();
                                previewBitmaps.add(bitmap);
                                previewShortcuts.add(new ShortcutInfo("", bitmap, "", UserHandleCompat.current().getHandle(), new Intent(), null));
                            }
                        }
                        // This check runs on every iteration, matched or not. HashSet order is
                        // unspecified, so which four icons appear is not fixed.
                        if (previewShortcuts.size() >= 4)
                            break;
                    }
                }
            } catch (Exception e) {
            }

            previewAdapter = new PreviewAdapter();
            binding.previewRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
            binding.previewRecycler.setAdapter(previewAdapter);
            // Each time the view is built, the stored shape is overwritten with the first list
            // entry, matching selectedIndex 0.
            String defaultShape = shapeNames.get(0);
            IconShapePrefs.setShapeName(getActivity(), defaultShape);
            schedulePreviewUpdate();

            ShapeAdapter adapter = new ShapeAdapter();
            binding.shapeRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4, RecyclerView.VERTICAL, false));
            binding.shapeRecycler.setAdapter(adapter);
            layoutParams = binding.shapeRecycler.getLayoutParams();
            if (layoutParams != null) {
                // Rounds the grid width down to four whole cells, using the same cell formula as
                // ShapeAdapter. Example: previewWidth 540 and padding 20 give cells of (540 - 40)
                // / 4 = 125, so the grid is 500 wide.
                layoutParams.width = 4 * ((previewWidth - 2 * binding.previewRecycler.getPaddingLeft()) / 4);
            }
        }
        binding.confirmButton.setOnClickListener(new View.OnClickListener() {
            // Steps in order: stop pending icon-cache updates and reset the cache, store the new
            // theme settings, cache wallpapers or apply an icon pack, then restart. The restart
            // comes last so it sees every stored value.
            private void applyTheme(Activity activity) {
                LauncherAppState app = LauncherAppState.getInstance(activity);
                IconCache iconCache = app.getIconCache();
                iconCache.cancelUpdates();
                iconCache.resetIconCache();
                ThemeUtil.setThemeFileName(activity, "");
                ThemeUtil.setThemePackageName(activity, themeInfo.themePackage);
                ThemeUtil.setHadChangedTheme(activity, true);
                // Three theme packages each trigger their own wallpaper caching; any other package
                // applies an icon pack keyed by the theme's previewResId.
                if (TextUtils.equals(themeInfo.themePackage, "com.welrovan.flower_theme_1")) {
                    WallpaperRecommendHelper.cacheSunlitWhiteWallpapers(activity);
                } else if (TextUtils.equals(themeInfo.themePackage, "com.welrovan.flower_theme_2")) {
                    WallpaperRecommendHelper.cacheSakuraWallpapers(activity);
                } else if (TextUtils.equals(themeInfo.themePackage, "com.welrovan.flower_theme_4")) {
                    WallpaperRecommendHelper.cacheHydrangeaWallpapers(activity);
                } else {
                    IconPackSupport.applyPack(activity, activity.getResources(), themeInfo.previewResId);
                }

                OsUtil.restartLauncher(activity);
            }

            @Override
            public void onClick(View v) {
                // The activity is captured on the main thread; if the fragment is already
                // detached, the click does nothing.
                Activity activity = getActivity();
                if (activity != null) {
                    AsynHttpRequest.runAsync(() -> applyTheme(activity));
                }
            }
        });
    }

    /**
     * Derives the preview size from the smaller display dimension. When the window's
     * height-to-width ratio is below 2.11, the fraction drops from 0.6 to 0.5 and two margins are
     * halved. Example: a 1080x2400 window (ratio 2.22) gives previewWidth 648 and previewHeight
     * (int)(648 * 1.77) = 1146. A 1080x1920 window (ratio 1.78) gives 540 and 955.
     */
    private void updateLayoutSize() {
        if (getContext() != null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float percentage = 0.6f;

            Rect rect = WindowMetricsCalculatorCompat.INSTANCE.computeCurrentWindowMetrics(getActivity()).getBounds();
            float height = rect.height() * 1.0f / rect.width();
            if (height < 2.11f) {
                percentage = 0.5f;
                ((ViewGroup.MarginLayoutParams) binding.confirmButton.getLayoutParams()).bottomMargin /= 2;
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) binding.contentLayout.getLayoutParams();
                layoutParams.topMargin /= 2;
                binding.contentLayout.setLayoutParams(layoutParams);
            }

            previewWidth = (int) (Math.min(dm.widthPixels, dm.heightPixels) * percentage);
            previewHeight = (int) (previewWidth * 1.77f);
        }
    }

    /**
     * Shows one cell per preview shortcut in a horizontal row. Each cell's side is a quarter of
     * previewWidth after subtracting twice previewImage's left padding.
     */
    class PreviewAdapter extends RecyclerView.Adapter<PreviewHolder> {

        @NonNull
        @Override
        public PreviewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(getActivity());
            return new PreviewHolder(imageView);
        }

        @Override
        public void onBindViewHolder(@NonNull PreviewHolder holder, int position) {
            ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                holder.imageView.setLayoutParams(layoutParams);
            }
            layoutParams.width = layoutParams.height = (previewWidth - 2 * binding.previewImage.getPaddingLeft()) / 4;
            holder.imageView.setPadding(8, 8, 8, 8);
            // Reads info.icon, which schedulePreviewUpdate replaces with the rendered bitmap
            // before this adapter is notified.
            holder.imageView.setImageBitmap(previewShortcuts.get(position).icon);
        }

        @Override
        public int getItemCount() {
            return previewShortcuts.size();
        }
    }

    static class PreviewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public PreviewHolder(@NonNull ImageView itemView) {
            super(itemView);
            imageView = itemView;
        }
    }

    /**
     * One square cell per shape name, sized with previewRecycler's padding. The cell at
     * selectedIndex is tinted with a color filter.
     */
    class ShapeAdapter extends RecyclerView.Adapter<ShapeHolder> {

        @NonNull
        @Override
        public ShapeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setPadding(8, 8, 8, 8);
            return new ShapeHolder(imageView);
        }

        @Override
        public void onBindViewHolder(@NonNull ShapeHolder holder, int position) {
            ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                holder.imageView.setLayoutParams(layoutParams);
            }
            layoutParams.width = layoutParams.height = (previewWidth - 2 * binding.previewRecycler.getPaddingLeft()) / 4;
            if (position == selectedIndex) {
                holder.imageView.setColorFilter(-12353281);
            } else {
                // Holders are recycled, so a cell that was tinted before must have its filter
                // cleared here.
                holder.imageView.clearColorFilter();
            }
            holder.imageView.setImageResource(shapeIconIds.get(position));
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (updating) {
                        return;
                    }
                    // The position is read when the click happens, not captured at bind time, so
                    // it stays correct after other items change.
                    selectedIndex = holder.getAbsoluteAdapterPosition();
                    // Tapping index 2 scrolls the grid horizontally by two cell widths minus its
                    // current offset; tapping index 4 scrolls to the last shape.
                    if (selectedIndex == 2) {
                        int dx = binding.shapeRecycler.computeHorizontalScrollOffset();
                        binding.shapeRecycler.smoothScrollBy(2 * v.getWidth() - dx, 0);
                    } else if (selectedIndex == 4) {
                        binding.shapeRecycler.smoothScrollToPosition(shapeNames.size() - 1);
                    }

                    String shapeName = shapeNames.get(holder.getAbsoluteAdapterPosition());
                    IconShapePrefs.setShapeName(getActivity(), shapeName);
                    schedulePreviewUpdate();
                    // Rebinding every cell moves the highlight from the old selection to the new
                    // one.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return shapeNames.size();
        }
    }

    class ShapeHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ShapeHolder(@NonNull ImageView itemView) {
            super(itemView);
            imageView = itemView;
        }
    }

    // Re-renders the preview icons with the current shape on the worker thread
    private void schedulePreviewUpdate() {
        // Dropping queued posts first means rapid taps collapse into one render, run 100 ms after
        // the last tap.
        workerHandler.removeCallbacksAndMessages(null);
        workerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                updating = true;
                previewRenderer.reset();
                ShapeUtils.refreshShape(activity);
                // With no preview icons nothing is rendered or notified, but updating is still
                // reset afterwards.
                if (previewShortcuts.size() > 0) {
                    ShapeConfig shapeConfig = IconShapePrefs.getShapeConfig(activity);
                    for (int i = 0; i < previewShortcuts.size(); i++) {
                        ShortcutInfo info = previewShortcuts.get(i);
                        Bitmap bitmap = previewBitmaps.get(i);
                        // Three cases per icon: the wallpaper-adapter theme gets a color-adapted
                        // icon clipped to the shape path, a custom shape goes through the
                        // renderer, and anything else reverts to the original bitmap.
                        if (TextUtils.equals("com.welrovan.theme.wallpaper_adapter", themeInfo.themePackage)) {
                            info.icon = com.midelor.Utilities.createColorAdaptedIcon(bitmap, bitmap, true, activity,
                                    previewRenderer, bitmapWidth, bitmapHeight, shapeConfig.getShapePath());
                        } else if (IconShapePrefs.isCustomShape(activity)) {
                            info.icon = previewRenderer.render(activity, "", "", bitmap, new RenderOptions(), 1.0f, 0);
                        } else {
                            info.icon = previewBitmaps.get(i);
                        }
                    }
                    // RecyclerView must be updated from the main thread, so the refresh is posted
                    // there.
                    activity.runOnUiThread(() -> notifyAdapter());
                }
                updating = false;
            }

            private void notifyAdapter() {
                if (previewAdapter != null) {
                    previewAdapter.notifyDataSetChanged();
                }
            }
        }, 100);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // quit ends the looper without running messages still queued, so a pending render is
        // dropped once the view is gone.
        workerThread.quit();
    }

    /**
     * Takes effect only if called before onCreateView, because initContent reads the field once.
     */
    public void setThemeInfo(ThemeSelectFragment.ThemeInfo info) {
        themeInfo = info;
    }
}
