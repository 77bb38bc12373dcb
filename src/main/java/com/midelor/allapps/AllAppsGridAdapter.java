/*
 * Turns the adapter items of AlphabeticalAppsList into RecyclerView cells for a vertical grid.
 * Icon types become inflated BubbleTextViews wired to the caller's touch, click and long-click
 * listeners, and every other type becomes a full-width TextView built in code. The adapter owns
 * its GridLayoutManager: the span count follows setNumAppsPerRow, and the span lookup gives each
 * icon one column and everything else a whole row. Label settings are read into fields by
 * reloadTheme and applied on every bind, so a settings change shows only after reloadTheme and a
 * rebind such as setForceRefresh(true). The divider decoration reads the same item list while
 * drawing.
 */
package com.midelor.allapps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.midelor.BubbleTextView;
import com.midelor.DeviceProfileManager;
import com.midelor.R;
import com.midelor.Utilities;
import com.midelor.settings.SettingsProvider;

import java.util.List;

/**
 * The vertical drawer's cells for the items of AlphabeticalAppsList: 0 section header, 1 app,
 * 2 suggested (recent) app, 3 footer, 4 "no apps found", 8 prioritized (newly installed) app.
 * Apps are BubbleTextViews tagged with their AppInfo.
 */
public class AllAppsGridAdapter extends RecyclerView.Adapter<AllAppsGridAdapter.ViewHolder> {
    public static final int SECTION_BREAK_VIEW_TYPE = 0;
    public static final int ICON_VIEW_TYPE = 1;
    public static final int SUGGESTED_ICON_VIEW_TYPE = 2;
    public static final int FOOTER_VIEW_TYPE = 3;
    public static final int EMPTY_SEARCH_VIEW_TYPE = 4;
    public static final int PRIORITIZED_ICON_VIEW_TYPE = 8;

    /**
     * Holds only the cell view, since every bind reads the item again by position.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }

    private final Context context;
    private final AlphabeticalAppsList apps;
    private final View.OnTouchListener touchListener;
    private final View.OnClickListener clickListener;
    private final View.OnLongClickListener longClickListener;
    private final GridLayoutManager layoutManager;
    private final RecyclerView.ItemDecoration itemDecoration;
    private final Rect backgroundPadding = new Rect();
    /**
     * Starts at 1 to match the one-column layout manager built in the constructor.
     */
    private int numAppsPerRow = 1;
    /**
     * Only the value 1 changes anything at bind time (12sp headers); every other value gives 16sp.
     */
    private int sectionStrategy = 2;
    private boolean isTablet;
    private String lastSearchQuery = "";
    private int textColor;
    private float textScale = 1f;
    private boolean textShadow;
    private boolean twoLines;
    private boolean showLabels = true;

    public AllAppsGridAdapter(Context context, AlphabeticalAppsList apps,
            View.OnTouchListener touchListener, View.OnClickListener clickListener,
            View.OnLongClickListener longClickListener) {
        this.context = context;
        this.apps = apps;
        this.touchListener = touchListener;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        layoutManager = new GridLayoutManager(context, 1, RecyclerView.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Non-icon cells span numAppsPerRow, a whole row: with 5 per row a header takes
                // all 5 columns while each app takes 1. This reads the field, so it stays in step
                // with the span count set in setNumAppsPerRow.
                return isIconViewType(getItemViewType(position)) ? 1 : numAppsPerRow;
            }
        });
        itemDecoration = new SuggestedRowDivider();
        // Runs before any bind so textColor and the other label fields hold the stored settings.
        reloadTheme();
    }

    static boolean isIconViewType(int viewType) {
        return viewType == ICON_VIEW_TYPE || viewType == SUGGESTED_ICON_VIEW_TYPE
                || viewType == PRIORITIZED_ICON_VIEW_TYPE;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public RecyclerView.ItemDecoration getItemDecoration() {
        return itemDecoration;
    }

    /** 1 compact (small headers), 2 sections (a letter over each section). */
    public void setSectionStrategy(int strategy) {
        sectionStrategy = strategy;
    }

    public void setIsTablet(boolean isTablet) {
        this.isTablet = isTablet;
    }

    public void setNumAppsPerRow(int numAppsPerRow) {
        // Clamped to at least 1, since GridLayoutManager rejects a span count below 1; this also
        // keeps headers from getting a span of 0.
        this.numAppsPerRow = Math.max(1, numAppsPerRow);
        layoutManager.setSpanCount(this.numAppsPerRow);
    }

    /** The query the "no apps found" cell names. */
    public void setLastSearchQuery(String query) {
        lastSearchQuery = query;
    }

    public void updateBackgroundPadding(Rect padding) {
        backgroundPadding.set(padding);
    }

    /**
     * Reads the label settings: the text colour for the drawer background (light text on a dark
     * one), text size, shadow, two lines, labels shown.
     */
    public void reloadTheme() {
        // The background colour decides which text colour setting applies: a dark background such
        // as black takes the light text colour, and a light one the dark text colour.
        int background = SettingsProvider.getInt(context, "ui_drawer_background",
                context.getResources().getColor(R.color.f));
        textColor = Utilities.isDarkColor(background)
                ? SettingsProvider.getInt(context, "ui_drawer_text_color_light", context.getResources().getColor(R.color.m))
                : SettingsProvider.getInt(context, "ui_drawer_text_color_dark", context.getResources().getColor(R.color.n));
        textScale = SettingsProvider.getFloat(context, "ui_drawer_text_size", 1f);
        textShadow = SettingsProvider.getBoolean(context, "ui_drawer_text_shadow", false);
        twoLines = SettingsProvider.getBoolean(context, "ui_drawer_text_two_lines", false);
        showLabels = SettingsProvider.getBoolean(context, "ui_drawer_show_icon_labels", true);
    }

    /** Gives icon the drawer's label settings read by reloadTheme (the pages use them too). */
    public void applyLabelSettings(BubbleTextView icon) {
        icon.setTextColor(textColor);
        icon.setTextVisibility(showLabels);
        icon.setShadowsEnabled(textShadow);
        // With two lines a label may wrap once and is cut with an ellipsis at the end; otherwise
        // it stays on one line.
        icon.setMaxLines(twoLines ? 2 : 1);
        icon.setSingleLine(!twoLines);
        icon.setEllipsize(TextUtils.TruncateAt.END);
        // At scale 1 the text size from the layout is kept; otherwise the size is the profile's
        // iconTextSize times the scale in pixels, so 14 px at 1.2 gives 16.8 px.
        if (textScale != 1f) {
            icon.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    DeviceProfileManager.getDeviceProfile(context).iconTextSize * textScale);
        }
    }

    /** With force, every cell is bound again (after a theme or setting change). */
    public void setForceRefresh(boolean force) {
        if (force) {
            // Passing false does nothing; true rebinds every cell, so label settings from the last
            // reloadTheme reach cells already on screen.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return apps.getAdapterItems().size();
    }

    @Override
    public int getItemViewType(int position) {
        return ((AlphabeticalAppsList.AdapterItem) apps.getAdapterItems().get(position)).viewType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only icon types inflate the icon layout, which is why onBindViewHolder casts to
        // BubbleTextView only for those types.
        if (isIconViewType(viewType)) {
            BubbleTextView icon = (BubbleTextView) LayoutInflater.from(context)
                    .inflate(R.layout.all_apps_icon, parent, false);
            icon.setOnTouchListener(touchListener);
            icon.setOnClickListener(clickListener);
            icon.setOnLongClickListener(longClickListener);
            icon.setFocusable(true);
            return new ViewHolder(icon);
        }
        TextView text = new TextView(context);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The empty-search cell gets 24dp at the sides and half that above and below, while other
        // text cells get 8dp and 4dp. At density 2 that is 48 px and 24 px.
        int pad = Utilities.pxFromDp(viewType == EMPTY_SEARCH_VIEW_TYPE ? 24 : 8,
                context.getResources().getDisplayMetrics());
        text.setPadding(pad, pad / 2, pad, pad / 2);
        text.setGravity(viewType == EMPTY_SEARCH_VIEW_TYPE ? Gravity.CENTER : Gravity.START);
        return new ViewHolder(text);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AlphabeticalAppsList.AdapterItem item =
                (AlphabeticalAppsList.AdapterItem) apps.getAdapterItems().get(position);
        View view = holder.itemView;
        switch (item.viewType) {
            case ICON_VIEW_TYPE:
            case PRIORITIZED_ICON_VIEW_TYPE:
            case SUGGESTED_ICON_VIEW_TYPE: {
                BubbleTextView icon = (BubbleTextView) view;
                // Suggested apps bind through bindSuggestInfo, while plain and prioritized apps
                // bind through bindAppInfo.
                if (item.viewType == SUGGESTED_ICON_VIEW_TYPE) {
                    icon.bindSuggestInfo(item.appInfo);
                } else {
                    icon.bindAppInfo(context, item.appInfo, true);
                }
                // Set on every bind, so a recycled view does not keep the selected state of the
                // app it showed before; apps in getPendingApps show as selected.
                icon.setSelected(apps.getPendingApps().contains(item.appInfo));
                applyLabelSettings(icon);
                break;
            }
            case SECTION_BREAK_VIEW_TYPE: {
                TextView header = (TextView) view;
                // A section without a first item gets an empty name, and its header becomes
                // INVISIBLE rather than GONE, so the header still takes its row's height.
                String name = item.sectionInfo.firstItem == null ? "" : item.sectionInfo.firstItem.sectionName;
                header.setText(name);
                header.setTextColor(textColor);
                header.setTextSize(TypedValue.COMPLEX_UNIT_SP, sectionStrategy == 1 ? 12 : 16);
                header.setVisibility(TextUtils.isEmpty(name) ? View.INVISIBLE : View.VISIBLE);
                break;
            }
            case EMPTY_SEARCH_VIEW_TYPE: {
                TextView empty = (TextView) view;
                empty.setText(context.getString(R.string.all_apps_no_search_results, lastSearchQuery));
                empty.setTextColor(textColor);
                break;
            }
            // The footer and any unknown type have their text cleared, so a recycled TextView
            // shows no stale text.
            default:
                ((TextView) view).setText(null);
                break;
        }
    }

    /** A line under the row of newly installed and recent apps, when apps follow it. */
    private class SuggestedRowDivider extends RecyclerView.ItemDecoration {
        private final Paint paint = new Paint();

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            List items = apps.getAdapterItems();
            // -1 means no suggested or prioritized cell is on screen, which keeps the line from
            // being drawn.
            int bottom = -1;
            boolean followed = false;
            // Only children on screen are checked, so the line appears only while that row is
            // visible and an app or header below it is visible too.
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                // Skips children whose adapter position is NO_POSITION (-1), such as views being
                // removed, and positions past the current list.
                if (position < 0 || position >= items.size()) {
                    continue;
                }
                int type = ((AlphabeticalAppsList.AdapterItem) items.get(position)).viewType;
                if (type == SUGGESTED_ICON_VIEW_TYPE || type == PRIORITIZED_ICON_VIEW_TYPE) {
                    // The greatest bottom among those cells marks where the row ends: cells with
                    // bottoms 180 and 196 put the line at 196.
                    bottom = Math.max(bottom, child.getBottom());
                } else if (type == ICON_VIEW_TYPE || type == SECTION_BREAK_VIEW_TYPE) {
                    followed = true;
                }
            }
            if (bottom >= 0 && followed) {
                paint.setColor(textColor);
                // Must follow setColor, which replaces the alpha; 40 out of 255 draws the text
                // colour faintly.
                paint.setAlpha(40);
                // The line is one dp thick in pixels and never under 1 px, so 3 px at density 3.
                c.drawRect(parent.getPaddingLeft(), bottom, parent.getWidth() - parent.getPaddingRight(),
                        bottom + Math.max(1, parent.getResources().getDisplayMetrics().density), paint);
            }
        }
    }
}
