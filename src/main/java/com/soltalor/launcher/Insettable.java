package com.soltalor.launcher;

import android.graphics.Rect;

/** A view that lays itself out clear of the system bars. */
public interface Insettable {
    void setInsets(Rect insets);
}
