/*
 * Holds the launcher's in-memory item collections in public final containers, each created once in
 * the constructor. clearAll empties them under this object's monitor. Other access goes directly
 * to the public fields, and this class adds no locking for it.
 */
package com.soltalor.launcher.model;

import com.midelor.util.LongArrayMap;
import com.soltalor.launcher.util.MultiHashMap;

import java.util.ArrayList;

/**
 *   Maintains in-memory state of the Launcher.
 */
public class BgDataModel
{

    public final LongArrayMap itemsById;
    public final ArrayList items;
    public final ArrayList folders;
    public final LongArrayMap shortcutsById;

    public final ArrayList pendingItems;
    /** The desktop pages' ids in order (WorkspaceDelegate.UpdateScreenOrder rewrites it with the screens table). */
    public final ArrayList workspaceScreens;

    public final MultiHashMap itemsByComponent;

    public BgDataModel()
    {
        itemsById = new LongArrayMap<>();
        items = new ArrayList<>();
        folders = new ArrayList<>();
        shortcutsById = new LongArrayMap<>();
        pendingItems = new ArrayList<>();
        workspaceScreens = new ArrayList<>();
        itemsByComponent = new MultiHashMap<>();
    }

    /**
     * Empties every collection except workspaceScreens, so the page order survives a clear.
     */
    public synchronized void clearAll() {
        items.clear();
        folders.clear();
        shortcutsById.clear();
        itemsById.clear();
        pendingItems.clear();
        itemsByComponent.clear();
    }


}
