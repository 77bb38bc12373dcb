// Stand-in for the app maker's ad manager library (com.mix.ad), which can't be had here.
// The stand-in AdManager never shows an ad, so no AdItem is ever made.
package com.mix.ad;

import android.content.Context;

public class AdItem {

    /**
     * The kind of ad, e.g. "interstitial".
     */
    public String type;

    private AdItem() {
    }

    public Object getAdObject() {
        return null;
    }

    public void destroy(Context context) {
    }
}
