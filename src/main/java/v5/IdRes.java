/*
 * Republishes the view ids of the search bar style screen as public constants, each equal to the
 * R.id value it is assigned.
 */
package v5;

import com.soltalor.launcher.R;

/** Views of the search bar style screen. */
public class IdRes {
    public static final int search_bar_container = R.id.search_bar_container;
    public static final int search_bar_logo = R.id.search_bar_logo;
    public static final int search_bar_voice = R.id.search_bar_voice;
    public static final int search_bar_date_frame = R.id.search_bar_date_frame;
    public static final int search_icon = R.id.search_icon;
    public static final int search_bar_frame = R.id.search_bar_frame;
    /**
     * R.id.date_text is one app-wide id, the same value the widget bindings look up, so
     * findViewById with it returns whichever view in the searched tree carries it.
     */
    public static final int date_text = R.id.date_text;
    public static final int subtitle_text = R.id.subtitle_text;
    public static final int alternate_layout = R.id.alternate_layout;
    public static final int alternate_logo = R.id.alternate_logo;
    public static final int alternate_voice = R.id.alternate_voice;
    /**
     * An R.id, unlike DrawableRes.alternate_mic, which shares the name but is a drawable id with
     * its own value.
     */
    public static final int alternate_mic = R.id.alternate_mic;
    public static final int background_group = R.id.background_group;
    /**
     * Six background type ids, 0 to 5, each a separate resource id; their values need not be
     * consecutive, so an index reaches one only through these names.
     */
    public static final int background_type_0 = R.id.background_type_0;
    public static final int background_type_1 = R.id.background_type_1;
    public static final int background_type_2 = R.id.background_type_2;
    public static final int background_type_3 = R.id.background_type_3;
    public static final int background_type_4 = R.id.background_type_4;
    public static final int background_type_5 = R.id.background_type_5;
    public static final int logo_group = R.id.logo_group;
    /**
     * Seven logo type ids, 0 to 6, which sit alongside logo_group.
     */
    public static final int logo_type_0 = R.id.logo_type_0;
    public static final int logo_type_1 = R.id.logo_type_1;
    public static final int logo_type_2 = R.id.logo_type_2;
    public static final int logo_type_3 = R.id.logo_type_3;
    public static final int logo_type_4 = R.id.logo_type_4;
    public static final int logo_type_5 = R.id.logo_type_5;
    public static final int logo_type_6 = R.id.logo_type_6;
    public static final int pick_color_button = R.id.pick_color_button;
    public static final int color_preview = R.id.color_preview;
    public static final int voice_logo_spinner = R.id.voice_logo_spinner;
    public static final int bottom_divider = R.id.bottom_divider;
}
