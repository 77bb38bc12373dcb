// Stand-in for Google AdMob (com.google.android.gms.ads), which can't be had here.
// No ad is ever loaded, so there is nothing to show.
package com.google.android.gms.ads;

public final class InterstitialAd {

    private InterstitialAd() {
    }

    public void show() {
    }
}
