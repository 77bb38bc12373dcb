package com.midelor.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs work off the calling thread. Despite the name it does no HTTP: it is the app's background
 * executor. runInBackground and runAsync are other names for execute.
 */
public class AsynHttpRequest {

    private static final Executor executor = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        execute(task, null);
    }

    /**
     * The callback, if any, runs on the worker thread after the task, also when the task threw.
     */
    public static void execute(final Runnable task, final ObserverCallBack callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = null;
                int code = 0;
                try {
                    task.run();
                } catch (Exception e) {
                    result = String.valueOf(e);
                    code = -1;
                }
                if (callBack != null) {
                    callBack.onResult(result, code);
                }
            }
        });
    }

    public static void runInBackground(Runnable task) {
        execute(task, null);
    }

    public static void runInBackground(Runnable task, ObserverCallBack callBack) {
        execute(task, callBack);
    }

    public static void runAsync(Runnable task) {
        execute(task, null);
    }

    public static void runAsync(Runnable task, ObserverCallBack callBack) {
        execute(task, callBack);
    }
}
