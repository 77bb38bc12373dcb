package ui;

import com.soltalor.launcher.R;

/**
 * Integers of the theme store.
 */
public final class IntegerRes {
    public static final int theme_grid_columns = R.integer.theme_grid_columns;
}
