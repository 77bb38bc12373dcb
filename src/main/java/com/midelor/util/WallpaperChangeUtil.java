/*
 * Passes the system wallpaper-changed broadcast on to registered listeners on the main thread. The
 * first addWallpaperChangeListener call creates a main-looper Handler and registers a single
 * exported receiver on the application context; later calls only add the listener. Listeners are
 * held through WeakReferences in one shared set, and the receiver and
 * removeWallpaperChangeListener both lock that set. Below API 33 a background task also records in
 * wallpaperSet whether WallpaperManager reports a live wallpaper, once at registration and again
 * on each broadcast.
 */
package com.midelor.util;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;

public class WallpaperChangeUtil {
    /**
     * Holds WeakReference entries. WeakReference uses identity equality, so adding the same
     * listener twice stores two entries, and removal takes out only the first one found.
     */
    private static final HashSet sListeners = new HashSet();

    /**
     * Assigned before registerReceiver is called, so a failed registration is never retried by
     * later listener additions.
     */
    private static WallpaperChangeReceiver receiver;
    private static  Handler handler;
    /**
     * Stays null until a background query finishes. Element 0 is true when getWallpaperInfo
     * returned non-null, and each query replaces the whole array.
     */
    private static boolean[] wallpaperSet;

    static Handler getHandler() {
        return handler;
    }

    static boolean[] getWallpaperSet() {
        return wallpaperSet;
    }

    static HashSet getListeners() {
        return sListeners;
    }

    static void setWallpaperSet(boolean[] test){
        wallpaperSet = test;
    }
    public static void addWallpaperChangeListener(Context context, WallpaperChangeListener listener) {
        // A null context is ignored completely, so the listener is not added either.
        if (context == null) {
            return;
        }

        if (receiver == null) {
            // Created before the receiver exists, so getHandler is non-null whenever onReceive
            // runs.
            handler = new Handler(Looper.getMainLooper());
            receiver = new WallpaperChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_WALLPAPER_CHANGED);

            try {
                // Any registration failure is swallowed; listeners can still be added but are
                // never called.
                ContextCompat.registerReceiver(context.getApplicationContext(), receiver, filter,
                        ContextCompat.RECEIVER_EXPORTED);
            } catch (Throwable e) {
            }

            // android12及以下尝试异步执行
            if (!Utilities.isSdkAtLeast33){
                AsynHttpRequest.runInBackground(() -> queryWallpaperState(context));
            }
        }

        synchronized (sListeners) {
            // Held only weakly, so the caller must keep its own strong reference, or the listener
            // may be collected and stop receiving calls.
            sListeners.add(new WeakReference(listener));
        }
    }

    private static void queryWallpaperState(Context context){
        try{
            WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
            wallpaperSet = new boolean[1];
            wallpaperSet[0] = info != null;
        }catch (Exception ignored){
        }
    }

    public static void removeWallpaperChangeListener(WallpaperChangeListener listener) {
        synchronized (sListeners) {
            // Matches by identity, and cleared references never match a non-null listener. The
            // method returns right after removing, so the iterator is not advanced after the set
            // has changed.
            Iterator it = sListeners.iterator();
            while (it.hasNext()) {
                WeakReference lRef = (WeakReference) it.next();
                WallpaperChangeListener item = (WallpaperChangeListener) lRef.get();
                if (item == listener) {
                    sListeners.remove(lRef);
                    return;
                }
            }
        }
    }

    public interface WallpaperChangeListener {
        void onWallpaperChange();
    }

      static class WallpaperChangeReceiver extends BroadcastReceiver {

          /**
           * Same query as queryWallpaperState, written through the outer class's accessors.
           */
          private static void updateWallpaperState(Context context){
              try{
                  WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
                  setWallpaperSet(new boolean[1]);
                  getWallpaperSet()[0] = info != null;
              }catch (Exception ignored){
              }
          }

        @Override
        public void onReceive(Context context, Intent intent) {

            // android12及以下尝试异步执行
            if (!Utilities.isSdkAtLeast33){
                // The state refresh runs separately from the notifications below, so listeners may
                // run before wallpaperSet reflects the new wallpaper.
                AsynHttpRequest.runInBackground(() -> updateWallpaperState(context));
            }

            synchronized (getListeners()) {
                Iterator it = getListeners().iterator();
                while (it.hasNext()) {
                    WeakReference lRef = (WeakReference) it.next();
                    // Entries whose listener has been collected are skipped but stay in the set.
                    WallpaperChangeListener listener = (WallpaperChangeListener) lRef.get();
                    if (listener != null) {
                        // Each live listener is posted to the main looper, so it runs after
                        // onReceive has returned and released the lock.
                        getHandler().post(() -> listener.onWallpaperChange());
                    }
                }
            }
        }
    }
}
