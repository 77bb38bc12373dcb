/*
 * Builds the widget tray's data from a flat list of widget providers and shortcut activities.
 * populate drops widgets that cannot fit the grid and components of protected packages, groups the
 * rest by package under PackageItemInfo headers with icons and section names, then sorts the
 * headers and each package's list. Readers then page through the result with getCount, getItem and
 * getWidgetsFor, which all index the same packageItems list whose entries also key
 * widgetsByPackage. clone gives a snapshot whose top-level collections are separate but whose
 * per-package lists, comparators and helpers are shared with the source.
 */
package com.soltalor.launcher.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ResolveInfo;

import com.soltalor.launcher.AppFilter;
import com.soltalor.launcher.InvariantDeviceProfile;
import com.soltalor.launcher.LauncherAppState;
import com.soltalor.launcher.LauncherAppWidgetProviderInfo;
import com.soltalor.launcher.ProtectedComponentsHelper;
import com.soltalor.launcher.Utilities;
import com.soltalor.launcher.compat.AppWidgetManagerCompat;
import com.midelor.IconCache;
import com.midelor.compat.AlphabeticIndexCompat;
import com.midelor.compat.UserHandleCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Model of the widgets and shortcuts, grouped by package.
 */
public class WidgetsModel {

    private final AppWidgetManagerCompat appWidgetManager;

    /**
     * Package headers in display order; an index here is the index that getItem and getWidgetsFor
     * take.
     */
    private ArrayList packageItems = new ArrayList<>();
    /**
     * Per-package item lists, keyed by the PackageItemInfo objects held in packageItems.
     */
    private HashMap widgetsByPackage = new HashMap<>();

    private ArrayList allWidgets = new ArrayList<>();

    private final WidgetsAndShortcutNameComparator widgetComparator;
    private final Comparator packageComparator;

    private final AppFilter appFilter;

    private AlphabeticIndexCompat alphabeticIndex;

    private Context context;
    private IconCache iconCache;

    public WidgetsModel(Context ctx) {
        super();

        context = ctx;

        appWidgetManager = AppWidgetManagerCompat.getInstance(context);
        widgetComparator = new WidgetsAndShortcutNameComparator(context);
        packageComparator = new AppNameComparator(context).getUserComparator();
        // With appFilter null, populate accepts every component that passes the span and
        // protection checks.
        appFilter = null;
        alphabeticIndex = new AlphabeticIndexCompat(context);
    }

    private WidgetsModel(WidgetsModel model) {

        appWidgetManager = model.appWidgetManager;
        // ArrayList and HashMap clones are shallow, so the copy shares the PackageItemInfo objects
        // and the per-package lists with the original.
        packageItems = (ArrayList)model.packageItems.clone();
        widgetsByPackage = (HashMap)model.widgetsByPackage.clone();
        if (model.allWidgets != null) {
            allWidgets = (ArrayList)model.allWidgets.clone();
        }
        widgetComparator = model.widgetComparator;
        packageComparator = model.packageComparator;
        iconCache = model.iconCache;
        appFilter = model.appFilter;
        context = model.context;
        alphabeticIndex = model.alphabeticIndex;
    }

    @Override
    public WidgetsModel clone() {
        return new WidgetsModel(this);
    }

    /**
     * Out-of-range indexes, negative ones included, give null instead of throwing.
     */
    public PackageItemInfo getItem(int index) {
        return (index < packageItems.size() && index >= 0 ? (PackageItemInfo) packageItems.get(index) : null);
    }

    public int getCount() {
         return (packageItems == null ? 0 : packageItems.size());
    }

    public ArrayList getWidgets() {
        return allWidgets;
    }

    /**
     * Unlike getItem, an out-of-range index throws from ArrayList.get.
     */
    public List getWidgetsFor(int index) {
        return (List)widgetsByPackage.get(packageItems.get(index));
    }

    /**
     * Updates and filters the items in the widget model.
     * @param app used to get the icon cache.
     * @param widgets List of widgets to add to the model.
     */
    public void populate(LauncherAppState app, ArrayList widgets) {
        Utilities.ensureBackgroundThread();

        // Keeps the caller's list itself, so later changes to it show through getWidgets.
        allWidgets = widgets;

        HashMap<String, PackageItemInfo> widgetPkgItemMap = new HashMap<>();
        widgetsByPackage.clear();
        packageItems.clear();
        // Labels cached by an earlier populate are dropped, so the sort below reloads them.
        widgetComparator.clearCache();

        InvariantDeviceProfile idp = LauncherAppState.getInstance(context).getInvariantDeviceProfile();
        ProtectedComponentsHelper.init(context);

        for (Object o : widgets) {
            ComponentName cn = null;
            String packageName = "";
            UserHandleCompat user = null;

            if (o instanceof LauncherAppWidgetProviderInfo) {
                LauncherAppWidgetProviderInfo widgetInfo = (LauncherAppWidgetProviderInfo) o;
                // A widget is kept if its smaller span fits: spanX 4 with minSpanX 2 gives 2,
                // which fits a 3-column grid.
                int minSpanX = Math.min(widgetInfo.spanX, widgetInfo.minSpanX);
                int minSpanY = Math.min(widgetInfo.spanY, widgetInfo.minSpanY);
                if (minSpanX <= idp.numColumns && minSpanY <= idp.numRows) {
                    cn = widgetInfo.provider;
                    packageName = cn.getPackageName();
                    user = appWidgetManager.getUserHandle(widgetInfo);
                }
            } else if (o instanceof ResolveInfo) {
                ResolveInfo shortcutInfo = (ResolveInfo) o;
                cn = new ComponentName(shortcutInfo.activityInfo.packageName,
                        shortcutInfo.activityInfo.name);
                packageName = shortcutInfo.activityInfo.packageName;
                user = UserHandleCompat.getCurrentUser();
            }

            // Widgets too large for the grid, and objects of neither type, leave cn null and are
            // skipped.
            if (cn != null && user != null) {
                if (appFilter == null || appFilter.accepts(cn)) {
                    PackageItemInfo pkgItem = widgetPkgItemMap.get(packageName);
                    // A package whose first item was protected is never put in widgetPkgItemMap.
                    // pkgItem is then null, this lookup finds nothing, and each later item of that
                    // package repeats the protection check below.
                    ArrayList pkgWidgets = (ArrayList)widgetsByPackage.get(pkgItem);
                    if (pkgWidgets != null) {
                        if ((pkgItem == null || !ProtectedComponentsHelper.isProtected(pkgItem.componentName, packageName))) {
                            pkgWidgets.add(o);
                        }
                    } else {
                        pkgItem = new PackageItemInfo(packageName);
                        if (!ProtectedComponentsHelper.isProtected(pkgItem.componentName, packageName)) {
                            pkgWidgets = new ArrayList<>();
                            pkgWidgets.add(o);

                            // The icon cache is taken from app only once, and each package's icon
                            // is loaded with the user of that package's first item.
                            if (iconCache == null) iconCache = app.getIconCache();
                            iconCache.updateItemForPackage(packageName, user, true, pkgItem);
                            pkgItem.titleSectionName = alphabeticIndex.getSectionName(pkgItem.title);

                            widgetsByPackage.put(pkgItem, pkgWidgets);
                            widgetPkgItemMap.put(packageName, pkgItem);
                            packageItems.add(pkgItem);
                        }
                    }
                }
            } else {
                String.format("Widget cannot be set for %s.", o.getClass().toString());
            }
        }

        // Package headers are sorted first, then each package's list is sorted with
        // widgetComparator, whose label cache was cleared above.
        Collections.sort(packageItems, packageComparator);

        for (PackageItemInfo pkgItem : (ArrayList<PackageItemInfo>) packageItems) {
            Collections.sort((List) widgetsByPackage.get(pkgItem), widgetComparator);
        }
    }
}
