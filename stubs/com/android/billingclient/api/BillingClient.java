// Stand-in for Google Play Billing's BillingClient (com.android.billingclient.api), which is not
// served here. A plain store that answers at once and unpaid: its products come from the catalogue
// that the example or a test gives it, no purchase flow is paid and nothing is owned unless a
// test's own call sets it (nextPurchase, owned).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    /** The store's products (given by the example or a test). */
    public static final List<SkuDetails> catalogue = new ArrayList<>();
    /** What the user owns: empty unless a test puts a purchase here. */
    public static final List<Purchase> owned = new ArrayList<>();
    /** The purchase that the next purchase flow completes with (a test hook); null: the user does not pay. */
    public static Purchase nextPurchase;
    /** The code every store request answers with while connected. */
    public static int responseCode = BillingResponseCode.OK;

    private static BillingClient last;

    private final PurchasesUpdatedListener purchasesListener;
    private BillingClientStateListener stateListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here, and build checks neither this nor the listener; the library's build
         * throws when pending purchases were not enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return last = new BillingClient(listener);
        }
    }

    /** Test hook: back to the store as it comes. */
    public static void reset() {
        catalogue.clear();
        owned.clear();
        nextPurchase = null;
        responseCode = BillingResponseCode.OK;
    }

    /** Test hook: the last client built loses its connection. */
    public static void disconnect() {
        last.ready = false;
        last.stateListener.onBillingServiceDisconnected();
    }

    /**
     * Calls the listener on the caller's thread before returning, and any code but OK leaves the
     * client not ready; the library connects and calls back asynchronously.
     */
    public void startConnection(BillingClientStateListener listener) {
        stateListener = listener;
        ready = responseCode == BillingResponseCode.OK;
        listener.onBillingSetupFinished(new BillingResult(responseCode, ready ? "" : "Setup failed"));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * The feature argument is ignored: every feature gets the connection's code, where the library
     * answers FEATURE_NOT_SUPPORTED for one the device lacks.
     */
    public BillingResult isFeatureSupported(String feature) {
        return answer();
    }

    /**
     * Calls purchasesListener synchronously with the outcome before returning; the library shows
     * the purchase screen and reports the outcome later.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = answer();
        if (result.getResponseCode() == BillingResponseCode.OK && null == find(params.skuDetails.getSku())) {
            result = new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "Not in the catalogue");
        }

        final Purchase purchase = nextPurchase;
        nextPurchase = null;
        if (result.getResponseCode() != BillingResponseCode.OK) {
            purchasesListener.onPurchasesUpdated(result, null);
        } else if (null == purchase) {
            purchasesListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "Not paid"), null);
        } else {
            owned.add(purchase);
            purchasesListener.onPurchasesUpdated(result, Collections.singletonList(purchase));
        }
        return result;
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        final List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : owned) {
            final SkuDetails details = purchase.getSkus().isEmpty() ? null : find(purchase.getSkus().get(0));
            if (skuType.equals(null != details ? details.getType() : SkuType.INAPP)) {
                purchases.add(purchase);
            }
        }
        listener.onQueryPurchasesResponse(answer(), purchases);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        final BillingResult result = answer();
        List<SkuDetails> found = null;
        if (result.getResponseCode() == BillingResponseCode.OK) {
            found = new ArrayList<>();
            for (SkuDetails details : catalogue) {
                if (params.type.equals(details.getType()) && params.skus.contains(details.getSku())) {
                    found.add(details);
                }
            }
        }
        listener.onSkuDetailsResponse(result, found);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        final Purchase purchase = owner(params.purchaseToken);
        final BillingResult result = answer(purchase);
        if (result.getResponseCode() == BillingResponseCode.OK) {
            owned.remove(purchase);
        }
        listener.onConsumeResponse(result, params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        final Purchase purchase = owner(params.purchaseToken);
        final BillingResult result = answer(purchase);
        if (result.getResponseCode() == BillingResponseCode.OK) {
            purchase.acknowledged = true;
        }
        listener.onAcknowledgePurchaseResponse(result);
    }

    private BillingResult answer() {
        return ready ? new BillingResult(responseCode, "") : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
    }

    private BillingResult answer(Purchase owner) {
        final BillingResult result = answer();
        return null == owner && result.getResponseCode() == BillingResponseCode.OK
                ? new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Not owned") : result;
    }

    private static SkuDetails find(String sku) {
        for (SkuDetails details : catalogue) {
            if (details.getSku().equals(sku)) {
                return details;
            }
        }
        return null;
    }

    private static Purchase owner(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }
}
