/*
 * Holds the launcher's shared executors, all created when the class loads: a fixed worker pool,
 * one executor on the main looper and two on dedicated HandlerThreads, at foreground and default
 * priority. startLooperThread builds those threads. SimpleThreadFactory names threads and sets
 * each one's priority from inside the thread.
 */
package com.soltalor.launcher.util;

import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class Executors {

    // The thread count of the worker pool
    private static final int threadCount = Math.max(Runtime.getRuntime().availableProcessors(), 2);

    private static final Map<Object, Object> sharedMap = new ConcurrentHashMap<Object, Object>();

    /**
     * Core and maximum sizes are equal and the queue is unbounded, so the pool never grows past
     * threadCount and extra tasks wait in the queue.
     */
    public static final ThreadPoolExecutor workerPool = new ThreadPoolExecutor(
            threadCount, threadCount, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    public static final LooperExecutor mainExecutor = new LooperExecutor(Looper.getMainLooper());
    public static final LooperExecutor uiExecutor = new LooperExecutor(
            startLooperThread("UiThreadHelper", android.os.Process.THREAD_PRIORITY_FOREGROUND));
    public static final LooperExecutor loaderExecutor = new LooperExecutor(
            createLooper("launcher-loader"));

    /** Creates a new background looper thread with default priority. */
    public static Looper createLooper(String threadName) {
        return startLooperThread(threadName, android.os.Process.THREAD_PRIORITY_DEFAULT);
    }


    /**
     * Starts a new looper thread with the given name and priority and returns its looper.
     */
    public static Looper startLooperThread(final String threadName, int threadPriority) {
        HandlerThread t = new HandlerThread(threadName, threadPriority);
        t.start();
        // getLooper blocks until the new thread has prepared its looper, so the returned looper is
        // ready to use.
        return t.getLooper();
    }

    public static class SimpleThreadFactory implements ThreadFactory {

        private String namePrefix;
        private AtomicInteger threadCounter = new AtomicInteger(0);
        // All threads created by this factory will be given this priority
        private int priority;


        @Override
        public Thread newThread(final Runnable r) {
            // Names run namePrefix followed by 1, 2, 3 and so on, counted per factory.
            return new Thread(() -> runWithPriority(r), namePrefix + threadCounter.incrementAndGet());
        }

        private void runWithPriority(Runnable r) {
            // Process.setThreadPriority(int) changes the calling thread, so it must run inside the
            // new thread, before the task.
            android.os.Process.setThreadPriority(priority);
            r.run();
        }
    }
}
