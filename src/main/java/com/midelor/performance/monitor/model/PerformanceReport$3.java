package com.midelor.performance.monitor.model;

import java.util.Comparator;

// Orders memory snapshots by timestamp, oldest first
class PerformanceReport$3 implements Comparator<MemorySnapshot> {
    @Override
    public int compare(MemorySnapshot a, MemorySnapshot b) {
        // Ascending timestamp. Equal timestamps compare as 0 and keep whatever order the sort
        // gives them.
        return Long.compare(a.getTimestamp(), b.getTimestamp());
    }
}
