package com.liveeffectlib.lite;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import effectitems.LiveEffectItem;
import effectitems.LiveEffectItemLoader;

/**
 * Stand-in for the live-effect library's picker, a list of effect previews drawn by its GL
 * renderer, which can't be had here: a plain view that records the selected effect's name.
 * performItemClick stands for the user's tap on an item.
 */
public class LiveEffectContainerView extends FrameLayout {
    private OnItemClickListener listener;
    private String selectedEffect;

    public interface OnItemClickListener {
        void onItemClick(int index, LiveEffectItem item);
    }

    public LiveEffectContainerView(Context context) {
        super(context);
    }

    public LiveEffectContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedEffect(String name) {
        selectedEffect = name;
    }

    public String getSelectedEffect() {
        return selectedEffect;
    }

    /**
     * The user taps item index of the catalogue.
     */
    public void performItemClick(int index) {
        LiveEffectItem item = LiveEffectItemLoader.getItems().get(index);
        selectedEffect = item.getName();
        if (listener != null) {
            listener.onItemClick(index, item);
        }
    }
}
