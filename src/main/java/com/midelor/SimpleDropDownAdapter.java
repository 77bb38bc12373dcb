/*
 * Supplies the rows of a dropdown list by binding each DropDownItem's title, and its icon when it
 * has one, into a drop_down_item row. It reuses convertView when the list passes one in. A null
 * item list behaves as an empty one.
 */
package com.midelor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class SimpleDropDownAdapter extends BaseAdapter {

    public static class DropDownItem {
        public DropDownItem(int itemId, String title, int iconRes, boolean enabled) {
            this.itemId = itemId;
            this.iconRes = iconRes;
            this.title = title;
            this.enabled = enabled;
        }

        /**
         * Leaves iconRes at 0, so bindItem hides the icon for such items.
         */
        public DropDownItem(int itemId, String title, boolean enabled) {
            this.itemId = itemId;
            this.title = title;
            this.enabled = enabled;
        }

        public boolean enabled;
        public int iconRes;
        public String title;
        public int itemId;
    }

    private ArrayList items;
    private LayoutInflater inflater;
    static final int  itemLayout = R.layout.drop_down_item;

    public SimpleDropDownAdapter(Context context, ArrayList _items) {
        inflater = LayoutInflater.from(context);
        items = _items;
    }

    private void bindItem(ViewGroup container, DropDownItem item) {
        TextView titleTextView = container.findViewById(R.id.J0);
        ImageView iconImageView = container.findViewById(R.id.r0);

        // Any resource id above 0 shows a tinted icon. Otherwise the icon is set to GONE, which
        // also clears an icon left on a recycled row.
        if (item.iconRes > 0) {
            iconImageView.setColorFilter(iconImageView.getResources().getColor(R.color.q));
            iconImageView.setImageResource(item.iconRes);
            iconImageView.setVisibility(View.VISIBLE);
        } else {
            iconImageView.setVisibility(View.GONE);
        }

        titleTextView.setText(item.title);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return items != null ? items.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Returns the item's own itemId, not its position; items must be DropDownItem or the cast
        // fails.
        return items != null ? ((DropDownItem) items.get(i)).itemId : 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, parent, false);
        }
        ViewGroup layout = (ViewGroup) convertView;
        // Each call rebinds the row, so a recycled view never keeps the previous item's title.
        bindItem(layout, (DropDownItem) getItem(i));
        return layout;
    }
}
