package com.soltalor.launcher.model.delegate;

import android.content.Context;

import com.soltalor.launcher.model.BgDataModel;

/**
 * Holds the lock and BgDataModel shared with the runnables in this package. Those runnables update
 * workspaceScreens while holding this lock.
 */
public class WorkspaceDelegate {
    private final BgDataModel bgDataModel;
    private final Object lock;

    public interface WorkspaceCallbacks {
    }

    public interface RunnableExecutor {
    }

    public WorkspaceDelegate(Object lock, BgDataModel bgDataModel) {
        this.lock = lock;
        this.bgDataModel = bgDataModel;
    }

    /**
     * Package-level accessors let the companion runnables reach the private fields.
     */
    static BgDataModel getBgDataModel(WorkspaceDelegate delegate) {
        return delegate.bgDataModel;
    }

    static Object getLock(WorkspaceDelegate delegate) {
        return delegate.lock;
    }

    public static void notifyWorkspaceChanged(Context context) {
    }
}
