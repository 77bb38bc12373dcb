// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which can't be had here.
// No ad is ever loaded, so there is nothing to show.
package com.facebook.ads;

public class InterstitialAd {

    private InterstitialAd() {
    }

    public boolean show() {
        return false;
    }
}
