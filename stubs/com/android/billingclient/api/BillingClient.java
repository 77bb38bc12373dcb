// Stand-in for Google Play Billing (com.android.billingclient:billing), which can't be had here.
// It answers as a phone without Play billing would: nothing is ever bought or owned.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

/**
 * The client answers "billing unavailable" to everything: setup finishes with
 * BILLING_UNAVAILABLE, queries return that code with empty lists, and a purchase flow is refused
 * at once, so the PurchasesUpdatedListener is never called and no Purchase ever exists. Callbacks
 * come on the main looper, as the real client delivers them.
 */
public class BillingClient {

    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    private static final BillingResult UNAVAILABLE =
            new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Billing is not available");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * The listener is not kept: nothing is ever bought, so there is nothing to tell it.
         */
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(() -> listener.onBillingSetupFinished(UNAVAILABLE));
    }

    public void endConnection() {
    }

    public boolean isReady() {
        return false;
    }

    public BillingResult isFeatureSupported(String feature) {
        return UNAVAILABLE;
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return UNAVAILABLE;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
            final ProductDetailsResponseListener listener) {
        mainHandler.post(() -> listener.onProductDetailsResponse(UNAVAILABLE,
                Collections.<ProductDetails>emptyList()));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params,
            final SkuDetailsResponseListener listener) {
        mainHandler.post(() -> listener.onSkuDetailsResponse(UNAVAILABLE,
                Collections.<SkuDetails>emptyList()));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params,
            final PurchasesResponseListener listener) {
        mainHandler.post(() -> listener.onQueryPurchasesResponse(UNAVAILABLE,
                Collections.<Purchase>emptyList()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
            final AcknowledgePurchaseResponseListener listener) {
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(UNAVAILABLE));
    }
}
