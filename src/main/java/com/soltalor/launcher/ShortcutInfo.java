package com.soltalor.launcher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;

import com.midelor.AppInfo;
import com.midelor.IconCache;
import com.midelor.IgetShortcutInfo;
import com.midelor.ItemInfo;

/** An icon on the desktop, the hotseat or in a folder that starts an intent. */
public class ShortcutInfo extends ItemInfo implements IgetShortcutInfo {
    public static final int ITEM_TYPE_APPLICATION = 0;
    public static final int ITEM_TYPE_SHORTCUT = 1;

    public Intent intent;
    public ComponentName componentName;
    /** A shortcut's icon named by resource, when it has no bitmap of its own. */
    public Intent.ShortcutIconResource iconResource;
    /** True when the icon is the item's own, not the app's. */
    public boolean customIcon;
    public boolean usingFallbackIcon;
    /** The icon before a theme or shape was applied to it. */
    public Bitmap originalIconBitmap;
    /** The icon a preview (icon shape settings) shows. */
    public Bitmap previewIcon;

    public ShortcutInfo() {
        itemType = ITEM_TYPE_SHORTCUT;
    }

    /** A shortcut that starts app, as dropped from the drawer. */
    public ShortcutInfo(AppInfo app) {
        super(app);
        itemType = ITEM_TYPE_APPLICATION;
        title = app.title == null ? "" : app.title.toString();
        componentName = app.componentName;
        intent = app.intent == null ? null : new Intent(app.intent);
        iconBitmap = app.iconBitmap;
        customIcon = false;
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    /** The component the intent starts (for icon themes, which key icons by it). */
    public ComponentName getTargetKey() {
        return intent == null ? componentName : intent.getComponent();
    }

    public void setIcon(Bitmap bitmap) {
        iconBitmap = bitmap;
    }

    /** The icon, loaded through iconCache the first time when it has none and one is given. */
    public Bitmap getIcon(IconCache iconCache) {
        if (iconBitmap == null && iconCache != null && intent != null) {
            iconCache.updateShortcutInfoFromIntent(this, intent, user, false);
        }
        return iconBitmap;
    }

    @Override
    public void updateShortcutInfo(Bitmap bitmap, String text, boolean isDefault,
            boolean lowRes, String description) {
        updateItemIcon(bitmap, text, isDefault, lowRes, description);
        usingFallbackIcon = isDefault;
    }

    @Override
    public void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        values.put("intent", intent == null ? null : intent.toUri(0));
        if (iconResource != null) {
            values.put("iconPackage", iconResource.packageName);
            values.put("iconResource", iconResource.resourceName);
        }
    }
}
