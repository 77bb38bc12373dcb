package geometry;

import com.soltalor.launcher.LauncherApplication;
import com.soltalor.launcher.util.AppUtil;

/** Whether the user has the app's prime (paid) level, which unlocks every creator. */
public class PremiumUtils {

    public static boolean isPremium() {
        return AppUtil.isPrimeUser(LauncherApplication.getAppContext());
    }
}
