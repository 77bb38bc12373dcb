package geometry;

import android.util.DisplayMetrics;
import android.view.WindowManager;

/** dp to pixel conversion for one window manager's display. */
public class ScreenMetrics2 {

    private final float density;

    public ScreenMetrics2(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
    }

    /** Rounds up: 5 dp at density 1.5 gives 8. */
    public int dimension(int dp) {
        return (int) Math.ceil(dp * density);
    }
}
