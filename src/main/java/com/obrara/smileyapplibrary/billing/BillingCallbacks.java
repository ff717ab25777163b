/*
 * After a successful connection the calls come in this order: onSkuDetails, then
 * onBillingClientSetupFinished, then onPurchasesUpdate.
 */
package com.obrara.smileyapplibrary.billing;

import java.util.List;
import java.util.Map;

/**
 * What BillingClientManager reports to the application.
 */
public interface BillingCallbacks {

    void onBillingServiceDisconnected();

    void onPurchaseError(int resultCode);

    void onBillingClientSetupFinished();

    void onSkuDetails(Map<String, BillingSkuDetails> itemizedSkus);

    void onPurchaseCancelled();

    void onPurchasesUpdate(List<BillingPurchase> purchases);
}
