/* Stand-in for Google Play Billing (not served on Maven Central); only the members this app calls. There is no Play Store: the store knows no products and owns no purchases unless a test calls the BillingClient ...ForTest() hooks; a purchase flow ends as ITEM_UNAVAILABLE or USER_CANCELED. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}
