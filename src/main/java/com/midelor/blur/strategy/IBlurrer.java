package com.midelor.blur.strategy;

import android.graphics.Bitmap;

/**
 * Interface for blur strategies.
 *
 */
public interface IBlurrer {
    /**
     * Applies blur to the given Bitmap.
     *
     * @param bitmap The source bitmap to blur.
     * @param radius The blur radius.
     * @return The new blurred Bitmap.
     */
    Bitmap blur(Bitmap bitmap, float radius);
}
