package com.obrara.smileyapplibrary.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.h;
import com.obrara.smileyapplibrary.AppResources;
import com.obrara.smileyapplibrary.premium.PremiumStore;
import com.obrara.smileyapplibrary.utils.ErrorLogger;
import com.obrara.smileyapplibrary.utils.PlayStoreLinks;
import com.obrara.smileyapplibrary.utils.ViewEffects;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;

public class StoreActivity extends NavigationActivity {

    private ImageView buyButton;
    private TextView priceText;
    private TextView fullPriceText;
    private TextView waitDotsText;
    private AVLoadingIndicatorView loadingIndicator;
    private View loadingWrapper;

    protected PremiumStore premiumStore = new PremiumStore();

    private boolean purchaseStarted;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The billing helper is connected before the base activity setup and initialized only
        // after the layout is set.
        getBillingHelper().connect();

        super.setupActivity(savedInstanceState, !isToolbarHidden());
        setContent(AppResources.layout.activity_store_layout, AppResources.string.premium_version);

        getBillingHelper().initialize();

        loadingIndicator = (AVLoadingIndicatorView) findViewById(AppResources.id.avloading);
        loadingWrapper = findViewById(AppResources.id.loadingViewWrapper);

        buyButton = (ImageView) findViewById(AppResources.id.image_buy);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The purchase flow runs only when the user is not premium and billing is
                // available; otherwise the button shows an order ID.
                if (!premium && !iabNotAvailable) {
                    logEvent("buy", "click-buy", "full", "store");

                    setLoading(true);
                    // Marks that the next purchase result belongs to this click; results without
                    // it only refresh the purchase state.
                    purchaseStarted = true;

                    try {
                        getBillingHelper().prepare();
                        billingManager.launchPurchase(buildSkuList(remoteConfig.e("premium_promo_activated"),
                                remoteConfig.e("premium_best_promo_activated")), "inapp");
                    } catch (Exception e) {
                        ErrorLogger.log("StoreActivity onCreate", e);
                        new androidx.appcompat.app.d.a_2(StoreActivity.this).a("In-app issue").b(e.getMessage()).c();
                    }
                } else {
                    logEvent("buy", "info-buy", "full", "store");

                    // Order of preference is premium, then promo, then best promo; no dialog is
                    // shown if all three are null.
                    h purchase = null;
                    if (premiumPurchase != null) {
                        purchase = premiumPurchase;
                    } else if (promoPurchase != null) {
                        purchase = promoPurchase;
                    } else {
                        purchase = bestPromoPurchase;
                    }

                    if (purchase != null) {
                        new androidx.appcompat.app.d.a_2(StoreActivity.this)
                                .a("Order ID")
                                .b(purchase.a())
                                .a("OK", null)
                                .c();
                    }
                }
            }
        });

        priceText = (TextView) findViewById(AppResources.id.text_price);

        if (premium) {
            priceText.setOnClickListener(view -> showOrderId(view));
        }

        fullPriceText = (TextView) findViewById(AppResources.id.text_price_full);
        waitDotsText = (TextView) findViewById(AppResources.id.text_wait_dots);

        // premium is read from the stored state before restorePurchaseState, which can force it to
        // true through config.debugPremium.
        premium = premiumState.purchased;
        restorePurchaseState();

        // These are hidden again after restorePurchaseState made them visible; onPricesUpdated
        // shows them once prices arrive.
        buyButton.setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.VISIBLE);
        loadingWrapper.setVisibility(View.VISIBLE);

        storeReady = true;
        loadPrices();
    }

    private void showOrderId(View view) {
        h purchase = null;
        if (premiumPurchase != null) {
            purchase = premiumPurchase;
        } else if (promoPurchase != null) {
            purchase = promoPurchase;
        } else {
            purchase = bestPromoPurchase;
        }

        if (purchase != null) {
            new androidx.appcompat.app.d.a_2(StoreActivity.this)
                    .a("Order ID")
                    .b(purchase.a())
                    .a("OK", null)
                    .c();
        }
    }

    @Override
    protected int getNavigationId() {
        return AppResources.id.nav_premium;
    }

    @Override
    protected void restorePurchaseState() {
        super.restorePurchaseState();

        if (config.debugPremium) premium = true;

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
     * Shows one of three states: premium (check icon and thanks), billing unavailable (warning
     * that opens the Play Store), or prices. If the best promo flag is on, the promo flag is not
     * checked even when the best price is null.
     */
    private void updatePriceView() {
        if (premium) {
            buyButton.setImageResource(AppResources.drawable.check_circle);
            priceText.setText(AppResources.string.thanks);
            fullPriceText.setVisibility(View.GONE);
        } else if (iabNotAvailable) {
            // The Context overload is used below API 23 because the single-argument
            // setTextAppearance exists only from API 23.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                priceText.setTextAppearance(this, AppResources.style.RedWarningFont);
            } else {
                priceText.setTextAppearance(AppResources.style.RedWarningFont);
            }
            buyButton.setImageResource(AppResources.drawable.alert_outline);
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the Play Store entry for the Google Play services package.
                    PlayStoreLinks.open(StoreActivity.this, "com.google.android.gms", isPlayStoreAvailable());
                }
            });
            priceText.setText(AppResources.string.iab_not_available);
            priceText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PlayStoreLinks.open(StoreActivity.this, "com.google.android.gms", isPlayStoreAvailable());
                }
            });
            fullPriceText.setVisibility(View.GONE);
        } else {
            String price = getRegularPrice();
            priceText.setText(price);

            if (remoteConfig.e("premium_best_promo_activated")) {
                String bestPrice = getBestPromoPrice();
                // A discount is shown only if it differs from the regular price; for example
                // regular 4.99 and best 1.99 shows 4.99 highlighted above 1.99.
                if (bestPrice != null && !bestPrice.equals(price)) {
                    fullPriceText.setText(price);
                    fullPriceText.setVisibility(View.VISIBLE);
                    ViewEffects.highlight(fullPriceText);

                    priceText.setText(bestPrice);
                }
            } else if (remoteConfig.e("premium_promo_activated")) {
                String promo = getPromoPrice();
                if (promo != null && !promo.equals(price)) {
                    fullPriceText.setText(price);
                    fullPriceText.setVisibility(View.VISIBLE);
                    ViewEffects.highlight(fullPriceText);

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
        // While loading, the content view is disabled and the wait dots are shown.
        contentView.setEnabled(!value);
        waitDotsText.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    // Callback for when a purchase is finished
    @Override
    public void onPurchaseResult(List<h> purchases, boolean payloadError) {
        super.onPurchaseResult(purchases, payloadError);

        setLoading(false);

        if (purchaseStarted) {
            // A payload error shows an error dialog and ends handling before any purchase is
            // checked.
            if (payloadError) {
                logEvent("buy", "result", "payload-error", "store");
                new androidx.appcompat.app.d.a_2(this)
                        .a(getString(AppResources.string.error))
                        .a(AppResources.string.purchase_error)
                        .a("OK", null)
                        .c();
                setLoading(false);
                return;
            }

            if (purchases != null) {
                for (h purchase : purchases) {
                    // A purchase counts only if it equals one of the three known purchases; the
                    // first match marks premium, saves the state, refreshes the views and returns.
                    // If nothing matches, no dialog is shown.
                    if (purchase.equals(getPremiumPurchase()) || purchase.equals(getPromoPurchase()) || purchase.equals(getBestPromoPurchase())) {
                        logEvent("buy", "result", "success", "store");
                        new androidx.appcompat.app.d.a_2(this)
                                .a(getString(AppResources.string.thanks))
                                .b(getString(AppResources.string.thanks_premium_version) + " \uD83D\uDC4D")
                                .a("OK", null)
                                .c();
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
            // Results that arrive when no purchase was started only refresh the purchase state.
            restorePurchaseState();
        }
    }

    @Override
    public void onPurchaseCancelled() {
        // A cancel only clears the loading state and logs the event; no dialog is shown.
        setLoading(false);
        logEvent("buy", "result", "cancel", "store");
    }

    @Override
    public void onPurchaseFailed() {
        logEvent("buy", "result", "failure", "store");
        setLoading(false);
        new androidx.appcompat.app.d.a_2(this)
                .a(getString(AppResources.string.error))
                .b(getString(AppResources.string.purchase_error) + ". " + getString(AppResources.string.contact_us))
                .a("OK", null)
                .c();
    }
}
