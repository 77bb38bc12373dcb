// Stand-in for the prime tracking library (lib.prime.util), which can't be had here.
// Events are only logged. The two purchase flags it kept are the app's BillingHelper flags,
// the one store AppUtil.isPrimeUser reads, so a write here is a write there.
package lib.prime.util;

import android.content.Context;
import android.util.Log;

import com.soltalor.launcher.ad.billing.BillingHelper;

public class PrimeTracker {

    private static final String TAG = "PrimeTracker";

    public static void logEvent(Context context, String id, String value) {
        Log.d(TAG, "logEvent " + id + " " + value);
    }

    public static void setAdRemoved(Context context, boolean removed) {
        BillingHelper.setPurchased(context, removed);
    }

    public static void setPrimeSubscribed(Context context, boolean subscribed) {
        BillingHelper.setSubscribed(context, subscribed);
    }
}
