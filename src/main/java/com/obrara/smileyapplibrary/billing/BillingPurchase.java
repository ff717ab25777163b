/*
 * Wraps a Play Billing Purchase and compares by purchase token alone, so the same purchase
 * reported by two queries counts as one element of a set or one map key.
 */
package com.obrara.smileyapplibrary.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * An owned purchase as the app sees it.
 */
public class BillingPurchase {

    private final Purchase purchase;

    public BillingPurchase(Purchase purchase) {
        this.purchase = purchase;
    }

    public List<String> getSkus() {
        return purchase.getSkus();
    }

    public String getOrderId() {
        return purchase.getOrderId();
    }

    public String getPurchaseToken() {
        return purchase.getPurchaseToken();
    }

    @Override
    public boolean equals(Object other) {
        // hashCode below uses the same token, which keeps equals and hashCode consistent.
        return other instanceof BillingPurchase && getPurchaseToken().equals(((BillingPurchase) other).getPurchaseToken());
    }

    @Override
    public int hashCode() {
        return getPurchaseToken().hashCode();
    }
}
