/*
 * Creates toasts and, on API levels 24 and 25 only, swaps the toast's internal handler by
 * reflection for SafeHandler. SafeHandler passes every message on to the original handler.
 */
package iconpack;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;

public abstract class ToastUtils {

    // Wraps the toast's internal handler so a BadTokenException is swallowed.
    public static void hookToastHandler(Toast toast) {
        try {
            // mTN and its mHandler are private fields reached by reflection; if either is missing,
            // the toast keeps its own handler and only a stack trace is printed.
            Field field_mTN = Toast.class.getDeclaredField("mTN");
            field_mTN.setAccessible(true);
            Object mTN = field_mTN.get(toast);

            Field field_mHandler = mTN.getClass().getDeclaredField("mHandler");
            field_mHandler.setAccessible(true);
            Handler mHandler = (Handler) field_mHandler.get(mTN);
            // The original handler becomes the delegate, so every message is still processed by
            // it.
            field_mHandler.set(mTN, new SafeHandler(mHandler));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static Toast makeToastRes(Context context, int messageResId, int duration) {
        Toast toast = Toast.makeText(context, messageResId, duration);
        int apiLevel = Build.VERSION.SDK_INT;
        // On other API levels the toast is returned unchanged.
        if (apiLevel == 24 || apiLevel == 25) {
            hookToastHandler(toast);
        }
        return toast;
    }

    public static Toast makeToastText(Context context, CharSequence messageText, int duration) {
        Toast toast = Toast.makeText(context, messageText, duration);
        int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel == 24 || apiLevel == 25) {
            hookToastHandler(toast);
        }
        return toast;
    }

    private static class SafeHandler extends Handler {
        private Handler delegate;

        public SafeHandler(Handler delegate) {
            this.delegate = delegate;
        }

        /**
         * Only BadTokenException is dropped; any other exception from the delegate still
         * propagates.
         */
        @Override
        public void handleMessage( Message msg) {
            try {
                this.delegate.handleMessage(msg);
            } catch (WindowManager.BadTokenException ignored) {
            }
        }
    }
}
