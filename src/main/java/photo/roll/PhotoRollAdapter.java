/*
 * Puts decoded Bitmaps into a RecyclerView. Each row is a bare ImageView built in code, and a tap
 * on it sends a broadcast that only this app's receivers get.
 */
package photo.roll;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The strip's photos, copied, so the adapter shows only what setItems last handed it on the main
 * thread. A tap broadcasts "Roll_Photo_Display_Action" with the photo's click_position, which
 * opens the editor there.
 */
public class PhotoRollAdapter extends RecyclerView.Adapter<PhotoRollAdapter.PhotoHolder> {
    private final Context context;
    /**
     * A raw list whose entries are cast to Bitmap when bound, so any other kind of entry throws
     * ClassCastException at bind time.
     */
    private ArrayList items;

    public PhotoRollAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = new ArrayList(items);
    }

    public void setItems(ArrayList items) {
        // Changes the caller makes to its list afterwards do not reach the adapter until setItems
        // is called again.
        this.items = new ArrayList(items);
        // The whole list is replaced, so every row is rebound rather than diffed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        // The width wraps and the height fills the row. With adjustViewBounds, each photo's width
        // follows its own aspect ratio.
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setAdjustViewBounds(true);
        return new PhotoHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoHolder holder, int position) {
        holder.imageView.setImageBitmap((Bitmap) items.get(position));
        holder.imageView.setOnClickListener(v -> {
            Intent intent = new Intent("Roll_Photo_Display_Action");
            intent.setPackage(context.getPackageName());
            // The position is read when the tap happens rather than captured at bind time, so it
            // stays correct after rows shift. It is -1 (NO_POSITION) if the holder is no longer
            // bound.
            intent.putExtra("click_position", holder.getBindingAdapterPosition());
            context.sendBroadcast(intent);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        PhotoHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
