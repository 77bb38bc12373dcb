// Stand-in for the app maker's ad manager library (com.mix.ad), which can't be had here.
// It loads no ad: showAd answers null, meaning "no ad to show". Only a test's own call
// (showBlankAds) makes it hand out a blank placeholder ad, so the code after an ad can run.
package com.mix.ad;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

public class AdManager {

    private static final AdManager INSTANCE = new AdManager();

    private static boolean blankAds;

    private AdManager() {
    }

    public static AdManager getInstance(Context context) {
        return INSTANCE;
    }

    /** For tests only: hand out a blank placeholder ad (no network, no content) or none. */
    public static void showBlankAds(boolean show) {
        blankAds = show;
    }

    /**
     * Would put an ad into the container and return it; here there is none unless a test asked.
     */
    public AdItem showAd(Object place, Activity activity, ViewGroup container) {
        return blankAds ? new AdItem("native") : null;
    }
}
