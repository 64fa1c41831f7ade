// Stand-in for Google Play Billing (com.android.billingclient.api), which is not served here:
// the listener that BillingClient answers through.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
