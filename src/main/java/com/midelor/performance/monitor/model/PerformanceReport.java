package com.midelor.performance.monitor.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PerformanceReport - Performance session report
 *
 * <p>Aggregates the metrics of a monitoring session: stage records, counters,
 * timings and device metadata, along with a time budget per stage.
 */
public class PerformanceReport {

    private DeviceMetadata deviceMetadata;
    private final Map<String, Long> stageBudgets = new HashMap<>();
    private final List<StageRecord> stageRecords = new ArrayList<>();
    private final Map<String, Long> counters = new HashMap<>();
    private final Map<String, MemorySnapshot> timings = new HashMap<>();
    private final long startTimeMillis;

    public PerformanceReport() {
        // Wall-clock time, so it shifts if the system clock is changed.
        this.startTimeMillis = System.currentTimeMillis();
        // Runs in the constructor, so every report starts with the default budgets.
        initBudgets();
    }

    // Default time budget for each launcher stage
    private void initBudgets() {
        stageBudgets.put("launcher_create", 500L);
        stageBudgets.put("launcher_start", 200L);
        stageBudgets.put("launcher_resume", 200L);
        stageBudgets.put("setup_views", 300L);
        stageBudgets.put("layout_inflate", 300L);
        stageBudgets.put("first_draw", 1000L);
        stageBudgets.put("load_data", 300L);
        stageBudgets.put("bind_widgets", 300L);
    }

    public DeviceMetadata getDeviceMetadata() { return deviceMetadata; }

    /**
     * Shallow copy: changing the returned map leaves the report untouched, but the contained
     * values are shared.
     */
    public Map<String, Long> getCounters() {
        return new HashMap<>(counters);
    }

    public Map<String, MemorySnapshot> getTimings() {
        return new HashMap<>(timings);
    }

    /**
     * Returns a new list each call, but the records in it are the same objects.
     */
    public List<StageRecord> getStageRecords() {
        return new ArrayList<>(stageRecords);
    }

    // Orders stage records by duration, longest first
    static class LongestStageFirst implements Comparator<StageRecord> {
        @Override
        public int compare(StageRecord a, StageRecord b) {
            // Arguments are reversed so longer durations sort first.
            return Long.compare(b.durationMs, a.durationMs);
        }
    }

    // Orders stage records by duration, longest first
    static class StagesByDurationDescending implements Comparator<StageRecord> {
        @Override
        public int compare(StageRecord a, StageRecord b) {
            // b is compared before a, giving descending duration. Long.compare avoids subtraction
            // overflow.
            return Long.compare(b.durationMs, a.durationMs);
        }
    }

    // Orders memory snapshots by timestamp, oldest first
    static class OldestSnapshotFirst implements Comparator<MemorySnapshot> {
        @Override
        public int compare(MemorySnapshot a, MemorySnapshot b) {
            // Ascending timestamp. Equal timestamps compare as 0 and keep whatever order the sort
            // gives them.
            return Long.compare(a.getTimestamp(), b.getTimestamp());
        }
    }

    // Orders stage records by start offset, earliest first
    static class StagesInStartOrder implements Comparator<StageRecord> {
        @Override
        public int compare(StageRecord a, StageRecord b) {
            // Offsets are relative to session start, so this yields execution order.
            return Long.compare(a.startOffsetMs, b.startOffsetMs);
        }
    }
}
