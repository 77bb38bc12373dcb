package com.midelor;

import android.graphics.Bitmap;

/**
 * Implementations receive a shortcut's bitmap and text, two flags and an extra string.
 */
public interface IgetShortcutInfo {
    void updateShortcutInfo(Bitmap bitmap, String text, boolean firstFlag, boolean secondFlag, String extraText);
}
