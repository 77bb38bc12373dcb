/*
 * When run, unbinds the held preview background from its cell layout and redraws.
 */
package com.soltalor.launcher;

class PreviewBackgroundResetRunnable implements Runnable {
    FolderIcon.PreviewBackground background;

    @Override
    public void run() {
        background.clearLayout();
    }
}
