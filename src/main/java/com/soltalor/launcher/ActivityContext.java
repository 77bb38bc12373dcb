package com.soltalor.launcher;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/** A screen that hosts launcher views: the Launcher, and previews of it. */
public interface ActivityContext {
    DeviceProfile getDeviceProfile();

    Workspace getWorkspace();

    /** The drag layer; a screen that can't drag has none. */
    default DragLayer getDragLayer() {
        return null;
    }

    default Drawable createDrawableFromBitmap(Bitmap bitmap) {
        return WorkspaceHelper.createDrawable(this, bitmap);
    }
}
