/*
 * Decides when to show the rating dialog that offers free prime to randomly chosen non-prime
 * users, and checks afterwards whether a rating visit really happened. showPrimeRateDialog shows
 * the dialog on every third eligible call, keeping a persisted counter; its positive button, like
 * NoAdRatePositiveListener, stamps a static time, and reportRatingTime, called later, logs the
 * elapsed seconds and turns further dialogs off if more than ten seconds passed. The two static
 * stamps are the shared state and are reset to -1 after each report. The "off" state is kept both
 * as a preference flag and as a marker file under the base directory, which hasRateMarker checks.
 * isIntervalElapsed separately limits a per-URL event to once in twelve hours.
 */
package com.soltalor.launcher.ad.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.soltalor.launcher.LauncherAppState;
import com.soltalor.launcher.R;
import com.soltalor.launcher.ad.PrimeRateDialog;
import com.soltalor.launcher.prime.PrimeActivityShow;
import com.soltalor.launcher.setting.pref.fragments.AboutPreferences;
import com.soltalor.launcher.util.AppUtil;
import com.soltalor.launcher.util.FileUtil;
import com.midelor.util.MobclickAgentEvent;
import com.midelor.prefs.PrefHelper;

import java.io.File;
import java.io.IOException;
import java.util.Random;

public class PrimeController {
    /**
     * -1 means no pending rating visit; any other value is the millis when the user tapped go-rate
     * in the free-prime dialog.
     */
    public static long freePrimeRateTime = -1;
    public static long noAdRateTime = -1;

    /**
     * Meant to run when the user comes back. A stamp 25 s old logs "25" and turns the dialog off,
     * while one 5 s old is just cleared. Every path clears both stamps, so each visit is reported
     * at most once.
     */
    public static void reportRatingTime(Context activity) {
        // The free-prime stamp is checked first; if both stamps qualify, only the free-prime event
        // is logged.
        if (freePrimeRateTime != -1 && System.currentTimeMillis() - freePrimeRateTime > 1000 * 10) {
            MobclickAgentEvent.onEventWithValue(activity, "new_rating_free_prime_click_rate_sec_p", (System.currentTimeMillis() - freePrimeRateTime) / 1000 + "");
            PrefHelper.getInstance(activity).putBoolean(LauncherAppState.getLauncherPrefName(), "show_prime_rate_flag", false);
            // The marker file outlives preference resets; hasRateMarker treats its existence as
            // already rated. A failed create is only printed, so then the preference flag alone
            // stops the dialog.
            File f = new File(FileUtil.getBaseDir() + "/.rate_prime/");

            if (!f.exists()) {
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            freePrimeRateTime = -1;
            noAdRateTime = -1;


        } else if (noAdRateTime != -1 && System.currentTimeMillis() - noAdRateTime > 1000 * 10) {
            MobclickAgentEvent.onEventWithValue(activity, "new_rating_noad_user_click_rate_sec_p", (System.currentTimeMillis() - noAdRateTime) / 1000 + "");
            PrefHelper.getInstance(activity).putBoolean(LauncherAppState.getLauncherPrefName(), "show_prime_rate_flag", false);
            File f = new File(FileUtil.getBaseDir() + "/.rate_prime/");
            if (!f.exists()) {
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            freePrimeRateTime = -1;
            noAdRateTime = -1;

        } else {
            // No stamp, or under ten seconds away: treated as no real rating visit and only reset.
            freePrimeRateTime = -1;
            noAdRateTime = -1;
        }

    }

    /**
     * Reads the per-install draw made by initRandomFree; false until that has run.
     */
    public static boolean isRandomFree(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_random_free", false);
    }

    /**
     * Besides reporting whether the marker exists, it sets show_prime_rate_flag to false under the
     * name "launcher_extra_pre_name"; any exception counts as no marker.
     */
    private static boolean hasRateMarker(Activity launcher) {
        boolean result = false;
        try {
            String path = FileUtil.getBaseDir() + "/.rate_prime/";
            File firstFlag = new File(path);
            if (firstFlag.exists()) { //file exist
                result = true;
                PrefHelper.getInstance(launcher).putBoolean("launcher_extra_pre_name", "show_prime_rate_flag", false);
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Draws once per install: nextInt(100) gives 0..99, so 0..9 (about 10%) make the user a
     * free-prime candidate; later calls keep the stored result.
     */
    public static void initRandomFree(Context context) {

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (!sp.contains("prime_random_free")) {
            int random = new Random().nextInt(100);
            sp.edit().putBoolean("prime_random_free", random < 10).commit();
        }
    }

    public static void clearRandomPrimeDetail(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("random_prime_detail_type").commit();
    }

    public static void recordPopupAdTime(Context context) {
        PrefHelper.getInstance(context).putLong(LauncherAppState.getLauncherPrefName(), "show_popup_ad_times", System.currentTimeMillis());
    }

    /**
     * Per-key limit: when more than 12 hours have passed since the time stored under url, it
     * stores now and returns true. A missing key reads as -1, so the first call for a url passes.
     * Prime users get false and nothing is stored.
     */
    public static boolean isIntervalElapsed(Context context, String url) {
        if (AppUtil.isPrimeUser(context)) {
            return false;
        }
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        long lastAdTime = sp.getLong(url, -1);
        long now = System.currentTimeMillis();
        //1000*60*60*12 = 12hour
        if (now - lastAdTime > 60 * 60 * 1000 * 12) {
            sp.edit().putLong(url, now).commit();
            return true;
        }
        return false;
    }


    /**
     * In-memory copy of the persisted show_prime_rate_click count; while it is 0 it is reloaded
     * from preferences on each call.
     */
    private static int rateClickCount;

    /**
     * Returns true when something was shown. Non-forced calls for users outside the free draw open
     * the prime purchase screen instead. Otherwise, past the flag and marker checks, the dialog
     * appears only when the counter is a multiple of 3: counts 0, 3 and 6 show it, 1, 2, 4 and 5
     * skip it, and each such call advances and persists the counter.
     */
    public static boolean showPrimeRateDialog(final Activity activity, final boolean isForceShow) {
        if (AppUtil.isPrimeUser(activity)) {
            return false;
        }

        if (activity == null) {
            return false;
        }

        if (!isForceShow
                && !isRandomFree(activity)) {
            PrimeActivityShow.launch(activity);
            return true;
        }

        if (!PrefHelper.getInstance(activity).getBoolean(LauncherAppState.getLauncherPrefName(), "show_prime_rate_flag", true)) {
            return false;
        }

        if (hasRateMarker(activity)) {
            return false;
        }
        boolean firstTime = false;
        if (rateClickCount == 0) {
            int type = PrefHelper.getInstance(activity).getInt(LauncherAppState.getLauncherPrefName(), "show_prime_rate_click", 0);
            rateClickCount = type;
        }
        // firstTime is set only when the counter is 0, that is, the first showing recorded for
        // this install.
        if (rateClickCount % 3 == 0){
            if (rateClickCount == 0){
                firstTime = true;
            }
            rateClickCount += 1;
            final PrimeRateDialog primeRateDialog = new PrimeRateDialog(activity, R.layout.prime_rate_dialog);
            // Forced calls replace the default button texts with the prime_rate strings.
            if (isForceShow) {
                primeRateDialog.setNegativeText(activity.getResources().getString(R.string.prime_rate_negative));
                primeRateDialog.setPositiveText(activity.getResources().getString(R.string.prime_rate_positive));
            }
            primeRateDialog.show();

            // Final copy so the anonymous listeners, attached after show(), can capture it.
            final boolean isFirstTime = firstTime;
            primeRateDialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AboutPreferences.rateApp(activity);
                    // Starts the timer that reportRatingTime compares with its ten-second
                    // threshold.
                    freePrimeRateTime = System.currentTimeMillis();
                    if (isFirstTime){
                        MobclickAgentEvent.onEventWithValue(activity,"new_rating_free_prime_first_time_p","go_rating");
                    }else {
                        MobclickAgentEvent.onEventWithValue(activity,"new_rating_free_prime_other_time_p","go_rating");
                    }
                }
            });
            primeRateDialog.setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isFirstTime){
                        MobclickAgentEvent.onEventWithValue(activity,"new_rating_free_prime_first_time_p","later");
                    }else {
                        MobclickAgentEvent.onEventWithValue(activity,"new_rating_free_prime_other_time_p","later");
                    }
                }
            });
            PrefHelper.getInstance(activity).putInt(LauncherAppState.getLauncherPrefName(), "show_prime_rate_click", rateClickCount);
            return true;
        }else {
            rateClickCount += 1;
            PrefHelper.getInstance(activity).putInt(LauncherAppState.getLauncherPrefName(), "show_prime_rate_click", rateClickCount);
            return false;
        }


    }


}
