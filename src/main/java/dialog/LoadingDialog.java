package dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The spinning "Loading..." dialog of the 3D wallpaper tab.
 */
public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context) {
        super(context);
    }
}
