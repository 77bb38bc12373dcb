package license;

import android.content.Context;

/**
 * Stand-in for the store's licence check, which can't be had here: it always refuses, so what
 * the check guards stays guarded.
 */
public class LicenseChecker {
    private static final LicenseChecker INSTANCE = new LicenseChecker();

    public static LicenseChecker getInstance() {
        return INSTANCE;
    }

    public boolean check(Context context) {
        return false;
    }
}
