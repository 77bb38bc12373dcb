package com.midelor.notify.badge.setting;

import com.midelor.ShortcutInfo;

import java.util.ArrayList;

/**
 * The rows of the badge settings list, in order: the master switch (1000), the settings row
 * (1001), the recommended header (1002) and one row per recommended app (1004, index into
 * appShortcuts), then the common-apps header (1003) and one row per other app (1005, index into
 * shortcuts).
 */
public class BadgeAppsItemHelper {

    public static class BadgeAppsItemInfo {
        private final int type;
        private final int index;

        BadgeAppsItemInfo(int type, int index) {
            this.type = type;
            this.index = index;
        }

        public int getType() {
            return type;
        }

        /** The app's place in its list, -1 for the fixed rows. */
        public int getIndex() {
            return index;
        }
    }

    private final ArrayList items = new ArrayList();
    private final ArrayList appShortcuts;
    private final ArrayList shortcuts;

    public BadgeAppsItemHelper(ArrayList appShortcuts, ArrayList shortcuts) {
        this.appShortcuts = appShortcuts;
        this.shortcuts = shortcuts;
        items.add(new BadgeAppsItemInfo(1000, -1));
        items.add(new BadgeAppsItemInfo(1001, -1));
        items.add(new BadgeAppsItemInfo(1002, -1));
        for (int i = 0; i < appShortcuts.size(); i++) {
            items.add(new BadgeAppsItemInfo(1004, i));
        }
        items.add(new BadgeAppsItemInfo(1003, -1));
        for (int i = 0; i < shortcuts.size(); i++) {
            items.add(new BadgeAppsItemInfo(1005, i));
        }
    }

    public ArrayList getItems() {
        return items;
    }

    /** The row of shortcut (a recommended or another app), or -1. */
    public int getShortcutPosition(ShortcutInfo shortcut) {
        for (int position = 0; position < items.size(); position++) {
            BadgeAppsItemInfo item = (BadgeAppsItemInfo) items.get(position);
            if ((item.getType() == 1004 && appShortcuts.get(item.getIndex()) == shortcut)
                    || (item.getType() == 1005 && shortcuts.get(item.getIndex()) == shortcut)) {
                return position;
            }
        }
        return -1;
    }
}
