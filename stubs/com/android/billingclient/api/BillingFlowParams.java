package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing purchase flow parameters (see BillingClient).
 */
public final class BillingFlowParams {

    private SkuDetails skuDetails;

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public static final class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        /**
         * Play Billing throws when no SkuDetails were set; this stub builds anyway.
         */
        public BillingFlowParams build() {
            return params;
        }
    }
}
