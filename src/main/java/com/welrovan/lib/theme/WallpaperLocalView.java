/*
 * The grid is built in the constructor, so it exists before onCreate. onCreate and every
 * visibility change reread WallpaperStorage into wallpapers. Adapter position 0 is always the add
 * cell, and position n shows wallpapers.get(n - 1). Gallery and cropper results arrive only
 * through onActivityResult as the host forwards it. A picked image goes on to the cropper, and a
 * finished crop reloads the list.
 */
package com.welrovan.lib.theme;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import drawable.PlaceholderDrawable;
import iconpack.WallpaperStorage;
import ui.ItemSpacingDecoration;

/**
 * Tab of local wallpapers: the first cell picks an image from the gallery, the others are the
 * wallpapers set earlier through the store. Either opens WallpaperCropperActivity on the image.
 */
public class WallpaperLocalView extends TabView {
    /**
     * These codes differ from WallpaperOnLineView's 0x5102, so results forwarded to several tabs
     * can be told apart.
     */
    public static final int REQUEST_PICK = 0x5101;
    public static final int REQUEST_CROP = 0x5103;
    private final Context context;
    private final RecyclerView grid;
    /**
     * Files from WallpaperStorage; in the adapter they sit one position later because of the add
     * cell.
     */
    private final List<File> wallpapers = new ArrayList<>();

    public WallpaperLocalView(Context context) {
        this(context, null);
    }

    public WallpaperLocalView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
        grid = new RecyclerView(context);
        // Three columns; the decoration gets the same 3 and an 8dp spacing converted to pixels.
        grid.setLayoutManager(new GridLayoutManager(context, 3));
        grid.addItemDecoration(new ItemSpacingDecoration(3, (int) (8 * getResources().getDisplayMetrics().density)));
        grid.setAdapter(new LocalAdapter());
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
        // Without a wallpaper directory the list stays empty and only the add cell shows.
        if (WallpaperStorage.wallpaperDir != null) {
            wallpapers.addAll(Arrays.asList(WallpaperStorage.listWallpapers(false)));
        }
        // The list is replaced wholesale, so every cell is rebound.
        grid.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or crop changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // A pick result without a Uri is ignored.
        if (requestCode == REQUEST_PICK && data != null && data.getData() != null) {
            openCropper(data.getData());
        } else if (requestCode == REQUEST_CROP) {
            loadWallpapers();
        }
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        // The cast fails when the view's context is not an Activity, and the intent may have no
        // handler; both cases are logged and the tap does nothing.
        try {
            ((Activity) context).startActivityForResult(intent, REQUEST_PICK);
        } catch (ActivityNotFoundException | ClassCastException e) {
            e.printStackTrace();
        }
    }

    private void openCropper(Uri uri) {
        Intent intent = new Intent(context, WallpaperCropperActivity.class).setData(uri);
        // Grants the cropper read access to the picked content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Only an Activity can return REQUEST_CROP here. Otherwise the cropper starts in a new
        // task, and the list refreshes only on the next create or visibility change.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CROP);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private class LocalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            // The add cell has its own view type, so it is never recycled into an image cell or
            // the reverse.
            return position == 0 ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // 160dp in pixels; for example, 480 px at density 3.0.
            int height = (int) (160 * parent.getResources().getDisplayMetrics().density);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, height);
            if (viewType == 0) {
                TextView add = new TextView(parent.getContext());
                add.setText("+");
                add.setTextSize(36);
                add.setGravity(Gravity.CENTER);
                add.setBackground(new PlaceholderDrawable(context));
                add.setLayoutParams(params);
                add.setOnClickListener(v -> pickImage());
                return new RecyclerView.ViewHolder(add) {
                };
            }
            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setLayoutParams(params);
            return new RecyclerView.ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The add cell's view and click listener are set at creation and need no binding.
            if (position == 0) {
                return;
            }
            File file = wallpapers.get(position - 1);
            ImageView image = (ImageView) holder.itemView;
            Glide.with(context).load(file).placeholder(new PlaceholderDrawable(context)).into(image);
            // The listener is set on each bind because a holder is reused for other files.
            image.setOnClickListener(v -> openCropper(Uri.fromFile(file)));
        }

        @Override
        public int getItemCount() {
            // One more than the file count, for the add cell; with no files the count is 1.
            return wallpapers.size() + 1;
        }
    }
}
