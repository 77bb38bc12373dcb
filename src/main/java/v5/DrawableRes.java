/*
 * Republishes four drawable resource ids of the search bar style screen as public constants.
 */
package v5;

import com.soltalor.launcher.R;

/** Drawables of the search bar style screen. */
public class DrawableRes {
    /**
     * A plain and a tinted mic drawable, each its own resource.
     */
    public static final int alternate_mic = R.drawable.alternate_mic;
    public static final int alternate_mic_tinted = R.drawable.alternate_mic_tinted;
    public static final int logo_type_6_plain = R.drawable.logo_type_6_plain;
    public static final int spinner_popup_background = R.drawable.spinner_popup_background;
}
