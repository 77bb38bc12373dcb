/*
 * Shows a horizontal, snapping-free list of theme cards whose contents depend on which Utilities
 * theme flag is set, and tracks the tapped card in selectedIndex. The confirm button either
 * applies a flower theme directly (writing theme settings, wallpaper and effect, then killing the
 * process 300 ms later) or forwards the click to the hosting activity, which can read
 * getSelectedTheme. In wallpaper mode a background load builds two icon caches and app lists, then
 * posts the results to the UI thread, where two nested grid adapters show four fixed icons
 * followed by the loaded apps.
 */
package com.soltalor.launcher.quicksetting;

import effectprefs.LiveEffectPreferences;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.window.layout.WindowMetricsCalculatorCompat;

import com.soltalor.launcher.BubbleTextView;
import com.soltalor.launcher.LauncherProvider;
import com.soltalor.launcher.R;
import com.soltalor.launcher.Utilities;
import com.soltalor.launcher.databinding.ThemeSelectItemLayoutBinding;
import com.soltalor.launcher.databinding.ThemeSelectLayoutBinding;
import com.soltalor.launcher.settings.SettingsProvider;
import com.midelor.AppInfo;
import com.midelor.DeviceProfileManager;
import com.midelor.IconCache;
import com.midelor.InvariantDeviceProfile;
import com.midelor.theme.ThemeUtil;
import com.midelor.util.AsynHttpRequest;
import com.umeng.analytics.MobclickAgent;

import overlay.OverlayConstants;

import java.util.ArrayList;
import java.util.List;

import iconpack.WallpaperUtils;

import iconshape.ShapeConfig;

public class ThemeSelectFragment extends Fragment {
  /**
   * Adapter positions are indexes into this list, so the order of add calls decides which card is
   * preselected at index 0; the list outlives the view, which is why setupViews clears it first.
   */
  private final ArrayList<ThemeInfo> themes = new ArrayList<>();
  ThemeSelectLayoutBinding binding;
  /**
   * Starts at 0, so the first card shows as selected until the user taps another.
   */
  private int selectedIndex = 0;
  private Adapter adapter;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    binding = DataBindingUtil.inflate(inflater, R.layout.theme_select_layout, container, false);

    setupViews();
    return binding.getRoot();
  }

  private void setupViews() {
    // onCreateView can run again for the same fragment instance; without this clear the cards
    // would be added twice.
    themes.clear();
    // Flags are tested in order and only the first true one fills the list; if none is set the
    // list stays empty, no cards appear and getSelectedTheme returns null.
    if (Utilities.IS_SURFACE_THEME) {
      themes.add(new ThemeInfo("com.welrovan.color.theme_surface_1",
          R.string.V3, "theme_preview_sf_1",
          R.drawable.u4));
      themes.add(new ThemeInfo("com.welrovan.color.theme_surface_2",
          R.string.W3, "theme_preview_sf_2",
          R.drawable.v4));
      themes.add(new ThemeInfo("com.welrovan.color.theme_surface_3",
          R.string.X3, "theme_preview_sf_3",
          R.drawable.w4));
      themes.add(new ThemeInfo("com.welrovan.color.theme_material_1",
          R.string.Q3, "theme_preview_mt_1",
          R.drawable.F3));
      themes.add(new ThemeInfo("com.welrovan.color.theme_surface_4",
          R.string.Y3, "theme_preview_sf_4",
          R.drawable.x4));
    } else if (Utilities.IS_FLOWER_THEME) {
      themes.add(new ThemeInfo("com.welrovan.flower_theme_1",
          R.string.L3, "theme_preview_flower_1",
          R.drawable.u4));
      themes.add(new ThemeInfo("com.welrovan.flower_theme_2",
          R.string.M3, "theme_preview_flower_2",
          R.drawable.v4));
      themes.add(new ThemeInfo("com.welrovan.flower_theme_3",
          R.string.N3, "theme_preview_flower_3",
          R.drawable.w4));
      themes.add(new ThemeInfo("com.welrovan.flower_theme_4",
          R.string.O3, "theme_preview_flower_4",
          R.drawable.x4));
      themes.add(new ThemeInfo("com.welrovan.flower_theme_5",
          R.string.P3, "theme_preview_flower_5",
          R.drawable.y4));
    } else if (Utilities.IS_FLOWER_THEME_APPLY) {
      // Same packages as the IS_FLOWER_THEME branch but with flower_theme_4 first, so it is the
      // default selection, and without flower_theme_5.
      themes.add(new ThemeInfo("com.welrovan.flower_theme_4",
          R.string.O3, "theme_preview_flower_4",
          R.drawable.x4));
      themes.add(new ThemeInfo("com.welrovan.flower_theme_1",
          R.string.L3, "theme_preview_flower_1",
          R.drawable.u4));
      themes.add(new ThemeInfo("com.welrovan.flower_theme_2",
          R.string.M3, "theme_preview_flower_2",
          R.drawable.v4));
      themes.add(new ThemeInfo("com.welrovan.flower_theme_3",
          R.string.N3, "theme_preview_flower_3",
          R.drawable.w4));
    } else if (Utilities.IS_WALLPAPER_THEME) {
      // onBindViewHolder matches this package string to attach wallpaperPreviewAdapter; every
      // other card gets previewAdapter.
      themes.add(new ThemeInfo("com.welrovan.theme.wallpaper_adapter",
          R.string.Z3,
          "wallpaper_internal_thumbnail_3",
          R.drawable.L5));

      themes.add(new ThemeInfo("com.welrovan.color.theme_surface_1",
          R.string.V3, "sf_1_wallpaper_thumbnail",
          R.drawable.u4));
      // The grids start with only their four fixed cells and fill in once loadWallpaperThemes
      // posts its results.
      AsynHttpRequest.execute(() -> loadWallpaperThemes());
    }
    // Must come after binding is inflated, since the Adapter constructor measures the window and
    // edits binding.textOne.
    adapter = new Adapter(binding.recyclerView);


    // The cast throws ClassCastException if the host activity does not implement
    // View.OnClickListener, and yields null when the fragment is not attached.
    View.OnClickListener outsideClickListener = (View.OnClickListener) getActivity();

    binding.textThree.setOnClickListener(v -> {
      if (Utilities.IS_FLOWER_THEME_APPLY){
        if (getActivity() != null){
          // In this mode the list holds four entries and selectedIndex only takes adapter
          // positions, so the get stays in range.
          ThemeInfo selectedTheme = themes.get(selectedIndex);
          ThemeUtil.setThemeFileName(getActivity(), "");
          ThemeUtil.setThemePackageName(getActivity(), selectedTheme.themePackage);

          ThemeUtil.setHadChangedTheme(getActivity(), true);
          // Only flower themes 2 and 1 also store a live effect name and a dark desktop text
          // color; themes 3 and 4 only set the wallpaper, using previewResId as its drawable.
          if (TextUtils.equals("com.welrovan.flower_theme_2", selectedTheme.themePackage)) {
            LiveEffectPreferences.saveEffectName(getActivity(), "rose2");
            SettingsProvider.putInt(getActivity(), "ui_desktop_text_color_dark",
                getResources().getColor(R.color.y));
            WallpaperUtils.setWallpaper(getActivity(), getResources(), selectedTheme.previewResId);
          } else if (TextUtils.equals("com.welrovan.flower_theme_1", selectedTheme.themePackage)) {
            LiveEffectPreferences.saveEffectName(getActivity(), "peach_blossom1");
            SettingsProvider.putInt(getActivity(), "ui_desktop_text_color_dark",
                getResources().getColor(R.color.y));
            WallpaperUtils.setWallpaper(getActivity(), getResources(), selectedTheme.previewResId);
          } else if (TextUtils.equals("com.welrovan.flower_theme_3", selectedTheme.themePackage) ||
          TextUtils.equals("com.welrovan.flower_theme_4", selectedTheme.themePackage)) {
            WallpaperUtils.setWallpaper(getActivity(), getResources(), selectedTheme.previewResId);
          }

          // The kill is queued on the recycler view 300 ms later instead of running inside this
          // handler, so the settings and wallpaper calls above complete and the click returns
          // first.
          binding.recyclerView.postDelayed(()->{
            killProcess();
          }, 300);
        }
      } else {
        if (outsideClickListener != null) {
          outsideClickListener.onClick(v);
        }
      }
    });
  }

  private void killProcess() {
    // The analytics call has to come first because nothing in this process runs after killProcess.
    MobclickAgent.onKillProcess(getActivity()); //umeng友盟手动保存缓存
    android.os.Process.killProcess(android.os.Process.myPid());
  }

  /**
   * Returns null when selectedIndex is not below the list size, for example when no theme flag
   * filled the list.
   */
  public ThemeInfo getSelectedTheme() {
    if (selectedIndex < themes.size()) {
      return themes.get(selectedIndex);
    }

    return null;
  }

  class Holder extends RecyclerView.ViewHolder {

    ThemeSelectItemLayoutBinding binding;

    Holder(ThemeSelectItemLayoutBinding binding) {
      super(binding.getRoot());

      this.binding = binding;
    }
  }

  class Adapter extends RecyclerView.Adapter<Holder> {

    /**
     * Also read by PreviewAdapter, which sizes each grid cell to a quarter of it.
     */
    int itemWidth = 0;
    LinearLayoutManager layoutManager;

    int itemHeight = 0;
    int itemSpacing = 0;

    Adapter(RecyclerView recyclerView) {
      layoutManager =
          new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
      recyclerView.setLayoutManager(layoutManager);
      recyclerView.setAdapter(this);

      updateSizes();

      // 8 dp gap between neighbouring cards outside wallpaper mode.
      int innerGap = Utilities.pxFromDp(8,
          getActivity().getResources().getDisplayMetrics());
      recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
        @Override public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
            @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
          super.getItemOffsets(outRect, view, parent, state);

          // A view that is being removed reports NO_POSITION (-1), which falls into the non-edge
          // branches below.
          int position = parent.getChildAdapterPosition(view);
          // Wallpaper mode shows two cards side by side: spacing s outside and s/2 on the inner
          // sides. With a 1080 px short side and s = 36 px, each width is (1080 - 108) / 2 = 486,
          // and 486 + 486 + 36 + 18 + 18 + 36 = 1080.
          if (Utilities.IS_WALLPAPER_THEME) {
            if (position == 0) {
              outRect.left = itemSpacing;
              outRect.right = itemSpacing / 2;
            } else {
              outRect.left = itemSpacing / 2;
              outRect.right = itemSpacing;
            }
          } else {
            // itemSpacing is half of the space left beside one card, so the first card starts
            // centered and the last card can scroll to center; with width 648 on a 1080 px side,
            // 216 px sits on each side.
            if (position == 0) {
              outRect.left = itemSpacing;
              outRect.right = innerGap;
            } else if (position == themes.size() - 1) {
              outRect.left = innerGap;
              outRect.right = itemSpacing;
            } else {
              outRect.left = innerGap;
              outRect.right = innerGap;
            }
          }
        }
      });
    }

    @NonNull @Override public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      ThemeSelectItemLayoutBinding binding =
          DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.theme_select_item_layout, parent,
              false);

      return new Holder(binding);
    }

    private void updateSizes() {
      // When detached, all sizes stay 0.
      if (getContext() == null) {
        return;
      }
      DisplayMetrics dm = getResources().getDisplayMetrics();
      float widthSizeRatio = 0.6f;
      // 调整图片显示尺寸
      if (Utilities.IS_WALLPAPER_THEME) {
        widthSizeRatio = 0.48f;
      }

      // Aspect ratio of the current window as height over width: 2400x1080 gives 2.22 and keeps
      // the ratio, while 2160x1080 gives 2.0, halves the top margin of textOne and shrinks cards
      // to 0.45, overriding the wallpaper 0.48 too.
      Rect bounds = WindowMetricsCalculatorCompat.INSTANCE.computeCurrentWindowMetrics(
          getActivity()).getBounds();
      float heightRatio = 1.0f * bounds.height() / bounds.width();
      if (heightRatio < 2.11f) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) binding.textOne.getLayoutParams();
        lp.topMargin = lp.topMargin / 2;
        binding.textOne.setLayoutParams(lp);

        widthSizeRatio = 0.45f;
      }

      // Taking the smaller display side makes the card width the same in either orientation.
      itemWidth = (int) (Math.min(dm.widthPixels, dm.heightPixels) * widthSizeRatio);
      // Height is about 16:9 of the width plus 32 dp; for width 648 at density 3 that is 1151 + 96
      // = 1247. Surface cards use 2.167 instead.
      itemHeight = (int) (itemWidth * 1.777f)
          + Utilities.pxFromDp(32,
          getResources().getDisplayMetrics());
      if (Utilities.IS_SURFACE_THEME) {
        itemHeight = (int) (itemWidth * 2.167f
            + Utilities.pxFromDp(32,
            getResources().getDisplayMetrics()));
      }
      // Computed from the ratio-based width; the wallpaper branch below replaces both spacing and
      // width, while itemHeight keeps the value from the ratio-based width.
      itemSpacing = (Math.min(dm.widthPixels, dm.heightPixels) - itemWidth) / 2;

      if (Utilities.IS_WALLPAPER_THEME) {
        itemSpacing = Utilities.pxFromDp(12, dm);
        itemWidth = (Math.min(dm.widthPixels, dm.heightPixels) - 3 * itemSpacing) / 2;
      }
    }

    @Override public void onBindViewHolder(@NonNull Holder holder, int position) {
      // Params are edited in place, so the new size takes effect on the next layout pass of the
      // recycled view.
      ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
      if (lp != null) {
        lp.width = itemWidth;
        lp.height = itemHeight;
      }

      ViewGroup.LayoutParams p = holder.binding.thumbnail.getLayoutParams();
      if (p != null) {
        p.width = itemWidth;
        // Thumbnail keeps the same aspect factor as the card, without the 32 dp part.
        p.height = (int) (p.width * 1.777f);
        if (Utilities.IS_SURFACE_THEME) {
          p.height = (int) (p.width * 2.167f);
        }
      }

      ThemeInfo info = themes.get(position);

      if (Utilities.IS_WALLPAPER_THEME) {
        // A fresh 4-column grid per bind; reverseLayout true puts position 0 on the bottom row, so
        // the four fixed icons appear below the app icons.
        holder.binding.recyclerView.setLayoutManager(
            new GridLayoutManager(getContext(), 4, RecyclerView.VERTICAL, true));
        if (info.themePackage.equals("com.welrovan.theme.wallpaper_adapter")) {
          holder.binding.recyclerView.setAdapter(wallpaperPreviewAdapter);
        }else {
          holder.binding.recyclerView.setAdapter(previewAdapter);
        }
      }

      // Looked up by name in the launcher package; getIdentifier returns 0 when no drawable
      // matches, and the recycled thumbnail then keeps its previous image.
      int id = getResources().getIdentifier(info.previewResName,
          "drawable",
          "com.soltalor.launcher");
      if (id > 0) {
        holder.binding.thumbnail.setImageResource(id);
      }

      holder.binding.titleText.setText(info.titleResId);

      // Selection is restored from selectedIndex on every bind, so recycled views never carry
      // stale state.
      holder.binding.rootLayout.setSelected(position == selectedIndex);
      holder.binding.thumbnail.setSelected(position == selectedIndex);
      holder.binding.checkBox.setChecked(position == selectedIndex);

      holder.binding.getRoot().setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Tapping the already selected card changes nothing.
          if (holder.getAbsoluteAdapterPosition() == selectedIndex) {
            return;
          }

          // The previous card may be off screen and have no holder; notifyItemChanged then rebinds
          // it during the next layout, by which time selectedIndex below already points at the new
          // card, so it draws unselected.
          Holder lastHolder = (Holder) binding.recyclerView.findViewHolderForAdapterPosition(
              selectedIndex);
          if (lastHolder != null) {
            lastHolder.binding.rootLayout.setSelected(false);
            lastHolder.binding.thumbnail.setSelected(false);
            lastHolder.binding.checkBox.setChecked(false);
          } else {
            notifyItemChanged(selectedIndex);
          }

          holder.binding.thumbnail.setSelected(true);
          holder.binding.rootLayout.setSelected(true);
          holder.binding.checkBox.setChecked(true);

          // Read from the holder at click time, because the position captured at bind time can go
          // stale.
          selectedIndex = holder.getAbsoluteAdapterPosition();
        }
      });
    }

    @Override public int getItemCount() {
      return themes.size();
    }
  }

  /**
   * Two instances of one class: previewAdapter draws four bundled icons, wallpaperPreviewAdapter
   * draws the four generated previewDrawables.
   */
  PreviewAdapter previewAdapter = new PreviewAdapter();
  PreviewAdapter wallpaperPreviewAdapter = new PreviewAdapter();

  private void updatePreviews(List<AppInfo> themeItems, List<AppInfo> wallpaperItems) {
    // Skips the update when the fragment has been detached before the posted results arrive.
    if (getActivity() == null) {
      return;
    }
    previewAdapter.setItems(themeItems);
    wallpaperPreviewAdapter.setItems(wallpaperItems);
  }

  /**
   * Cells 0 to 3 are fixed icons; cell n from 4 up shows items[n - 4], so an empty list still
   * yields four cells.
   */
  class PreviewAdapter extends RecyclerView.Adapter<PreviewItem> {
    private final List<AppInfo> items = new ArrayList<>();

    @NonNull @Override public PreviewItem onCreateViewHolder(@NonNull ViewGroup parent,
        int viewType) {

      LayoutInflater inflater = LayoutInflater.from(getContext());
      BubbleTextView textView =
          (BubbleTextView) inflater.inflate(R.layout.i, parent, false);

      return new PreviewItem(textView);
    }

    @Override public void onBindViewHolder(@NonNull PreviewItem holder, int position) {
      BubbleTextView view = (BubbleTextView) holder.itemView;
      ViewGroup.LayoutParams lp = view.getLayoutParams();
      if (lp == null) {
        lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
      }
      // A quarter of the card width, matching the four grid columns.
      lp.width = adapter.itemWidth / 4;
      lp.height = adapter.itemWidth / 4;
      view.setTextVisibility(false);
      if (position < 4) {
        // Identity comparison is what tells the two instances apart.
        if (this == previewAdapter) {
          int id;
          Drawable drawable;
          switch (position) {
            case 0:
              id = R.drawable.l3;
              break;
            case 1:
              id = R.drawable.n3;
              break;
            case 2:
              id = R.drawable.i3;
              break;
            case 3:
              id = R.drawable.g3;
              break;
            default:
              id = R.drawable.l3;
          }
          drawable = getResources().getDrawable(id);
          view.setIcon(drawable);
        } else {
          // Until the background load posts, previewDrawables is empty and these cells get no
          // icon; the later notifyDataSetChanged rebinds them.
          if (previewDrawables.size() > position) {
            Drawable drawable = previewDrawables.get(position);
            view.setIcon(drawable);
          }
        }
      } else {
        AppInfo info = items.get(position - 4);
        view.applyFromAppInfo(info);
      }

      // Icons are drawn at 0.6 scale inside the quarter-width cell.
      view.setIconScale((float) 0.6);
    }

    @Override public int getItemCount() {
      return items.size() + 4;
    }

    /**
     * Copies the given list into items and redraws everything, so it has to be called on the UI
     * thread, as updatePreviews is from the posted runnable.
     */
    public void setItems(List<AppInfo> list) {
      items.clear();
      items.addAll(list);
      notifyDataSetChanged();
    }
  }

  class PreviewItem extends RecyclerView.ViewHolder {
    PreviewItem(BubbleTextView textView) {
      super(textView);
    }
  }

  /**
   * Written only inside the posted runnable and read during binds, both on the UI thread.
   */
  ArrayList<Drawable> previewDrawables = new ArrayList<>();

  IconCache themeIconCache;
  IconCache wallpaperIconCache;
  /**
   * Any exception, including a null context after detaching, is swallowed by the empty catch,
   * leaving the grids with only their fixed cells.
   */
  private void loadWallpaperThemes() {
    try {
      InvariantDeviceProfile inv =
          DeviceProfileManager.getInvariantProfile(getContext());
      themeIconCache = new IconCache(getContext(), inv);
      // Each cache is given its theme package, themeChanged and setSkipDbWrites before
      // loadAppInfos, since the loaded app icons are taken from that cache.
      themeIconCache.setThemePackage("com.welrovan.color.theme_surface_1");
      themeIconCache.themeChanged = true;
      themeIconCache.setSkipDbWrites(true);

      List<AppInfo> theme = LauncherProvider.loadAppInfos(getContext(), themeIconCache);

      wallpaperIconCache = new IconCache(getContext(), inv);
      wallpaperIconCache.setThemePackage("com.welrovan.theme.wallpaper_adapter");
      wallpaperIconCache.themeChanged = true;
      wallpaperIconCache.setSkipDbWrites(true);
      // Replaces a static field shared outside this fragment, and has to precede
      // updateThemeOverlayPreview and the second loadAppInfos on this cache.
      OverlayConstants.COLOR_OVERLAYS =
          OverlayConstants.createOverlays(((BitmapDrawable) getResources().getDrawable(
              R.drawable.M5)).getBitmap());
      wallpaperIconCache.updateThemeOverlayPreview();

      List<AppInfo> wallpaper = LauncherProvider.loadAppInfos(getContext(), wallpaperIconCache);

      Bitmap app = ((BitmapDrawable) getResources().getDrawable(
          R.drawable.d6)).getBitmap();
      Bitmap email = ((BitmapDrawable) getResources().getDrawable(
          R.drawable.e6)).getBitmap();
      Bitmap message = ((BitmapDrawable) getResources().getDrawable(
          R.drawable.c6)).getBitmap();
      Bitmap phone = ((BitmapDrawable) getResources().getDrawable(
          R.drawable.b6)).getBitmap();
      // The cache's primary and secondary colors, held in width and height, are published to
      // ThemeIconShapeFragment's static fields and passed to each createColorAdaptedIcon call
      // below.
      int width = wallpaperIconCache.getPrimaryColor();
      int height = wallpaperIconCache.getSecondaryColor();
      ThemeIconShapeFragment.bitmapWidth = width;
      ThemeIconShapeFragment.bitmapHeight = height;
      ShapeConfig shapeConfig = ShapeConfig.current;
      // Added in the order app, email, message, phone; wallpaperPreviewAdapter shows them by index
      // in cells 0 to 3.
      ArrayList<Drawable> drawables = new ArrayList<>();
      drawables.add(new BitmapDrawable(
          com.midelor.Utilities.createColorAdaptedIcon(null,
              app,
              true, getContext(), null,
              width, height, shapeConfig.getShape())));
      drawables.add(new BitmapDrawable(
          com.midelor.Utilities.createColorAdaptedIcon(null,
              email,
              true, getContext(), null,
              width, height, shapeConfig.getShape())));
      drawables.add(new BitmapDrawable(
          com.midelor.Utilities.createColorAdaptedIcon(null,
              message,
              true, getContext(), null,
              width, height, shapeConfig.getShape())));
      drawables.add(new BitmapDrawable(
          com.midelor.Utilities.createColorAdaptedIcon(null,
              phone,
              true, getContext(), null,
              width, height, shapeConfig.getShape())));

      // View.post hands the preview drawables and adapter updates to the UI thread.
      binding.recyclerView.post(()->{
        // The previews are replaced before updatePreviews, so the rebinds it triggers already see
        // the new drawables.
        previewDrawables.clear();
        previewDrawables.addAll(drawables);
        updatePreviews(theme, wallpaper);
      });
    } catch (Exception e) {}
  }

  /**
   * Describes one card: its theme package, title string, preview drawable resolved by name at bind
   * time, and a drawable id that the flower apply flow passes to WallpaperUtils.setWallpaper.
   */
  public static class ThemeInfo {
    String themePackage;
    @StringRes
    int titleResId;
    String previewResName;
    @DrawableRes
    int previewResId;

    public ThemeInfo(String themePackage, int titleResId, String previewResName,
        int previewResId) {
      this.themePackage = themePackage;
      this.titleResId = titleResId;
      this.previewResName = previewResName;
      this.previewResId = previewResId;
    }
  }
}
