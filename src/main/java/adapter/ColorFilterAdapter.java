/*
 * Shows a fixed row of color-filter swatches and keeps the set of selected swatch indices,
 * persisted as a slash-separated string through PrefsUtils. The constructor parses the stored
 * string into selectedColors. bindFilter draws each swatch, shows a check mark when its index is
 * in that list, and installs a click handler that toggles the index, rewrites the stored string,
 * replaces the list and notifies the listener. Index 0 is an exclusive choice: choosing it drops
 * every other index, and emptying the selection falls back to it.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import res.BubbleRes;
import res.LayoutIds;
import res.ViewIds;

import java.util.ArrayList;
import java.util.Iterator;

import geometry.PrefsUtils;

public class ColorFilterAdapter extends RecyclerView.Adapter  {

    public class FilterViewHolder extends RecyclerView.ViewHolder {
        public ImageView colorView;
        public ImageView checkView;

        public FilterViewHolder(View view) {
            super(view);
            this.colorView = view.findViewById(ViewIds.filter_color);
            this.checkView = view.findViewById(ViewIds.filter_check);
        }
    }

    public interface FilterSelectListener {
        void onSelectionChanged(ArrayList<Integer> arrayList);
    }

    /**
     * There are 32 drawable ids. An adapter position is both the index into this array and the
     * number written to preferences for that swatch.
     */
    public static int[] colorResIds = {
            BubbleRes.color_filter_0,
            BubbleRes.color_filter_1,
            BubbleRes.color_filter_2,
            BubbleRes.color_filter_3,
            BubbleRes.color_filter_4,
            BubbleRes.color_filter_5,
            BubbleRes.color_filter_6,
            BubbleRes.color_filter_7,
            BubbleRes.color_filter_8,
            BubbleRes.color_filter_9,BubbleRes.color_filter_10,BubbleRes.color_filter_11,BubbleRes.color_filter_12,BubbleRes.color_filter_13,BubbleRes.color_filter_14,BubbleRes.color_filter_15,
            BubbleRes.color_filter_16,BubbleRes.color_filter_17,BubbleRes.color_filter_18,BubbleRes.color_filter_19,BubbleRes.color_filter_20,
            BubbleRes.color_filter_21,BubbleRes.color_filter_22,BubbleRes.color_filter_23,BubbleRes.color_filter_24,BubbleRes.color_filter_25,BubbleRes.color_filter_26,BubbleRes.color_filter_27,BubbleRes.color_filter_28, BubbleRes.color_filter_29,BubbleRes.color_filter_30,BubbleRes.color_filter_31
    };
    private Context context;
    private FilterSelectListener listener;
    /**
     * Holds Integer swatch indices. Constructor parsing, binding, click handling and
     * updateSelection all share it, and the same list object is handed to the listener.
     */
    private ArrayList selectedColors = new ArrayList();

    public ColorFilterAdapter(Context context) {
        this.context = context;
        String prefS = PrefsUtils.readIds(context);
        // A stored value of "3/7/" splits to ["3","7"]. A segment that is not an integer makes
        // parseInt throw out of the constructor.
        String[] arrStr = prefS.split("/");
        int length = arrStr.length;
        int i = 0;
        while (i < length) {
            String ids = arrStr[i];
            // An empty stored string splits to [""]; skipping it yields an empty selection instead
            // of a parse error.
            if (!TextUtils.equals(ids, "")) {
                selectedColors.add(Integer.valueOf(Integer.parseInt(ids)));
            }
            i++;
        }
    }

    public void bindFilter(FilterViewHolder filterViewHolder, final int i) {

        filterViewHolder.colorView.setImageResource(colorResIds[i]);
        boolean selected = false;
        // Linear scan over the selection to decide whether this position is checked.
        Iterator it = this.selectedColors.iterator();
        while (it.hasNext()) {
            if (((Integer) it.next()).intValue() == i) {
                selected = true;
                break;
            }
        }
        filterViewHolder.checkView.setVisibility(selected ? View.VISIBLE : View.GONE);
        filterViewHolder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The preference string and the new list are built in the same loop, so they
                // always hold the same indices in the same order.
                String ids = "";
                ArrayList newSelection = new ArrayList();
                int found = 0;
                // When swatch 0 is tapped nothing is copied, so the result is just [0].
                if (i != 0) {
                    Iterator it = selectedColors.iterator();
                    while (it.hasNext()) {
                        int intValue = ((Integer) it.next()).intValue();
                        // Any stored 0 is dropped once another swatch is tapped, so 0 never sits
                        // alongside other indices.
                        if (intValue != 0) {
                            if (intValue != i) {
                                ids = ids + intValue + "/";
                                newSelection.add(Integer.valueOf(intValue));
                            } else {
                                // The tapped index was already selected; leaving it out of the
                                // copy deselects it.
                                found = 1;
                            }
                        }
                    }
                }
                // Traces: [0], tap 5 gives "5/". [5,7], tap 7 gives "5/" with found=1, so [5].
                // [5,7], tap 2 gives "5/7/2/".
                if (found == 0) {
                    ids = ids + i + "/";
                    newSelection.add(Integer.valueOf(i));
                }
                // Deselecting the only chosen index leaves nothing, so the selection falls back to
                // [0] ("0/") and is never empty after a click.
                if (TextUtils.equals(ids, "")) {
                    ids = ids + 0 + "/";
                    newSelection.add(Integer.valueOf(0));
                }

                Log.d("TAG", "onClick: "+ ids);
                // Preferences are written before the in-memory list is replaced, so a later
                // constructor reads the same selection.
                PrefsUtils.writeIds(context, ids);
                selectedColors.clear();
                selectedColors.addAll(newSelection);
                if (listener != null) {
                    // The listener receives the adapter's own list, so later clicks change what it
                    // holds.
                    listener.onSelectionChanged(selectedColors);
                }
                // A full rebind is needed because one tap can change several check marks, for
                // example tapping 0 clears all others.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new FilterViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.item_filter, viewGroup, false));
    }

    public void setListener(FilterSelectListener filterSelectListener) {
        this.listener = filterSelectListener;
    }

    /**
     * Replaces the selection without touching preferences. bindFilter casts each element to
     * Integer, so the list must hold Integer indices.
     */
    public void updateSelection(ArrayList arrayList) {
        this.selectedColors.clear();
        this.selectedColors.addAll(arrayList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return colorResIds.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindFilter((FilterViewHolder) viewHolder, i);
    }
}
