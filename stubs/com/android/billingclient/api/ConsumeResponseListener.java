// Stand-in for Google Play Billing (com.android.billingclient.api), which is not served here:
// the listener that BillingClient answers through.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
