/*
 * Memory card that inflates its layout and gives its main layout the same screen-fitted side
 * margins as the battery card. Each onStart launches a ScanTask on a pool thread that reads total
 * and available memory. Back on the UI thread, the task fills the two labels and sets the progress
 * bar to the share of memory in use. onStop cancels a running scan. A tap on the progress bar is
 * forwarded to the clean button, whose handler only reports a "clickCleaner" event.
 */
package com.welrovan.sidebar.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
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

import intents.MemoryInfo;

import java.text.DecimalFormat;

public class CleanupToolView extends BaseContainer {
    private Context context;
    private ProgressBar progressBar;
    private TextView detailText, freedText;
    float progress;
    long freedBytes;
    private ScanTask scanTask;

    public CleanupToolView(Context context) {
        super(context);
        initView(context);
    }

    public CleanupToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 格式化容量大小
     */
    public static String formatSize(long size) {
        // Below 1024 the raw count is returned with "byte", e.g. 512 gives "512byte".
        if (size < 1024)
            return size + "byte";
        if (size < 1048576)
            return new DecimalFormat("####.00").format((float) (size >> 10)) + "KB";
        // From 1048576 upward the size is shown in GB with one decimal, not in MB: 1048576 prints
        // "0.0 GB" and 3221225472 prints "3.0 GB".
        return new DecimalFormat("###0.0").format((double) size / 1024 / 1024 / 1024) + " GB";
    }


    private void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        try {
            // Inflation and every lookup run inside this try, and the catch discards any
            // exception. Fields assigned after a failure stay null, and showResult checks each one
            // before use.
            inflater.inflate(LayoutIds.cleanup_tool_view, this);
            View clearButton = findViewById(ViewIds.cleanup_button);
            freedText = (TextView) findViewById(ViewIds.cleanup_freed_text);
            detailText = (TextView) findViewById(ViewIds.cleanup_detail_text);

            initExtras();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager != null ? windowManager.getDefaultDisplay() : null;
            if (display != null) {
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);

                Resources resource = getResources();
                DisplayMetrics displayMetrics = resource.getDisplayMetrics();
                LinearLayout mainLayout = findViewById(ViewIds.cleanup_main_layout);
                LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();

                // Same formula as BatteryManagerView: the screen width minus five item sizes and
                // the 21dp term, divided by 10, added to each side.
                int margin = (int) ((outMetrics.widthPixels - (resource.getDimensionPixelSize(DimenIds.item_size) * 5 + Utilities.dpToPx(21f, displayMetrics))) / 10f);
                layoutparams.setMargins(layoutparams.leftMargin + margin, layoutparams.topMargin, layoutparams.rightMargin + margin, layoutparams.bottomMargin);
                mainLayout.setLayoutParams(layoutparams);
            }
            progressBar = findViewById(ViewIds.cleanup_progress);
            progressBar.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    // Uses the clearButton local captured from above, so both views trigger the
                    // same click handling.
                    clearButton.performClick();
                }
            });
            clearButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    MobclickAgentEvent.onEventWithType(CleanupToolView.this.context, "Sidebar", "clickCleaner");
                }
            });
        } catch (Exception e) {
        }
    }

    private void initExtras() {

    }

    public void onInit() {
        super.onInit();
    }

    public void onStop() {
        super.onStop();
        // Cancelling with true may interrupt the worker thread. A cancelled AsyncTask does not get
        // onPostExecute, so the labels keep their previous text.
        if (scanTask != null) {
            scanTask.cancel(true);
            scanTask = null;
        }
    }

    public void onStart() {
        super.onStart();
        startScan();
    }

    public void startScan() {
        // An AsyncTask can run only once, so each start builds a new one. THREAD_POOL_EXECUTOR
        // lets it run in parallel rather than on the serial default executor.
        scanTask = new ScanTask();
        scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
    }

    class ScanTask extends AsyncTask<Integer, Void, Integer> {
        private long totalBytes;
        /**
         * Shadows the outer field of the same name; inside the task, an unqualified freedBytes
         * means this one.
         */
        private long freedBytes;
        private String freedLabel;
        private String usageLabel;

        public ScanTask() {
        }

        protected Integer doInBackground(Integer... params) {
            return scan(params);
        }

        protected Integer scan(Integer... params) {
            this.totalBytes = MemoryInfo.getTotalMemory();
            // Total minus available memory, which is the amount in use even though it is stored
            // under the freed name.
            this.freedBytes = (this.totalBytes - MemoryInfo.getAvailableMemory(context));
            this.freedLabel = CleanupToolView.formatSize(freedBytes);
            this.usageLabel = MemoryInfo.getMemorySummary(context);

            // The result travels in the task's fields, not in the return value, which is always
            // null.
            return null;
        }

        protected void onPostExecute(Integer result) {
            showResult(result);
        }

        protected void showResult(Integer result) {
            super.onPostExecute(result);
            if (freedText != null)
                freedText.setText(context.getString(StringIds.cleanup_freed_format, this.freedLabel));
            if (detailText != null)
                detailText.setText(context.getString(StringIds.cleanup_detail_format, this.usageLabel));
            if (progressBar != null) {
                // The fraction of total memory in use: 3 GB of 4 GB gives 0.75 and a progress of
                // 75. It is copied to the outer field only when the bar exists.
                progress = ((float) freedBytes / (float) totalBytes);
                CleanupToolView.this.freedBytes = freedBytes;
                progressBar.setProgress(Math.round(progress * 100.0F));
            }
        }
    }
}
