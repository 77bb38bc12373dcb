/*
 * Partitions workspace items by whether they belong with the given screens: hotseat items always
 * count as current, and desktop items count only when their screen id is in the set.
 */
package com.soltalor.launcher.model;

import com.midelor.ItemInfo;
import com.soltalor.launcher.LauncherSettings;
import com.soltalor.launcher.util.IntSet;

import java.util.ArrayList;

public final class ModelUtils {
    private ModelUtils() {
    }

    /**
     * Splits allItems: hotseat items and desktop items on one of currentScreenIds go to
     * currentItems, all others to otherItems.
     */
    public static void filterCurrentWorkspaceItems(IntSet currentScreenIds, ArrayList allItems,
            ArrayList currentItems, ArrayList otherItems) {
        for (Object o : allItems) {
            ItemInfo item = (ItemInfo) o;
            // Any container other than hotseat or desktop sends the item to otherItems, whatever
            // its screenId; order within each list follows allItems.
            if (item.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT
                    || (item.container == LauncherSettings.Favorites.CONTAINER_DESKTOP
                    && currentScreenIds.contains((int) item.screenId))) {
                currentItems.add(item);
            } else {
                otherItems.add(item);
            }
        }
    }
}
