/* Stand-in for Google Play Billing (not served on Maven Central); only the members this app calls. There is no Play Store: the store knows no products and owns no purchases unless a test calls the BillingClient ...ForTest() hooks; a purchase flow ends as ITEM_UNAVAILABLE or USER_CANCELED. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class BillingClient {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Object LOCK = new Object();
    /** Test catalogue: sku to price. */
    private static final Map<String, String> PRODUCTS = new LinkedHashMap<>();
    private static final List<Purchase> OWNED = new ArrayList<>();
    private static final Set<BillingClient> CONNECTED = Collections.newSetFromMap(new WeakHashMap<>());
    private static int nextFlowResult = BillingResponseCode.USER_CANCELED;
    private static int purchaseCounter;

    private final PurchasesUpdatedListener purchasesListener;
    private BillingClientStateListener stateListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    /**
     * The context is ignored in this stub, while Play Billing keeps it to bind to the Play Store's
     * billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A no-op here, unlike Play Billing, where it enables support for pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    /**
     * Setup always succeeds here with OK, posted to the main looper, while Play Billing binds to
     * the Play Store service and can report BILLING_UNAVAILABLE or an error.
     */
    public void startConnection(BillingClientStateListener listener) {
        synchronized (LOCK) {
            stateListener = listener;
        }
        MAIN.post(() -> {
            synchronized (LOCK) {
                if (stateListener != listener) {
                    return; // connection ended before setup finished
                }
                ready = true;
                CONNECTED.add(this);
            }
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        synchronized (LOCK) {
            ready = false;
            stateListener = null;
            CONNECTED.remove(this);
        }
    }

    public boolean isReady() {
        synchronized (LOCK) {
            return ready;
        }
    }

    /** Details for the requested skus that the test catalogue has. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        MAIN.post(() -> {
            if (!isReady()) {
                listener.onSkuDetailsResponse(disconnected(), null);
                return;
            }
            List<SkuDetails> details = new ArrayList<>();
            synchronized (LOCK) {
                for (String sku : params.getSkusList()) {
                    String price = PRODUCTS.get(sku);
                    if (price != null) {
                        details.add(new SkuDetails(sku, price, params.getSkuType()));
                    }
                }
            }
            listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details);
        });
    }

    /** All owned purchases (the stand-in does not tell in-app products from subscriptions). */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        MAIN.post(() -> {
            if (!isReady()) {
                listener.onQueryPurchasesResponse(disconnected(), new ArrayList<>());
                return;
            }
            List<Purchase> purchases;
            synchronized (LOCK) {
                purchases = new ArrayList<>(OWNED);
            }
            listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases);
        });
    }

    /**
     * OK if the sku is in the test catalogue; the outcome set by setNextFlowResultForTest
     * (default USER_CANCELED) then reaches the PurchasesUpdatedListener. Unknown sku: ITEM_UNAVAILABLE.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen opens here, unlike Play Billing, which shows Google Play's purchase
        // dialog over the given activity.
        if (!isReady()) {
            return disconnected();
        }
        SkuDetails details = params.getSkuDetails();
        String sku = details == null ? null : details.getSku();
        int outcome;
        Purchase purchase = null;
        synchronized (LOCK) {
            if (sku == null || !PRODUCTS.containsKey(sku)) {
                outcome = BillingResponseCode.ITEM_UNAVAILABLE;
            } else {
                outcome = nextFlowResult;
                nextFlowResult = BillingResponseCode.USER_CANCELED;
                if (outcome == BillingResponseCode.OK) {
                    int n = ++purchaseCounter;
                    purchase = new Purchase(sku, "GPA.TEST-" + n, "token-" + n);
                    OWNED.add(purchase);
                }
            }
        }
        BillingResult flowResult = result(outcome, outcome == BillingResponseCode.ITEM_UNAVAILABLE
                ? "Item unavailable: " + sku : "");
        List<Purchase> list = purchase == null ? null : new ArrayList<>(Collections.singletonList(purchase));
        MAIN.post(() -> purchasesListener.onPurchasesUpdated(flowResult, list));
        return outcome == BillingResponseCode.ITEM_UNAVAILABLE ? flowResult : result(BillingResponseCode.OK, "");
    }

    /** Removes the owned purchase with that token (OK), else ITEM_NOT_OWNED. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        MAIN.post(() -> {
            if (!isReady()) {
                listener.onConsumeResponse(disconnected(), token);
                return;
            }
            boolean removed;
            synchronized (LOCK) {
                removed = OWNED.removeIf(p -> p.getPurchaseToken().equals(token));
            }
            listener.onConsumeResponse(removed ? result(BillingResponseCode.OK, "")
                    : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"), token);
        });
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
    }

    /** Test only: puts a product with that price into the store's catalogue. */
    public static void setProductForTest(String sku, String price) {
        synchronized (LOCK) {
            PRODUCTS.put(sku, price);
        }
    }

    /** Test only: makes the user own a purchase of {@code sku}; returns it. */
    public static Purchase ownPurchaseForTest(String sku, String orderId) {
        synchronized (LOCK) {
            Purchase purchase = new Purchase(sku, orderId, "token-" + (++purchaseCounter));
            OWNED.add(purchase);
            return purchase;
        }
    }

    /** Test only: the outcome of the next purchase flow (one flow); default USER_CANCELED. */
    public static void setNextFlowResultForTest(int responseCode) {
        synchronized (LOCK) {
            nextFlowResult = responseCode;
        }
    }

    /**
     * Test only: empties the catalogue and the owned purchases, resets the next flow result and
     * forgets the connections (without telling their listeners), as a new process would.
     */
    public static void resetForTest() {
        synchronized (LOCK) {
            for (BillingClient client : CONNECTED) {
                client.ready = false;
            }
            CONNECTED.clear();
            PRODUCTS.clear();
            OWNED.clear();
            nextFlowResult = BillingResponseCode.USER_CANCELED;
            purchaseCounter = 0;
        }
    }

    /** Test only: drops every connection; their listeners get onBillingServiceDisconnected(). */
    public static void disconnectForTest() {
        List<BillingClientStateListener> listeners = new ArrayList<>();
        synchronized (LOCK) {
            for (BillingClient client : CONNECTED) {
                client.ready = false;
                if (client.stateListener != null) {
                    listeners.add(client.stateListener);
                }
            }
            CONNECTED.clear();
        }
        for (BillingClientStateListener listener : listeners) {
            MAIN.post(listener::onBillingServiceDisconnected);
        }
    }
}
