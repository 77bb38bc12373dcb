package com.midelor.freestyle.util;

import android.content.ComponentName;

import com.midelor.compat.ComponentKey;

/**
 * An app placed in a free-style widget: the slot it sits in and which app it is.
 */
public class FreeStyleAppInfo {
    private final int position;
    public final ComponentKey componentKey;
    public final ComponentName componentName;

    public FreeStyleAppInfo(int position, ComponentKey componentKey) {
        this.position = position;
        this.componentKey = componentKey;
        this.componentName = componentKey.componentName;
    }

    public int getPosition() {
        return position;
    }

    public ComponentKey getKey() {
        return componentKey;
    }

    public ComponentName getComponentName() {
        return componentName;
    }
}
