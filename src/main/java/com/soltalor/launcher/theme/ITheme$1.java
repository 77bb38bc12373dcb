package com.soltalor.launcher.theme;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

class ITheme$1 implements AdapterView.OnItemClickListener {
    AlertDialog dialog;
    ITheme.EventListener listener;
    ArrayList items;

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The dialog is closed before the listener runs. Position and count are always passed as
        // -1, and the clicked item is passed as the object.
        this.dialog.dismiss();
        this.listener.onThemeSelected(ITheme.mode, -1, -1, items.get(position));
    }
}
