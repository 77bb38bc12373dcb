package com.midelor.performance.monitor;

import com.midelor.performance.monitor.model.PerformanceReport;

import logging.Logger;

class LauncherPerformanceMonitor$2 implements Runnable {
    PerformanceReport cachedReport;
    long cachedTimestamp;
    JsonExportCallback callback;
    LauncherPerformanceMonitor monitor;

    @Override
    public void run() {
        try {
            // Serialisation runs on whichever thread executes this runnable. Both outcomes are
            // posted to the main handler, so exactly one callback always runs on the UI thread.
            final String jsonString = LauncherPerformanceMonitor.buildReportJson(
                    monitor,
                    cachedReport,
                    cachedTimestamp
            );
            // 在主线程中回调结果
            LauncherPerformanceMonitor.getMainHandler(monitor).post(new Runnable() {
                @Override
                public void run() {
                    callback.onJsonReady(jsonString);
                }
            });
        } catch (Exception e) {
            // The failure is logged before the error is handed to the callback.
            Logger.tag("PerfMonitor").error(e, "Failed to export JSON asynchronously");
            // 在主线程中回调错误
            LauncherPerformanceMonitor.getMainHandler(monitor).post(new Runnable() {
                @Override
                public void run() {
                    callback.onExportError(e);
                }
            });
        }
    }
}
