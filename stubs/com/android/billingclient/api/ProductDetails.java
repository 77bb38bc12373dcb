// Stand-in for Google Play Billing (com.android.billingclient:billing), which can't be had here.
// It answers as a phone without Play billing would: nothing is ever bought or owned.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Never made: every product query of the stand-in answers with an empty list.
 */
public final class ProductDetails {

    private ProductDetails() {
    }

    public String getProductId() {
        return "";
    }

    public String getProductType() {
        return "";
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return new ArrayList<>();
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return null;
    }

    public static final class OneTimePurchaseOfferDetails {
        private OneTimePurchaseOfferDetails() {
        }

        public String getFormattedPrice() {
            return "";
        }
    }

    public static final class SubscriptionOfferDetails {
        private SubscriptionOfferDetails() {
        }

        public String getOfferToken() {
            return "";
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases();
        }
    }

    public static class PricingPhases {
        private PricingPhases() {
        }

        public List<PricingPhase> getPricingPhaseList() {
            return new ArrayList<>();
        }
    }

    public static final class PricingPhase {
        private PricingPhase() {
        }

        public String getBillingPeriod() {
            return "";
        }

        public String getFormattedPrice() {
            return "";
        }
    }
}
