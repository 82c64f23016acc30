package com.android.billingclient.api;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * Stand-in for the Play Billing purchases listener (see BillingClient).
 */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases);
}
