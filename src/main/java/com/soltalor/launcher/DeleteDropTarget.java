package com.soltalor.launcher;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/** The drop-target bar's "Remove" button: a shortcut dropped on it leaves the home screen. */
public class DeleteDropTarget extends ButtonDropTarget {

    public DeleteDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeleteDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hoverColor = Color.RED;
        setDrawable(R.drawable.remove_target);
    }

    @Override
    protected boolean supportsDrop(DragSource source, Object info) {
        return source.supportsDeleteDropTarget() && info instanceof ShortcutInfo
                && !launcher.isAllAppsItem((ShortcutInfo) info);
    }

    @Override
    public void onDrop(DragObject d) {
        // The source drops its view once told the drop succeeded.
        LauncherModel.deleteItemFromDatabase(launcher, (ShortcutInfo) d.dragInfo);
    }
}
