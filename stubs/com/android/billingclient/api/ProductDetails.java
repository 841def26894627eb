/*
 * Stand-in for Google Play Billing's ProductDetails, which is not served here. The billing
 * stand-in (n2.BillingHelper) never finds products, so no instance is made; the getters are the
 * ones the premium page reads.
 */
package com.android.billingclient.api;

import java.util.List;

public abstract class ProductDetails {
    public abstract String getProductId();

    public abstract String getProductType();

    public abstract String getTitle();

    public abstract String getDescription();

    public abstract OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails();

    public abstract List<SubscriptionOfferDetails> getSubscriptionOfferDetails();

    public abstract static class OneTimePurchaseOfferDetails {
        public abstract String getFormattedPrice();

        public abstract long getPriceAmountMicros();

        public abstract String getPriceCurrencyCode();
    }

    public abstract static class SubscriptionOfferDetails {
        public abstract String getOfferToken();

        public abstract PricingPhases getPricingPhases();
    }

    public abstract static class PricingPhases {
        public abstract List<PricingPhase> getPricingPhaseList();
    }

    public abstract static class PricingPhase {
        public abstract String getBillingPeriod();

        public abstract String getFormattedPrice();

        public abstract long getPriceAmountMicros();

        public abstract String getPriceCurrencyCode();
    }
}
