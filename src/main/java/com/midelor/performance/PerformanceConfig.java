package com.midelor.performance;

import java.util.Set;

import kotlin.collections.SetsKt;

/**
 * Configuration for feature toggles based on performance level
 */
public final class PerformanceConfig {
    /**
     * Single shared instance, since the constructor is private. The medium set is the low set
     * minus 3d_wallpaper and particle_effects, and the high set holds only widget_auto_refresh.
     * Each tier therefore disables a subset of the tier below.
     */
    public static final PerformanceConfig INSTANCE = new PerformanceConfig();

    private PerformanceConfig() {}

    // Features that are disabled on low-performance devices
    private static final Set<String> LOW_PERFORMANCE_DISABLED_FEATURES = SetsKt.setOf(
        "3d_wallpaper",
        "complex_animations",
        "particle_effects",
        "lottie_animations",
        "live_wallpaper",
        "side_bar",
        "edit_mode_edit",
        "disable_all_apps",
        "widget_auto_refresh",
        "blur_effects",
        "shadow_effects",
        "news"
    );

    // Features that are disabled on medium-performance devices
    private static final Set<String> MEDIUM_PERFORMANCE_DISABLED_FEATURES = SetsKt.setOf(
        "complex_animations",
        "lottie_animations",
        "live_wallpaper",
        "side_bar",
        "edit_mode_edit",
        "disable_all_apps",
        "widget_auto_refresh",
        "blur_effects",
        "news",
        "shadow_effects"
    );

    // Features that are disabled on high-performance devices
    private static final Set<String> HIGH_PERFORMANCE_DISABLED_FEATURES = SetsKt.setOf(
        "widget_auto_refresh"
    );
}
