package com.midelor.performance.monitor.model;

/**
 * Memory snapshot captured at a specific lifecycle stage.
 *
 * <p>PSS = Private + (Shared / Number of Processes sharing it).
 * This is a more accurate representation of memory usage than RSS.</p>
 */
public class MemorySnapshot {
    private String stage;
    private long pss;           // Proportional Set Size in KB
    private long dalvikPss;     // Dalvik/ART PSS in KB
    private long heapUsed;      // Runtime heap used by the app in KB
    private long heapMax;       // Runtime heap maximum in KB
    private long timestamp;
    private long nativeHeap;    // Native heap in KB

    /**
     * Numeric fields start at 0 and stage starts at null.
     */
    public MemorySnapshot() {
    }

    public long getDalvikPss() {
        return dalvikPss;
    }

    /**
     * Get heap usage ratio (0.0 to 1.0)
     */
    public double getHeapUsageRatio() {
        // Returns 0 when heapMax is 0 or negative, which avoids dividing by zero. The ratio is not
        // clamped: 96000 of 192000 KB gives 0.5, and heapUsed above heapMax gives more than 1.0.
        return heapMax > 0 ? (double) heapUsed / heapMax : 0;
    }

    public long getHeapMax() {
        return heapMax;
    }

    public long getPss() {
        return pss;
    }

    public String getStage() {
        return stage;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getNativeHeap() {
        return nativeHeap;
    }

    public long getHeapUsed() {
        return heapUsed;
    }

    @Override
    public String toString() {
        // Ratio times 100 with one decimal, so 0.5 prints "50.0%".
        return String.format(
                "MemorySnapshot{stage='%s', pss=%dKB, dalvikPss=%dKB, heap=%dKB/%dKB (%.1f%%)}",
                stage, pss, dalvikPss, heapUsed, heapMax, getHeapUsageRatio() * 100
        );
    }
}
