package com.soltalor.launcher;

/** A screen that places item views: its hotseat and its desktop pages by screen id. */
public interface WorkspaceLayoutManager {
    Hotseat getHotseat();

    /** The page of screenId, or null when the screen has none. */
    CellLayout getCellLayout(int screenId);
}
