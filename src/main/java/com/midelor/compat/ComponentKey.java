package com.midelor.compat;

import android.content.ComponentName;
import android.content.Context;

/** The name the free-style widgets import {@link com.midelor.util.ComponentKey} under. */
public class ComponentKey extends com.midelor.util.ComponentKey {
    public ComponentKey(ComponentName componentName, UserHandleCompat user) {
        super(componentName, user);
    }

    public ComponentKey(Context context, String flattened) {
        super(context, flattened);
    }
}
