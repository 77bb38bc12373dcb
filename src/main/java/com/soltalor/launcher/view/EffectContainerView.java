/*
 * Hosts the live-effect picker and sends a tapped effect to a GL surface view that lives elsewhere
 * in the Launcher activity, saving the effect name in preferences. On inflate it finds both views,
 * restores the saved effect into liveEffectItem and installs the click handler. For non-prime
 * users, a tap at index 4 or above is still shown and saved at once but sets pendingApply. A later
 * applyPendingEffect call then re-applies liveEffectItem, marks it selected in the list and opens
 * the prime screen.
 */
package com.soltalor.launcher.view;

import effectprefs.LiveEffectPreferences;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soltalor.launcher.Launcher;
import com.soltalor.launcher.R;
import com.soltalor.launcher.prime.PrimeActivityShow;
import com.soltalor.launcher.util.AppUtil;
import com.liveeffectlib.lite.LiveEffectContainerView;
import com.liveeffectlib.lite.LiveEffectGLSurfaceView;

import effectitems.LiveEffectItem;
import effectitems.LiveEffectItemLoader;

public class EffectContainerView extends FrameLayout {
    private LiveEffectContainerView containerView;
    private LiveEffectGLSurfaceView glSurfaceView;
    private Launcher launcher;
    private LiveEffectItem liveEffectItem;
    private boolean pendingApply = false;

    public EffectContainerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EffectContainerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The context must be the Launcher activity, or this cast throws ClassCastException; the
        // launcher is needed to find the GL view outside this layout.
        this.launcher = (Launcher) context;
    }

    /**
     * Does nothing unless a high-index tap set pendingApply; it re-applies liveEffectItem, which
     * holds the restored effect or the last pick below index 4, not the pending tap.
     */
    public void applyPendingEffect() {
        if (pendingApply && liveEffectItem != null) {
            glSurfaceView.setLiveEffectItem(liveEffectItem);
            LiveEffectPreferences.saveEffectName(getContext(), liveEffectItem.getName());
            containerView.setSelectedEffect(liveEffectItem.getName());
            PrimeActivityShow.launch(launcher);
        }
        // Cleared on every call, so a second call does nothing until another high-index tap.
        pendingApply = false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up in the whole activity, not in this view, so it can be null if that view is not
        // attached yet; the click handler looks again.
        this.glSurfaceView = launcher.findViewById(R.id.w2);
        this.containerView = findViewById(R.id.x2);
        liveEffectItem = LiveEffectItemLoader.getItem(LiveEffectPreferences.getEffectName(launcher));
        containerView.setOnItemClickListener(new LiveEffectContainerView.OnItemClickListener() {
            @Override
            public void onItemClick(int index, LiveEffectItem item) {
                if (glSurfaceView == null) {
                    glSurfaceView = launcher.findViewById(R.id.w2);
                }
                glSurfaceView.setLiveEffectItem(item);
                LiveEffectPreferences.saveEffectName(getContext(), item.getName());
                if (!AppUtil.isPrimeUser(launcher)) {
                    // items from index 4 on are applied later by applyPendingEffect
                    if (index < 4) {
                        // Example: a tap at index 2 remembers the item and cancels any pending
                        // apply.
                        liveEffectItem = item;
                        pendingApply = false;
                    } else {
                        pendingApply = true;
                    }
                }
            }
        });
    }
}
