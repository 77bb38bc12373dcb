package com.soltalor.launcher;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/** Finds the launcher screen a view lives in. */
public final class WorkspaceHelper {
    private WorkspaceHelper() {
    }

    /** The ActivityContext context is, or wraps; null when there is none. */
    public static ActivityContext lookupActivityContext(Context context) {
        while (context != null) {
            if (context instanceof ActivityContext) {
                return (ActivityContext) context;
            }
            context = context instanceof ContextWrapper
                    ? ((ContextWrapper) context).getBaseContext() : null;
        }
        return null;
    }

    public static ActivityContext fromContext(Context context) {
        return lookupActivityContext(context);
    }

    /** The Launcher's workspace; other screens have none. */
    public static Workspace getWorkspace(ActivityContext context) {
        return context instanceof Launcher ? ((Launcher) context).getWorkspace() : null;
    }

    public static Drawable createDrawable(Object context, Bitmap bitmap) {
        return new FastBitmapDrawable(bitmap);
    }

    public static Drawable bitmapToDrawable(Object context, Bitmap bitmap) {
        return createDrawable(context, bitmap);
    }
}
