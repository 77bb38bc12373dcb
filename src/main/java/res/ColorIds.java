package res;

import com.soltalor.launcher.R;

/** Colours of the wallpaper editor. */
public class ColorIds {
    public static final int TINT_COLOR = R.color.TINT_COLOR;
    public static final int compact_text_color = R.color.sidebar_compact_text;
}
