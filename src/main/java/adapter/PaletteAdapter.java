/*
 * Lists Paleta entries using two view types: entries without colors are section labels showing
 * their text, and entries with colors show swatches sorted by hue, then saturation, then value,
 * with rounded outer corners. selectedPosition comes from the constructor and decides which row
 * shows a check. A click reports the palette's unsorted color array and its position to the
 * listener.
 */
package adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.ramdomwallpapertest.utils.Paleta;

import geometry.ColorPalette;
import geometry.ScreenMetrics;

import res.LayoutIds;
import res.ViewIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PaletteAdapter extends RecyclerView.Adapter {

   public class PaletteViewHolder extends RecyclerView.ViewHolder {
        /**
         * bindPalette writes one slot per color, so palettes are expected to hold at most five
         * colors.
         */
        private View[] swatches = new View[5];
        private TextView title;
        private ImageView check;
        private final LinearLayout container;

        public PaletteViewHolder(View itemView) {
            super(itemView);
            swatches[0] = itemView.findViewById(ViewIds.swatch_1);
            swatches[1] = itemView.findViewById(ViewIds.swatch_2);
            swatches[2] = itemView.findViewById(ViewIds.swatch_3);
            swatches[3] = itemView.findViewById(ViewIds.swatch_4);
            swatches[4] = itemView.findViewById(ViewIds.swatch_5);
            container = itemView.findViewById(ViewIds.swatch_container);
            title = itemView.findViewById(ViewIds.palette_title);
            check = itemView.findViewById(ViewIds.palette_check);
        }

    }

    public interface ColorSelectListener {
        void onColorSelected(int[] colors, int position);
    }

    ColorSelectListener listener;
    private final List items;
    private final Context context;
    private int selectedPosition;
    /**
     * Scratch field, reassigned for the first and last swatch of every bind.
     */
    private GradientDrawable background;
    private float cornerRadius;
    /**
     * Holds the color array of the most recently clicked palette.
     */
    private int[] colors;

    public PaletteAdapter(List list, Context context, int initialSelected) {
        this.items = list;
        this.context = context;
        this.selectedPosition = initialSelected;
        ScreenMetrics.init(context);
        // A 12dp corner radius, which is 36px at density 3.
        this.cornerRadius = ScreenMetrics.dpToPx(context, 12.0f);
    }

    public void bindPalette(PaletteViewHolder holder, int position) {
        Paleta item = (Paleta)items.get(position);
        final int[] clickColors = item.getColors();
        // Null colors mark a label row, matching getItemViewType returning 0 and the label layout.
        if (clickColors != null) {
            // The colors are copied into a list so sorting never reorders the item's own array.
            // The click still reports the original order.
            List list = new ArrayList();
            for (int c : item.getColors()) {
                list.add(c);
            }

            Collections.sort(list, new Comparator() {
                // Orders by the HSV components from ColorPalette.toHsv: hue first, then
                // saturation, then value.
                public int compareColors(Integer first, Integer second) {
                    float[] hsl1 = ColorPalette.toHsv(first);
                    float[] hsl2 =ColorPalette.toHsv(second);

                    // First compare by hue
                    if (hsl1[0] > hsl2[0]) {
                        return 1;
                    } else if (hsl1[0] < hsl2[0]) {
                        return -1;
                    }

                    // If hues are equal, compare by saturation
                    if (hsl1[1] > hsl2[1]) {
                        return 1;
                    } else if (hsl1[1] < hsl2[1]) {
                        return -1;
                    }

                    // If saturations are equal, compare by value
                    if (hsl1[2] > hsl2[2]) {
                        return 1;
                    } else {
                        return -1;
                    }
                }

                @Override
                public int compare(Object first, Object second) {
                    return compareColors((Integer) first, (Integer) second);
                }
            });
            // The first swatch rounds its left corners and the last rounds its right corners, so
            // the row reads as one rounded bar. Middle swatches get a flat color. With a single
            // color, only the left side is rounded.
            for (int i = 0; i < list.size(); i++) {
                if (i == 0) {
                    background = new GradientDrawable();
                    background.setShape(GradientDrawable.RECTANGLE);
                    // GradientDrawable radii come in x/y pairs for top-left, top-right,
                    // bottom-right and bottom-left, so only the left corners are rounded here.
                    background.setCornerRadii(new float[]{this.cornerRadius, this.cornerRadius, 0.0f, 0.0f, 0.0f, 0.0f, this.cornerRadius, this.cornerRadius});
                    background.setColor(((Integer) list.get(i)).intValue());
                    holder.swatches[i].setBackground(this.background);
                } else if (i == list.size() - 1) {
                    background = new GradientDrawable();
                    background.setShape(GradientDrawable.RECTANGLE);
                    // Here the top-right and bottom-right pairs get the radius, rounding the right
                    // side.
                    background.setCornerRadii(new float[]{0.0f, 0.0f, this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius, 0.0f, 0.0f});
                    this.background.setColor(((Integer) list.get(i)).intValue());
                    holder.swatches[i].setBackground(this.background);
                } else {
                    holder.swatches[i].setBackgroundColor(((Integer) list.get(i)).intValue());
                }
            }
            // The visibility is set on every bind because recycled holders may carry a check from
            // another row.
            holder.check.setVisibility(this.selectedPosition == position ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores the original, unsorted color order.
                    colors = clickColors;
                    if (listener != null ) {
                        Log.d("TAG", "clickColors=="+colors);
                        Log.d("TAG", "positon=="+position);
                        listener.onColorSelected(colors, position);
                    }
                }
            });
        } else {
            // Label rows set only the title; they have no click handler or check.
            holder.title.setText(item.getLabel());
        }
    }


    @Override
    public PaletteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate;
        // View type 0 comes from getItemViewType for color-less entries.
        if (viewType == 0) {
            inflate = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_color_label, parent, false);
        } else {
            inflate = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_gradient, parent, false);
        }
        return new PaletteViewHolder(inflate);
    }

    public void setOnColorSelectListener(ColorSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ((Paleta) this.items.get(position)).getColors() == null ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindPalette((PaletteViewHolder) holder, i);
    }

}
