package com.soltalor.launcher;

import android.content.Context;
import android.content.SharedPreferences;

import com.midelor.ItemInfo;

import iconshape.ShapeConfig;

import java.util.ArrayList;

/** A folder on the desktop or the hotseat, and the shortcuts it holds. */
public class FolderInfo extends ItemInfo {
    public static final int ITEM_TYPE_FOLDER = 2;
    private static final String EXPAND_PREFS = "folder_expand";

    /** Told of every change to the folder. */
    public interface FolderListener {
        /** An item was added, or moved to position order. */
        void onItemChanged(ShortcutInfo info, int order);

        void onTitleChanged(CharSequence title);

        void onOpenChanged(boolean isOpen);

        default void onItemsChanged() {
        }

        default void onRemove(ShortcutInfo info) {
        }

        default void onItemRemoved(ShortcutInfo info) {
        }
    }

    public final ArrayList<ShortcutInfo> contents = new ArrayList<>();
    private final ArrayList<FolderListener> listeners = new ArrayList<>();
    public boolean opened;
    public boolean locked;
    public boolean hasCustomIcon;
    /** Shown as an expanded grid on the desktop instead of an icon. */
    public boolean expanded;
    /** How the expanded folder lays out its items (FolderExpandLayout). */
    public int displayMode;
    /** While set, the icon draws no preview of the items. */
    public boolean previewHidden;

    public FolderInfo() {
        itemType = ITEM_TYPE_FOLDER;
    }

    public void add(ShortcutInfo item, boolean animate) {
        item.rank = contents.size();
        contents.add(item);
        for (FolderListener listener : new ArrayList<>(listeners)) {
            listener.onItemChanged(item, item.rank);
        }
        itemsChanged();
    }

    public void remove(ShortcutInfo item) {
        removeItem(item, false);
    }

    public void removeItem(ShortcutInfo item, boolean animate) {
        contents.remove(item);
        for (FolderListener listener : new ArrayList<>(listeners)) {
            listener.onRemove(item);
            listener.onItemRemoved(item);
        }
        itemsChanged();
    }

    public void setTitle(String title) {
        this.title = title;
        for (FolderListener listener : new ArrayList<>(listeners)) {
            listener.onTitleChanged(title);
        }
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        for (FolderListener listener : new ArrayList<>(listeners)) {
            listener.onOpenChanged(opened);
        }
    }

    public void itemsChanged() {
        for (FolderListener listener : new ArrayList<>(listeners)) {
            listener.onItemsChanged();
        }
    }

    public void addListener(FolderListener listener) {
        listeners.add(listener);
    }

    public void removeListener(FolderListener listener) {
        listeners.remove(listener);
    }

    /** Folders here are all local: none is filled from a remote source. */
    public boolean isRemoteFolder() {
        return false;
    }

    private static SharedPreferences expandPrefs(Context context) {
        return context.getSharedPreferences(EXPAND_PREFS, Context.MODE_PRIVATE);
    }

    /** The background picture name of the expanded folder, or null for the default. */
    public static String getExpandBg(Context context, FolderInfo info) {
        return expandPrefs(context).getString("bg_" + info.id, null);
    }

    /** The stored background shape of the expanded folder, or null for the default. */
    public static String getExpandBgShape(Context context, FolderInfo info) {
        return expandPrefs(context).getString("shape_" + info.id, null);
    }

    /** Stores the background shape of the expanded folder (by its key). */
    public static void setExpandBgShape(Context context, FolderInfo info, ShapeConfig shape) {
        expandPrefs(context).edit().putString("shape_" + info.id, shape == null ? null : shape.key)
                .apply();
    }
}
