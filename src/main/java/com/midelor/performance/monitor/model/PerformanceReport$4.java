package com.midelor.performance.monitor.model;

import java.util.Comparator;

// Orders stage records by start offset, earliest first
class PerformanceReport$4 implements Comparator<StageRecord> {
    @Override
    public int compare(StageRecord a, StageRecord b) {
        // Offsets are relative to session start, so this yields execution order.
        return Long.compare(a.startOffsetMs, b.startOffsetMs);
    }
}
