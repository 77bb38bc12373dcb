/*
 * Orders widget providers and shortcut activities in one mixed list. Entries whose key user
 * differs from the current user go after the rest, and ties are settled by comparing labels with
 * the default-locale Collator. Each object is first turned into a ComponentKey, which is also the
 * key of a label cache filled lazily during comparisons. Each label is therefore loaded once,
 * until clearCache empties the cache.
 */
package com.soltalor.launcher.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.soltalor.launcher.LauncherAppWidgetProviderInfo;
import com.soltalor.launcher.Utilities;
import com.soltalor.launcher.compat.AppWidgetManagerCompat;
import com.midelor.compat.UserHandleCompat;
import com.midelor.util.ComponentKey;

import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Sorts widgets and shortcuts, those of the current user first, then
 * alphabetically by their labels.
 */
public class WidgetsAndShortcutNameComparator implements Comparator<Object> {
    private final AppWidgetManagerCompat mManager;
    private final PackageManager mPackageManager;
    /**
     * Label per ComponentKey, kept across compare calls; it goes stale when the installed set
     * changes, until clearCache runs.
     */
    private final HashMap mLabelCache;
    private final Collator mCollator;
    private final UserHandleCompat userHandle;

    public WidgetsAndShortcutNameComparator(Context context) {
        mManager = AppWidgetManagerCompat.getInstance(context);
        mPackageManager = context.getPackageManager();
        mLabelCache = new HashMap<>();
        mCollator = Collator.getInstance();
        userHandle = UserHandleCompat.getCurrentUser();
    }

    @Override
    public final int compare(Object a, Object b) {
        ComponentKey keyA = getComponentKey(a);
        ComponentKey keyB = getComponentKey(b);

        // Each flag is true when the item belongs to another user, so such items compare greater
        // and move to the end.
        final boolean atUserA = !userHandle.equals(keyA.user);
        final boolean atUserB = !userHandle.equals(keyB.user);
        if (atUserA && !atUserB) {
            return 1;
        }
        if (!atUserA && atUserB) {
            return -1;
        }

        String labelA = (String) mLabelCache.get(keyA);
        String labelB = (String) mLabelCache.get(keyB);
        if (labelA == null) {
            labelA = getLabel(a);
            mLabelCache.put(keyA, labelA);
        }
        if (labelB == null) {
            labelB = getLabel(b);
            mLabelCache.put(keyB, labelB);
        }
        return mCollator.compare(labelA, labelB);
    }

    public void clearCache() {
        mLabelCache.clear();
    }

    /**
     * Any argument that is not a LauncherAppWidgetProviderInfo is cast to ResolveInfo, so only
     * these two types may be compared. Shortcuts always get the current user, so they never move
     * behind other-user items.
     */
    private ComponentKey getComponentKey(Object o) {
        if (o instanceof LauncherAppWidgetProviderInfo) {
            LauncherAppWidgetProviderInfo info = (LauncherAppWidgetProviderInfo) o;
            return new ComponentKey(info.provider, mManager.getUserHandle(info));
        } else {
            ResolveInfo info = (ResolveInfo) o;
            return new ComponentKey(new ComponentName(info.activityInfo.packageName,
                    info.activityInfo.name), UserHandleCompat.getCurrentUser());
        }
    }

    private String getLabel(Object o) {
        if (o instanceof LauncherAppWidgetProviderInfo) {
            LauncherAppWidgetProviderInfo info = (LauncherAppWidgetProviderInfo) o;
            return Utilities.toNonNullString(mManager.loadLabel(info));
        } else {
            ResolveInfo info = (ResolveInfo) o;
            return Utilities.toNonNullString(info.loadLabel(mPackageManager));
        }
    }
}
