/*
 * A single manager per application context owns the BillingClient. The constructor connects;
 * onBillingSetupFinished queries the product details into skuDetails and then the owned purchases;
 * onPurchasesUpdated handles purchase results. skuDetails is the shared state read by getPrice and
 * launchBillingFlow, so neither returns anything useful until setup has finished. Every outcome
 * leaves through the BillingCallbacks given at creation.
 */
package com.obrara.smileyapplibrary.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Connects Play Billing for the premium products and reports to the application: the products'
 * details first, then the end of the setup, then the owned purchases. Only purchased (not
 * pending) purchases are reported. A lost connection is reported and connected again later.
 */
public class BillingClientManager implements PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * onBillingServiceDisconnected waits this long before it connects again on the main thread.
     */
    static final long RECONNECT_DELAY_MS = 1000;

    private static BillingClientManager instance;

    private final Context context;
    private final BillingClient billingClient;
    private final List<String> skus;
    private final BillingCallbacks callbacks;
    private final Map<String, BillingSkuDetails> skuDetails = new HashMap<>();

    /**
     * One manager per application; a new application instance gets a new connection.
     */
    public static BillingClientManager getInstance(Context context, ArrayList<String> skus, BillingCallbacks callbacks) {
        // Compared by identity; a later call with the same application keeps the first manager,
        // and that call's skus and callbacks replace nothing.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new BillingClientManager(context.getApplicationContext(), skus, callbacks);
        }
        return instance;
    }

    private BillingClientManager(Context context, List<String> skus, BillingCallbacks callbacks) {
        this.context = context;
        // Copied so that later changes to the caller's list do not alter the details query.
        this.skus = new ArrayList<>(skus);
        this.callbacks = callbacks;
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        // A failed setup goes to the same callback as a lost connection; no reconnect is scheduled
        // from here.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            callbacks.onBillingServiceDisconnected();
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, (detailsResult, detailsList) -> {
            // A failed details query gives a null list; the callbacks still run with whatever
            // skuDetails already held, which is empty on a first setup.
            if (detailsList != null) {
                for (SkuDetails details : detailsList) {
                    skuDetails.put(details.getSku(), new BillingSkuDetails(details));
                }
            }
            // A copy, so the receiver cannot change what getPrice and launchBillingFlow read.
            callbacks.onSkuDetails(new HashMap<>(skuDetails));
            callbacks.onBillingClientSetupFinished();
            // Called last, so purchases reach the application only after the product details and
            // the end of setup.
            queryPurchases();
        });
    }

    @Override
    public void onBillingServiceDisconnected() {
        callbacks.onBillingServiceDisconnected();
        // Each reconnect runs onBillingSetupFinished again, which reports the details, the setup
        // and the purchases once more.
        new Handler(Looper.getMainLooper()).postDelayed(() -> billingClient.startConnection(this), RECONNECT_DELAY_MS);
    }

    private void queryPurchases() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> {
            // A failed query reports nothing.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                callbacks.onPurchasesUpdate(purchased(purchases));
            }
        });
    }

    private static List<BillingPurchase> purchased(List<Purchase> purchases) {
        List<BillingPurchase> result = new ArrayList<>();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                // Pending purchases are dropped; a null list gives an empty result.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    result.add(new BillingPurchase(purchase));
                }
            }
        }
        return result;
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        switch (result.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                callbacks.onPurchasesUpdate(purchased(purchases));
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                callbacks.onPurchaseCancelled();
                break;
            // The store says the item is already owned, so the owned purchases are read and
            // reported instead of an error.
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                queryPurchases();
                break;
            default:
                callbacks.onPurchaseError(result.getResponseCode());
        }
    }

    /** The store price of a product, or null while the store has not offered it. */
    public String getPrice(String sku) {
        BillingSkuDetails details = skuDetails.get(sku);
        return details != null ? details.getPrice() : null;
    }

    public void launchBillingFlow(Activity activity, String sku) {
        BillingSkuDetails details = skuDetails.get(sku);
        // Details arrive only with setup, so buying before then reports ITEM_UNAVAILABLE.
        if (details == null) {
            callbacks.onPurchaseError(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
            return;
        }
        BillingResult result = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details.details).build());
        // OK only means the purchase screen opened; the outcome arrives in onPurchasesUpdated.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            callbacks.onPurchaseError(result.getResponseCode());
        }
    }

    /**
     * A purchase screen came back: the owned purchases are read again and reported.
     */
    public void handleIntent(Context context, Intent data) {
        queryPurchases();
    }

    public void consumePurchase(Context context, String sku, PurchaseConsumeCallback callback) {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> {
            String token = null;
            // The query's result code is not checked: a failed query lists nothing and ends in
            // onConsumed(false, null). With several matches, the last token wins.
            for (BillingPurchase purchase : purchased(purchases)) {
                if (purchase.getSkus().contains(sku)) {
                    token = purchase.getPurchaseToken();
                }
            }
            if (token == null) {
                callback.onConsumed(false, null);
                return;
            }
            // success is true only for an OK consume; the token is the one the store returned.
            billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(),
                    (consumeResult, purchaseToken) -> callback.onConsumed(consumeResult.getResponseCode() == BillingClient.BillingResponseCode.OK, purchaseToken));
        });
    }
}
