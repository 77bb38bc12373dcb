package com.midelor.util.wallpaper

/**
 * Global container for the current IDrawerColorAdapter.
 */
object DrawerColorAdapterManager {
    @JvmStatic
    var adapter: IDrawerColorAdapter? = null
        private set

    @JvmStatic
    fun setCurrentAdapter(adapter: IDrawerColorAdapter) {
        // Replaces any previously registered adapter.
        this.adapter = adapter
    }

    /**
     * Clears the current adapter.
     */
    @JvmStatic
    fun clearAdapter() {
        adapter = null
    }
}
