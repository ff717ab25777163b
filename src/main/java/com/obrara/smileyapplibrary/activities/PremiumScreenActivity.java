/*
 * Shows the premium upgrade screen: it picks one of two offer layouts at random, starts the store
 * purchase, and shows either the price or a thank-you panel with the order ID. onCreate binds the
 * views, picks the layout and calls updatePurchaseState once. Purchase outcomes come back as
 * EventBus events, which are received only between onStart and onStop. The purchaseInProgress
 * flag, set when Unlock is clicked, decides whether a result dialog is shown, so results for
 * purchases not started here only refresh the panel. Whenever a purchase is shown,
 * fullFullPurchase wins over fullPurchase, which wins over promoPurchase.
 */
package com.obrara.smileyapplibrary.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import core.lib.utils.AppLog;

import com.obrara.smileyapplibrary.R;
import com.bumptech.glide.Glide;
import com.obrara.smileyapplibrary.SmileyApplication;
import com.obrara.smileyapplibrary.billing.BillingPurchase;
import com.obrara.smileyapplibrary.events.FullVersionUpdatedEvent;
import com.obrara.smileyapplibrary.events.PurchaseCancelledEvent;
import com.obrara.smileyapplibrary.events.PurchaseErrorEvent;
import com.obrara.smileyapplibrary.analytics.ScreenName;
import com.obrara.smileyapplibrary.model.BoxType;
import com.obrara.smileyapplibrary.util.ClipboardUtils;
import com.obrara.smileyapplibrary.util.ErrorLogger;
import com.obrara.smileyapplibrary.remoteconfig.AdConfig;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PremiumScreenActivity extends NavigationDrawerActivity {

    Toolbar toolbar;
    TextView discountTagText, premiumVersionText;
    ImageView unlockIcon;
    TextView priceTagText;

    LinearLayout premiumOptionsLayout;
    RelativeLayout offersOptionOneLayout, unlockPremiumLayout;
    LinearLayout offersOptionTwoLayout, phoneAdsLayout, unlimitedWhatsappLayout, bottomBox1Layout, bottomBox2Layout;
    RelativeLayout promoTagLayout;
    TextView offerText, unlockPremiumText;

    LinearLayout bottomBox1ContainerLayout, bottomBox2ContainerLayout;
    ImageView bottomBox1Image, bottomBox2Image;
    TextView bottomBox1Title, bottomBox1Desc, bottomBox2Title, bottomBox2Desc;
    /**
     * Box pair currently shown in the option-one layout; set only by setBoxContent and added to
     * the buy analytics label. It stays null when option two was chosen.
     */
    BoxType selectedBox;
    ViewGroup priceTagLayout;
    ProgressBar loadingBar;
    ViewGroup thanksFullVersionLayout;
    TextView thanksFullVersionText, thanksSupportText, transactionIdText;
    ScrollView scrollView;
    View mainContainer;

    private ImageView packageImage;

    /**
     * 0 when option one was shown, 1 for option two; used only in the analytics label of the buy
     * click.
     */
    private int screenIndex;
    /**
     * True from an Unlock click until a cancel, error or full-version event arrives; result
     * dialogs are shown only while it is set.
     */
    boolean purchaseInProgress;

    @Override
    public ScreenName getAnalyticsMode() {
        return ScreenName.PREMIUM;
    }

    @Override
    protected int getNavigationId() {
        return R.id.nav_premium;
    }

    /**
     * Copies the order ID of the first purchase found (fullFullPurchase, then fullPurchase, then
     * promoPurchase) and confirms with a message. Does nothing when no purchase is recorded.
     */
    public void clickThanks(final View view) {
        BillingPurchase purchase = getAppState().fullFullPurchase != null ? getAppState().fullFullPurchase : getAppState().fullPurchase != null ? getAppState().fullPurchase : getAppState().promoPurchase;
        if (purchase != null) {
            ClipboardUtils.copyToClipboard(this, "Transaction ID", purchase.getOrderId());
            ErrorLogger.showMessageRes(this, R.string.transaction_id_copied_to_clipboard, "PremiumScreenActivity.clickThanks");
        }
    }

    public void clickUnlock(final View view) {
        // The warning dialog does not return early: the code below still runs, so the purchase
        // flow is attempted anyway when the app is not full version.
        if (SmileyApplication.billingDisconnected) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Error");
            builder.setMessage("Billing service not connected. Please restart the app and try again.");
            builder.setPositiveButton(R.string.OK, null);
            builder.show();
        }

        if (!SmileyApplication.isFullVersion) {
            // The label joins screen and box, for example "screen-0_box-MULTIPLE_GIF"; with option
            // two it is just "screen-1".
            trackEvent("buy", "click-buy", "screen-" + screenIndex + (selectedBox == null ? "" : "_box-" + selectedBox.name()));
            // The spinner replaces the price tag and Unlock is disabled until one of the purchase
            // events calls setLoading(false).
            setLoading(true);
            purchaseInProgress = true;
            try {
                // The key passed depends on whether the promo is active, so the promo price is
                // bought when it is on.
                getAppState().launchBillingFlow(this, getApiKeyFor(isPremiumPromoActivated(), false));
            } catch (Exception exception) {
                AppLog.logException(this, "StoreActivity onCreate", exception);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("In-app issue");
                builder.setMessage(exception.getMessage());
                builder.show();
            }
        } else {
            // Already full version: the Unlock tap only shows the order ID of the preferred
            // purchase, if any.
            trackEvent("buy", "info-buy", "full");
            BillingPurchase purchase = getAppState().fullFullPurchase != null ? getAppState().fullFullPurchase : getAppState().fullPurchase != null ? getAppState().fullPurchase : getAppState().promoPurchase;
            if (purchase != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Order ID");
                builder.setMessage(purchase.getOrderId());
                builder.setPositiveButton(R.string.OK, null);
                builder.show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 2001 are forwarded to the app state; a null Intent is
        // logged and dropped.
        if (requestCode == 2001) {
            if (data == null) {
                AppLog.error(this, "onActivityResult", "data is null");
            } else {
                getAppState().handleActivityResult(this, data);
            }
        }
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        // Calls initActivity rather than super.onCreate, which is why the missing-super lint
        // warning is suppressed.
        super.initActivity(savedInstanceState, !isFullScreen());

        applyTransparentStatusBar();

        // The layout must be set before bindViews, because findViewById returns nothing until it
        // is inflated.
        setContentLayout(R.layout.activity_premium_screen, R.string.premium_version);

        // bindViews must run before chooseOfferOption and updatePurchaseState, since both use the
        // bound fields.
        bindViews();
        chooseOfferOption();
        updatePurchaseState();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessagePurchaseCancelledEvent(PurchaseCancelledEvent event) {
        AppLog.debug("TAG_PremiumScreenActivity", "onMessagePurchaseCancelledEvent");
        // A cancel needs no dialog, so the flag is just cleared and the price tag shown again.
        purchaseInProgress = false;
        setLoading(false);
        trackEvent("buy", "result", "cancel");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessagePurchaseErrorEvent(PurchaseErrorEvent event) {
        AppLog.debug("TAG_PremiumScreenActivity", "onMessagePurchaseErrorEvent");
        trackEvent("buy", "result", "failure");
        setLoading(false);
        // A failure is always tracked and ends the spinner, but the error dialog appears only if
        // the purchase was started from this screen.
        if (purchaseInProgress) {
            purchaseInProgress = false;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.error));
            builder.setMessage(getString(R.string.purchase_error) + ". " + getString(R.string.contact_us));
            builder.setPositiveButton(R.string.OK, null);
            builder.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageUpdateFullVersionEvent(FullVersionUpdatedEvent event) {
        AppLog.debug("TAG_PremiumScreenActivity", "onMessageUpdateFullVersionEvent");

        // The full-version state can change without a purchase here, so the panel is refreshed in
        // every case. The thanks dialog appears only for a purchase started on this screen that
        // made the app full version.
        setLoading(false);
        if (purchaseInProgress) {
            purchaseInProgress = false;
            if (SmileyApplication.isFullVersion) {
                trackEvent("buy", "result", "success");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.thanks));
                builder.setMessage(getString(R.string.thanks_premium_version) + " 👍");
                builder.setPositiveButton(R.string.OK, null);
                builder.show();
            }
        }
        updatePurchaseState();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits event delivery to when the
        // screen is visible. Events sent while it is stopped are not received here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void bindViews() {
        mainContainer = findViewById(R.id.main_container);
        scrollView = findViewById(R.id.scroll_view);
        offerText = findViewById(R.id.offer_txt);
        unlockPremiumText = findViewById(R.id.unlock_premium_txt);
        toolbar = findViewById(R.id.toolbar);
        discountTagText = findViewById(R.id.discount_tag_txt);

        promoTagLayout = findViewById(R.id.promo_tag_layout);
        premiumVersionText = findViewById(R.id.premium_version_txt);
        unlockIcon = findViewById(R.id.unlock_icon_img);

        priceTagText = findViewById(R.id.price_tag_txt);

        phoneAdsLayout = findViewById(R.id.phone_ads_layout);
        unlimitedWhatsappLayout = findViewById(R.id.unlimited_whatsapp_layout);
        bottomBox1Layout = findViewById(R.id.bottom_box1_layout);
        bottomBox2Layout = findViewById(R.id.bottom_box2_layout);
        premiumOptionsLayout = findViewById(R.id.premium_options_layout);

        offersOptionOneLayout = findViewById(R.id.offers_option_one_layout);
        offersOptionTwoLayout = findViewById(R.id.offers_option_two_layout);
        unlockPremiumLayout = findViewById(R.id.unlock_premium_layout);

        // Reads the same view id as bottomBox1Layout, so both fields refer to one view; the same
        // holds for box 2.
        bottomBox1ContainerLayout = findViewById(R.id.bottom_box1_layout);
        bottomBox1Image = findViewById(R.id.bottom_box1_image);
        bottomBox1Title = findViewById(R.id.bottom_box1_title);
        bottomBox1Desc = findViewById(R.id.bottom_box1_desc);
        bottomBox2ContainerLayout = findViewById(R.id.bottom_box2_layout);
        bottomBox2Image = findViewById(R.id.bottom_box2_image);
        bottomBox2Title = findViewById(R.id.bottom_box2_title);
        bottomBox2Desc = findViewById(R.id.bottom_box2_desc);

        // Each literal "FFC700" in the string resource is replaced by the highlight string, then
        // the text is upper-cased and parsed as HTML so the highlight shows as styled spans.
        offerText.setText(Html.fromHtml(getString(R.string.unlock_all_features_for_life_with).replace("FFC700", getString(R.string.for_life_color_highlight)).toUpperCase()), TextView.BufferType.SPANNABLE);

        unlockPremiumText.setText(Html.fromHtml(getString(R.string.unlock_premium_for_life).replace("FFC700", getString(R.string.for_life_color_highlight)).toUpperCase()), TextView.BufferType.SPANNABLE);

        thanksSupportText = findViewById(R.id.thanks_support_developers_txt);
        transactionIdText = findViewById(R.id.text_transaction_id);
        thanksFullVersionLayout = findViewById(R.id.thanks_full_version_layout);
        thanksFullVersionText = findViewById(R.id.text_thanks_full_version);
        priceTagLayout = findViewById(R.id.price_tag_layout);

        loadingBar = findViewById(R.id.avloading);

        priceTagLayout.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);

        packageImage = findViewById(R.id.image_package);
        // Loads the drawable as an animated GIF, sized to 128 pixels.
        Glide.with(packageImage).asGif().override(128).load(R.drawable.premium_diamond).into(packageImage);

        if (SmileyApplication.debugMode) {
            premiumVersionText.setOnClickListener(view -> getAppState().debugConsumePremium(this));
        }
    }

    /**
     * Loading and the price tag are mutually exclusive: true shows the spinner, hides the price
     * and disables Unlock; false reverses all three.
     */
    private void setLoading(boolean loading) {
        loadingBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        priceTagLayout.setVisibility(loading ? View.GONE : View.VISIBLE);
        unlockPremiumLayout.setEnabled(!loading);
    }

    /**
     * Counts long presses across the activity's life; only the press that takes it to exactly 2
     * sends the report, and later presses do nothing.
     */
    private int clickCount;

    // Sends diagnostic information on the second long press
    private void showDeviceInfo() {
        clickCount++;
        if (clickCount == 2) {
            String installer = "";
            try {
                // Any failure while reading the installer is ignored, leaving an empty string in
                // the report.
                installer = this.getPackageManager().getInstallerPackageName(this.getPackageName());
            } catch (Throwable e) {
                // ignoring
            }

            String message = "Full version: " + SmileyApplication.isFullVersion +
                    "\nBilling available:" + SmileyApplication.billingDisconnected +
                    "\nPurchase: " + (getAppState().fullPurchase != null ? "fullPurchase" :
                            getAppState().fullFullPurchase != null ? "fullFullPurchase " + getAppState().fullFullPurchase.getOrderId() :
                                    getAppState().promoPurchase != null ? "fullPromoPurchase" + getAppState().promoPurchase.getOrderId() :
                                            "none") +
                    "\nInstaller: " + installer + " / " + "" +
                    "\nDevice:" + Build.MANUFACTURER + " / " + Build.DEVICE + " / " + Build.MODEL +
                    "\nApp version:" + getAppVersion();
            sendDebugPremiumEmail(message);
        }
    }

    private void chooseOfferOption() {
        // nextInt(100) gives 0 to 99, so a configured chance of 30 selects option one when the
        // draw is 0 to 29, about 30% of the time. 0 always gives option two, and 100 or more
        // always gives option one.
        long chance = AdConfig.getPremiumScreenType1Percent();

        if (new Random().nextInt(100) < chance) {
            screenIndex = 0;
            showOptionOne();
        } else {
            screenIndex = 1;
            showOptionTwo();
        }
    }

    private void showOptionOne() {
        offersOptionTwoLayout.setVisibility(View.GONE);
        offersOptionOneLayout.setVisibility(View.VISIBLE);

        // One draw is split into bands: with chance1 40 and chance2 30, draws 0 to 39 give
        // MULTIPLE_GIF, 40 to 69 give MULTIPLE_SAVE_GALLERY and 70 to 99 give GIF_SAVE_GALLERY. If
        // the two chances sum to 100 or more, the last pair is never chosen.
        int randomValue = new Random().nextInt(100);

        long chance1 = AdConfig.getPremiumDialogBoxType1Percent();
        long chance2 = AdConfig.getPremiumDialogBoxType2Percent();

        if (randomValue < chance1)
            setBoxContent(BoxType.MULTIPLE_GIF);
        else if (randomValue < chance1 + chance2)
            setBoxContent(BoxType.MULTIPLE_SAVE_GALLERY);
        else
            setBoxContent(BoxType.GIF_SAVE_GALLERY);

        if (SmileyApplication.debugMode) {
            // In debug mode tapping box 2 cycles the pair MULTIPLE_GIF, MULTIPLE_SAVE_GALLERY,
            // GIF_SAVE_GALLERY and back, and tapping the ads row switches to option two.
            bottomBox2ContainerLayout.setOnClickListener(v -> {
                switch (selectedBox) {
                    case MULTIPLE_GIF:
                        setBoxContent(BoxType.MULTIPLE_SAVE_GALLERY);
                        break;
                    case MULTIPLE_SAVE_GALLERY:
                        setBoxContent(BoxType.GIF_SAVE_GALLERY);
                        break;
                    case GIF_SAVE_GALLERY:
                        setBoxContent(BoxType.MULTIPLE_GIF);
                        break;
                }
            });

            phoneAdsLayout.setOnClickListener(v -> showOptionTwo());
        } else {
            // Returning false leaves the long press unconsumed; the handler only counts presses
            // toward the diagnostic report.
            bottomBox2ContainerLayout.setOnLongClickListener(v -> {
                showDeviceInfo();
                return false;
            });
        }
    }

    private void showOptionTwo() {
        offersOptionTwoLayout.setVisibility(View.VISIBLE);
        offersOptionOneLayout.setVisibility(View.GONE);

        // The white background is set only here, so switching back to option one in debug mode
        // keeps it.
        premiumOptionsLayout.setBackgroundColor(Color.WHITE);

        if (SmileyApplication.debugMode) {
            packageImage.setOnClickListener(v -> showOptionOne());
        } else {
            packageImage.setOnLongClickListener(v -> {
                showDeviceInfo();
                return false;
            });
        }
    }

    private void setBoxContent(BoxType boxType) {

        // Recorded first so the debug cycle and the buy analytics see the pair now shown.
        selectedBox = boxType;

        // Each case fills both boxes; every pair uses two of the three features: multiple
        // selection, GIFs and save to gallery.
        switch (boxType) {

            case MULTIPLE_GIF:
                bottomBox1Image.setImageResource(R.drawable.ic_illustration_multipleselection_small);
                bottomBox1Title.setText(R.string.multiple_selection);
                bottomBox1Desc.setText(R.string.send_up_to_12_stickers_at_a_time);

                bottomBox2Image.setImageResource(R.drawable.ic_illustration_gifs);
                bottomBox2Title.setText(R.string.unlock_gifs);
                bottomBox2Desc.setText(R.string.x_gif_smileys_available_for_you);
                break;

            case MULTIPLE_SAVE_GALLERY:
                bottomBox1Image.setImageResource(R.drawable.ic_illustration_multipleselection_small);
                bottomBox1Title.setText(R.string.multiple_selection);
                bottomBox1Desc.setText(R.string.send_up_to_12_stickers_at_a_time);

                bottomBox2Image.setImageResource(R.drawable.ic_illustration_save_gallery);
                bottomBox2Title.setText(R.string.save_to_gallery);
                bottomBox2Desc.setText(R.string.save_stickers_to_your_gallery);
                break;

            case GIF_SAVE_GALLERY:
                bottomBox1Image.setImageResource(R.drawable.ic_illustration_gifs);
                bottomBox1Title.setText(R.string.unlock_gifs);
                bottomBox1Desc.setText(R.string.x_gif_smileys_available_for_you);

                bottomBox2Image.setImageResource(R.drawable.ic_illustration_save_gallery);
                bottomBox2Title.setText(R.string.save_to_gallery);
                bottomBox2Desc.setText(R.string.save_stickers_to_your_gallery);
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    private void updatePurchaseState() {
        // Full version hides the offer, Unlock and promo tag and shows the thanks panel. The
        // transaction ID line appears only when a purchase record exists.
        if (SmileyApplication.isFullVersion) {
            offerText.setVisibility(View.INVISIBLE);
            unlockPremiumLayout.setVisibility(View.GONE);
            promoTagLayout.setVisibility(View.GONE);

            thanksSupportText.setVisibility(View.GONE);
            thanksFullVersionLayout.setVisibility(View.VISIBLE);
            thanksFullVersionText.setText(getString(R.string.thank_you_for_your_support) + " 👍");

            BillingPurchase purchase = getAppState().fullFullPurchase != null ? getAppState().fullFullPurchase : getAppState().fullPurchase != null ? getAppState().fullPurchase : getAppState().promoPurchase;
            if (purchase != null) {
                transactionIdText.setVisibility(View.VISIBLE);
                transactionIdText.setText(purchase.getOrderId());
            }
        } else {
            if (SmileyApplication.billingDisconnected) {
                // Below API 23 only the overload that takes a Context exists.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    unlockPremiumText.setTextAppearance(this, R.style.RedWarningFont);
                } else {
                    unlockPremiumText.setTextAppearance(R.style.RedWarningFont);
                }

                unlockIcon.setImageResource(R.drawable.alert_outline);
                // With billing unavailable, Unlock is restyled as a grey warning whose click calls
                // promptForGoogleServices, and the price is hidden. The message depends on whether
                // the device uses the Huawei store.
                unlockPremiumLayout.setOnClickListener(v -> promptForGoogleServices());
                unlockPremiumText.setText(usesHuaweiStore() ? R.string.hms_not_available : R.string.iab_not_available);
                priceTagLayout.setVisibility(View.GONE);
                unlockPremiumLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.light_gray_color));
            } else {
                // The "full_full" price is shown by default. With the promo active and a different
                // non-null "full" price, for example 4.99 against 2.99, 2.99 is shown with the
                // promo tag. An equal or missing promo price leaves the tag hidden.
                String originalPrice = getAppState().getSkuPrice("full_full");
                priceTagText.setText(originalPrice);
                if (isPremiumPromoActivated()) {
                    String currentPrice = getAppState().getSkuPrice("full");

                    if (currentPrice != null && !currentPrice.equals(originalPrice)) {
                        priceTagText.setText(currentPrice);
                        promoTagLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
