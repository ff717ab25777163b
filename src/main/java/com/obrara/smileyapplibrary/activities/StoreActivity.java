/*
 * Runs the premium store screen. It loads prices, lets a non-premium user start the billing flow,
 * and shows the order ID to a user who already owns premium. Billing outcomes arrive as EventBus
 * events only while the activity is started and are routed to the purchase callbacks. Those
 * callbacks clear the loading state and track the outcome; on a matching purchase they save the
 * premium flag through PremiumStore. updatePriceView picks one of three displays from premium and
 * billingDisconnected: thanks, a billing-unavailable warning, or the price with an optional
 * struck-through regular price. purchaseStarted tells a purchase launched here apart from other
 * updates, which only refresh the shown state.
 */
package com.obrara.smileyapplibrary.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrara.smileyapplibrary.billing.BillingPurchase;
import com.obrara.smileyapplibrary.R;
import com.obrara.smileyapplibrary.events.BillingStateEvent;
import com.obrara.smileyapplibrary.events.FullVersionUpdatedEvent;
import com.obrara.smileyapplibrary.events.PurchaseCancelledEvent;
import com.obrara.smileyapplibrary.events.PurchaseErrorEvent;
import com.obrara.smileyapplibrary.premium.PremiumStore;
import com.obrara.smileyapplibrary.SmileyApplication;
import core.lib.utils.AppLog;
import com.obrara.smileyapplibrary.utils.ViewEffects;
import com.wang.avi.AVLoadingIndicatorView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class StoreActivity extends NavigationDrawerActivity {

    private ImageView buyButton;
    private TextView priceText;
    private TextView fullPriceText;
    private TextView waitDotsText;
    private AVLoadingIndicatorView loadingIndicator;
    private View loadingWrapper;

    protected PremiumStore premiumStore = new PremiumStore();

    /**
     * Set true when the buy button launches the billing flow; onPurchaseResult shows success or
     * payload-error dialogs only while it is true.
     */
    private boolean purchaseStarted;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.initActivity(savedInstanceState, !isFullScreen());
        setContentLayout(R.layout.activity_store_layout, R.string.premium_version);

        loadingIndicator = findViewById(R.id.avloading);
        loadingWrapper = findViewById(R.id.loadingViewWrapper);

        buyButton = findViewById(R.id.image_buy);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The purchase is launched only for a non-premium user with billing connected;
                // premium users and disconnected billing fall to the order-ID branch.
                if (!premium && !SmileyApplication.billingDisconnected) {
                    trackEvent("buy", "click-buy", "full");

                    setLoading(true);
                    purchaseStarted = true;

                    try {
                        // SKU choice: the best-promo remote flag selects the tertiary key,
                        // otherwise getApiKeyFor receives the promo flag; a launch exception is
                        // logged and its message shown in a dialog.
                        getAppState().launchBillingFlow(StoreActivity.this, remoteConfig.getBoolean("premium_best_promo_activated")
                                ? getTertiaryApiKey() : getApiKeyFor(remoteConfig.getBoolean("premium_promo_activated"), false));
                    } catch (Exception e) {
                        AppLog.logException(StoreActivity.this, "StoreActivity onCreate", e);
                        new androidx.appcompat.app.AlertDialog.Builder(StoreActivity.this).setTitle("In-app issue").setMessage(e.getMessage()).show();
                    }
                } else {
                    trackEvent("buy", "info-buy", "full");

                    // Order ID source in priority order: full-full purchase, then full, then
                    // promo; if all are null, no dialog is shown.
                    BillingPurchase purchase = null;
                    if (getAppState().fullFullPurchase != null) {
                        purchase = getAppState().fullFullPurchase;
                    } else if (getAppState().fullPurchase != null) {
                        purchase = getAppState().fullPurchase;
                    } else {
                        purchase = getAppState().promoPurchase;
                    }

                    if (purchase != null) {
                        new androidx.appcompat.app.AlertDialog.Builder(StoreActivity.this)
                                .setTitle("Order ID")
                                .setMessage(purchase.getOrderId())
                                .setPositiveButton("OK", null)
                                .show();
                    }
                }
            }
        });

        priceText = findViewById(R.id.text_price);

        if (premium) {
            priceText.setOnClickListener(view -> showOrderId(view));
        }

        fullPriceText = findViewById(R.id.text_price_full);
        waitDotsText = findViewById(R.id.text_wait_dots);

        // premium is read from the stored state before restorePurchaseState, which can force it to
        // true through the application's premium override.
        premium = premiumState.purchased;
        restorePurchaseState();

        // Overrides what restorePurchaseState just set: the buy button stays hidden and the
        // spinner shown until onPricesUpdated or a disconnected billing event shows the button
        // again.
        buyButton.setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.VISIBLE);
        loadingWrapper.setVisibility(View.VISIBLE);

        loadPrices();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so billing events sent while the screen is
        // stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    // The application's billing events reach this screen's purchase callbacks
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBillingStateEvent(BillingStateEvent event) {
        // A connected event refreshes prices; a disconnected one restores the stored state, where
        // updatePriceView shows the warning when billingDisconnected is set.
        if (event.connected) {
            onPricesUpdated();
        } else {
            restorePurchaseState();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFullVersionUpdatedEvent(FullVersionUpdatedEvent event) {
        // Collects the non-null purchases held by the app state; since they are those very
        // objects, onPurchaseResult finds a match whenever the list is not empty.
        List<BillingPurchase> purchases = new ArrayList<>();
        for (BillingPurchase purchase : new BillingPurchase[]{getAppState().fullFullPurchase, getAppState().fullPurchase, getAppState().promoPurchase}) {
            if (purchase != null) {
                purchases.add(purchase);
            }
        }
        onPurchaseResult(purchases, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchaseCancelledEvent(PurchaseCancelledEvent event) {
        onPurchaseCancelled();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchaseErrorEvent(PurchaseErrorEvent event) {
        onPurchaseFailed();
    }

    private void showOrderId(View view) {
        BillingPurchase purchase = null;
        if (getAppState().fullFullPurchase != null) {
            purchase = getAppState().fullFullPurchase;
        } else if (getAppState().fullPurchase != null) {
            purchase = getAppState().fullPurchase;
        } else {
            purchase = getAppState().promoPurchase;
        }

        if (purchase != null) {
            new androidx.appcompat.app.AlertDialog.Builder(StoreActivity.this)
                    .setTitle("Order ID")
                    .setMessage(purchase.getOrderId())
                    .setPositiveButton("OK", null)
                    .show();
        }
    }

    @Override
    protected int getNavigationId() {
        return R.id.nav_premium;
    }

    @Override
    protected void restorePurchaseState() {
        super.restorePurchaseState();

        // The premium override forces premium on after the stored state is restored.
        if (getAppState().isPremiumOverride()) premium = true;

        buyButton.setVisibility(View.VISIBLE);
        loadingIndicator.setVisibility(View.GONE);
        loadingWrapper.setVisibility(View.GONE);
        updatePriceView();
    }

    @Override
    protected void onRefreshPurchases() {
        super.onRefreshPurchases();

        updatePriceView();
    }

    /**
     * Branch order matters: premium wins over a disconnected billing state, which wins over
     * showing prices.
     */
    private void updatePriceView() {
        if (premium) {
            buyButton.setImageResource(R.drawable.check_circle);
            priceText.setText(R.string.thanks);
            fullPriceText.setVisibility(View.GONE);
        } else if (SmileyApplication.billingDisconnected) {
            // The two-argument setTextAppearance is used before Android M, the single-argument
            // form from M on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                priceText.setTextAppearance(this, R.style.RedWarningFont);
            } else {
                priceText.setTextAppearance(R.style.RedWarningFont);
            }
            buyButton.setImageResource(R.drawable.alert_outline);
            // Replaces the buy listener set in onCreate, so both button and price taps prompt for
            // Google services instead of starting a purchase.
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    promptForGoogleServices();
                }
            });
            priceText.setText(R.string.iab_not_available);
            priceText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    promptForGoogleServices();
                }
            });
            fullPriceText.setVisibility(View.GONE);
        } else {
            // The regular price comes from the secondary key; both promo branches show it struck
            // through above the discounted price.
            String price = getAppState().getSkuPrice(getSecondaryApiKey());
            priceText.setText(price);

            if (remoteConfig.getBoolean("premium_best_promo_activated")) {
                String bestPrice = getAppState().getSkuPrice(getTertiaryApiKey());
                // A discount is shown only if it differs from the regular price; for example
                // regular 4.99 and best 1.99 shows 4.99 struck through above 1.99.
                if (bestPrice != null && !bestPrice.equals(price)) {
                    fullPriceText.setText(price);
                    fullPriceText.setVisibility(View.VISIBLE);
                    ViewEffects.strikeThrough(fullPriceText);

                    priceText.setText(bestPrice);
                }
            } else if (remoteConfig.getBoolean("premium_promo_activated")) {
                // Used only when the best promo is off, so best promo wins when both flags are on;
                // the promo price comes from the primary key under the same rule that it must
                // differ from the regular price.
                String promo = getAppState().getSkuPrice(getPrimaryApiKey());
                if (promo != null && !promo.equals(price)) {
                    fullPriceText.setText(price);
                    fullPriceText.setVisibility(View.VISIBLE);
                    ViewEffects.strikeThrough(fullPriceText);

                    priceText.setText(promo);
                }
            }
        }
    }

    @Override
    protected void onPricesUpdated() {
        super.onPricesUpdated();

        buyButton.setVisibility(View.VISIBLE);
        loadingIndicator.setVisibility(View.GONE);
        loadingWrapper.setVisibility(View.GONE);
        updatePriceView();
    }

    private void setLoading(boolean value) {
        // While loading, the content view is disabled and the wait dots shown; false reverses
        // both.
        contentView.setEnabled(!value);
        waitDotsText.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    // Callback for when a purchase is finished
    @Override
    public void onPurchaseResult(List<BillingPurchase> purchases, boolean payloadError) {
        // Loading is cleared on every result before the outcome is checked.
        super.onPurchaseResult(purchases, payloadError);

        setLoading(false);

        if (purchaseStarted) {
            // A payload error shows an error dialog and stops before any purchase is checked.
            if (payloadError) {
                trackEvent("buy", "result", "payload-error");
                new androidx.appcompat.app.AlertDialog.Builder(this)
                        .setTitle(getString(R.string.error))
                        .setMessage(R.string.purchase_error)
                        .setPositiveButton("OK", null)
                        .show();
                setLoading(false);
                return;
            }

            if (purchases != null) {
                for (BillingPurchase purchase : purchases) {
                    // The first purchase equal to one held by the app state counts as success:
                    // premium is set in memory and in premiumState, saved, and the view redrawn as
                    // the thanks state.
                    if (purchase.equals(getAppState().fullFullPurchase) || purchase.equals(getAppState().fullPurchase) || purchase.equals(getAppState().promoPurchase)) {
                        trackEvent("buy", "result", "success");
                        new androidx.appcompat.app.AlertDialog.Builder(this)
                                .setTitle(getString(R.string.thanks))
                                .setMessage(getString(R.string.thanks_premium_version) + " \uD83D\uDC4D")
                                .setPositiveButton("OK", null)
                                .show();
                        premium = true;
                        premiumState.purchased = true;
                        premiumStore.save(this, premiumState);
                        restorePurchaseState();
                        setLoading(false);
                        return;
                    }
                }
            }
        } else {
            // Without a purchase launched here, the result only refreshes the shown state.
            restorePurchaseState();
        }
    }

    @Override
    public void onPurchaseCancelled() {
        // A cancel only clears loading and tracks the event; no dialog is shown.
        setLoading(false);
        trackEvent("buy", "result", "cancel");
    }

    @Override
    public void onPurchaseFailed() {
        // A failure tracks the event, clears loading and shows an error dialog with a contact
        // note.
        trackEvent("buy", "result", "failure");
        setLoading(false);
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(getString(R.string.error))
                .setMessage(getString(R.string.purchase_error) + ". " + getString(R.string.contact_us))
                .setPositiveButton("OK", null)
                .show();
    }
}
