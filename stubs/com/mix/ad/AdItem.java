// Stand-in for the app maker's ad manager library (com.mix.ad), which can't be had here.
// The stand-in AdManager makes one only as a blank placeholder a test asked for.
package com.mix.ad;

import android.content.Context;

public class AdItem {

    /**
     * The kind of ad, e.g. "interstitial".
     */
    public String type;

    AdItem(String type) {
        this.type = type;
    }

    public Object getAdObject() {
        return null;
    }

    public void destroy(Context context) {
    }
}
