// Stand-in for Google Play Billing (com.android.billingclient:billing), which can't be had here.
// It answers as a phone without Play billing would: nothing is ever bought or owned.
package com.android.billingclient.api;

/**
 * Never made: every SKU query of the stand-in answers with an empty list.
 */
public class SkuDetails {

    private SkuDetails() {
    }

    public String getSku() {
        return "";
    }

    public String getPrice() {
        return "";
    }
}
