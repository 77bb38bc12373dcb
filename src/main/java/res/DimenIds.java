package res;

import com.soltalor.launcher.R;

/** Dimensions of the sidebar cards. */
public class DimenIds {
    public static final int item_size = R.dimen.sidebar_item_size;
    public static final int compact_top_margin = R.dimen.sidebar_compact_top_margin;
}
