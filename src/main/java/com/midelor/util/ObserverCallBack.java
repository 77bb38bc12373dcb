package com.midelor.util;

/**
 * Told when an AsynHttpRequest task has finished, on the worker thread; implementations post to
 * the UI thread themselves.
 */
public interface ObserverCallBack {

    /**
     * result is null and code 0 when the task ran through; when it threw, result is the error
     * text and code -1.
     */
    void onResult(String result, int code);
}
