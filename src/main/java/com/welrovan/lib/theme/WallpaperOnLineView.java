/*
 * The grid and adapter are built in the constructor. onCreate and each visibility change reload
 * wallpapers from WallpaperConfigUtil, so the grid shows whatever config is stored at that moment.
 * Each cell loads the item's portUrl through Glide. A tap passes the whole WallpaperItem to the
 * cropper as the "wallpaper_data" extra. There is no add cell, so adapter positions map one to one
 * onto the list.
 */
package com.welrovan.lib.theme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.soltalor.launcher.util.WallpaperConfigUtil;

import java.util.ArrayList;
import java.util.List;

import drawable.PlaceholderDrawable;
import ui.ItemSpacingDecoration;
import wallpaper.WallpaperItem;

/**
 * Tab listing the wallpapers of the online wallpaper config (saved by WpaperConfigService). A tap
 * opens WallpaperCropperActivity on the wallpaper, which sets it.
 */
public class WallpaperOnLineView extends TabView {
    /**
     * Differs from WallpaperLocalView's 0x5103. This view keeps TabView's empty onActivityResult,
     * so a returned crop result triggers no reload.
     */
    public static final int REQUEST_CROP = 0x5102;
    private final Context context;
    private final RecyclerView grid;
    /**
     * Refilled in place on each load; getWallpapers returns this same list, so callers see later
     * reloads.
     */
    private final List<WallpaperItem> wallpapers = new ArrayList<>();

    public WallpaperOnLineView(Context context) {
        this(context, null);
    }

    public WallpaperOnLineView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
        grid = new RecyclerView(context);
        grid.setLayoutManager(new GridLayoutManager(context, 3));
        grid.addItemDecoration(new ItemSpacingDecoration(3, (int) (8 * getResources().getDisplayMetrics().density)));
        grid.setAdapter(new WallpaperAdapter());
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadWallpapers();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        loadWallpapers();
    }

    private void loadWallpapers() {
        wallpapers.clear();
        wallpapers.addAll(WallpaperConfigUtil.loadWallpapers());
        // The whole list may have changed, so every cell is rebound.
        grid.getAdapter().notifyDataSetChanged();
    }

    public List<WallpaperItem> getWallpapers() {
        return wallpapers;
    }

    private void openCropper(WallpaperItem item) {
        Intent intent = new Intent(context, WallpaperCropperActivity.class);
        intent.putExtra("wallpaper_data", item);
        // Only an Activity can start for a result; any other context starts the cropper in a new
        // task, as startActivity outside an Activity requires.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CROP);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private class WallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int height = (int) (160 * parent.getResources().getDisplayMetrics().density);
            image.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, height));
            return new RecyclerView.ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            WallpaperItem item = wallpapers.get(position);
            ImageView image = (ImageView) holder.itemView;
            // The placeholder shows while Glide loads portUrl; into() also replaces any earlier
            // load on this recycled ImageView.
            Glide.with(context).load(item.portUrl).placeholder(new PlaceholderDrawable(context)).into(image);
            // Accessibility services read the wallpaper's name as the cell's description.
            image.setContentDescription(item.name);
            // The listener is rebound per position because the holder may be reused for another
            // item.
            image.setOnClickListener(v -> openCropper(item));
        }

        @Override
        public int getItemCount() {
            return wallpapers.size();
        }
    }
}
