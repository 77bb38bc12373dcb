/*
 * Lists albums, each with its first image as a cover, its name, an image count and a mark on the
 * selected album. bindAlbum fills a row, and a click stores that row's current adapter position as
 * the selection, redraws all rows, and then hands the AlbumItem to the optional listener.
 * compactMode switches every count and empty-album string to its compact resource.
 */
package app.gallery.select;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.Glide;
import com.gallery.imageselector.entry.Image;

import res.ItemLayoutRes;
import res.ItemViewIds;
import res.StringRes;

import model.AlbumItem;

import java.io.File;
import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private Context context;
    private ArrayList<AlbumItem> albums;
    /**
     * Starts at 0, so the first album is marked before any click.
     */
    private int selectedPosition;
    private boolean compactMode;
    public AlbumAdapter(Context context, ArrayList<AlbumItem> albums, boolean compactMode) {
        this.context = context;
        this.albums = albums;
        this.inflater = LayoutInflater.from(context);
        this.compactMode = compactMode;
    }

    /**
     * Fills the title, the selection mark, the count text and the cover for one album, then
     * attaches the click handler.
     */
    public void bindAlbum(AlbumHolder holder, int position){
        AlbumItem album = albums.get(position);
        ArrayList<Image> images = album.getImages();
        holder.title.setText(album.getName());
        if (selectedPosition == position) {
            holder.selectMark.setVisibility(View.VISIBLE);
        } else {
            holder.selectMark.setVisibility(View.GONE);
        }

        // For albums with images, the cover is loaded from the first image's URI when it has one,
        // otherwise from its file path. For example, a count of 1 gives "1 " plus the singular
        // unit, and 5 gives "5 " plus the plural unit.
        if (images != null && !images.isEmpty()) {
            int stringRes;
            if (images.size() == 1) {
                stringRes = compactMode ? StringRes.image_unit_compact : StringRes.image_unit;
                holder.count.setText(images.size() + " " + context.getResources().getString(stringRes));
            } else {
                stringRes = compactMode ? StringRes.images_unit_compact : StringRes.images_unit;
                holder.count.setText(images.size() + " " + context.getResources().getString(stringRes));
            }
            (
                    images.get(0).getUri() != null ? Glide.with(this.context)
                            .load(images.get(0).getUri()) : Glide.with(this.context).load(new File(((Image)images.get(0)).getPath()))
            ).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.cover);
        } else {
            // The cover is cleared so a recycled row does not keep another album's image.
            int string = this.compactMode ? StringRes.no_images_compact : StringRes.no_images;
            holder.count.setText(this.context.getResources().getString(string));
            holder.cover.setImageBitmap(null);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The position is read when the click happens, not when the row was bound. If the
                // holder is no longer in the adapter, this gives -1, so no row gets the mark after
                // the redraw.
                selectedPosition = holder.getAdapterPosition();
                notifyDataSetChanged();
                if(listener!=null){
                    listener.onAlbumClick(album);
                }
            }
        });
    }

    @Override
    public AlbumHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(ItemLayoutRes.album_item,parent,false);
        return new AlbumHolder(view);
    }



    static class AlbumHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        ImageView selectMark;
        TextView title;
        TextView count;

        public AlbumHolder(View itemView) {
            super(itemView);
            cover = (ImageView)itemView.findViewById(ItemViewIds.image);
            // The select mark comes from the cover view id and the cover image from the image view
            // id.
            selectMark = (ImageView)itemView.findViewById(ItemViewIds.cover);
            title = (TextView)itemView.findViewById(ItemViewIds.album_name);
            count = (TextView)itemView.findViewById(ItemViewIds.image_count);
        }
    }

    private OnAlbumClickListener listener;
    public void setListener(OnAlbumClickListener listener) {
        this.listener = listener;
    }
    public interface OnAlbumClickListener {
        void onAlbumClick(AlbumItem album);
    }

    @Override
    public int getItemCount() {
        // A null album list counts as empty.
        return albums == null ? 0 : albums.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAlbum((AlbumHolder) holder,position);
    }
}
