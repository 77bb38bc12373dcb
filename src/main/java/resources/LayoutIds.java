package resources;

import com.soltalor.launcher.R;

/** Layout of one cell of the editor's creator strip. */
public class LayoutIds {
    public static final int thumbnail_item = R.layout.thumbnail_item;
}
