package com.midelor.performance.monitor.model;

import java.util.Comparator;

// Orders stage records by duration, longest first
class PerformanceReport$1 implements Comparator<StageRecord> {
    @Override
    public int compare(StageRecord a, StageRecord b) {
        // Arguments are reversed so longer durations sort first.
        return Long.compare(b.durationMs, a.durationMs);
    }
}
