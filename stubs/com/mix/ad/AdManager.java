// Stand-in for the app maker's ad manager library (com.mix.ad), which can't be had here.
// It loads no ad: showAd always answers null, meaning "no ad to show".
package com.mix.ad;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

public class AdManager {

    private static final AdManager INSTANCE = new AdManager();

    private AdManager() {
    }

    public static AdManager getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Would put an ad into the container and return it; here there is never one to show.
     */
    public AdItem showAd(Object place, Activity activity, ViewGroup container) {
        return null;
    }
}
