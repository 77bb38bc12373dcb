package com.midelor.performance.monitor.model;

/**
 * Timing record for a specific performance stage.
 */
public class StageRecord {
    public String name;
    public long durationMs;
    public long startOffsetMs;  // Relative to session start

    public String summary() {
        // For example, "load_data", 120, 35 gives "load_data: 120ms (start: +35ms)".
        return String.format("%s: %dms (start: +%dms)", name, durationMs, startOffsetMs);
    }

    @Override
    public String toString() {
        return summary();
    }
}
