package com.liveeffectlib.lite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import effectitems.LiveEffectItem;

/**
 * Stand-in for the live-effect library's GL view, which renders the chosen effect over the home
 * screen and can't be had here: a plain view that records the effect it was given.
 */
public class LiveEffectGLSurfaceView extends View {
    private LiveEffectItem liveEffectItem;

    public LiveEffectGLSurfaceView(Context context) {
        super(context);
    }

    public LiveEffectGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLiveEffectItem(LiveEffectItem item) {
        liveEffectItem = item;
    }

    public LiveEffectItem getLiveEffectItem() {
        return liveEffectItem;
    }
}
