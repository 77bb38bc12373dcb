/*
 * Previews the currently applied theme's icons at the size chosen on a seek bar. When the view is
 * created, the preview area is sized from the window shape, up to four theme icons whose names
 * match common apps are loaded, and the device's icon drawable size is read. Moving the seek bar
 * turns its progress into a scale factor through IconAndLabelSet and rebinds the row. In each cell
 * the icon is drawn at that scaled size, centered in a fixed-size cell by padding.
 */
package com.soltalor.launcher.quicksetting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.window.layout.WindowMetricsCalculatorCompat;

import com.soltalor.launcher.FastBitmapDrawable;
import com.soltalor.launcher.R;
import com.soltalor.launcher.databinding.ThemeIconSizeLayoutBinding;
import com.midelor.DeviceProfileManager;
import com.midelor.ShortcutInfo;
import com.midelor.compat.UserHandleCompat;
import com.midelor.settings.IconAndLabelSet;
import com.midelor.theme.ThemeUtil;
import com.midelor.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class ThemeIconSizeFragment extends Fragment {

    private ThemeIconSizeLayoutBinding binding;

    PreviewAdapter previewAdapter;
    private final ArrayList<Bitmap> previewBitmaps = new ArrayList<>();
    ThemeUtil themeUtil = new ThemeUtil(true);
    ArrayList<ShortcutInfo> previewShortcuts = new ArrayList<>();
    int previewWidth;
    int previewHeight;
    /**
     * Base icon size in pixels from the device profile; the seek bar's scale is applied to it at
     * bind time.
     */
    int iconSize;
    /**
     * Stays 1.0, meaning the unscaled base size, until the seek bar first reports a change.
     */
    float previewScale = 1.0f;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.theme_icon_size_layout, container, false);
        initPreview();
        return binding.getRoot();
    }

    private void initPreview() {
        updateLayoutSize();
        // The preview image gets the full previewWidth by previewHeight; the icon row gets only
        // the width.
        ViewGroup.LayoutParams layoutParams = binding.shapeImage.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = previewWidth;
            layoutParams.height = previewHeight;
        }
        layoutParams = binding.recyclerView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = previewWidth;
        }

        try {
            // Clearing prevents duplicate entries when onCreateView runs again for a recreated
            // view.
            previewBitmaps.clear();
            previewShortcuts.clear();
            // Uses the saved theme package name, so the icons shown come from the currently
            // applied theme.
            themeUtil.applyTheme(getActivity(), ThemeUtil.getThemePackageName(getActivity()));
            HashSet<String> drawables = themeUtil.getDrawableNames();
            if (CollectionUtils.isNotEmpty(drawables)) {
                // Collect up to four icons of common apps for the preview
                for (String name : drawables) {
                    if (name.contains("phone") || name.contains("sms") || name.contains("gallery") || name.contains("camera")) {
                        int id = getResources().getIdentifier(name, "drawable", "com.soltalor.launcher");
                        if (id > 0) {
                            // A drawable that is not a BitmapDrawable makes the cast throw; the
                            // empty catch then keeps the icons gathered so far.
                            Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(id)).getBitmap();
                            previewBitmaps.add(bitmap);
                            previewShortcuts.add(new ShortcutInfo("", bitmap, "", UserHandleCompat.current().getHandle(), new Intent(), null));
                        }
                    }
                    // Checked on every iteration; HashSet order is unspecified, so which icons
                    // appear may vary.
                    if (previewShortcuts.size() >= 4)
                        break;
                }
            }
        } catch (Exception e) {
        }

        iconSize = DeviceProfileManager.getDeviceProfile(getActivity()).iconDrawableSize;
        previewAdapter = new PreviewAdapter();
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        binding.recyclerView.setAdapter(previewAdapter);

        binding.sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The percent is turned into a factor, for example 120 becomes 1.2, and rebinding
                // the row applies it.
                previewScale = IconAndLabelSet.progressToScalePercent(seekBar) / 100f;
                if (previewAdapter != null) {
                    previewAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The host activity must implement View.OnClickListener, or this cast throws when the view
        // is created.
        binding.labelThird.setOnClickListener((View.OnClickListener) getActivity());
    }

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
            // A new drawable wraps the shortcut's bitmap on every bind.
            FastBitmapDrawable iconDrawable = new FastBitmapDrawable(previewShortcuts.get(position).icon);
            int previewIconSize = (int) (iconSize * previewScale);
            // Cell side is a quarter of previewWidth after removing twice shapeImage's left
            // padding. Example: previewWidth 540 and padding 20 give 125; iconSize 100 at scale
            // 1.2 gives 120, so the padding is 2 on each side.
            int w = (previewWidth - 2 * binding.shapeImage.getPaddingLeft()) / 4;
            layoutParams.width = layoutParams.height = w;
            // Center the scaled icon inside the fixed-size cell
            int padding = (w - previewIconSize) / 2;
            holder.imageView.setPadding(padding, padding, padding, padding);
            holder.imageView.setImageDrawable(iconDrawable);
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
     * Same sizing rule as the shape screen: 60% of the smaller display side, or 50% with
     * labelThird's bottom margin halved in place when the height-to-width ratio is below 2.11. The
     * height is always 1.77 times the width.
     */
    private void updateLayoutSize() {
        if (getContext() != null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float percentage = 0.6f;

            Rect result = WindowMetricsCalculatorCompat.INSTANCE.computeCurrentWindowMetrics(getActivity()).getBounds();
            float heightScale = (float) result.height() / (float) (result.width());
            if (heightScale < 2.11f) {
                percentage = 0.5f;
                ((ViewGroup.MarginLayoutParams) binding.labelThird.getLayoutParams()).bottomMargin /= 2;
            }

            previewWidth = (int) (Math.min(dm.widthPixels, dm.heightPixels) * percentage);
            previewHeight = (int) (previewWidth * 1.77f);
        }
    }
}
