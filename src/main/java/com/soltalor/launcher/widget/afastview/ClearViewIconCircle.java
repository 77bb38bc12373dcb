/*
 * A shortcut-style widget that shows memory use as a LoadingCircle and frees memory when tapped.
 * Use is expressed as degrees of a circle, used over total times 360. A tap that arrives while no
 * clean is running trims memory, reads the new usage, sets it as the circle's target angle and
 * starts the animation. The animation listener sets the cleaning flag from start to end, and at
 * the end it rereads usage and opens the boost dialog with that reading. On attach, the circle is
 * set straight to the current reading.
 */
package com.soltalor.launcher.widget.afastview;

import android.animation.Animator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.soltalor.launcher.R;
import com.midelor.util.MobclickAgentEvent;

public class ClearViewIconCircle extends ShortcutStyleWidgetView {
    private LoadingCircle loadingCircle;

    private long totalMemory;
    private float memoryDelta;

    /**
     * True from animation start to animation end; taps during that time are ignored.
     */
    private boolean cleaning = false;
    float lastAvailMemory = 0;

    public ClearViewIconCircle(Context context) {
        super(context);
    }

    @Override
    protected void initShortcut() {
        super.initShortcut();
        LayoutInflater.from(activity).inflate(R.layout.clear_view_icon_circle, this);
        this.loadingCircle = findViewById(R.id.loading_circle);
        iconView = this.loadingCircle;
        this.loadingCircle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cleaning) {
                    // Records a click event before cleaning.
                    MobclickAgentEvent.onEvent(ClearViewIconCircle.this.getContext(), "desktop_click_boost");
                    cleanMemory();
                }
            }
        });
        this.loadingCircle.setListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                cleaning = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                float last = lastAvailMemory;
                // The reading is taken again after the animation, so the dialog shows usage as it
                // stands at the end.
                lastAvailMemory = getAvailMemory();
                cleaning = false;
                // The boost popup follows each clean, showing the new reading.
                ClearAdDialogActivity.startBoostAd(getContext(), lastAvailMemory,
                        getResources().getString(R.string.clear_memory_done));
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    private void cleanMemory() {
        ProcessUtil.trimMemory(getContext());
        System.gc();
        lastAvailMemory = getAvailMemory();
        // Holds how many degrees the usage dropped. For example, an old angle of 200 and a new
        // reading of 150 give 50, meaning 50/360 of total memory.
        memoryDelta = loadingCircle.getOldSweepAngle() - lastAvailMemory;
        loadingCircle.setCurrentSweepAngle(lastAvailMemory);
        loadingCircle.startAnimation();
    }

    public float getAvailMemory() {
        totalMemory = ProcessUtil.getTotalMemory();
        long availableMemory = ProcessUtil.getAvailableMemory(getContext());
        // The cast to float happens before division, so the ratio is not truncated. For example, a
        // total of 4000 with 1000 available gives 3000 / 4000 × 360 = 270.
        return (float) (totalMemory - availableMemory) / totalMemory * 360;
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.clear_memory_title);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The reading goes straight to setCurrentValue, with no call to startAnimation.
        lastAvailMemory = getAvailMemory();
        loadingCircle.setCurrentValue(lastAvailMemory);
    }

    /**
     * The flag is accepted but nothing is stored from it.
     */
    public void setIsToolboxClean(boolean mIsToolboxClean) {
    }
}
