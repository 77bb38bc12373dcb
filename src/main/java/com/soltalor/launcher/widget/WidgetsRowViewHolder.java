/*
 * Holds a widget-list row's root view group, so the adapter can look up the row's cell container
 * and section header inside it.
 */
package com.soltalor.launcher.widget;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class WidgetsRowViewHolder extends RecyclerView.ViewHolder {

    ViewGroup container;

    public WidgetsRowViewHolder(ViewGroup container) {
        super(container);
        this.container = container;
    }

    ViewGroup getContainer() {
        return container;
    }

}
