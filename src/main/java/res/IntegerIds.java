package res;

import com.soltalor.launcher.R;

/**
 * Integers of the installed-themes grid.
 */
public final class IntegerIds {
    public static final int app_grid_cols = R.integer.theme_grid_columns;
}
