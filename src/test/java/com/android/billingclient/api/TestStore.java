package com.android.billingclient.api;

import java.util.List;

/**
 * Test side of the billing stand-in: puts a store holding these purchases and products in place
 * of "no store" (BillingClient's package-private statics), and takes it away again.
 */
public final class TestStore {

    private TestStore() {
    }

    public static void open(List<Purchase> purchases, List<SkuDetails> products) {
        BillingClient.storePurchases = purchases;
        BillingClient.storeProducts = products;
    }

    public static void close() {
        open(null, null);
    }
}
