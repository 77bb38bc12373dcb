/*
 * Shows how much of the external storage volume is used and free, as two texts and a percentage
 * progress bar, and opens the system internal-storage settings when either the cleaner view or the
 * bar is tapped. bindViews inflates the layout, widens the main layout's side margins from the
 * screen width and wires the clicks. refreshUsage then reads StatFs through measureStorage into
 * totalBytes and usedBytes and formats them. The ready flag keeps refreshUsage from measuring
 * until the constructor has finished, and onStart refreshes the figures each time it runs.
 */
package com.welrovan.sidebar.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midelor.util.MobclickAgentEvent;
import com.midelor.util.Utilities;

import res.DimenIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

public class StorageManageView extends BaseContainer {
    private TextView usedText;
    private TextView freeText;
    private long totalBytes;
    private long usedBytes;

    private boolean ready;
    /**
     * Uses decimal units, so 64,000,000,000 bytes gives 64.0.
     */
    private float toGigabytes(long bytes) {
        return (bytes / 1000f / 1000f / 1000f);
    }

    private void measureStorage(String path) {
        StatFs statFs = new StatFs(path);

        final long availableBlocks;
        final long blockSize;
        final long blockCount;

        availableBlocks = statFs.getAvailableBlocks();
        // The long getters exist from API 18. On older versions the int results are widened to
        // long, so the products below are still computed in long arithmetic.
        if (Utilities.isSdkAtLeast18) {
            blockCount = statFs.getBlockCountLong();
            blockSize = statFs.getBlockSizeLong();
        } else {
            blockCount = statFs.getBlockCount();
            blockSize = statFs.getBlockSize();
        }

        totalBytes = blockCount * blockSize;
        // Blocks not available to the app count as used, so with 1,000,000 blocks of 4096 bytes
        // and 250,000 available, usedBytes is 3,072,000,000.
        usedBytes = (blockCount - availableBlocks) * blockSize;

    }
    public StorageManageView(Context context) {
        this(context, null);
    }

    public StorageManageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindViews(context);
        refreshUsage();

        ready = true;
    }
    private ProgressBar progressBar;
    private void bindViews(Context context) {
        final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        try {
            inflater.inflate(LayoutIds.sidebar_storage, this);
            final View cleanerView = findViewById(ViewIds.storage_cleaner);

            usedText = findViewById(ViewIds.storage_used_text);
            freeText = findViewById(ViewIds.storage_free_text);
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // The margin widening is skipped when no window manager or display is available.
            // Screen width comes from the display, while the dp conversion uses the resource
            // metrics.
            Display fb = null != windowManager ? windowManager.getDefaultDisplay() : null;
            if (fb != null) {
                DisplayMetrics dM = new DisplayMetrics();
                fb.getMetrics(dM);
                Resources resources = getResources();
                DisplayMetrics dM2 = resources.getDisplayMetrics();
                LinearLayout llColorCube = findViewById(ViewIds.storage_main_layout);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) llColorCube.getLayoutParams();
                // Side margin = (screen width − 5 × DimenIds.item_size − 21dp) / 10, truncated. For
                // example, (1080 − 750 − 63) / 10 gives 26 px, added to both the left and right
                // margins.
                int heightPX = (int) ((dM.widthPixels - (resources
                        .getDimensionPixelSize(DimenIds.item_size) * 5
                        + Utilities.dpToPx(21, dM2)))
                        / 10.0f);
                lp.setMargins(lp.leftMargin + heightPX, lp.topMargin, lp.rightMargin + heightPX, lp.bottomMargin);
                llColorCube.setLayoutParams(lp);
            }
            progressBar = findViewById(ViewIds.storage_progress);
            // Tapping the bar replays the cleaner view's click, so both open the same settings
            // screen and log the same event.
            progressBar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    cleanerView.performClick();
                }
            });
            cleanerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                    Utilities.startActivitySafely(getContext(), intent);
                    MobclickAgentEvent.onEventWithType(getContext(),"Sidebar", "clickCleaner");
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshUsage();
    }

    /*
     * 刷新
     */
    public void refreshUsage() {

        // ready is set only at the end of the constructor, so the call made from the constructor
        // returns here without measuring.
        if (!ready) return;

        String sdCardPath = Environment.getExternalStorageDirectory().getPath();
        try {
            measureStorage(sdCardPath);
            float use = toGigabytes(usedBytes);
            String usedStr = String.format("%.0f GB", use);
            float AvailableStorage = toGigabytes(
                    totalBytes);
            String availableStorageStr = String.format("%.0f GB",
                    AvailableStorage);
            usedStr=getResources().getString(StringIds.storage_used,usedStr);
            use = toGigabytes(totalBytes - usedBytes);
            // Free space keeps one decimal while used space is rounded to whole gigabytes; for
            // example, 31.6 GB used prints as 32 GB.
            String freeStr = String.format("%.1f GB", use);
            freeStr=getResources().getString(StringIds.storage_free,freeStr);
            usedText.setText(usedStr);
            freeText.setText(freeStr);
            // The ratio is computed in float before truncation, so 32e9 used of 64e9 gives 50.
            int progres = (int)(((float)(usedBytes)/totalBytes)*100);
            progressBar.setProgress(progres);
        } catch (Exception e) {
            freeText.setText("");
            usedText.setText("");
        }
    }
}
