/*
 * Shows theme items in a grid whose column count and spacing can be changed at runtime. The
 * constructor sets up a GridLayoutManager whose span sizes come from the current adapter, a
 * spacing decoration converted from dp, and a default ThemeAdapter. Callers can swap in their own
 * adapter with setThemeRecyclerAdapter. setSpanCount and setItemSpacing replace the decoration
 * whenever a value changes and always pass the new value on to the adapter.
 */
package com.welrovan.lib.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.midelor.util.Utilities;

import java.util.List;

import ui.ItemSpacingDecoration;

import model.ThemeItem;

public class ThemeRecyclerView extends RecyclerView {

    private Context context;

    private ThemeAdapter themeAdapter;
    /**
     * Defaults are 3 columns and 12 dp spacing; the setters only rebuild the decoration when a new
     * value differs from these stored values.
     */
    private int spanCount = 3;
    private int itemSpacing = 12;
    private ItemSpacingDecoration itemDecoration;
    private GridLayoutManager gridLayoutManager;

    public ThemeRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initLayout();
    }

    private void initLayout() {

        gridLayoutManager = new GridLayoutManager(context, spanCount);
        // The lookup reads themeAdapter each time it is called, so it follows an adapter set
        // later; with no adapter each item takes one span.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (themeAdapter != null) {
                    return themeAdapter.getItemSpanSize(position, spanCount);
                }
                return 1;
            }
        });
        setLayoutManager(gridLayoutManager);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // itemSpacing is kept in dp and converted to pixels for the decoration each time the
        // decoration is built.
        int spacing = Utilities.pxFromDp(itemSpacing, displayMetrics);
        itemDecoration = new ItemSpacingDecoration(spanCount, spacing);
        this.addItemDecoration(itemDecoration);

        // This default adapter is shown until setThemeRecyclerAdapter replaces it.
        themeAdapter = new ThemeAdapter(context);
        setAdapter(themeAdapter);
        setHasFixedSize(true);

        // Keeps up to 20 off-screen item views ready for reuse.
        setItemViewCacheSize(20);
        setDrawingCacheEnabled(true);
        setDrawingCacheQuality(DRAWING_CACHE_QUALITY_HIGH);
    }

    public ThemeAdapter getThemeAdapter() {
        return themeAdapter;
    }

    public void setAdapterType(ThemeAdapter.ThemeSource type) {
        if (this.themeAdapter != null) {
            themeAdapter.setSource(type);
        }
    }

    public void setApplyThemePkg(String themePackage) {
        if (this.themeAdapter != null) {
            themeAdapter.setSelectedTheme(themePackage);
        }
    }

    /**
     * The decoration is built with fixed spacing and column values, so it is replaced rather than
     * updated when spacing changes.
     */
    public void setItemSpacing(int spacing) {
        if (itemSpacing != spacing) {
            itemSpacing = spacing;
            // Give the ItemSpacing decoration a kick to update itself
            removeItemDecoration(itemDecoration);
            int pixels = Utilities.pxFromDp(spacing, getResources().getDisplayMetrics());
            itemDecoration = new ItemSpacingDecoration(spanCount, pixels);
            addItemDecoration(itemDecoration);
        }

        // The adapter receives the dp value even when the decoration was not rebuilt.
        themeAdapter.setSpacing(spacing);
    }

    public void setOnThemeItemClickListener(ThemeAdapter.OnThemeClickListener listener) {
        if (this.themeAdapter != null) {
            themeAdapter.setOnThemeClickListener(listener);
        }
    }

    public void setSpanCount(int spanCount) {
        if (this.spanCount != spanCount) {
            this.spanCount = spanCount;
            // The layout manager and the decoration both need the new column count, so both are
            // updated together.
            gridLayoutManager.setSpanCount(spanCount);

            // Give the ItemSpacing decoration a kick to update itself
            removeItemDecoration(itemDecoration);
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int pixelSpacing = Utilities.pxFromDp(itemSpacing, displayMetrics);
            itemDecoration = new ItemSpacingDecoration(spanCount, pixelSpacing);
            addItemDecoration(itemDecoration);
        }

        // The adapter is told the column count even when it has not changed.
        themeAdapter.setColumns(spanCount);
    }

    public void setThemeDataList(List<ThemeItem> themes) {
        if (this.themeAdapter != null) {
            themeAdapter.setThemes(themes);
        }
    }

    /**
     * Replaces the adapter in the RecyclerView and in the field that the span lookup and the
     * setters use.
     */
    public void setThemeRecyclerAdapter(@Nullable ThemeAdapter adapter) {
        super.setAdapter(adapter);
        this.themeAdapter = adapter;
    }

}
