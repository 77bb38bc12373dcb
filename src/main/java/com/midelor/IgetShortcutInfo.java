package com.midelor;

import android.graphics.Bitmap;

/**
 * Implementations receive a shortcut's bitmap and text, whether the icon is the default one,
 * whether it is low-resolution, and a content description.
 */
public interface IgetShortcutInfo {
    void updateShortcutInfo(Bitmap bitmap, String text, boolean isDefault, boolean lowRes, String description);
}
