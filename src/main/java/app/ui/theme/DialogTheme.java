package app.ui.theme;

/**
 * Dialog themes of the theme store.
 */
public final class DialogTheme {
    public static final int alert_dialog = R.style.StoreAlertDialog;
    public static final int alert_dialog_theme = R.style.StoreAlertDialog;
    public static final int menu_dialog = R.style.StoreMenuDialog;
}
