// Stand-in for Google Play Billing (com.android.billingclient:billing), which can't be had here.
// It answers as a phone without Play billing would: nothing is ever bought or owned.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Nothing can make a Purchase: the constructor is private and the stand-in client never calls
 * it, so no purchase, bought or pending, ever reaches the app. The getters describe nothing
 * owned.
 */
public class Purchase {

    private Purchase() {
    }

    public String getOriginalJson() {
        return "";
    }

    public String getSignature() {
        return "";
    }

    /**
     * 0 is the unspecified state; 1 (purchased) is never reported.
     */
    public int getPurchaseState() {
        return 0;
    }

    public boolean isAcknowledged() {
        return false;
    }

    public String getPurchaseToken() {
        return "";
    }

    public List<String> getProducts() {
        return new ArrayList<>();
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>();
    }
}
