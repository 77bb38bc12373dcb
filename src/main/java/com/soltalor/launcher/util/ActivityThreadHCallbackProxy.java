/*
 * Wraps the main thread's ActivityThread handler callback so that, for certain message codes, the
 * framework's static collection of queued work finishers is emptied before the message is handled.
 * installProxy reaches the current ActivityThread, its mH handler and Handler's private mCallback
 * field through reflection, keeps the existing callback and puts a proxy in its place.
 * handleMessage then flushes on the listed codes and passes every message on to the kept callback.
 * QuenedWorkProxy looks up the finishers collection and its lock once, caches them in static
 * fields, and clears the collection on each flush.
 */
package com.soltalor.launcher.util;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ActivityThreadHCallbackProxy implements Handler.Callback {
    private Handler.Callback callback;

    public ActivityThreadHCallbackProxy(Handler.Callback callback) {
        this.callback = callback;
    }

    private void flushQueuedWork() {
        ActivityThreadHCallbackProxy.QuenedWorkProxy.flush();
    }

    /**
     * Only fields declared on cls itself are found, not inherited ones.
     */
    public static Field findField(Class<?> cls, String name) throws NoSuchFieldException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    public static Object getFieldValue(Object obj, String name) throws IllegalAccessException, NoSuchFieldException {
        // Searching the runtime class's own declared fields means a field declared in a superclass
        // is not found and NoSuchFieldException is thrown.
        Field field = obj.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(obj);
    }

    public static Method findMethod(Class<?> cls, String name) throws NoSuchMethodException {
        // A null parameter-type array selects the public no-argument method of that name,
        // inherited ones included.
        Method method = cls.getMethod(name, (Class<?>[]) null);
        method.setAccessible(true);
        return method;

    }

    public static Object getStaticFieldValue(String className, String fieldName) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        Class<?> cls = Class.forName(className);
        Field field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        // The field is static, so the object passed to get is ignored.
        return field.get(cls);
    }

    public static void installProxy() {
        boolean success = false;
        try {
            Class<?> activityThreadCls = Class.forName("android.app.ActivityThread");
            Method method = findMethod(activityThreadCls, "currentActivityThread");
            if (method != null) {
                // currentActivityThread is static, so the receiver passed to invoke is not used.
                Object curActivityThread = method.invoke(activityThreadCls);
                if (curActivityThread != null) {
                    Handler mH = (Handler) getFieldValue(curActivityThread, "mH");
                    if (mH != null) {
                        Field mCallback = findField(Class.forName("android.os.Handler"), "mCallback");
                        if (mCallback != null) {
                            mCallback.setAccessible(true);
                            // The previous callback may be null; handleMessage checks for that
                            // before delegating.
                            Handler.Callback originCallback = (Handler.Callback) mCallback.get(mH);
                            ActivityThreadHCallbackProxy proxy = new ActivityThreadHCallbackProxy(originCallback);
                            mCallback.set(mH, proxy);

                            success = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any reflection failure stops before mCallback is replaced, leaving the handler as it
            // was.
            e.getLocalizedMessage();
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // Neither switch returns; they only trigger the flush, so every message still reaches the
        // wrapped callback.
        switch (message.what) {
            case 101:
            case 102:
            case 103:
            case 104:
                flushQueuedWork();
                break;
        }
        switch (message.what) {
            case 115:
            case 116:
            case 137:
            case 159:
                flushQueuedWork();
                break;
        }
        if (this.callback != null) {
            // The wrapped callback's result decides whether Handler also runs its own
            // handleMessage.
            return this.callback.handleMessage(message);
        }
        // Returning false lets Handler run its own handleMessage as well when there is no wrapped
        // callback.
        return false;
    }

    public static class QuenedWorkProxy {
        private static boolean canReflect = true;
        public static Collection pendingWorks;
        private static Object finishersLock;


        public static void flush() {
            // Lookup runs until it succeeds or fails once: a cached collection skips it, and
            // canReflect stays false after any error, including a cast to the wrong collection
            // type.
            if (pendingWorks == null && canReflect) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        pendingWorks = (LinkedList) ActivityThreadHCallbackProxy.getStaticFieldValue("android.app.QueuedWork", "sFinishers");
                        try {
                            // The lock is optional; if it cannot be read, clearing synchronizes on
                            // the collection itself.
                            finishersLock = ActivityThreadHCallbackProxy.getStaticFieldValue("android.app.QueuedWork", "sLock");
                        } catch (Exception ignored) {
                        }
                    } else {
                        // On older releases the finishers sit in a differently named concurrent
                        // queue, and no lock is looked up.
                        pendingWorks = (ConcurrentLinkedQueue) ActivityThreadHCallbackProxy.getStaticFieldValue("android.app.QueuedWork", "sPendingWorkFinishers");
                    }
                } catch (Exception e) {
                    canReflect = false;
                }
            }
            if (pendingWorks != null) {
                // Holding the framework's own lock when it is available keeps the clear from
                // interleaving with other code that takes that lock to touch the collection.
                synchronized (finishersLock != null ? finishersLock : pendingWorks) {
                    pendingWorks.clear();
                }
            }

        }
    }

}
