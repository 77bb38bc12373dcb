package com.midelor;

/** A view told of the Launcher's state transitions (drawer opening and closing). */
public interface LauncherTransitionable {
    void onTransitionPrepare(boolean animated, boolean toWorkspace);

    void onTransitionStart(boolean animated, boolean toWorkspace);

    void onTransitionStep(float progress);

    void onTransitionEnd(boolean animated, boolean toWorkspace);
}
