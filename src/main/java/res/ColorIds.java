package res;

import com.soltalor.launcher.R;

/** Colours of the wallpaper editor. */
public class ColorIds {
    public static final int TINT_COLOR = R.color.TINT_COLOR;
}
