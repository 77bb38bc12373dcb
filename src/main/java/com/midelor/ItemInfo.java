package com.midelor;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.midelor.compat.UserHandleCompat;

/** An item of the launcher's model: an app, a shortcut, a folder or a widget, and its place. */
public class ItemInfo {
    public static final int NO_ID = -1;

    /** The id in the favorites table, or NO_ID while not stored. */
    public long id = NO_ID;
    /** One of LauncherSettings.Favorites.ITEM_TYPE_*. */
    public int itemType;
    /** -100 desktop, -101 hotseat, or the id of the folder holding the item. */
    public long container = NO_ID;
    public long screenId = -1;
    public int cellX = -1;
    public int cellY = -1;
    public int spanX = 1;
    public int spanY = 1;
    public int minSpanX = 1;
    public int minSpanY = 1;
    /** The position inside a folder. */
    public int rank = 0;
    public CharSequence title;
    public CharSequence contentDescription;
    public Bitmap iconBitmap;
    public Drawable iconDrawable;
    public boolean usingLowResIcon;
    public boolean needsIconUpdate;
    public UserHandleCompat user;

    public ItemInfo() {
        user = UserHandleCompat.myUserHandle();
    }

    public ItemInfo(ItemInfo info) {
        copyFrom(info);
    }

    public void copyFrom(ItemInfo info) {
        id = info.id;
        itemType = info.itemType;
        container = info.container;
        screenId = info.screenId;
        cellX = info.cellX;
        cellY = info.cellY;
        spanX = info.spanX;
        spanY = info.spanY;
        minSpanX = info.minSpanX;
        minSpanY = info.minSpanY;
        rank = info.rank;
        title = info.title;
        contentDescription = info.contentDescription;
        user = info.user;
    }

    public Intent getIntent() {
        return null;
    }

    /** Takes an icon and label the icon cache loaded. */
    public void updateItemIcon(Bitmap icon, String title, boolean isDefault, boolean lowRes,
            String description) {
        iconBitmap = icon;
        this.title = title;
        usingLowResIcon = lowRes;
        contentDescription = description;
    }

    /** Writes the item's place into values, as the favorites table keeps it. */
    public void onAddToDatabase(ContentValues values) {
        values.put("itemType", itemType);
        values.put("container", container);
        values.put("screen", screenId);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        values.put("spanX", spanX);
        values.put("spanY", spanY);
        values.put("rank", rank);
        if (title != null) {
            values.put("title", title.toString());
        }
    }

    /** Hook for items that apply pending changes once bound; plain items have none. */
    public void commit() {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(id=" + id + " type=" + itemType + " container="
                + container + " screen=" + screenId + " cell(" + cellX + "," + cellY + ") span("
                + spanX + "," + spanY + ") rank=" + rank + " title=" + title + ")";
    }
}
