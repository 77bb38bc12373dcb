package res;

import com.soltalor.launcher.R;

/** Views of the geometry wallpaper screens and lists. */
public class ViewIds {
    public static final int APPLY_TEXT = R.id.APPLY_TEXT;
    public static final int BACK_PANEL = R.id.BACK_PANEL;
    public static final int BOTTOM_BAR = R.id.BOTTOM_BAR;
    public static final int BOTTOM_PANEL = R.id.BOTTOM_PANEL;
    public static final int CANCEL_TEXT = R.id.CANCEL_TEXT;
    public static final int CLOSE_BUTTON = R.id.CLOSE_BUTTON;
    public static final int COLOR_LIST = R.id.COLOR_LIST;
    public static final int COLOR_PICK_BUTTON = R.id.COLOR_PICK_BUTTON;
    public static final int CONTROL_BAR = R.id.CONTROL_BAR;
    public static final int EDIT_BUTTON = R.id.EDIT_BUTTON;
    public static final int LEFT_ARROW = R.id.LEFT_ARROW;
    public static final int LOADING_VIEW = R.id.LOADING_VIEW;
    public static final int PANEL_TOGGLE = R.id.PANEL_TOGGLE;
    public static final int PANEL_TOGGLE_ICON = R.id.PANEL_TOGGLE_ICON;
    public static final int PARALLAX_CONTAINER = R.id.PARALLAX_CONTAINER;
    public static final int PARALLAX_ICON = R.id.PARALLAX_ICON;
    public static final int PREVIEW_PANEL = R.id.PREVIEW_PANEL;
    public static final int PREVIEW_VIEW = R.id.PREVIEW_VIEW;
    public static final int RANDOM_BUTTON = R.id.RANDOM_BUTTON;
    public static final int REFRESH_BUTTON = R.id.REFRESH_BUTTON;
    public static final int RIGHT_ARROW = R.id.RIGHT_ARROW;
    public static final int SAVE_BUTTON = R.id.SAVE_BUTTON;
    public static final int SCROLL_LEFT_BUTTON = R.id.SCROLL_LEFT_BUTTON;
    public static final int SCROLL_RIGHT_BUTTON = R.id.SCROLL_RIGHT_BUTTON;
    public static final int STICKER_CONTAINER = R.id.STICKER_CONTAINER;
    public static final int STICKER_HOST = R.id.STICKER_HOST;
    public static final int STICKER_LIST = R.id.STICKER_LIST;
    public static final int STICKER_OVERLAY = R.id.STICKER_OVERLAY;
    public static final int TOGGLE_ROW = R.id.TOGGLE_ROW;
    public static final int TOP_BAR = R.id.TOP_BAR;
    public static final int TOP_SPACER = R.id.TOP_SPACER;
    public static final int WALLPAPER_BUTTON = R.id.WALLPAPER_BUTTON;
    public static final int root_layout = R.id.root_layout;
    public static final int toolbar = R.id.toolbar;
    public static final int geometry_recycler_view = R.id.geometry_recycler_view;
    public static final int type_recycler_view = R.id.type_recycler_view;
    public static final int refresh_layout = R.id.refresh_layout;
    public static final int thumbnail_image = R.id.thumbnail_image;
    public static final int thumbnail_badge = R.id.thumbnail_badge;
    public static final int loading_indicator = R.id.loading_indicator;
    public static final int filter_color = R.id.filter_color;
    public static final int filter_check = R.id.filter_check;
    public static final int palette_title = R.id.palette_title;
    public static final int swatch_container = R.id.swatch_container;
    public static final int swatch_1 = R.id.swatch_1;
    public static final int swatch_2 = R.id.swatch_2;
    public static final int swatch_3 = R.id.swatch_3;
    public static final int swatch_4 = R.id.swatch_4;
    public static final int swatch_5 = R.id.swatch_5;
    public static final int palette_check = R.id.palette_check;
    public static final int palette_list = R.id.palette_list;
}
