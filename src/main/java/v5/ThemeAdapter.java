package v5;

import com.soltalor.launcher.R;

/** Layouts of the search bar style screen. */
public class ThemeAdapter {
    public static final int activity_search_style = R.layout.activity_search_style;
    public static final int spinner_item = R.layout.spinner_item;
}
