/*
 * Inflates the sidebar shortcut layout into this container and places one QuickToggleView inside
 * its shortcut_container child. getChortcutChildFirst hands that view out, and onInit unregisters
 * its receivers. The constructor runs initView, which must store the context before
 * resetShortcutView builds the toggle view from it.
 */
package com.welrovan.sidebar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import app.sidebar.QuickToggleView;

import res.LayoutIds;
import res.ViewIds;

import java.util.ArrayList;

public class ShortcutContainerView extends BaseContainer {

    private Context context;
    QuickToggleView shortcutView;
    private ArrayList shortcutList;
    private FrameLayout container;

    public ShortcutContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        final LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutIds.sidebar_shortcut_container, this);
        container = findViewById(ViewIds.shortcut_container);

        resetShortcutView();

    }

    /**
     * Each call adds a fresh QuickToggleView to container without removing the earlier one, and
     * shortcutView then refers only to the newest.
     */
    private void resetShortcutView() {
        if (shortcutList == null) {
            shortcutList = new ArrayList();
        }
        shortcutList.clear();

        shortcutView = new QuickToggleView(context);
        container.addView(shortcutView);
    }

    @Override
    public void onInit() {
        shortcutView.unregisterReceivers();
    }

    public QuickToggleView getChortcutChildFirst() {
        return shortcutView;
    }
}
