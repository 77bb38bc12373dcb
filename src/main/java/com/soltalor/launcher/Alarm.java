package com.soltalor.launcher;

import android.os.Handler;
import android.os.Looper;

/**
 * A one-shot timer on the main thread: setAlarm(ms) (re)starts it, and the listener hears
 * onAlarm once the time has passed, unless cancelAlarm came first.
 */
public class Alarm implements Runnable {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnAlarmListener alarmListener;
    private boolean alarmPending = false;

    public void setOnAlarmListener(OnAlarmListener alarmListener) {
        this.alarmListener = alarmListener;
    }

    /** Goes off millisecondsInFuture from now; a pending alarm is replaced. */
    public void setAlarm(long millisecondsInFuture) {
        handler.removeCallbacks(this);
        alarmPending = true;
        handler.postDelayed(this, millisecondsInFuture);
    }

    public void cancelAlarm() {
        handler.removeCallbacks(this);
        alarmPending = false;
    }

    public boolean alarmPending() {
        return alarmPending;
    }

    @Override
    public void run() {
        alarmPending = false;
        if (alarmListener != null) {
            alarmListener.onAlarm(this);
        }
    }
}
