/*
 * Works as an animator listener: addView records each view's current layer type, the animation
 * start switches every recorded view to a hardware layer, and the animation end puts each recorded
 * type back.
 */
package com.soltalor.launcher.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/** Draws the added views on hardware layers while the animation runs. */
public class AnimationLayerSet extends AnimatorListenerAdapter {
    private final HashMap<View, Integer> viewsToLayerTypeMap = new HashMap<>();

    public void addView(View v) {
        viewsToLayerTypeMap.put(v, v.getLayerType());
    }

    @Override
    public void onAnimationStart(Animator animation) {
        for (View v : viewsToLayerTypeMap.keySet()) {
            v.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // buildLayer needs an attached view, so detached or hidden views only get the layer
            // type here and build their layer when next drawn.
            if (v.isAttachedToWindow() && v.getVisibility() == View.VISIBLE) {
                v.buildLayer();
            }
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        for (Map.Entry<View, Integer> entry : viewsToLayerTypeMap.entrySet()) {
            entry.getKey().setLayerType(entry.getValue(), null);
        }
    }
}
