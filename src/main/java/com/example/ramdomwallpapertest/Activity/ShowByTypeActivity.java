/*
 * Shows four generated variants of one creator type, chosen by the BITMAP_CREATOR_ID extra, in a
 * two-column grid, and regenerates them when the refresh layout is tapped. onCreate fills the list
 * before initViews, because bindAdapter hands that list to the adapter. setupRefresh comes last
 * because it needs refreshLayout, which initViews finds. Each refresh builds new creators and a
 * new adapter over the same list.
 */
package com.example.ramdomwallpapertest.Activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.ramdomwallpapertest.utils.BaseActivity;

import res.LayoutIds;
import res.ViewIds;

import adapter.ThumbnailAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import geometry.BitmapCreator;
import geometry.GridSpacingItemDecoration;
import geometry.RandomUtils;
import geometry.ScreenMetrics;

public class ShowByTypeActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private ThumbnailAdapter adapter;
    private BitmapCreator currentCreator;

    private List creators;
    private LinearLayout refreshLayout;

    private int creatorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_show_by_type);
        creators = new ArrayList();
        // Defaults to 0 when the extra is missing, and that value goes straight to
        // RandomUtils.createCreator.
        creatorId = getIntent().getIntExtra("BITMAP_CREATOR_ID", 0);
        fillCreators();
        initViews();
        setupRefresh();
    }

    private Map creatorCache = new HashMap();

    // 填充创建者列表
    private void fillCreators() {
        // Clearing first keeps the list at exactly four entries across refreshes.
        creators.clear();

        for (int i = 0; i < 4; ++i) {
            // After the loop, currentCreator refers to the last of the four.
            currentCreator = RandomUtils.createCreator(creatorId, this);
            currentCreator.enabled = false;
            creators.add(currentCreator);
        }
    }

    private void setupRefresh() {
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fillCreators();
                // Builds a new ThumbnailAdapter and sets it on the RecyclerView, replacing the
                // previous one.
                bindAdapter();
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void bindAdapter() {
        adapter = new ThumbnailAdapter(creators);
        ScreenMetrics.init(this);
        recyclerView.setAdapter(adapter);
    }

    private void initViews() {
        refreshLayout = findViewById(ViewIds.refresh_layout);
        recyclerView = findViewById(ViewIds.type_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        // 设置网格间距
        int spacing = (int) ScreenMetrics.dpToPx(this, 12); // 转换为像素
        // Twelve dp, converted to pixels, goes to a decoration configured for the same two columns
        // as the layout manager.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, spacing));
        bindAdapter();

        Toolbar toolbar = findViewById(ViewIds.toolbar);

        // The toolbar becomes the support action bar with an empty title. The up arrow is then
        // enabled on whichever action bar is present.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setTitle("");
        }


        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the activity, and the call still returns the superclass result.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setupWindowInsets(@Nullable View savedInstanceState) {
        super.applyInsetsListener(findViewById(ViewIds.root_layout), false);
    }
}
