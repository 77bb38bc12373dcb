/*
 * Describes one widget in the widget tray, keyed by its provider component and the current user,
 * with a display title and a grid span clamped to the device profile. Its natural order puts the
 * current user's entries first, then sorts by locale-aware title, then by area, then by height.
 */
package com.soltalor.launcher.model;

import android.content.pm.PackageManager;
import android.os.UserHandle;

import com.soltalor.launcher.InvariantDeviceProfile;
import com.soltalor.launcher.LauncherAppWidgetProviderInfo;
import com.soltalor.launcher.Utilities;
import com.soltalor.launcher.compat.ShortcutConfigActivityInfo;
import com.midelor.compat.UserHandleCompat;
import com.midelor.util.ComponentKey;

import java.text.Collator;

/**
 * Represents a widget presented in the widget tray.
 */
public class WidgetItem extends ComponentKey implements Comparable<WidgetItem> {

    /**
     * Shared by every instance and filled, with the collator, on the first compareTo call; the
     * Collator keeps the default locale of that moment.
     */
    private static UserHandle cachedUserHandle;
    private static Collator collator;

    public final String title;

    public final LauncherAppWidgetProviderInfo providerInfo;
    public final ShortcutConfigActivityInfo shortcutInfo;

    public final int spanX, spanY;

    public WidgetItem(LauncherAppWidgetProviderInfo info, PackageManager pm,
            InvariantDeviceProfile idp) {
        super(info.provider, UserHandleCompat.getCurrentUser());
        title = Utilities.toNonNullString(Utilities.useAppLabel ? info.loadAppLabel(pm) : info.label);
        providerInfo = info;
        shortcutInfo = null;

        // Spans never exceed the grid: a widget declaring spanX 5 on a 4-column profile gets spanX
        // 4.
        spanX = Math.min(info.spanX, idp.numColumns);
        spanY = Math.min(info.spanY, idp.numRows);
    }

    @Override
    public int compareTo(WidgetItem another) {
        if (cachedUserHandle == null) {
            cachedUserHandle = UserHandleCompat.getCurrentUser().toUserHandle();
            collator = Collator.getInstance();
        }

        final boolean atUserA = cachedUserHandle.equals(this.user);
        final boolean atUserB = cachedUserHandle.equals(another.user);
        // Exactly one side belongs to the current user, and that side sorts first.
        if (atUserA ^ atUserB) {
            return atUserA ? -1 : 1;
        }

        final int titleDiff = collator.compare(title, another.title);
        if (titleDiff != 0) {
            return titleDiff;
        }

        int aSize = this.spanX * this.spanY;
        int bSize = another.spanX * another.spanY;

        // Equal area is settled by height, so a 2x1 widget sorts before a 1x2 one because its
        // spanY of 1 is smaller.
        if (aSize == bSize) {
            return Integer.compare(spanY, another.spanY);
        } else {
            return Integer.compare(aSize, bSize);
        }
    }
}
