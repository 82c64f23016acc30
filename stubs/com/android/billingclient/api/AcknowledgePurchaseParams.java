package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing acknowledgement parameters (see BillingClient).
 */
public final class AcknowledgePurchaseParams {

    private AcknowledgePurchaseParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        /**
         * Ignores the token, unlike Play Billing, which keeps it.
         */
        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return params;
        }
    }
}
