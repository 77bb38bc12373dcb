/*
 * Shows every registered palette in a vertical list, with the one equal to the caller's "colors"
 * extra checked, and hands the tapped palette back as the activity result. The caller passes the
 * current colours in, and the adapter reports taps through its listener. That listener sets
 * RESULT_OK with "selected_color" and finishes. The toolbar's back arrow finishes with no result
 * set.
 */
package com.example.ramdomwallpapertest.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.ramdomwallpapertest.utils.BaseActivity;
import com.example.ramdomwallpapertest.utils.Paleta;

import java.util.Arrays;
import java.util.List;

import adapter.PaletteAdapter;
import geometry.PaletteRegistry;
import res.LayoutIds;
import res.ViewIds;

/**
 * Lists the palettes, the current one ("colors") checked. Tapping a palette returns its colours
 * as "selected_color" with RESULT_OK.
 */
public class ColorSelectedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_color_selected);

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        List<Paleta> palettes = PaletteRegistry.getPalettes();
        // This may be null when the caller sends no "colors". Arrays.equals is then false for
        // every non-null palette, so no row is checked.
        int[] current = getIntent().getIntArrayExtra("colors");
        // -1 means no checked row. The loop does not stop at a match, so if two palettes hold the
        // same colours, the later one is checked.
        int selected = -1;
        for (int i = 0; i < palettes.size(); i++) {
            if (palettes.get(i).getColors() != null && Arrays.equals(palettes.get(i).getColors(), current)) {
                selected = i;
            }
        }

        PaletteAdapter adapter = new PaletteAdapter(palettes, this, selected);
        adapter.setOnColorSelectListener(new PaletteAdapter.ColorSelectListener() {
            @Override
            public void onColorSelected(int[] colors, int position) {
                Intent data = new Intent();
                data.putExtra("selected_color", colors);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        RecyclerView list = findViewById(ViewIds.palette_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    @Override
    public void setupWindowInsets(@Nullable View rootView) {
        // The rootView argument is not used; the root layout is looked up by id instead.
        applyInsetsListener(findViewById(ViewIds.root_layout), true);
    }
}
