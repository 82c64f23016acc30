package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play Billing client (the 2.x/3.x API that BillingService calls). No store is
 * installed on this host, so it answers as a real client does on a device without one: the
 * connection finishes with BILLING_UNAVAILABLE, the client never becomes ready, and every later
 * call (feature check, purchase and product queries, the purchase flow, acknowledgement) answers
 * SERVICE_DISCONNECTED, the flow also through the purchases listener. Nothing is owned, buying does
 * not succeed. Callbacks arrive on the main thread, as from the real client.
 */
public final class BillingClient {

    /**
     * Test hook, package-private: only code among the tests sets these, the app never does. A
     * non-null list stands for a store holding these purchases for the user (and these products);
     * null, as here, for no store at all.
     */
    @Nullable
    static List<Purchase> storePurchases;
    @Nullable
    static List<SkuDetails> storeProducts;

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";

        private FeatureType() {
        }
    }

    public static final class Builder {
        @NonNull
        private final Context context;
        @Nullable
        private PurchasesUpdatedListener listener;

        private Builder(@NonNull Context context) {
            this.context = context;
        }

        @NonNull
        public Builder setListener(@NonNull PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        @NonNull
        public Builder enablePendingPurchases() {
            return this;
        }

        @NonNull
        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    @NonNull
    private final PurchasesUpdatedListener purchasesListener;
    @NonNull
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(@NonNull PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    @NonNull
    public static Builder newBuilder(@NonNull Context context) {
        return new Builder(context);
    }

    public void startConnection(@NonNull BillingClientStateListener listener) {
        final boolean store = storePurchases != null;
        main.post(() -> {
            ready = store;
            listener.onBillingSetupFinished(new BillingResult(
                    store ? BillingResponseCode.OK : BillingResponseCode.BILLING_UNAVAILABLE));
        });
    }

    public boolean isReady() {
        return ready;
    }

    @NonNull
    public BillingResult isFeatureSupported(@NonNull String feature) {
        return new BillingResult(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    @NonNull
    public Purchase.PurchasesResult queryPurchases(@NonNull String skuType) {
        if (!ready || storePurchases == null) {
            return new Purchase.PurchasesResult(null);
        }
        return new Purchase.PurchasesResult(new ArrayList<>(storePurchases));
    }

    public void querySkuDetailsAsync(@NonNull SkuDetailsParams params, @NonNull SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        if (ready && storeProducts != null) {
            for (SkuDetails details : storeProducts) {
                if (params.getSkusList().contains(details.getSku())) {
                    found.add(details);
                }
            }
        }
        final boolean connected = ready;
        main.post(() -> listener.onSkuDetailsResponse(new BillingResult(
                connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED), connected ? found : null));
    }

    /**
     * Without a store the flow answers SERVICE_DISCONNECTED; a test store sells nothing, so the
     * flow answers ITEM_ALREADY_OWNED for an owned product and USER_CANCELED otherwise.
     */
    @NonNull
    public BillingResult launchBillingFlow(@NonNull Activity activity, @NonNull BillingFlowParams params) {
        int code = BillingResponseCode.SERVICE_DISCONNECTED;
        if (ready && storePurchases != null) {
            code = BillingResponseCode.USER_CANCELED;
            for (Purchase purchase : storePurchases) {
                if (purchase.getSku().equals(params.getSkuDetails().getSku())) {
                    code = BillingResponseCode.ITEM_ALREADY_OWNED;
                }
            }
        }
        final BillingResult result = new BillingResult(code);
        main.post(() -> purchasesListener.onPurchasesUpdated(result, null));
        return result;
    }

    public void acknowledgePurchase(@NonNull AcknowledgePurchaseParams params,
                                    @NonNull AcknowledgePurchaseResponseListener listener) {
        final BillingResult result = new BillingResult(
                ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        main.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }
}
