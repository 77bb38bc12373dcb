package license;

import android.content.Context;

/**
 * Stand-in for the store licence check: every copy counts as licensed.
 */
public class LicenseChecker {
    private static final LicenseChecker INSTANCE = new LicenseChecker();

    public static LicenseChecker getInstance() {
        return INSTANCE;
    }

    public boolean check(Context context) {
        return true;
    }
}
