/*
 * RecyclerView adapter for an icon-size preview. It always shows eight square cells, each a
 * quarter of the parent's width, and scales every cell's icon by one shared factor that
 * setIconScale changes and pushes to all rows.
 */
package com.soltalor.launcher.quicksetting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soltalor.launcher.R;

public class IconSizePreviewAdapter extends RecyclerView.Adapter<IconSizePreviewAdapter.ViewHolder> {
    /**
     * Shared by all rows; 1.0 shows icons at their natural size.
     */
    private float iconScale = 1.0f;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.E0, parent, false);
        // 动态计算宽高为 1/4 行宽
        int width = parent.getWidth() / 4;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Height matches width to keep each cell square. parent.getWidth() is 0 before layout,
        // which gives zero-size cells; a 1080 px parent yields 270 px cells.
        params.width = width;
        params.height = width;
        view.setLayoutParams(params);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.iconView.setScaleX(iconScale);
        holder.iconView.setScaleY(iconScale);
    }

    @Override
    public int getItemCount() {
        // Fixed count, and binding ignores position, so all eight cells are identical.
        return 8;
    }

    public void setIconScale(float scale) {
        this.iconScale = scale;
        // Rebinds every row so visible icons pick up the new scale at once.
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;

        ViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.Z1);
        }
    }
}
