package util;

import android.content.Context;

import com.midelor.theme.ThemeUtil;

/**
 * The icon provider of the theme preview: a ThemeUtil that loads the previewed theme by its
 * package or folder name, apart from the launcher's own.
 */
public class ThemeIconProvider extends ThemeUtil {
    public ThemeIconProvider(Context context, boolean forwardMapping) {
        super(forwardMapping);
        // A theme that is not an installed package is the folder named by the theme passed to
        // applyTheme, not the one the launcher has applied.
        overrideThemeName = true;
    }
}
