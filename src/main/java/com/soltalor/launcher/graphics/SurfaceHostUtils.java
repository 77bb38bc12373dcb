/*
 * Provides one static helper that releases the given SurfaceControlViewHost.
 */
package com.soltalor.launcher.graphics;

import android.view.SurfaceControlViewHost;

public abstract class SurfaceHostUtils {

    public static void releaseHost(SurfaceControlViewHost h) {
        h.release();
    }
}
