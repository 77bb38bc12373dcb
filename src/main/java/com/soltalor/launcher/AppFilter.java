package com.soltalor.launcher;

import android.content.ComponentName;

/** Decides which components the launcher lists; the base filter takes them all. */
public class AppFilter {
    public boolean accepts(ComponentName app) {
        return true;
    }
}
