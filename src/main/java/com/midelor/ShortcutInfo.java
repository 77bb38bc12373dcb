/*
 * Holds one shortcut's title, icon, package, intent, component and user, plus a shared static list
 * of all shortcuts. copyAllShortcuts clones that list while holding its monitor, which gives
 * callers a shallow snapshot. The returned list is new, but the ShortcutInfo objects inside it are
 * the same ones held in allShortcuts.
 */
package com.midelor;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.os.UserHandle;

import com.midelor.util.Utilities;

import java.util.ArrayList;

public class ShortcutInfo {
    public interface ExtraLibInfo {

    }

    public static final ArrayList allShortcuts = new ArrayList();

    public static ArrayList copyAllShortcuts() {
        ArrayList copy;
        synchronized (allShortcuts) {
            copy = (ArrayList) ShortcutInfo.allShortcuts.clone();
        }
        return copy;
    }

    public ShortcutInfo() {
    }

    public ShortcutInfo(String title,
                        Bitmap icon,
                        String packageName,
                        UserHandle userHandle,
                        Intent intent,
                        ComponentName componentName) {
        this.title = title;
        this.icon = icon;
        this.packageName = packageName;
        this.userHandle = userHandle;
        this.intent = intent;
        this.componentName = componentName;
        // A null user handle falls back to the calling process's user only when
        // Utilities.isSdkAtLeast17 is true; otherwise it stays null.
        if ((this.userHandle == null) && Utilities.isSdkAtLeast17)
            this.userHandle = Process.myUserHandle();
    }

    public String title;
    public String packageName;

    public Bitmap icon;
    public Intent intent;
    public ComponentName componentName;
    public Drawable sourceDrawable;
    public int sourceColor = -1;
    public boolean mono;
    public UserHandle userHandle;
    public boolean selected;

    @Override
    public String toString() {
        // Lists every field, relying on the toString of the intent, bitmap, drawable and user
        // handle.
        return "ShortcutInfo{" +
            "mIntent=" + intent +
            ", mTitle='" + title + '\'' +
            ", mIcon=" + icon +
            ", mPackageName='" + packageName + '\'' +
            ", mComponentName=" + componentName +
            ", sourceDrawable=" + sourceDrawable +
            ", sourceColor=" + sourceColor +
            ", realmono=" + mono +
            ", mUserHandle=" + userHandle +
            ", mSelected=" + selected +
            '}';
    }
}
