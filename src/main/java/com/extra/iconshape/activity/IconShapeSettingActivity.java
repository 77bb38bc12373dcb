package com.extra.iconshape.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.midelor.DeviceProfileManager;
import com.midelor.IconCache;
import com.midelor.ShortcutInfo;
import com.soltalor.launcher.LauncherAppState;
import com.soltalor.launcher.R;
import com.soltalor.launcher.util.AppUtil;
import com.soltalor.launcher.util.OsUtil;

import java.util.ArrayList;

import iconshape.IconEffectProcessor;
import iconshape.IconShapePrefs;
import iconshape.RenderOptions;
import iconshape.ShapeConfig;

/**
 * The icon-shape screen of the settings and of the shape pages' settings button: the caller's
 * preview icons drawn in the chosen shape, the shapes to choose from, and Apply, which stores the
 * shape, turns shaping on and clears the icon cache so the launcher draws its icons anew.
 */
public class IconShapeSettingActivity extends AppCompatActivity {
    private static final String EXTRA_ALL_SHAPES = "extra_all_shapes";
    private static final String EXTRA_RESTART = "extra_restart_launcher";

    /** The shapes every build offers, those of the quick-setting shape pages. */
    private static final ShapeConfig[] BASIC_SHAPES = {
            ShapeConfig.ROUND_SHAPE_1, ShapeConfig.ROUND_SHAPE_2, ShapeConfig.ROUND_SHAPE_3};

    /** The preview icons of the last start; their bitmaps are too large for the intent. */
    private static final ArrayList<ShortcutInfo> previewItems = new ArrayList<>();

    private final ArrayList<ShapeConfig> shapes = new ArrayList<>();
    private final ArrayList<Bitmap> previewIcons = new ArrayList<>();
    private ShapeConfig selected;
    private IconEffectProcessor renderer;
    private PreviewAdapter previewAdapter;
    private ShapeAdapter shapeAdapter;

    /**
     * @param unused        passed false by every caller; the library's screen read it, this one
     *                      has no use for it.
     * @param adaptiveIcons whether the system has adaptive icons; shapes are drawn on any icon
     *                      here, so it changes nothing.
     * @param allShapes     premium and extra-shape builds offer every shape, the others the three
     *                      of the shape pages.
     * @param restart       restart the launcher after Apply, so it starts with the new shape.
     * @param previews      up to eight apps to show the shapes on.
     */
    public static void start(Context context, boolean unused, boolean adaptiveIcons, boolean allShapes,
                             boolean restart, ArrayList<ShortcutInfo> previews) {
        synchronized (previewItems) {
            previewItems.clear();
            if (previews != null) {
                previewItems.addAll(previews);
            }
        }
        Intent intent = new Intent(context, IconShapeSettingActivity.class);
        intent.putExtra(EXTRA_ALL_SHAPES, allShapes);
        intent.putExtra(EXTRA_RESTART, restart);
        AppUtil.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.icon_shape_setting_activity);
        if (getIntent().getBooleanExtra(EXTRA_ALL_SHAPES, false)) {
            for (ShapeConfig shape : ShapeConfig.values()) {
                // DEFAULT (no shape) and FALLBACK (the squircle again) are not choices.
                if (shape != ShapeConfig.DEFAULT && shape != ShapeConfig.FALLBACK) {
                    shapes.add(shape);
                }
            }
        } else {
            for (ShapeConfig shape : BASIC_SHAPES) {
                shapes.add(shape);
            }
        }
        ShapeConfig stored = IconShapePrefs.isIconShapeEnabled(this) ? IconShapePrefs.getIconShape(this) : null;
        selected = shapes.contains(stored) ? stored : shapes.get(0);
        synchronized (previewItems) {
            for (ShortcutInfo item : previewItems) {
                if (item.icon != null) {
                    previewIcons.add(item.icon);
                }
            }
        }
        renderer = new IconEffectProcessor(this, 480, DeviceProfileManager.getDeviceProfile(this).iconDrawableSize);

        RecyclerView previewList = findViewById(R.id.icon_shape_preview_list);
        previewList.setLayoutManager(new GridLayoutManager(this, 4));
        previewAdapter = new PreviewAdapter();
        previewList.setAdapter(previewAdapter);

        RecyclerView shapeList = findViewById(R.id.icon_shape_list);
        shapeList.setLayoutManager(new GridLayoutManager(this, 4));
        shapeAdapter = new ShapeAdapter();
        shapeList.setAdapter(shapeAdapter);

        findViewById(R.id.icon_shape_apply).setOnClickListener(v -> apply());
    }

    private void select(ShapeConfig shape) {
        selected = shape;
        previewAdapter.notifyDataSetChanged();
        shapeAdapter.notifyDataSetChanged();
    }

    private void apply() {
        IconShapePrefs.setIconShape(this, selected.key);
        IconShapePrefs.setIconShapeEnabled(this, true);
        IconCache iconCache = LauncherAppState.getInstance(this).getIconCache();
        iconCache.cancelUpdates();
        iconCache.resetIconCache();
        if (getIntent().getBooleanExtra(EXTRA_RESTART, false)) {
            OsUtil.restartLauncher(this);
        }
        finish();
    }

    private Bitmap render(Bitmap icon, ShapeConfig shape) {
        Bitmap shaped = renderer.renderIcon(this, "", "", icon, new RenderOptions(), shape);
        return shaped != null ? shaped : icon;
    }

    /** The shape's title where the shape pages name it, else its key in words. */
    private String shapeName(ShapeConfig shape) {
        switch (shape) {
            case ROUND_SHAPE_1:
                return getString(R.string.icon_shape_circle);
            case ROUND_SHAPE_2:
                return getString(R.string.icon_shape_squircle);
            case ROUND_SHAPE_3:
                return getString(R.string.icon_shape_top_shapes);
            default:
                String words = shape.key.replace('_', ' ');
                return Character.toUpperCase(words.charAt(0)) + words.substring(1);
        }
    }

    private static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon_shape_item_icon);
            name = view.findViewById(R.id.icon_shape_item_name);
        }
    }

    /** The preview icons in the chosen shape. */
    private class PreviewAdapter extends RecyclerView.Adapter<Holder> {
        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.icon_shape_setting_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            holder.icon.setImageBitmap(render(previewIcons.get(position), selected));
            holder.name.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return previewIcons.size();
        }
    }

    /** Every shape on the first preview icon; the chosen one is marked. */
    private class ShapeAdapter extends RecyclerView.Adapter<Holder> {
        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.icon_shape_setting_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            ShapeConfig shape = shapes.get(position);
            if (!previewIcons.isEmpty()) {
                holder.icon.setImageBitmap(render(previewIcons.get(0), shape));
            }
            holder.name.setText(shapeName(shape));
            holder.itemView.setSelected(shape == selected);
            holder.itemView.setBackgroundColor(shape == selected ? 0x661976D2 : 0);
            holder.itemView.setOnClickListener(v -> select(shape));
        }

        @Override
        public int getItemCount() {
            return shapes.size();
        }
    }
}
