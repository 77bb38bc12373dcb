/*
 * Gives the store's dimension resources the constant names store code refers to them by.
 */
package app.ui.theme;

/**
 * Sizes of the theme store.
 */
public final class DimenRes {
    public static final int fullWidth = R.dimen.store_tab_full_width;
    public static final int partialWidth = R.dimen.store_tab_partial_width;
    public static final int dialog_corner_radius = R.dimen.dialog_corner_radius;
    public static final int popup_small = R.dimen.store_popup_small;
}
