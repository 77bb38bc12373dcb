/*
 * Shows a two-column grid backed by CreatorAdapter, spaced by an inline item decoration, and can
 * be launched through start from any context. The static compactMode flag is read when views are
 * built in onCreate and again on back press, so a caller must set it before launching for the
 * compact look to apply. Back navigation first broadcasts "exit_app" within this package.
 */
package com.example.ramdomwallpapertest.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.ramdomwallpapertest.utils.BaseActivity;
import com.midelor.util.ScreenUtils;
import com.midelor.util.Utilities;

import res.LayoutIds;
import res.ViewIds;

import adapter.CreatorAdapter;

import geometry.ScreenMetrics;

public class GeometryActivity extends BaseActivity {
    /**
     * Static, so every instance shares it and it keeps its value across launches until reassigned.
     */
    public static boolean compactMode;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private CreatorAdapter adapter;

    private void initViews() {
        recyclerView = findViewById(ViewIds.geometry_recycler_view);
        toolbar = findViewById(ViewIds.toolbar);
        adapter = new CreatorAdapter();

        // In compact mode the toolbar is removed from layout, and both the list and its parent are
        // painted white.
        if (compactMode) {
            // 精简模式：隐藏标题栏并使用白色背景
            toolbar.setVisibility(View.GONE);
            recyclerView.setBackgroundColor(Color.WHITE);

            ((ViewGroup) recyclerView.getParent()).setBackgroundColor(Color.WHITE);
        }

        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        ScreenMetrics.init(this);

        final int spacing = ScreenUtils.INSTANCE.dpToPx(12);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int containerWidth = parent.getMeasuredWidth();
                // Example: with a 1080 px container and spacing 36 px, itemWidth is (1080 - 108) /
                // 2 = 486.
                int itemWidth = (containerWidth - spacing * 3) / 2;
                // For the inset below, even positions (left column) get the full spacing of 36,
                // and odd positions get 36 - (540 - 486 - 36) = 18.
                int position = parent.getChildAdapterPosition(view);

                // 两列布局：右列的左边距按剩余宽度调整，使列间距与外边距一致
                outRect.left = spacing - (containerWidth / 2 - itemWidth - spacing) * (position % 2);

                // Only the first row gets a full top gap; later rows get half, which adds to the
                // half bottom gap of the row above.
                if (position < 2) {
                    outRect.top = spacing;
                } else {
                    outRect.top = spacing / 2;
                }
                // The test is position > count - 2, so only the final position gets a full bottom
                // gap; with 6 items only position 5 does.
                if (position > adapter.getItemCount() - 2) {
                    outRect.bottom = spacing;
                } else {
                    outRect.bottom = spacing / 2;
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * The first attempt uses the caller's context unchanged. If that throws, for example because a
     * non-Activity context needs FLAG_ACTIVITY_NEW_TASK, it retries with that flag, and a second
     * failure is ignored.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, GeometryActivity.class);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e2) {

            }
        }
    }

    @Override
    public void onBackPressed() {
        // setPackage limits delivery of this broadcast to receivers inside this app.
        Intent intent = new Intent("exit_app");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);

        super.onBackPressed();
        // On top of the default back handling, finish is called explicitly when
        // Utilities.isSdkAtLeast34 is true and compact mode is on.
        if (Utilities.isSdkAtLeast34 && compactMode) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_geometry);
        initViews();
    }

    @Override
    public void setupWindowInsets(@Nullable View savedInstanceState) {
        super.applyInsetsListener(findViewById(ViewIds.root_layout), false);
    }
}
