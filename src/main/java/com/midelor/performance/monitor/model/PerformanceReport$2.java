package com.midelor.performance.monitor.model;

import java.util.Comparator;

// Orders stage records by duration, longest first
class PerformanceReport$2 implements Comparator<StageRecord> {
    @Override
    public int compare(StageRecord a, StageRecord b) {
        // b is compared before a, giving descending duration. Long.compare avoids subtraction
        // overflow.
        return Long.compare(b.durationMs, a.durationMs);
    }
}
