/*
 * Supplies the pieces for a theme-choice list: an adapter that turns ThemeData entries into rows
 * showing a title and a preview image, and a click listener that closes the dialog and hands the
 * chosen entry to an EventListener. The adapter reaches the outer ITheme's inflater through the
 * static getInflater accessor, so its theme field must be set before rows are built. A selection
 * is reported with the static mode value and -1 for both position and count, so receivers get the
 * item itself rather than its index.
 */
package com.soltalor.launcher.theme;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltalor.launcher.R;

import java.util.ArrayList;

public class ITheme {
    private LayoutInflater inflater;
    /**
     * Static and shared by every listener; whatever value it holds at click time is what
     * onThemeSelected receives.
     */
    public static int mode = 196609;
    private final int limit = Integer.MAX_VALUE;
    private int count = 0;

    static LayoutInflater getInflater(ITheme theme) {
        return theme.inflater;
    }

    public interface EventListener {
        public void onThemeSelected(int mode, int position, int count, Object item);
    }

    private class QueryLauncherThemeAdapter extends ArrayAdapter<ThemeData> {
        private int layoutId;
        ITheme theme;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A row is inflated only when no recycled one is offered; a reused row still shows the
            // last item's content until it is overwritten.
            if (convertView == null) {
                convertView = ITheme.getInflater(theme).inflate(this.layoutId, null, false);
            }

            ThemeData theme = getItem(position);

            ((TextView) convertView.findViewById(R.id.F4)).setText(theme.getTitle());
            ImageView imageView = convertView.findViewById(R.id.S1);
            // Clearing first keeps a reused row from showing the previous item's preview when this
            // item's drawable is missing or unusable.
            imageView.setImageDrawable(null);
            // A null drawable or one that is not a BitmapDrawable throws here and is swallowed,
            // leaving a row with a title and no image; a recycled bitmap is dropped from the item
            // instead of being drawn.
            try {
                if (!((BitmapDrawable) theme.getDrawable()).getBitmap().isRecycled()) {
                    imageView.setImageDrawable(theme.getDrawable());
                } else
                    theme.setDrawable(null);

            } catch (Exception e) {
            }
            return convertView;
        }

        protected QueryLauncherThemeAdapter() {
            super((Context) null, 0);
        }
    }

    public class ThemeData {
        private String title;
        private Drawable drawable;

        public Drawable getDrawable() {
            return this.drawable;
        }

        public String getTitle() {
            return this.title;
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }
    }

    static class ThemeChoiceClickListener implements AdapterView.OnItemClickListener {
        AlertDialog dialog;
        ITheme.EventListener listener;
        ArrayList items;

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // The dialog closes before the callback runs, and items is indexed by the clicked
            // position, so it must line up with the adapter's entries.
            this.dialog.dismiss();
            this.listener.onThemeSelected(ITheme.mode, -1, -1, items.get(position));
        }
    }
}
