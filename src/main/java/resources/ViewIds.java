package resources;

import com.soltalor.launcher.R;

/** Views of one cell of the editor's creator strip. */
public class ViewIds {
    public static final int thumb = R.id.thumb;
    public static final int overlay = R.id.overlay;
    public static final int check_mark = R.id.check_mark;
}
