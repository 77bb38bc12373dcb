/*
 * Shows a fixed list of 57 generated thumbnails, each stored as a PNG file whose path comes from
 * RandomUtils.getOutputPath. bindItem loads an existing file with Glide; if the file is missing,
 * it clears the image and runs generateThumb on a background thread. generateThumb renders a
 * screen-sized bitmap, saves it at one third of that size, and then posts loadThumb back to the
 * view's thread. Each row's item view is tagged with the File it is bound to, and every
 * asynchronous callback compares against that tag so a recycled row never shows another row's
 * image. Clicks pass the position to the listener and move selectedPosition, which redraws every
 * row.
 */
package adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.midelor.util.AsynHttpRequest;

import geometry.BitmapCreator;
import geometry.BitmapFileUtils;
import geometry.RandomUtils;
import geometry.ScreenMetrics;

import resources.BubbleRes;
import resources.LayoutIds;
import resources.ViewIds;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ThumbnailAdapter2 extends RecyclerView.Adapter {

    /**
     * Holds the values 0 to 56, so position n maps to file index n, and getOutputPath receives n +
     * 1.
     */
    private ArrayList<Integer> items= new ArrayList<>();

    private OnThumbnailClickListener listener;
    private Context context;

    /**
     * Starts at 0, so the first row gets the selected frame until another position is set.
     */
    private int selectedPosition;
    public boolean showCheckbox = false;
    public ThumbnailAdapter2(Context context) {
        this.context = context;
        for(int i= 0 ; i< 57;i++){
            items.add(i);
        }
    }

    /**
     * Decodes the file fit-centered with Glide's disk cache off, so the bitmap is read from the
     * file itself on each load.
     */
    private void loadThumb(@NonNull File file, ThumbnailHolder holder){
        Glide.with(context)
                .applyDefaultRequestOptions(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .fitCenter())
                .asBitmap()
                .load(file)
                .into(new SimpleTarget() {
                    // The tag check drops a bitmap that arrives after the holder was rebound to a
                    // different file.
                    public void showBitmap(Bitmap bitmap, Transition transition) {
                        if (file.equals(holder.itemView.getTag())) {
                            holder.thumb.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onResourceReady(Object resource, Transition transition) {
                        showBitmap((Bitmap) resource, transition);
                    }
                });
    }

    /**
     * Runs on a background thread. The creator gets position + 1, the same index bindItem uses for
     * its check mark, and enabled is cleared before drawing. For a 1080x1920 screen, the bitmap is
     * drawn at 1080x1920 and saved as a 360x640 PNG.
     */
    private void generateThumb(int position, ThumbnailHolder holder , File file){
        BitmapCreator creator = RandomUtils.newBitmapCreator(position + 1, context);
        creator.enabled  = false;
        int[] colorStyles = RandomUtils.getColors(holder.itemView.getContext());
        HashMap<String, Object> mapSettings = RandomUtils.getSettingsMap(creator.getIndex());
        Rect rect = new Rect(0, 0, ScreenMetrics.getWidth(context), ScreenMetrics.getHeight(
                context));
        Bitmap bitmap = creator.createBitmap(rect, colorStyles, mapSettings, context);
        bitmap  = Bitmap.createScaledBitmap(bitmap, rect.width() / 3, rect.height() / 3, true);
        BitmapFileUtils.saveBitmap(file.getAbsolutePath(), bitmap, Bitmap.CompressFormat.PNG);
        // Glide's into must run on the main thread, so loading is posted to the view. It is
        // skipped if the holder has since been tagged with another file.
        holder.thumb.post(()-> {
            if (file.equals(holder.itemView.getTag())) {
                loadThumb(file,holder);
            }
        });
    }

    public void bindItem(ThumbnailHolder holder, int position){
        BitmapCreator creator =RandomUtils.newBitmapCreator(position+1,holder.itemView.getContext());
        boolean enabled = creator.enabledFlag;
        if (enabled) {
            holder.checkMark.setVisibility(View.VISIBLE);
        } else {
            holder.checkMark.setVisibility(View.GONE);
        }

        // View.setForeground needs API 23. On older devices neither the selection frame nor the
        // overlay changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (position == selectedPosition) {
                holder.thumb.setForeground(holder.thumb.getResources().getDrawable(BubbleRes.thumb_selected,null));
                holder.overlay.setVisibility(View.VISIBLE);
            } else {
                holder.thumb.setForeground(holder.thumb.getResources().getDrawable(BubbleRes.thumb_normal,null));
                holder.overlay.setVisibility(View.INVISIBLE);
            }
        }
        int fileIndex = items.get(position);

        String absolutePath= RandomUtils.getOutputPath(context,fileIndex+1);
        File file  = new File(absolutePath);
        // The tag is set before any load starts, because the Glide callback and generateThumb both
        // compare against it.
        holder.itemView.setTag(file);
        if(file.exists()){
            Glide.with(context)
                    .applyDefaultRequestOptions(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE))
                    .asBitmap()
                    .load(file)
                    .into(new SimpleTarget() {
                        public void showBitmap(Bitmap bitmap, Transition transition) {
                            if (file.equals(holder.itemView.getTag())) {
                                holder.thumb.setImageBitmap(bitmap);
                            }
                        }

                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            showBitmap((Bitmap) resource, transition);
                        }
                    });
        } else{
            // Clearing the image keeps a recycled holder from showing its previous thumbnail while
            // the new one is generated.
            holder.thumb.setImageBitmap(null);
            // The thumbnail is generated off the UI thread and loaded once it is saved
            AsynHttpRequest.runInBackground(()-> generateThumb(fileIndex,holder,file));
        }

        // The click captures the position from bind time. Nothing happens when no listener is set,
        // and the listener is told before the selection moves.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                    setSelectedPosition(position);
                    notifyDataSetChanged(); // reset tất cả item
                }
            }
        });


    }

    @Override
    public ThumbnailHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), LayoutIds.thumbnail_item,null);
        return new ThumbnailHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(OnThumbnailClickListener listener) {
        this.listener = listener;
    }


    /**
     * Redraws every row so the old and the new selected rows both re-run bindItem.
     */
    public void setSelectedPosition(int position){
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public class ThumbnailHolder extends RecyclerView.ViewHolder {
        private ImageView thumb;
        private ImageView overlay;
        private ImageView checkMark;
        public ThumbnailHolder(View itemView) {
            super(itemView);
            thumb =  itemView.findViewById(ViewIds.thumb);
            overlay = itemView.findViewById(ViewIds.overlay);
            checkMark =itemView.findViewById(ViewIds.check_mark);
        }
    }

    public interface OnThumbnailClickListener {
        void onItemClick(int position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ThumbnailHolder) holder,position);
    }
}
