/*
 * Card with two progress rings, one for memory use and an optional one for battery level, each
 * with three color bands. The constructor inflates the layout, sets the ring icons and color
 * stops, and wires the power-usage button. onStart loads memory figures in the background only
 * while no used value has been cached. loadUsage then posts updateUsage to the UI thread, and
 * onStart reads the sticky battery intent to set the battery ring and its label.
 */
package com.welrovan.sidebar.widget;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welrovan.sidebar.data.SidebarCircleView;
import com.midelor.util.AsynHttpRequest;

import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

import intents.MemoryInfo;

import java.text.DecimalFormat;
import java.util.HashMap;

public class MemoryStorageCardView extends BaseContainer {
    private float percent = 0;
    private long usedBytes = 0;
    /**
     * Stays 0 until a load finishes, so only the first onStart triggers a reload, or a later one
     * if the load read 0 used bytes.
     */
    private long cachedUsedBytes = 0;
    private SidebarCircleView memoryRing;
    private TextView titleText;
    private TextView usageText;
    private TextView levelText;
    private SidebarCircleView batteryRing;

    public MemoryStorageCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.memory_storage_card, this, true);

        memoryRing = findViewById(ViewIds.memory_ring);
        titleText = findViewById(ViewIds.memory_title_text);
        usageText = findViewById(ViewIds.memory_usage_text);
        levelText = findViewById(ViewIds.battery_level_value);

        View cleanButton = findViewById(ViewIds.memory_clean_button);

        Drawable drawable = getContext().getResources().getDrawable(DrawableIds.ic_memory);

        // The drawable must be a BitmapDrawable, or the cast throws, because the ring draws a
        // Bitmap.
        memoryRing.setCenterIcon(((BitmapDrawable) drawable).getBitmap());

        batteryRing = findViewById(ViewIds.battery_ring);

        // The battery ring is optional in the layout. memoryRing is used without a check, so the
        // layout must contain it.
        if (batteryRing != null) {
            drawable = getContext().getResources().getDrawable(DrawableIds.ic_battery);

            batteryRing.setCenterIcon(((BitmapDrawable) drawable).getBitmap());
        }

        // battery
        float[] thresholds = new float[]{0.05f, 0.20f, 1f};
        // Battery level up to 5% takes the first color, up to 20% the second, and anything higher
        // the third; level 15 gives 0.15, which stops at 0.20.
        HashMap<Float, Integer> colors = new HashMap<>();
        // Keys autobox to the same Float values as the array entries, which the ring's lookup
        // requires.
        colors.put(thresholds[0], 0xFFFF3333);
        colors.put(thresholds[1], 0xFFFFC633);
        colors.put(thresholds[2], 0xFF62C261);

        if (batteryRing != null) {
            batteryRing.setColorStops(thresholds, colors);
        }

        // memory
        thresholds = new float[]{0.60f, 0.8f, 1f};
        // Up to 60% uses the first color, up to 80% the second, and otherwise the third.
        colors = new HashMap<>();
        colors.put(thresholds[0], 0xFF33A0FF);
        colors.put(thresholds[1], 0xFFFFC633);
        colors.put(thresholds[2], 0xFFFF3333);

        memoryRing.setColorStops(thresholds, colors);

        cleanButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            }
        });
        View powerButton = findViewById(ViewIds.power_usage_button);
        if (powerButton != null) {
            powerButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPowerUsage(MemoryStorageCardView.this.getContext());
                }
            });
        }
    }

    private void updateUsage(long used, long total) {
        // Both values are divided by 1024 in long arithmetic and then divided as floats; 3 GB used
        // of 4 GB gives 0.75, then clamped to [0, 1].
        this.percent = Math.min(1, Math.max(0, (float) (used / 1024) / (total / 1024)));
        memoryRing.setPercent(percent);
        String sPercent;

        DecimalFormat format = new DecimalFormat("###0.0");
        // One GiB, 1073741824, which still fits in int arithmetic.
        long l = 1024 * 1024 * 1024;

        // used GB with one decimal, then total GB rounded up
        sPercent = format.format((double) used / l) + "/" + (int) Math.ceil((double) total / l);

        // Used 3221225472 with total 4294967296 shows "3.0/4"; a total of 3.8 GB still shows as 4.
        usageText.setText(sPercent);
    }


    public static void openPowerUsage(Context context) {
        try {
            Intent usageIntent;

            // Opens the system power-usage screen by its action string. NEW_TASK is required when
            // the context is not an Activity, and any failure to start is caught and ignored.
            usageIntent = new Intent("android.intent.action.POWER_USAGE_SUMMARY");

            usageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(usageIntent);
            return;
        } catch (Exception e) {

        }
    }


    /**
     * Static entry point that the background Runnable in onStart calls.
     */
    static void refreshStorage(MemoryStorageCardView memoryStorageCardView) {
        memoryStorageCardView.loadUsage();
    }

    private void loadUsage() {
        long total;

        total = MemoryInfo.getTotalMemory();
        long used = (total - MemoryInfo.getAvailableMemory(getContext()));
        // Both fields are set here, off the UI thread; cachedUsedBytes is what onStart checks.
        usedBytes = used;
        cachedUsedBytes = used;
        // updateUsage sets views, so it is posted to run on the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                updateUsage(used, total);
            }
        });
    }

    public void onStart() {
        super.onStart();

        if (cachedUsedBytes == 0) {
            AsynHttpRequest.runAsync(new Runnable() {
                public void run() {
                    refreshStorage(MemoryStorageCardView.this);
                }
            });
        }

        if (batteryRing != null) {
            // With a null receiver nothing is registered and the current sticky battery intent is
            // returned.
            Intent automatic = ContextCompat.registerReceiver(getContext(), null,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED), ContextCompat.RECEIVER_EXPORTED);
            int level;

            if (automatic != null) {
                // Defaults to 100 when the extra is missing and is treated as a percent without
                // reading the scale, so 42 puts 0.42 on the ring and "42" in the label.
                level = automatic.getIntExtra("level", 100);

                batteryRing.setPercent(level * 0.01f);
                levelText.setText(level + "");
            }
        }
    }
}
