package widget;

import android.graphics.Rect;

/**
 * A view that takes the window insets its parent hands down.
 */
public interface Insettable2 {
    void setInsets(Rect insets);
}
