/*
 * Wraps a store SkuDetails; details is package-visible so BillingClientManager can hand it to
 * BillingFlowParams when it launches a purchase.
 */
package com.obrara.smileyapplibrary.billing;

import com.android.billingclient.api.SkuDetails;

/**
 * A product offered by the store, with its price.
 */
public class BillingSkuDetails {

    final SkuDetails details;

    public BillingSkuDetails(SkuDetails details) {
        this.details = details;
    }

    public String getSku() {
        return details.getSku();
    }

    public String getPrice() {
        return details.getPrice();
    }
}
