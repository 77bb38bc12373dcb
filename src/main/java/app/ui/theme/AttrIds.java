package app.ui.theme;

/**
 * Theme attributes the store reads.
 */
public final class AttrIds {
    /** Colour of toolbar icons and titles. */
    public static final int iconColor = android.R.attr.textColorPrimary;
}
