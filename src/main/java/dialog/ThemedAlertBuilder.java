package dialog;

import android.content.Context;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * The app's alert dialog builder: a Material builder with the given dialog theme (a
 * Theme.MaterialComponents descendant). getBackground() gives the dialog's shape drawable.
 */
public class ThemedAlertBuilder extends MaterialAlertDialogBuilder {

    public ThemedAlertBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }
}
