/*
 * Shows a grid of images to pick from and keeps picks in selectedImages in the order they were
 * added. The checkable flag chooses one of two row click handlers at bind time. The checkable
 * handler only adds images, within maxCount, and replaces the pick when maxCount is 1. The other
 * handler toggles, matches picks by URI through selectedUris, and replaces the pick in singleMode.
 * Check marks are changed directly on visible rows, through the RecyclerView given to
 * setRecyclerView, instead of by rebinding. selectImage and removeSelected report to
 * OnImageSelectionListener, while container clicks go through addSelected to
 * OnSelectionChangedListener.
 */
package app.gallery.select;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.Glide;
import com.gallery.imageselector.entry.Image;

import res.ItemLayoutRes;
import res.ItemViewIds;
import res.StringRes;

import util.ToastUtils;

import java.util.ArrayList;

public class ImageSelectAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private Context context;

    /**
     * Null until setItems is called; the adapter then reports zero rows.
     */
    private ArrayList<Image> items;

    /**
     * The limit applies only when this is above 0, so 0 or a negative value allows any number of
     * picks.
     */
    private int maxCount;

    /**
     * Public and mutable; getSelectedImages returns this same list. Rows decide their check mark
     * from contains, which uses equals.
     */
    public ArrayList<Image> selectedImages = new ArrayList<>();

    private OnImageSelectionListener listener;

    /**
     * Despite the name, this holds the OnSelectionChangedListener, and only addSelected calls it.
     */
    private OnSelectionChangedListener holder;

    private boolean singleMode;

    private SelectionCallback callback;

    /**
     * Chooses which row click handler bindImage attaches.
     */
    private boolean checkable = true;

    /**
     * Without this, removeSelected and removeImage still change the lists but leave the visible
     * check marks unchanged.
     */
    private RecyclerView recyclerView;

    /**
     * In the non-checkable handler, clicking an image whose URI is listed here removes every
     * selected image with that URI.
     */
    public ArrayList<Uri> selectedUris = new ArrayList<>();

    /**
     * Acts only when exactly one image is selected; its row is refreshed if it is still in items. Unlike
     * removeSelected, no listener is told and the image's selected flag is left unchanged.
     */
    private void clearPreviousSelection() {
        if (items != null && selectedImages.size() == 1) {
            int prevIndex = items.indexOf(selectedImages.get(0));
            selectedImages.clear();
            if (prevIndex != -1) {
                notifyItemChanged(prevIndex);
            }
        }
    }

    public ImageSelectAdapter(Context context, int maxCount, boolean singleMode, boolean checkable) {
        this.context = context;
        this.inflater = LayoutInflater.from((Context)context);
        this.maxCount = maxCount;
        this.singleMode = singleMode;
        this.checkable = checkable;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden check mark takes no layout space.
     */
    private void setCheckVisible(ImageHolder holder, boolean visible){
        if (visible) {
            holder.checkMark.setVisibility(View.VISIBLE);
        } else {
            holder.checkMark.setVisibility(View.GONE);
        }
    }

    /**
     * The image leaves the list and its flag is cleared before the listener gets the new count;
     * with 3 selected, it receives false and 2. Only a row that is currently attached is updated
     * here, while off-screen rows pick up the change when they are rebound.
     */
    private void removeSelected(Image image){
        selectedImages.remove(image);
        image.setSelected(false);
        if(listener!=null){
            listener.onSelectionChanged(image,false,selectedImages.size());
        }
        int position = items.indexOf(image);
        if (position >= 0 && recyclerView != null) {
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                int childPosition = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(i));
                if (childPosition == position) {
                    RecyclerView.ViewHolder childHolder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                    if (childHolder instanceof ImageHolder) {
                        setCheckVisible((ImageHolder) childHolder, false);
                    }
                }
            }
        }
    }

    /**
     * Unlike selectImage, this tells the OnSelectionChangedListener, does not check for duplicates
     * and does not show a check mark.
     */
    private void addSelected(Image image){
        selectedImages.add(image);
        if(holder!=null){
            holder.onSelectionChanged(image,true,selectedImages.size());
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public ArrayList getItems() {
        return items;
    }

    public ArrayList<Image> getSelectedImages() {
        return selectedImages;
    }

    /**
     * Guards against an empty or unset list. Each image is requested at 250x250 with Glide's disk
     * cache off, using its URI when present and its path otherwise.
     */
    public void bindImage(ImageHolder holder,int position ){
        if (items != null && items.size() > 0) {
            Image image = items.get(position);
            (image.getUri() != null ? Glide.with(context).load(image.getUri()) : Glide.with(context).load(image.getPath())).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(false).dontAnimate().dontTransform().override(250,250).into(holder.image);


            setCheckVisible(holder,selectedImages.contains(image));
            if(checkable){
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Nếu đang ở chế độ single select và đã chọn rồi thì bỏ chọn
                        if (maxCount == 1 && selectedImages.size() == 1) {
                            // With maxCount 1 and A selected, clicking B removes A first, so the
                            // limit check below passes and B replaces A. Clicking A again removes
                            // it and then adds it back.
                            Image image = selectedImages.get(0);
                            removeSelected(image);
                        }
                        // Nếu chưa vượt quá maxCount thì chọn mới
                        if (maxCount > 0 && selectedImages.size() >= maxCount) {
                            // With maxCount 3 and 3 selected, any click, even on a selected image,
                            // only shows the toast, because this handler never deselects except by
                            // the replacement above.
                            ToastUtils.makeText(context, context.getResources().getString(StringRes.select_limit, maxCount), 0).show();
                            return;
                        } else {
                            // An image already selected is not added a second time.
                            if (!selectedImages.contains(image)) {
                                selectImage(image);
                            }
                            // The mark is shown even when the image was already selected and
                            // nothing was added.
                            setCheckVisible(holder, true);
                        }

                    }
                });
            }else{
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // A second click on a selected image deselects it and leaves the URI list
                        // untouched.
                        if(selectedImages.contains(image)){
                            removeSelected(image);
                            setCheckVisible(holder,false);
                            return;
                        }
                        if (selectedUris.contains(image.getUri())) {
                            Uri removeUrl = image.getUri();
                            // The loop runs backwards because removeSelected shrinks
                            // selectedImages, so the indices still to be visited stay valid.
                            for(int i = selectedImages.size() - 1; i >= 0; i--){
                                Image selected = selectedImages.get(i);
                                if(selected.getUri() != null && selected.getUri().equals(removeUrl)){
                                    removeSelected(selected);
                                    setCheckVisible(holder,false);
                                    selectedUris.remove(removeUrl);
                                }
                            }

                        }else{

                            if (singleMode) {
                                // In singleMode the limit is not checked. An existing single pick
                                // is dropped without telling a listener, and its row is refreshed.
                                clearPreviousSelection();
                            } else {
                                if (maxCount > 0 && selectedImages.size() >= maxCount) {
                                    Toast.makeText(context, context.getResources().getString(StringRes.select_limit, new Object[]{maxCount}), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            selectImage(image);
                            setCheckVisible(holder,true);
                        }

                    }
                });
            }

            // Container clicks obey the same limit but can add an image that is already selected,
            // and they do not change its check mark.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (maxCount > 0 && selectedImages.size() >= maxCount) {
                        ToastUtils.makeText(context, context.getResources().getString(StringRes.select_limit, maxCount), 0).show();
                        return;
                    }

                    addSelected(image);
                }
            });
        }
    }

    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(ItemLayoutRes.image_item, parent, false);
        return new ImageHolder(view);
    }

    /**
     * Replaces the list but keeps selectedImages, so rows in the new list that equal a kept pick
     * show as checked.
     */
    public void setItems(ArrayList<Image> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    /**
     * Does no limit or duplicate check; callers that need them apply them first.
     */
    public void selectImage(Image image) {
        selectedImages.add(image);
        if (listener != null) {
            listener.onSelectionChanged(image, true, selectedImages.size());
        }
    }


    static class ImageHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView cover;
        ImageView checkMark;
        LinearLayout container;

        public ImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(ItemViewIds.image);
            cover = itemView.findViewById(ItemViewIds.cover);
            checkMark = itemView.findViewById(ItemViewIds.check_mark);
            container = itemView.findViewById(ItemViewIds.image_container);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImage((ImageHolder)holder,position);
    }

    public void setImageSelectionListener(OnImageSelectionListener listener) {
        this.listener = listener;
    }

    public void setSelectionChangedListener(OnSelectionChangedListener selectionChangedListener) {
        this.holder = selectionChangedListener;
    }


    public void setCallback(SelectionCallback callback) {
        this.callback = callback;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }


    public interface SelectionCallback {

    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(Image image, boolean changed, int count);
    }

    /**
     * Removes the image from both lists without telling any listener or clearing its selected
     * flag. Because remove drops only the first equal entry, the visible mark is hidden only when
     * no duplicate from addSelected remains.
     */
    public void removeImage(Image image) {
        selectedImages.remove(image);
        selectedUris.remove(image.getUri());
        int position = items.indexOf(image);

        if (position >= 0 && !selectedImages.contains(image) && recyclerView != null) {
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                int childPos = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(i));
                if (childPos == position) {
                    RecyclerView.ViewHolder h = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                    if (h instanceof ImageHolder) {
                        setCheckVisible((ImageHolder) h, false); // ✅ unselect lại
                    }
                }
            }
        }
    }
    public interface OnImageSelectionListener {
        void onSelectionChanged(Image image, boolean selected, int count);
    }


}
