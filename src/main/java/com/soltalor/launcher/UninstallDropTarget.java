package com.soltalor.launcher;

/** Uninstalling from the drop-target bar. */
public class UninstallDropTarget {
    /** A drag source that waits for the system uninstall screen before finishing its drop. */
    public interface UninstallSource {
        /** The drop completes once onUninstallActivityReturned is called. */
        void deferCompleteDropAfterUninstallActivity();

        /** The uninstall screen closed; success tells whether the app was removed. */
        void onUninstallActivityReturned(boolean success);
    }
}
