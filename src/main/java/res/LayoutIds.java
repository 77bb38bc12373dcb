/*
 * Gathers layout ids for the geometry wallpaper screens, their list rows and the sidebar cards as
 * public constants. Code outside the R package reaches them through this class.
 */
package res;

import com.soltalor.launcher.R;

/** Layouts of the geometry wallpaper screens and lists. */
public class LayoutIds {
    /**
     * The top-level screens of the geometry wallpaper feature. The upper-case name repeats the
     * layout's own name.
     */
    public static final int ACTIVITY_MAIN = R.layout.ACTIVITY_MAIN;
    public static final int activity_geometry = R.layout.activity_geometry;
    public static final int activity_show_by_type = R.layout.activity_show_by_type;
    /**
     * Row and item layouts inflated for the thumbnail, filter, colour label and gradient lists.
     */
    public static final int item_thumbnail = R.layout.item_thumbnail;
    public static final int item_filter = R.layout.item_filter;
    public static final int item_color_label = R.layout.item_color_label;
    public static final int item_gradient = R.layout.item_gradient;
    public static final int activity_color_selected = R.layout.activity_color_selected;
    public static final int activity_preview = R.layout.activity_preview;

    // Sidebar cards (com.welrovan.sidebar.widget, app.sidebar).
    public static final int sidebar_date_clock = R.layout.sidebar_date_clock;
    /**
     * Most card fields repeat their layout names. The camelCase fields below map to snake_case
     * layout names instead.
     */
    public static final int sidebar_weather = R.layout.sidebar_weather;
    public static final int sidebar_shortcut_container = R.layout.sidebar_shortcut_container;
    public static final int sidebar_storage = R.layout.sidebar_storage;
    /**
     * These card layouts have no sidebar_ prefix in their names, though they are grouped with the
     * sidebar cards.
     */
    public static final int battery_manager_view = R.layout.battery_manager_view;
    public static final int cleanup_tool_view = R.layout.cleanup_tool_view;
    public static final int favorite_app_container = R.layout.favorite_app_container;
    public static final int memory_storage_card = R.layout.memory_storage_card;
    /**
     * A camelCase field whose layout is named sidebar_quick_toggles.
     */
    public static final int sidebarQuickToggles = R.layout.sidebar_quick_toggles;
    public static final int sidebarPopularApps = R.layout.sidebar_popular_apps;
    public static final int favorite_app_item = R.layout.favorite_app_item;
    /**
     * A full screen layout, unlike the card layouts above it. The field name repeats the layout
     * name exactly.
     */
    public static final int activity_clock_calender_theme = R.layout.activity_clock_calender_theme;
}
