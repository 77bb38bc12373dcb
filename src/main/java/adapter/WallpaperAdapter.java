/*
 * Lists ThemeInfo entries as plain TextViews built in code, one per wallpaper, and forwards taps
 * to an optional listener. The list is held by reference, not copied, so the caller's later edits
 * appear after a notify call. The listener can be set or replaced at any time, because each click
 * reads the field when it fires.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import model.ThemeInfo;

/**
 * The 3D store's wallpaper list: one row per wallpaper with its name; a tap hands the
 * wallpaper's id to the listener.
 */
public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.Holder> {
    public interface OnItemClickListener {
        void onItemClick(View view, int position, int wallpaperId);
    }

    private final Context context;
    private final List<ThemeInfo> wallpapers;
    private OnItemClickListener listener;

    public WallpaperAdapter(Context context, List<ThemeInfo> wallpapers) {
        this.context = context;
        this.wallpapers = wallpapers;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(new TextView(context));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ThemeInfo wallpaper = wallpapers.get(position);
        ((TextView) holder.itemView).setText(wallpaper.name);
        // The click handler is reattached on every bind so it captures this row's wallpaper. The
        // position is read from the holder at click time, so it reflects moves since binding.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v, holder.getAdapterPosition(), wallpaper.id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
