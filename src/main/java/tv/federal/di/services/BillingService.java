/*
 * Wraps the Play Billing client in one shared instance that keeps the user's subscription
 * purchases and the store's SKU details in memory and pushes derived lists to registered
 * listeners. Creating the instance builds the client and starts a connection. When setup succeeds,
 * it queries SKU details for the server catalogue, if setSubscriptionsResponse has already
 * supplied one, and reloads owned purchases. Each purchase list goes through processPurchases,
 * which checks signatures, acknowledges new purchases, updates a map keyed by SKU, caches the
 * no-ads flag in preferences and notifies listeners. The catalogue and the client connection can
 * become ready in either order, because SKU details are queried by whichever of the two finishes
 * last.
 */
package tv.federal.di.services;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import tv.federal.BaseApplication;
import tv.federal.R;
import tv.federal.data.responses.Subscription;
import tv.federal.domain.entities.ISubscriptionChannel;
import tv.federal.ui.subscriptions.models.SubscriptionViewModel;
import tv.federal.utils.PreferenceUtils;
import tv.federal.utils.Utils;

/**
 * One object serves as the purchases listener, the connection listener and the SKU details
 * listener, so every billing callback comes back into this class.
 */
public class BillingService implements PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener {

    /**
     * SKU whose presence in the purchase map sets the cached no-ads preference; its channels are
     * left out of getSubscriptionChannels.
     */
    private static final String NO_ADS_SUBSCRIPTION_ID = "no_ads";
    // Base64-encoded RSA public key of the app in the Play Console
    private static final String BILLING_LICENSE = Utils.BASE_64_APP_PUBLIC_KEY;

    /**
     * Set either by init(), which always replaces it with a new instance and a new BillingClient,
     * or lazily by getInstance().
     */
    private static BillingService instance;

    private BillingClient billingClient;
    /**
     * Keyed by SKU, so a later purchase of the same SKU replaces the earlier entry; a purchase
     * enters only after its signature checks and it is acknowledged.
     */
    private HashMap<String, Purchase> purchases = new HashMap<>();
    /**
     * Null until the first OK SKU details response; each later OK response replaces the whole
     * list.
     */
    private List<SkuDetails> skuDetails;
    private final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    /**
     * Server catalogue of subscriptions; while it is null no SKU details are queried and both
     * derived lists stay empty.
     */
    @Nullable
    private List<Subscription> subscriptionsResponse;

    public interface SubscriptionsChangeListener {

        void onChange(List<SubscriptionViewModel> subscriptionViewModelList);
    }

    public interface SubscriptionChannelsChangeListener {

        void onChange(List<ISubscriptionChannel> iSubscriptionChannelList);
    }

    /**
     * Held in hash sets, so registering the same listener twice has no effect and the notification
     * order is not defined.
     */
    private HashSet<SubscriptionsChangeListener> subscriptionsChangeListeners = new HashSet<>();
    private HashSet<SubscriptionChannelsChangeListener> subscriptionChannelsChangeListeners = new HashSet<>();

    public void subscribeToSubscriptionChanges(SubscriptionsChangeListener subscriptionsChangeListener) {
        subscriptionsChangeListeners.add(subscriptionsChangeListener);
    }

    public void unsubscribeFromSubscriptionChanges(SubscriptionsChangeListener subscriptionsChangeListener) {
        subscriptionsChangeListeners.remove(subscriptionsChangeListener);
    }

    public void subscribeToSubscriptionChannelsChanges(SubscriptionChannelsChangeListener subscriptionChannelsChangeListener) {
        subscriptionChannelsChangeListeners.add(subscriptionChannelsChangeListener);
    }

    public void unsubscribeFromSubscriptionChannelsChanges(SubscriptionChannelsChangeListener subscriptionChannelsChangeListener) {
        subscriptionChannelsChangeListeners.remove(subscriptionChannelsChangeListener);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // SKU details need the catalogue's product IDs; if it has not arrived yet,
            // setSubscriptionsResponse queries them later.
            if (subscriptionsResponse != null) {
                querySkuDetails(subscriptionsResponse);
            }
            queryPurchasesAsync();
        } else {
            Log.w("Billing service", "Billing setup finishing failed, result code: " + billingResult.getResponseCode());
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.w("Billing service", "Billing service disconnected, try connect again");
        // Reconnects at once; connectToPlayBillingService does nothing if the client is already
        // ready again.
        connectToPlayBillingService();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            processPurchases(purchases);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            connectToPlayBillingService();
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            queryPurchasesAsync();
        } else {
            // Every other code, user cancellation included, is recorded as a non-fatal exception.
            crashlytics.recordException(new IllegalStateException("Purchases updating failed, response code: " + billingResult.getResponseCode()));
        }
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
        // A non-OK response keeps the previous SKU details and notifies no one.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            skuDetails = list;
            notifySubscriptionChanges();
        }
    }

    private void initAndConnectToBillingClient() {
        // With pending purchases enabled, purchases can arrive in a PENDING state, which
        // processPurchases treats as not purchased and removes from the map.
        billingClient = BillingClient.newBuilder(BaseApplication.getAppComponent().getContext())
                .setListener(this)
                .enablePendingPurchases()
                .build();
        connectToPlayBillingService();
    }

    private void connectToPlayBillingService() {
        // Starts a connection only when the client exists and is not ready, so repeated reconnect
        // requests do not restart a live connection.
        if (billingClient != null && !billingClient.isReady()) {
            billingClient.startConnection(this);
        }
    }

    public void queryPurchasesAsync() {
        if (isSubscriptionSupported()) {
            // queryPurchases returns its result directly, so the purchases are processed and
            // listeners notified before this method returns.
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
            processPurchases(purchasesResult.getPurchasesList());
        }
    }

    private void processPurchases(@Nullable List<Purchase> purchaseList) {
        // A null or empty list clears every stored purchase; for example, an OK update with a null
        // list empties the map and turns the cached no-ads flag off.
        if ((null != purchaseList) && !purchaseList.isEmpty()) {
            for (Purchase purchase : purchaseList) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    try {
                        // A purchase whose signature fails is neither stored nor removed, so any
                        // entry already held for that SKU stays.
                        if (isSignatureValid(purchase)) {
                            if (!purchase.isAcknowledged()) {
                                // the purchase is stored only after it has been acknowledged
                                AcknowledgePurchaseParams acknowledgePurchaseParams =
                                        AcknowledgePurchaseParams.newBuilder()
                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                .build();
                                // Acknowledgement completes later, so the map update, the cache
                                // write and the notification are repeated here; the ones at the
                                // end of this method have already run without this purchase.
                                billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        purchases.put(purchase.getSku(), purchase);
                                        cacheNoAdsSubscription(purchases.containsKey(NO_ADS_SUBSCRIPTION_ID));
                                        notifySubscriptionChanges();
                                    }
                                });
                            } else {
                                purchases.put(purchase.getSku(), purchase);
                            }
                        }
                    } catch (IOException e) {
                        crashlytics.recordException(e);
                    }
                } else {
                    // Pending or unspecified purchases drop their SKU, so the UI no longer shows
                    // it as owned.
                    purchases.remove(purchase.getSku());
                }
            }
        } else {
            purchases.clear();
        }

        // Runs on every call, the clear branch included, so the preference always matches the
        // current map.
        cacheNoAdsSubscription(purchases.containsKey(NO_ADS_SUBSCRIPTION_ID));
        notifySubscriptionChanges();
    }

    private void cacheNoAdsSubscription(boolean isNoAdsSubscribed) {
        // Persisted so that isNoAdsSubscribed can answer without a connected client, for instance
        // before purchases have loaded.
        PreferenceUtils.edit().putBoolean("key_is_no_ads_subscribed", isNoAdsSubscribed).apply();
    }

    public void setSubscriptionsResponse(@NonNull List<Subscription> subscriptionsResponse) {
        this.subscriptionsResponse = subscriptionsResponse;
        // If the client is not ready yet, onBillingSetupFinished queries SKU details with the
        // stored list.
        if ((billingClient != null) && billingClient.isReady() && (subscriptionsResponse != null)) {
            querySkuDetails(subscriptionsResponse);
        }
    }

    /**
     * Joins each catalogue entry with its SKU details and its purchase state; entries the store
     * does not know are skipped, and the result is empty until both lists exist. The price shown
     * is the store's formatted price followed by the month suffix string.
     */
    public List<SubscriptionViewModel> getSubscriptionViewModels() {
        List<SubscriptionViewModel> subscriptions = new ArrayList<>();
        if ((subscriptionsResponse != null) && (skuDetails != null)) {
            SkuDetails skuDetails;
            for (Subscription currentSubscription : subscriptionsResponse) {
                skuDetails = getSkuDetails(currentSubscription.getProductID());
                if (skuDetails == null) {
                    continue;
                }

                // Catalogue entries with null channels get an empty list instead.
                List channels = new ArrayList<>();
                if (currentSubscription.getChannels() != null) {
                    channels = currentSubscription.getChannels();
                }
                subscriptions.add(new SubscriptionViewModel(
                        currentSubscription.getProductID(),
                        currentSubscription.getTitle(),
                        currentSubscription.getDesc(),
                        skuDetails.getPrice() + Utils.getString(R.string.fragment_subscription_month_suffix),
                        channels,
                        isSubscriptionPurchased(currentSubscription.getProductID())
                ));
            }
        }
        return subscriptions;
    }

    @Nullable
    private SkuDetails getSkuDetails(@NonNull String productId) {
        // Linear search that expects skuDetails to be non-null; its only caller checks that first.
        for (SkuDetails item : skuDetails) {
            if (item.getSku().equals(productId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Because the map is keyed by SKU, at most one purchase can match.
     */
    private boolean isSubscriptionPurchased(@NonNull String productId) {
        for (Purchase purchase : purchases.values()) {
            if (purchase.getSku().equals(productId)) {
                return purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
            }
        }
        return false;
    }

    public List<ISubscriptionChannel> getSubscriptionChannels() {
        // Returns a fresh empty list when nothing is purchased or the catalogue is unknown.
        if (!purchases.isEmpty() && (subscriptionsResponse != null)) {
            List<ISubscriptionChannel> channels = new ArrayList<>();

            for (Purchase purchase : purchases.values()) {
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }

                List<ISubscriptionChannel> purchasesChannels = new ArrayList<>();

                // Only the first catalogue entry with the purchased SKU contributes channels.
                for (Subscription subscription : subscriptionsResponse) {
                    // channels of the no_ads subscription are not included
                    if (subscription.getProductID().equals(purchase.getSku())
                            && !subscription.getProductID().equals(NO_ADS_SUBSCRIPTION_ID)) {
                        if (subscription.getChannels() != null) {
                            purchasesChannels.addAll(subscription.getChannels());
                        }
                        break;
                    }
                }

                channels.addAll(purchasesChannels);
            }

            if (!channels.isEmpty()) {
                // Sorts ascending by sort order; for example, orders 3, 1, 2 come out as 1, 2, 3.
                Collections.sort(channels, (t1, t2) -> t1.getSortOrder() - t2.getSortOrder());
            }

            return channels;
        }
        return new ArrayList<>();
    }

    public boolean isNoAdsSubscribed() {
        return PreferenceUtils.getPref().getBoolean("key_is_no_ads_subscribed", false);
    }

    /**
     * Looks up the SKU details already loaded; an unknown product ID returns without opening the
     * purchase flow, and the outcome arrives later through onPurchasesUpdated.
     */
    public void subscribe(@NonNull Activity activity, @NonNull String productID) {
        SkuDetails skuDetails = null;
        for (SkuDetails item : this.skuDetails) {
            if (item.getSku().equals(productID)) {
                skuDetails = item;
                break;
            }
        }
        if (skuDetails == null) {
            return;
        }

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * Sends one subscription-type request for all catalogue product IDs; the answer goes to
     * onSkuDetailsResponse.
     */
    private void querySkuDetails(@NonNull List<Subscription> data) {
        List<String> skuList = new ArrayList<>();
        for (Subscription item : data) {
            skuList.add(item.getProductID());
        }

        if (!skuList.isEmpty()) {
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(skuList)
                    .setType(BillingClient.SkuType.SUBS)
                    .build();
            billingClient.querySkuDetailsAsync(params, this);
        }
    }

    /**
     * Each list is built once and the same instance goes to every listener of that kind.
     */
    private void notifySubscriptionChanges() {
        List<SubscriptionViewModel> subscriptions = getSubscriptionViewModels();
        for (SubscriptionsChangeListener subscriptionsChangeListener : subscriptionsChangeListeners) {
            subscriptionsChangeListener.onChange(subscriptions);
        }

        List<ISubscriptionChannel> iSubscriptionChannelList = getSubscriptionChannels();
        for (SubscriptionChannelsChangeListener subscriptionChannelsChangeListener : subscriptionChannelsChangeListeners) {
            subscriptionChannelsChangeListener.onChange(iSubscriptionChannelList);
        }
    }

    /**
     * A disconnected service triggers a reconnect and returns false; the caller skips its query,
     * and onBillingSetupFinished reloads purchases once the connection is back.
     */
    private boolean isSubscriptionSupported() {
        if (null != billingClient) {
            int subscriptionsSupportedResult = billingClient
                    .isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
                    .getResponseCode();
            if (subscriptionsSupportedResult == BillingClient.BillingResponseCode.OK) {
                return true;
            } else if (subscriptionsSupportedResult == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                connectToPlayBillingService();
            } else {
                crashlytics.log(
                        "Subscription supporting failed, response code: "
                                + subscriptionsSupportedResult
                );
            }
        }
        return false;
    }

    /**
     * Returns false if the purchase JSON, the signature or the key constant is empty; otherwise it
     * verifies the signature against the decoded key.
     */
    private boolean isSignatureValid(@NonNull Purchase purchase)
            throws IOException {
        String signedData = purchase.getOriginalJson();
        String signature = purchase.getSignature();

        if (TextUtils.isEmpty(signedData)
                || TextUtils.isEmpty(BILLING_LICENSE)
                || TextUtils.isEmpty(signature)) {
            return false;
        }

        return verify(generatePublicKey(BILLING_LICENSE), signedData, signature);
    }

    /**
     * Decodes the Base64 key as an X.509 public key for RSA. A missing RSA implementation becomes
     * an unchecked exception, while a malformed key becomes an IOException, which processPurchases
     * catches.
     */
    private PublicKey generatePublicKey(String encodedPublicKey) throws IOException {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            crashlytics.recordException(e);
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            crashlytics.recordException(e);
            throw new IOException("Invalid key specification: " + e);
        }
    }

    /**
     * A signature that is not valid Base64, or a signature or key the verifier rejects, yields
     * false. Verification runs SHA1withRSA over the bytes of the original purchase JSON.
     */
    private boolean verify(PublicKey publicKey, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return false;
        }
        try {
            Signature signatureAlgorithm = Signature.getInstance("SHA1withRSA");
            signatureAlgorithm.initVerify(publicKey);
            signatureAlgorithm.update(signedData.getBytes());
            return signatureAlgorithm.verify(signatureBytes);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (SignatureException | InvalidKeyException e) {
            return false;
        }
    }

    /**
     * Builds a new instance and client even if one already exists; the old one is simply replaced.
     */
    public static void init() {
        instance = new BillingService();
    }

    /**
     * Synchronized, so concurrent first calls create a single instance.
     */
    public static synchronized BillingService getInstance() {
        if (null == instance) {
            instance = new BillingService();
        }
        return instance;
    }

    /**
     * Private, so instances come only from init() or getInstance(), and each one starts connecting
     * as soon as it is built.
     */
    private BillingService() {
        initAndConnectToBillingClient();
    }
}
