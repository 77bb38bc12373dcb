/*
 * Converts dp to whole pixels for given metrics, rounding: 10dp at density 2.0 gives 20.
 */
package x5;

import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DisplayUtils {
    public static int dpToPx(float dp, DisplayMetrics metrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }
}
