/*
 * An icon pack tab driven by TabView's forwarded lifecycle. onCreate wires the grid and adapter
 * once, and every later visibility change reloads the pack list from IconPackUtils. A click on a
 * pack broadcasts its package and name to this app only. It then stores them in
 * KKStoreTabHostActivity with an empty file name and marks the pack selected. The adapter exists
 * only after onCreate, and loadPacks dereferences it.
 */
package com.welrovan.lib.theme;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

import app.ui.theme.LayoutIds;
import app.ui.theme.ViewIds;
import iconpack.IconPackUtils;
import model.ThemeItem;
import ui.IntegerRes;

/**
 * Tab listing the installed icon packs (ADW and GO launcher themes) and a "search more" entry.
 * Tapping a pack applies it as the icon theme; the last entry opens the store's icon pack search.
 */
public class IconPackView extends TabView implements ThemeAdapter.OnThemeClickListener {
    private final Context context;
    private ThemeRecyclerView recyclerView;
    private ThemeAdapter adapter;
    /**
     * Backing list handed to the adapter; it is cleared and refilled in place on each load.
     */
    private final List<ThemeItem> packs = new ArrayList<>();

    public IconPackView(Context context) {
        this(context, null);
    }

    public IconPackView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
        LayoutInflater.from(context).inflate(LayoutIds.theme_online_view, this, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = findViewById(ViewIds.theme_recycler_view);
        adapter = new ThemeAdapter(context);
        recyclerView.setThemeRecyclerAdapter(adapter);
        adapter.setSource(ThemeAdapter.ThemeSource.ICONPACK);
        adapter.setOnThemeClickListener(this);
        recyclerView.setSpanCount(context.getResources().getInteger(IntegerRes.theme_grid_columns));
        recyclerView.setItemSpacing(12);
        loadPacks();
    }

    private void loadPacks() {
        packs.clear();
        packs.addAll(IconPackUtils.getIconPacks(context));
        adapter.setThemes(packs);
        // themePackage is whatever the host last passed to setApply, and null until then.
        adapter.setSelectedTheme(themePackage);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Visibility can change before onCreate has built the adapter; this guard skips the reload
        // in that case.
        if (adapter != null) {
            loadPacks();
        }
    }

    @Override
    public void onThemeClick(int position, ThemeItem theme) {
        if (theme.isSearchMore) {
            IconPackUtils.openPlayStoreIconPacks(context);
            return;
        }
        Intent intent = new Intent("ACTION_APPLY_THEME");
        intent.putExtra("EXTRA_THEME_PKG", theme.packageName);
        intent.putExtra("EXTRA_THEME_NAME", theme.name);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        KKStoreTabHostActivity.setThemeFileName(context, "");
        KKStoreTabHostActivity.setThemePackageName(context, theme.packageName);
        KKStoreTabHostActivity.setThemeName(context, theme.name);
        // Updating themePackage keeps this pack highlighted when the list is reloaded later.
        setApply(theme.packageName);
        adapter.setSelectedTheme(theme.packageName);
    }
}
