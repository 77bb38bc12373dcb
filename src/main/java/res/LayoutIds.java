package res;

import com.soltalor.launcher.R;

/** Layouts of the geometry wallpaper screens and lists. */
public class LayoutIds {
    public static final int ACTIVITY_MAIN = R.layout.ACTIVITY_MAIN;
    public static final int activity_geometry = R.layout.activity_geometry;
    public static final int activity_show_by_type = R.layout.activity_show_by_type;
    public static final int item_thumbnail = R.layout.item_thumbnail;
    public static final int item_filter = R.layout.item_filter;
    public static final int item_color_label = R.layout.item_color_label;
    public static final int item_gradient = R.layout.item_gradient;
    public static final int activity_color_selected = R.layout.activity_color_selected;
}
