/*
 * Renders a thumbnail for each BitmapCreator in the list on an AsyncTask, and opens MainActivity
 * for that creator when a rendered item is tapped. Each bind cancels the holder's previous task,
 * clears the image, and starts a task that renders at screen size, scales to a third and, on the
 * main thread, shows the result through Glide. The random map and a bitmap copy are captured in
 * per-bind arrays that the click handler reads, so a tap before rendering finishes does nothing.
 * recyclerView is set on attach and cleared on detach, and tasks bail out while it is null.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.ramdomwallpapertest.Activity.MainActivity;
import com.example.ramdomwallpapertest.view.AVLoadingIndicatorView;
import com.example.ramdomwallpapertest.view.RoundImageView;

import geometry.BitmapCreator;
import geometry.RandomUtils;
import geometry.ScreenMetrics;

import res.BubbleRes;
import res.LayoutIds;
import res.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter {

     static class ThumbnailViewHolder  extends RecyclerView.ViewHolder {

        private final RoundImageView image;
        private final AVLoadingIndicatorView loading;
        private final Drawable background;
        private final Rect padding;
        /**
         * The task started by the latest bind, kept so the next bind can cancel it.
         */
        private AsyncTask task;

        public ThumbnailViewHolder(View rootView) {
            super(rootView);
            image = rootView.findViewById(ViewIds.thumbnail_image);
            final ImageView lock = rootView.findViewById(ViewIds.thumbnail_badge);
            lock.setVisibility(View.GONE);
            loading = rootView.findViewById(ViewIds.loading_indicator);
            loading.setVisibility(View.VISIBLE);
            background = rootView.getBackground();
            padding = new Rect(rootView.getPaddingLeft(), rootView.getPaddingTop(), rootView.getPaddingRight(), rootView.getPaddingBottom());
        }
    }

    /**
     * The adapter keeps its own list, so later changes to the caller's list do not change the
     * items.
     */
    private final List items = new ArrayList();
    private RecyclerView recyclerView;
    /**
     * Set to the tapped item's random map just before launching MainActivity.
     */
    private HashMap cache =  new HashMap();

    public ThumbnailAdapter(List items) {
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * Launches only once thumbs[0] is set, which happens after the thumbnail was shown.
     */
    private void openThumbnail(Bitmap[] bitmap, Context context, int position, int[] colors, View view) {
        if (bitmap[0] != null) {
            MainActivity.launch(context, (BitmapCreator) items.get(position), colors, cache);
        }
    }

    public void bindThumbnail(final ThumbnailViewHolder holder, int position) {
        final int position2 = position;
        // Single-element arrays let the task and the click handler share values written after this
        // method returns.
        final Bitmap[] thumbs = new Bitmap[1];
        final int[] colors = RandomUtils.getColors(holder.itemView.getContext());
        final Context context = holder.itemView.getContext();
        final HashMap[] maps = new HashMap[1];
        if (holder.task != null) {
            // cancel(false) does not stop a render in progress, but AsyncTask then calls
            // onCancelled instead of onPostExecute, so the old bitmap never reaches a reused
            // holder.
            holder.task.cancel(false);
        }
        holder.loading.setVisibility(View.VISIBLE);
        holder.image.setImageDrawable(null);
        AsyncTask<String, Void, Bitmap> asyncTask = new AsyncTask<String, Void, Bitmap>() {


            protected Bitmap loadBitmap(String... strArr) {
                // The adapter was detached, so nothing is rendered.
                if (recyclerView == null) {
                    return null;
                }
                BitmapCreator item = (BitmapCreator) items.get(position2);
                item.enabled = false;
                // The random map is kept so a tap can pass the exact randomness used for this
                // thumbnail to MainActivity.
                maps[0] = RandomUtils.getRandomMap(item.getIndex());
                Rect rect = new Rect(0, 0, ScreenMetrics.getScreenWidth(context), ScreenMetrics.getScreenHeight(context));
                Bitmap createBitmap = item.createBitmap(rect, colors, maps[0], context);
                // Scales to a third, for example 1080x2340 to 360x780, then frees the full-size
                // bitmap.
                Bitmap scaledThumbnail = Bitmap.createScaledBitmap(createBitmap, rect.width() / 3, rect.height() / 3, true);
                createBitmap.recycle();
                return scaledThumbnail;
            }

            protected void showThumbnail(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                if (recyclerView == null || bitmap == null) {
                    return;
                }

                Context ctx = holder.itemView.getContext();
                if (ctx instanceof Activity) {
                    Activity activity = (Activity) ctx;
                    // Glide rejects loads into a destroyed activity, so the result is dropped in
                    // that case.
                    if (activity.isDestroyed() || activity.isFinishing()) {
                        return;
                    }
                }
                // This copy is what the click passes on. Its being non-null is also what enables
                // opening.
                thumbs[0] = Bitmap.createBitmap(bitmap);

                Glide.with(holder.itemView.getContext()).load(bitmap).into(holder.image);
                // Only the creator whose index is 20 gets 1dp padding and a border. Others restore
                // the holder's captured padding and background, since holders are recycled.
                if (((BitmapCreator) items.get(position2)).getIndex() == 20) {
                    ScreenMetrics.init(holder.itemView.getContext());
                    int padding = (int) ScreenMetrics.dpToPx(context, 1.0f);
                    holder.itemView.setPadding(padding, padding, padding, padding);
                    holder.itemView.setBackgroundResource(BubbleRes.thumbnail_border);
                } else {
                    holder.itemView.setPadding(holder.padding.left, holder.padding.top, holder.padding.right, holder.padding.bottom);
                    holder.itemView.setBackground(holder.background);
                }
               holder.loading.setVisibility(View.GONE);

            }
            @Override
            protected Bitmap doInBackground(String[] strings) {
                return loadBitmap(strings);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                showThumbnail(bitmap);
            }

            protected void showLoading(Void[] voids) { super.onProgressUpdate(voids);
                holder.loading.setVisibility(View.VISIBLE);
            }
            @Override
            protected void onProgressUpdate(Void[] voids) {
                showLoading(voids);
            }
        };
        holder.task = asyncTask;
        // An AsyncTask started with execute runs on the default serial executor, so thumbnails
        // render one after another.
        asyncTask.execute(new String[0]);
        ThumbnailAdapter thumbnailAdapter = this;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Overwrites the shared cache on each tap. It is null if the render has not yet
                // produced a map.
                thumbnailAdapter.cache = maps[0];
                thumbnailAdapter.openThumbnail(thumbs, context, position2, colors, view);
            }
        });
    }

    @Override
    public int getItemCount() {
        int size = this.items.size();
        return size;
    }
    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_thumbnail, parent, false);
        ThumbnailViewHolder viewHolder = new ThumbnailViewHolder(inflate);
        ScreenMetrics.init(parent.getContext());
        int dpToPx = (int) ScreenMetrics.dpToPx(parent.getContext(), 12.0f);
        // Two columns with two 12dp gaps; only the height is set here. A 1080px parent at 36px per
        // 12dp gives (1080 - 72) / 2 = 504, and a height of 907.
        int width = (parent.getWidth() - dpToPx * 2) / 2;
        ViewGroup.LayoutParams  layoutParams = viewHolder.itemView.getLayoutParams();
        layoutParams.height = (int) (((float) width) * 1.8f);
        inflate.setLayoutParams(layoutParams);
        viewHolder = new  ThumbnailViewHolder(inflate);
        return viewHolder;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Tasks check this field to decide whether the adapter is still attached.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ThumbnailViewHolder staccatoHolder = (ThumbnailViewHolder) holder;
        bindThumbnail(staccatoHolder, i);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Cleared on detach so pending tasks skip rendering and display.
        this.recyclerView = null;
    }
}
