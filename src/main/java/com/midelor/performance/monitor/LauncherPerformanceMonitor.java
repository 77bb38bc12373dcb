/*
 * Turns a PerformanceReport into an indented JSON document and hands the result to a
 * JsonExportCallback. newJsonExportTask wraps buildReportJson, and through it toJson, in a
 * Runnable that can run on whichever thread executes it. The outcome, either the JSON text or the
 * exception, is posted through a Handler bound to the main looper. The single instance lives in a
 * lazily initialised holder class. DisabledExportError is a separate Runnable that reports failure
 * without serialising anything.
 */
package com.midelor.performance.monitor;

import android.os.Build;

import com.midelor.performance.monitor.model.DeviceMetadata;
import com.midelor.performance.monitor.model.MemorySnapshot;
import com.midelor.performance.monitor.model.PerformanceReport;
import com.midelor.performance.monitor.model.StageRecord;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class LauncherPerformanceMonitor {

    /**
     * Private so that no code outside this class can create an instance; the only one is built by
     * Holder.
     */
    private LauncherPerformanceMonitor() {
    }

    /**
     * The JVM initialises Holder, and so builds INSTANCE, on the first access to Holder, and class
     * initialisation is thread-safe, so no explicit locking is needed.
     */
    private static class Holder {
        private static final LauncherPerformanceMonitor INSTANCE = new LauncherPerformanceMonitor();
    }

    // ========== 成员变量 ==========
    private volatile boolean enabled = false;

    /**
     * Concurrent maps keyed by a string name, so several threads can read and write them without
     * an outer lock.
     */
    private final ConcurrentHashMap<String, Long> activeStages = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Long> events = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Long> stageRecords = new ConcurrentHashMap<>();

    private final ConcurrentHashMap<String, MemorySnapshot> memorySnapshots = new ConcurrentHashMap<>();

    /**
     * Volatile so that a write on one thread is visible to reads on other threads.
     */
    private volatile long startTime = 0;
    private volatile DeviceMetadata deviceMetadata = null;
    private volatile android.content.Context context = null;

    private volatile ConcurrentHashMap<String, Object> reports = null;
    private volatile java.util.concurrent.ExecutorService executor = null;
    /**
     * Created at construction on the main looper; every export result goes through this handler,
     * which is what puts the callbacks on the UI thread.
     */
    private volatile android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());

    /**
     * Static accessor that takes the instance explicitly; the anonymous Runnable in
     * newJsonExportTask uses it to reach the handler.
     */
    static android.os.Handler getMainHandler(LauncherPerformanceMonitor monitor) {
        return monitor.mainHandler;
    }

    /**
     * Static bridge to the private toJson, used by the export Runnable; the JSONException passes
     * through to the caller.
     */
    static String buildReportJson(LauncherPerformanceMonitor monitor, PerformanceReport report, long timestamp)
            throws JSONException {
        return monitor.toJson(report, timestamp);
    }

    // ========== JSON 序列化实现 ==========

    private String toJson(PerformanceReport report, long timestamp) throws JSONException {
        // The document has four top-level keys: timestamp, device, performance (holding stages and
        // events), and memory_snapshots.
        JSONObject root = new JSONObject();

        // 1. 基础信息
        root.put("timestamp", timestamp);

        // 2. 设备信息
        if (report.getDeviceMetadata() != null) {
            // Metadata's own JSON text is parsed back into a JSONObject so it nests as an object
            // instead of a quoted string; invalid text throws JSONException.
            root.put("device", new JSONObject(report.getDeviceMetadata().toJson()));
        } else {
            // Fallback without metadata: model, brand and SDK come from Build, and total_ram_gb is
            // written as a fixed 0.
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("model", Build.MODEL);
            deviceInfo.put("brand", Build.BRAND);
            deviceInfo.put("sdk", Build.VERSION.SDK_INT);
            deviceInfo.put("total_ram_gb", 0);
            root.put("device", deviceInfo);
        }

        // 3. 性能数据
        JSONObject performance = new JSONObject();

        // 3.1 阶段计时数组 - 带 durationMs 支持
        JSONArray stagesArray = new JSONArray();
        // Writes one object per stage record, in the order the report returns them.
        for (StageRecord stage : report.getStageRecords()) {
            JSONObject stageObj = new JSONObject();
            stageObj.put("name", stage.name);
            stageObj.put("duration_ms", stage.durationMs);
            stageObj.put("start_at", stage.startOffsetMs);
            stagesArray.put(stageObj);
        }
        performance.put("stages", stagesArray);

        // 3.2 事件标记 - offset_from_start 表征事件发生时刻
        JSONArray countersArray = new JSONArray();
        // Each counter entry becomes an event object; the array order follows the map's iteration
        // order.
        for (java.util.Map.Entry<String, Long> entry : report.getCounters().entrySet()) {
            JSONObject counterObj = new JSONObject();
            counterObj.put("name", entry.getKey());
            counterObj.put("offset_from_start", entry.getValue());
            countersArray.put(counterObj);
        }
        performance.put("events", countersArray);

        root.put("performance", performance);

        // 4. 内存快照
        JSONArray memorySnapshotsArray = new JSONArray();
        // Only the map's values are written, so each snapshot's stage name comes from the snapshot
        // itself, not from the map key.
        for (MemorySnapshot snap : report.getTimings().values()) {
            JSONObject snapObj = new JSONObject();
            snapObj.put("stage", snap.getStage());
            snapObj.put("pss_kb", snap.getPss());
            snapObj.put("java_heap_kb", snap.getHeapUsed());
            snapObj.put("dalvik_pss_kb", snap.getDalvikPss());
            snapObj.put("native_heap_kb", snap.getNativeHeap());
            snapObj.put("java_heap_max_kb", snap.getHeapMax());
            snapObj.put("timestamp", snap.getTimestamp());
            memorySnapshotsArray.put(snapObj);
        }
        root.put("memory_snapshots", memorySnapshotsArray);

        return root.toString(2); // 使用 2 空格缩进
    }

    // ========== 异步 JSON 导出 ==========

    /**
     * The export task for report, stamped with cachedTimestamp. Serialisation runs on whichever
     * thread executes the runnable. Both outcomes are posted to the main handler, so exactly one
     * callback always runs on the UI thread.
     */
    Runnable newJsonExportTask(final PerformanceReport cachedReport, final long cachedTimestamp,
            final JsonExportCallback callback) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception from serialisation, JSONException or runtime, lands in the
                    // catch below, so the error path still reaches the callback.
                    final String jsonString = buildReportJson(LauncherPerformanceMonitor.this,
                            cachedReport, cachedTimestamp);
                    // 在主线程中回调结果
                    getMainHandler(LauncherPerformanceMonitor.this).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onJsonReady(jsonString);
                        }
                    });
                } catch (Exception e) {
                    // Logged on the worker thread before the error is posted to the main thread.
                    Timber.tag("PerfMonitor").e(e, "Failed to export JSON asynchronously");
                    // 在主线程中回调错误
                    getMainHandler(LauncherPerformanceMonitor.this).post(new Runnable() {
                        @Override
                        public void run() {
                            // e is effectively final, so the inner Runnable can capture it and
                            // hand the original throwable to the callback.
                            callback.onExportError(e);
                        }
                    });
                }
            }
        };
    }

    /**
     * Reports a disabled monitor through onExportError; callback must be assigned before run,
     * because run calls it directly.
     */
    static class DisabledExportError implements Runnable {
        JsonExportCallback callback;

        @Override
        public void run() {
            callback.onExportError(new IllegalStateException("Performance monitor is disabled"));
        }
    }
}
