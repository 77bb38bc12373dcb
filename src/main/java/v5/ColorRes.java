package v5;

import com.soltalor.launcher.R;

/** Colours of the search bar style screen. */
public class ColorRes {
    public static final int search_bar_default_color = R.color.search_bar_default_color;
    public static final int picker_default_color = R.color.picker_default_color;
}
