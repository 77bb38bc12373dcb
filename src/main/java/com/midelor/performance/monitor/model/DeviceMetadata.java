package com.midelor.performance.monitor.model;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * DeviceMetadata - Device information snapshot
 *
 * <p>Captures hardware and software information that could affect performance:
 * - Device identification (brand, model, manufacturer, board, hardware)
 * - OS information (Android version, API level, codename)
 * - Hardware specs (RAM)
 * - Performance classification
 */
public class DeviceMetadata {

    // ===== Device Identification =====
    public String model;
    public String manufacturer;
    public String brand;
    public String board;
    public String hardware;

    // ===== Android Version Info =====
    public String androidRelease;
    public int sdkVersion;
    public String codename;

    // ===== Hardware Specifications =====
    public long totalRamKb;
    /**
     * Stored separately from totalRamKb; nothing in this class keeps the two consistent.
     */
    public long totalRamGb;
    public boolean isLowRamDevice;

    // ===== Performance Classification =====
    public String performanceTier;

    // ===== Metadata =====
    public long timestamp;

    /**
     * Get a human-readable summary
     */
    public String summary() {
        // Null fields print as the text "null". RAM is shown in whole gigabytes from totalRamGb.
        return String.format(
                "%s %s (Android %s, API %d, %dGB RAM)",
                brand, model, androidRelease, sdkVersion, totalRamGb);
    }

    /**
     * Convert to JSON string
     */
    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("model", model);
            json.put("brand", brand);
            json.put("manufacturer", manufacturer);
            json.put("sdk", sdkVersion);
            json.put("release", androidRelease);
            json.put("codename", codename);
            json.put("total_ram_kb", totalRamKb);
            json.put("total_ram_gb", totalRamGb);
            json.put("is_low_ram_device", isLowRamDevice);
            // When no tier is set, the key is left out rather than written as null.
            if (performanceTier != null) json.put("performance_tier", performanceTier);
            json.put("hardware", hardware);
            json.put("board", board);
            json.put("timestamp", timestamp);
            // Pretty-printed with two-space indentation, so the result spans several lines.
            return json.toString(2);
        } catch (Exception e) {
            // Errors are logged, not thrown, so callers always get JSON text back, at worst "{}".
            Timber.tag("DeviceMetadata").e(e, "Failed to convert DeviceMetadata to JSON");
            return "{}";
        }
    }

    @Override
    public String toString() {
        return summary();
    }
}
