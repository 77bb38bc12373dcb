package com.soltalor.launcher.util;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.HashMap;
import java.util.Map;

/** A process-wide object got by context; a SandboxContext holds its own instances instead. */
public class MainThreadInitializedObject<T> {

    /** The sandbox's own instance when context is a SandboxContext, else null. */
    public T get(Context context) {
        if (context instanceof SandboxContext) {
            return (T) ((SandboxContext) context).objectMap.get(this);
        }
        return null;
    }

    /** A context whose objects (for example a preview's LauncherAppState) are its own. */
    public static class SandboxContext extends ContextWrapper {
        protected final Map<MainThreadInitializedObject, Object> objectMap = new HashMap<>();

        public SandboxContext(Context base, MainThreadInitializedObject... allowedObjects) {
            super(base);
        }
    }
}
