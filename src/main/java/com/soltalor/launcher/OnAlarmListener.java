package com.soltalor.launcher;

/** Told when an {@link Alarm} goes off. */
public interface OnAlarmListener {
    void onAlarm(Alarm alarm);
}
