package res;

import com.soltalor.launcher.R;

/** Styles of the sidebar's dialogs. */
public class StyleIds {
    public static final int alertDialogTheme = R.style.AlertDialogTheme;
}
