package com.soltalor.launcher;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs launcher startup in three phases on the main thread. Phase 1 posts phase 2 after 50 ms, and
 * phase 2 posts phase 3 after 500 ms. Phases 2 and 3 each run at most once.
 */
public class LauncherStartupManager {

    private final Launcher launcher;

    private final Handler handler;

    // Timing tracking
    private long startTime;
    private long phase1EndTime;
    private long phase2EndTime;
    private long phase3EndTime;

    // Phase completion flags
    private boolean phase1Done = false;
    private boolean phase2Done = false;
    private boolean phase3Done = false;

    public LauncherStartupManager(Launcher launcher) {
        this.launcher = launcher;
        // Bound to the main looper, so the delayed phases run on the UI thread whichever thread
        // creates this manager.
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Phase 1: Critical Initialization
     */
    public void startPhase1(Bundle savedInstanceState) {
        startTime = System.currentTimeMillis();

        // Schedule Phase 2 early, before Phase 1 completes
        schedulePhase2();

        // Phase 2 is only posted, not run, so phase1EndTime covers phase 1 work alone.
        phase1EndTime = System.currentTimeMillis();
        phase1Done = true;
        logPhase("Phase 1 (Critical)", phase1EndTime - startTime);
    }

    /**
     * Phase 2: UI Display Ready
     */
    public void startPhase2() {
        // Both a direct call and the posted call can reach this point. Only the first one runs
        // runUiReadyPhase.
        if (phase2Done) return;

        long phaseStart = System.currentTimeMillis();

        launcher.runUiReadyPhase();

        phase2EndTime = System.currentTimeMillis();
        // The flag is set only after runUiReadyPhase returns. If it throws, phase 2 stays not done
        // and phase 3 is never scheduled.
        phase2Done = true;
        logPhase("Phase 2 (UI_Ready)", phase2EndTime - phaseStart);

        // Schedule Phase 3 with a delay
        schedulePhase3();
    }

    /**
     * Phase 3: Idle Execution
     */
    public void startPhase3() {
        if (phase3Done) return;

        long phaseStart = System.currentTimeMillis();

        launcher.runIdlePhase();

        phase3EndTime = System.currentTimeMillis();
        phase3Done = true;
        logPhase("Phase 3 (Idle)", phase3EndTime - phaseStart);

        // Log total startup time
        logSummary();
    }

    /**
     * Check if a specific phase has been completed
     */
    public boolean isPhaseDone(int phase) {
        // Phases are numbered 1 to 3. Any other number returns false.
        switch (phase) {
            case 1:
                return phase1Done;
            case 2:
                return phase2Done;
            case 3:
                return phase3Done;
            default:
                return false;
        }
    }

    public void logPhase(String phaseName, long duration) {
    }

    private void logSummary() {
        // The segments chain end times, so they add up to totalTime. For example, ends at 20, 90
        // and 700 ms after start give 20, 70 and 610 ms. The 50 ms and 500 ms post delays fall
        // inside p2Time and p3Time.
        long totalTime = phase3EndTime - startTime;
        long p1Time = phase1EndTime - startTime;
        long p2Time = phase2EndTime - phase1EndTime;
        long p3Time = phase3EndTime - phase2EndTime;

        new StringBuilder().append("\n=== Launcher Startup Summary ===\n")
                .append("Total Duration: ").append(totalTime).append("ms\n")
                .append("Phase 1 (Critical): ").append(p1Time).append("ms\n")
                .append("Phase 2 (UI_Ready): ").append(p2Time).append("ms\n")
                .append("Phase 3 (Idle): ").append(p3Time).append("ms\n")
                .append("===============================\n");
    }

    // Ensure Phase 2 and 3 are completed if they weren't reached through normal flow
    private void ensurePhase2Started() {
        if (!phase2Done) {
            startPhase2();
        }
    }

    private void ensurePhase3Started() {
        if (!phase3Done) {
            startPhase3();
        }
    }

    // Schedule Phase 2 early from Phase 1, not from startPhase2
    private void schedulePhase2() {
        // Post Phase 2 to run shortly after Phase 1
        handler.postDelayed(this::ensurePhase2Started, 50L);
    }

    // Schedule Phase 3 after Phase 2 completes
    private void schedulePhase3() {
        // Schedule Phase 3 after a delay
        handler.postDelayed(this::ensurePhase3Started, 500L);
    }
}
