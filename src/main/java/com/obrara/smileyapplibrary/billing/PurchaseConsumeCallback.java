/*
 * success is false when no owned purchase matched, and the token is then null.
 */
package com.obrara.smileyapplibrary.billing;

/**
 * Result of consuming a purchase.
 */
public interface PurchaseConsumeCallback {

    void onConsumed(boolean success, String purchaseToken);
}
