package com.midelor.performance.monitor;

class LauncherPerformanceMonitor$1 implements Runnable {
    JsonExportCallback callback;

    @Override
    public void run() {
        // When monitoring is disabled, the error callback is used and no JSON is produced.
        callback.onExportError(new IllegalStateException("Performance monitor is disabled"));
    }
}
