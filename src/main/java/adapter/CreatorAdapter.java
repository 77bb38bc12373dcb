/*
 * Shows 57 bitmap-generator thumbnails in shuffled order, each backed by a PNG file at a
 * per-generator path. bindItem loads an existing file with Glide. Otherwise it shows a loading
 * indicator and renders the thumbnail on a background Runnable through AsynHttpRequest.execute,
 * saves it, and posts back to the main thread to display it. The loading view's tag holds the file
 * the holder is currently bound to, which lets a finished background job notice that the holder
 * was rebound. Tapping an item opens ShowByTypeActivity with the 1-based generator id, and the
 * last item gets a border.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.Glide;
import com.example.ramdomwallpapertest.Activity.ShowByTypeActivity;
import com.example.ramdomwallpapertest.view.AVLoadingIndicatorView;
import com.example.ramdomwallpapertest.view.RoundImageView;
import com.midelor.util.AsynHttpRequest;
import com.midelor.util.ScreenUtils;

import res.BubbleRes;
import res.LayoutIds;
import res.ViewIds;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import geometry.BitmapCreator;
import geometry.BitmapFileUtils;
import geometry.RandomUtils;
import geometry.ScreenMetrics;

import com.bumptech.glide.request.RequestOptions;

public class CreatorAdapter  extends RecyclerView.Adapter {

    public class CreatorViewHolder extends RecyclerView.ViewHolder  {
        private RoundImageView image;
        private ImageView badge;
        private final AVLoadingIndicatorView loading;
        /**
         * The original background and padding are captured once, so recycled holders can be
         * restored after showing the last-item border.
         */
        private final Drawable defaultBackground;
        private final int defaultPaddingLeft, defaultPaddingTop, defaultPaddingRight, defaultPaddingBottom;

        public CreatorViewHolder(View rootView) {
            super(rootView);
            image =  rootView.findViewById(ViewIds.thumbnail_image);
            badge = rootView.findViewById(ViewIds.thumbnail_badge);
            loading = rootView.findViewById(ViewIds.loading_indicator);
            defaultBackground = rootView.getBackground();
            defaultPaddingLeft = rootView.getPaddingLeft();
            defaultPaddingTop = rootView.getPaddingTop();
            defaultPaddingRight = rootView.getPaddingRight();
            defaultPaddingBottom = rootView.getPaddingBottom();
        }
    }

    /**
     * Zero-based generator indices 0..56 in random order. Every external id and path uses index +
     * 1.
     */
    private final ArrayList positions = new ArrayList();
    private float itemHeight;

    /**
     * Hides the loading indicator and loads the saved PNG. Loads are skipped when the activity is
     * finishing, and Glide's disk cache is off, so the file on disk is the only cache.
     */
    private static void showImage(final CreatorViewHolder holder, final Context context, File file2) {
        holder.loading.setVisibility(View.GONE);
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        Glide.with(context).applyDefaultRequestOptions(new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE))
                .load(file2)
                .into(holder.image);
    }

    /**
     * Runs on a background thread. It builds the generator from its 1-based id, renders it at full
     * screen size, scales it to a third and saves it as PNG. For example, a 1080x2340 screen gives
     * a 360x780 thumbnail.
     */
    private static void generateThumbnail(int creatorIndex, Context context, final CreatorViewHolder holder, final File file) {
        BitmapCreator creator = RandomUtils.createCreator(creatorIndex + 1, context);
        creator.enabled = false;
        int[] colors = RandomUtils.getColors(holder.itemView.getContext());
        HashMap randomMap = RandomUtils.getRandomMap(creator.getIndex());
        Rect rect = new Rect(0, 0, ScreenMetrics.getScreenWidth(context), ScreenMetrics.getScreenHeight(context));
        Bitmap bitmap = creator.createBitmap(rect, colors, randomMap, context);
        Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, rect.width() / 3, rect.height() / 3, true);
        BitmapFileUtils.saveBitmap(file.getAbsolutePath(), thumbnail, Bitmap.CompressFormat.PNG);
        // Posting to a view hands display back to the main thread.
        holder.badge.post(new Runnable() {
            @Override
            public void run() {
                // If the holder was rebound to another generator meanwhile, its tag is a different
                // file and this stale result is not shown. The saved PNG is still used on the next
                // bind of this item.
                if (!file.equals(holder.loading.getTag())) {
                    return;
                }
                showImage(holder, context, file);
            }
        });
    }

    public void bindItem(CreatorViewHolder holder, int position) {
        final int creatorIndex = ((Integer) this.positions.get(position)).intValue();
        final Context context = holder.itemView.getContext();
        String creatorPath = RandomUtils.getCreatorPath(context, creatorIndex + 1);
        final File file = new File(creatorPath);
        // The tag is set before either branch so a pending background job can compare against the
        // holder's current file.
        holder.loading.setTag(file);
        if (file.exists()) {
            holder.loading.setVisibility(View.GONE);
            Glide.with(context).applyDefaultRequestOptions(new RequestOptions() .diskCacheStrategy(DiskCacheStrategy.NONE)) .load(file).into(holder.image);
        } else {
            holder.loading.setVisibility(View.VISIBLE);
            // Until the file is written, every rebind of this position (for example when scrolling
            // back) starts another generation job.
            AsynHttpRequest.execute(new Runnable() {
                @Override
                public void run() {
                    generateThumbnail(creatorIndex, context, holder, file);
                }
            });
        }
        holder.badge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ShowByTypeActivity.class);
                intent.putExtra("BITMAP_CREATOR_ID", creatorIndex + 1);
                holder.itemView.getContext().startActivity(intent);
            }
        });
        // The badge is hidden, so in practice only the item click below opens the activity.
        holder.badge.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ShowByTypeActivity.class);
                intent.putExtra("BITMAP_CREATOR_ID", creatorIndex + 1);
                holder.itemView.getContext().startActivity(intent);
            }
        });
        // Only the last adapter position gets 1dp padding and the border drawable. Every other
        // position restores the captured defaults, because holders are recycled between positions.
        if (position == this.positions.size() - 1) {
            Context context2 = context;
            ScreenMetrics.init(context2);
            int dpToPx = (int) ScreenMetrics.dpToPx(context2, 1.0f);
            holder.itemView.setPadding(dpToPx, dpToPx, dpToPx, dpToPx);
            holder.itemView.setBackgroundResource(BubbleRes.thumbnail_border);
        } else {
            holder.itemView.setBackground(holder.defaultBackground);
            holder.itemView.setPadding(holder.defaultPaddingLeft, holder.defaultPaddingTop,
                    holder.defaultPaddingRight, holder.defaultPaddingBottom);
        }
    }
    @Override
    public CreatorViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_thumbnail, parent, false);
        CreatorViewHolder viewHolder = new CreatorViewHolder(inflate);
        ScreenMetrics.init(parent.getContext());
        // Two columns with three 12dp gaps. With a 1080px parent and 12dp = 36px: (1080 - 108) / 2
        // = 486px wide and 486 * 1.8 = 874px tall.
        int dpToPx = (parent.getWidth() - (ScreenUtils.INSTANCE.dpToPx(12) * 3)) / 2;
        this.itemHeight = ((float) dpToPx) * 1.8f;
        ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
        layoutParams.width = dpToPx;
        layoutParams.height = (int) this.itemHeight;
        inflate.setLayoutParams(layoutParams);
        viewHolder = new CreatorViewHolder(inflate);
        return viewHolder;
    }

    /**
     * Fills 57 generator indices and shuffles them, so each adapter instance shows a different
     * order.
     */
    public CreatorAdapter() {
        for (int i = 0; i < 57; i ++) {
            positions.add(i);
        }
        Collections.shuffle(positions);
    }

    @Override
    public int getItemCount() {
        return positions.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItem((CreatorViewHolder) holder, i);
    }

}
