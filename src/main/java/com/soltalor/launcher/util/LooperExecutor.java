package com.soltalor.launcher.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** Runs each task on one looper's thread, in post order. */
public class LooperExecutor implements Executor {
    private final Handler handler;

    public LooperExecutor(Looper looper) {
        handler = new Handler(looper);
    }

    @Override
    public void execute(Runnable runnable) {
        handler.post(runnable);
    }

    public Looper getLooper() {
        return handler.getLooper();
    }
}
