package com.soltalor.launcher.graphics;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.view.SurfaceControlViewHost;
import android.view.View;

import com.soltalor.launcher.LauncherAppState;
import com.soltalor.launcher.LauncherModel;
import com.soltalor.launcher.util.Executors;

/**
 * One home-screen preview for the system style picker: a SurfaceControlViewHost on the picker's
 * display, tied to the picker's host token, whose surface package the picker embeds.
 */
@TargetApi(30)
public class PreviewSurfaceRenderer {
    private final Context context;
    private final IBinder hostToken;
    private final int width;
    private final int height;
    private final SurfaceControlViewHost viewHost;
    private boolean destroyed;

    /** Reads the picker's request: host_token, width, height and display_id. */
    public PreviewSurfaceRenderer(Context context, Bundle request) {
        this.context = context;
        hostToken = request.getBinder("host_token");
        width = request.getInt("width");
        height = request.getInt("height");
        DisplayManager displayManager = context.getSystemService(DisplayManager.class);
        viewHost = new SurfaceControlViewHost(context,
                displayManager.getDisplay(request.getInt("display_id")), hostToken);
    }

    public IBinder getHostToken() {
        return hostToken;
    }

    public Parcelable getSurfacePackage() {
        return viewHost.getSurfacePackage();
    }

    /**
     * Puts the preview into the surface on the main thread, unless the picker released it first:
     * LauncherPreviewRenderer's desktop of the stored items as the model last loaded them.
     */
    public void loadAsync() {
        Executors.mainExecutor.execute(() -> {
            if (!destroyed) {
                View view = new LauncherPreviewRenderer(context,
                        LauncherAppState.getInstance(context).getInvariantDeviceProfile(), null)
                        .renderView(LauncherModel.dataModel, null);
                viewHost.setView(view, width, height);
            }
        });
    }

    /** Runs on the main thread (GridCustomizationsProvider posts it there). */
    public void destroy() {
        destroyed = true;
        SurfaceHostUtils.releaseHost(viewHost);
    }
}
