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

import common.core.utils.AppLog;

import com.obrara.smileyapplibrary.ColorIds;
import com.obrara.smileyapplibrary.DrawableRes;
import com.obrara.smileyapplibrary.IdRes;
import com.obrara.smileyapplibrary.ImageLoader;
import com.obrara.smileyapplibrary.LayoutIds;
import com.obrara.smileyapplibrary.SmileyApplication;
import com.obrara.smileyapplibrary.StringRes;
import com.obrara.smileyapplibrary.StyleRes;
import com.obrara.smileyapplibrary.billing.Purchase;
import com.obrara.smileyapplibrary.events.FullVersionUpdatedEvent;
import com.obrara.smileyapplibrary.events.PurchaseCancelledEvent;
import com.obrara.smileyapplibrary.events.PurchaseErrorEvent;
import com.obrara.smileyapplibrary.model.AdPlacement2;
import com.obrara.smileyapplibrary.model.BoxType;
import com.obrara.smileyapplibrary.util.ClipboardUtils;
import com.obrara.smileyapplibrary.util.ErrorLogger;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Premium purchase screen. It shows one of two offer layouts chosen at random and launches the
 * full-version purchase. Once the app is in full version, it switches to a thank-you state with
 * the order id.
 */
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
    BoxType selectedBox;
    ViewGroup priceTagLayout;
    ProgressBar loadingBar;
    ViewGroup thanksFullVersionLayout;
    TextView thanksFullVersionText, thanksSupportText, transactionIdText;
    ScrollView scrollView;
    View mainContainer;

    private ImageView packageImage;

    /**
     * 0 when offer option one is shown, 1 for option two. It goes into the "click-buy" tracking
     * label.
     */
    private int screenIndex;
    /**
     * Set when this screen launches a purchase. The error and full-version handlers show their
     * result dialogs only while it is true, so billing events that this screen did not start
     * produce no dialog.
     */
    boolean purchaseInProgress;

    @Override
    public AdPlacement2 getScreenType() {
        return AdPlacement2.PREMIUM;
    }

    @Override
    protected int getNavigationId() {
        return IdRes.nav_premium;
    }

    /**
     * Copies the order id of the held purchase. Does nothing when no purchase is held.
     */
    public void clickThanks(final View view) {
        // Precedence is fullFullPurchase, then fullPurchase, then fullPromoPurchase. The same
        // order is used in clickUnlock and updatePurchaseState.
        Purchase purchase = getBillingManager().fullFullPurchase != null ? getBillingManager().fullFullPurchase : getBillingManager().fullPurchase != null ? getBillingManager().fullPurchase : getBillingManager().fullPromoPurchase;
        if (purchase != null) {
            ClipboardUtils.copyToClipboard(this, "Transaction ID", purchase.getOrderId());
            ErrorLogger.showMessageRes(this, StringRes.transaction_id_copied_to_clipboard, "PremiumScreenActivity.clickThanks");
        }
    }

    /**
     * Below full version this starts a purchase. In full version it only shows the order id of the
     * held purchase.
     */
    public void clickUnlock(final View view) {
        if (SmileyApplication.billingDisconnected) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Error");
            builder.setMessage("Billing service not connected. Please restart the app and try again.");
            builder.setPositiveButton(StringRes.OK, null);
            builder.show();
        }

        if (!SmileyApplication.isFullVersion) {
            // Label example: "screen-0_box-MULTIPLE_GIF", or just "screen-1" while no box has been
            // chosen.
            trackEvent("buy", "click-buy", "screen-" + screenIndex + (selectedBox == null ? "" : "_box-" + selectedBox.name()));
            // The spinner hides the price and disables the unlock area until a cancel, error or
            // full-version event turns it off.
            setLoading(true);
            purchaseInProgress = true;
            try {
                // The purchase target depends on whether the premium promo is active.
                getBillingManager().launchPurchase(this, getApiKeyFor(isPremiumPromoActivated(), false));
            } catch (Exception exception) {
                AppLog.logException(this, "StoreActivity onCreate", exception);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("In-app issue");
                builder.setMessage(exception.getMessage());
                builder.show();
            }
        } else {
            trackEvent("buy", "info-buy", "full");
            Purchase purchase = getBillingManager().fullFullPurchase != null ? getBillingManager().fullFullPurchase : getBillingManager().fullPurchase != null ? getBillingManager().fullPurchase : getBillingManager().fullPromoPurchase;
            if (purchase != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Order ID");
                builder.setMessage(purchase.getOrderId());
                builder.setPositiveButton(StringRes.OK, null);
                builder.show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Purchase results come back under request code 2001. A null result is only logged and not
        // passed to the billing manager.
        if (requestCode == 2001) {
            if (data == null) {
                AppLog.logError(this, "onActivityResult", "data is null");
            } else {
                getBillingManager().handlePurchaseResult(this, data);
            }
        }
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        // Setup goes through initActivity rather than a direct super.onCreate call, which is why
        // the MissingSuperCall lint check is suppressed.
        super.initActivity(savedInstanceState, !isSubScreen());

        applyTransparentStatusBar();

        setContentLayout(LayoutIds.activity_premium_screen, StringRes.premium_version);

        // bindViews must run first, because both following calls use the fields it sets.
        bindViews();
        chooseOfferOption();
        updatePurchaseState();
    }


    /**
     * A cancelled purchase only clears the flag and the spinner; no dialog is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessagePurchaseCancelledEvent(PurchaseCancelledEvent event) {
        AppLog.logDebug("TAG_PremiumScreenActivity", "onMessagePurchaseCancelledEvent");
        purchaseInProgress = false;
        setLoading(false);
        trackEvent("buy", "result", "cancel");
    }

    /**
     * Failure is tracked and the spinner cleared in every case, but the error dialog appears only
     * for a purchase launched here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessagePurchaseErrorEvent(PurchaseErrorEvent event) {
        AppLog.logDebug("TAG_PremiumScreenActivity", "onMessagePurchaseErrorEvent");
        trackEvent("buy", "result", "failure");
        setLoading(false);
        if (purchaseInProgress) {
            purchaseInProgress = false;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(StringRes.error));
            builder.setMessage(getString(StringRes.purchase_error) + ". " + getString(StringRes.contact_us));
            builder.setPositiveButton(StringRes.OK, null);
            builder.show();
        }
    }

    /**
     * The success dialog needs both a purchase launched here and the app now in full version.
     * updatePurchaseState always runs, so the screen follows the current state even for events
     * from elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageUpdateFullVersionEvent(FullVersionUpdatedEvent event) {
        AppLog.logDebug("TAG_PremiumScreenActivity", "onMessageUpdateFullVersionEvent");

        setLoading(false);
        if (purchaseInProgress) {
            purchaseInProgress = false;
            if (SmileyApplication.isFullVersion) {
                trackEvent("buy", "result", "success");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(StringRes.thanks));
                builder.setMessage(getString(StringRes.thanks_premium_version) + " 👍");
                builder.setPositiveButton(StringRes.OK, null);
                builder.show();
            }
        }
        updatePurchaseState();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so events posted while the screen is stopped
        // are not delivered here. Register and unregister must stay paired, since EventBus rejects
        // a second registration.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void bindViews() {
        mainContainer = findViewById(IdRes.main_container);
        scrollView = (ScrollView) findViewById(IdRes.scroll_view);
        offerText = (TextView) findViewById(IdRes.offer_txt);
        unlockPremiumText = (TextView) findViewById(IdRes.unlock_premium_txt);
        toolbar = (Toolbar) findViewById(IdRes.toolbar);
        discountTagText = (TextView) findViewById(IdRes.discount_tag_txt);

        promoTagLayout = (RelativeLayout) findViewById(IdRes.promo_tag_layout);
        premiumVersionText = (TextView) findViewById(IdRes.premium_version_txt);
        unlockIcon = (ImageView) findViewById(IdRes.unlock_icon_img);

        priceTagText = (TextView) findViewById(IdRes.price_tag_txt);

        phoneAdsLayout = (LinearLayout) findViewById(IdRes.phone_ads_layout);
        unlimitedWhatsappLayout = (LinearLayout) findViewById(IdRes.unlimited_whatsapp_layout);
        bottomBox1Layout = (LinearLayout) findViewById(IdRes.bottom_box1_layout);
        bottomBox2Layout = (LinearLayout) findViewById(IdRes.bottom_box2_layout);
        premiumOptionsLayout = (LinearLayout) findViewById(IdRes.premium_options_layout);

        offersOptionOneLayout = (RelativeLayout) findViewById(IdRes.offers_option_one_layout);
        offersOptionTwoLayout = (LinearLayout) findViewById(IdRes.offers_option_two_layout);
        unlockPremiumLayout = (RelativeLayout) findViewById(IdRes.unlock_premium_layout);

        // These container fields are bound to the same view ids as bottomBox1Layout and
        // bottomBox2Layout, so each pair refers to one view.
        bottomBox1ContainerLayout = (LinearLayout) findViewById(IdRes.bottom_box1_layout);
        bottomBox1Image = (ImageView) findViewById(IdRes.bottom_box1_image);
        bottomBox1Title = (TextView) findViewById(IdRes.bottom_box1_title);
        bottomBox1Desc = (TextView) findViewById(IdRes.bottom_box1_desc);
        bottomBox2ContainerLayout = (LinearLayout) findViewById(IdRes.bottom_box2_layout);
        bottomBox2Image = (ImageView) findViewById(IdRes.bottom_box2_image);
        bottomBox2Title = (TextView) findViewById(IdRes.bottom_box2_title);
        bottomBox2Desc = (TextView) findViewById(IdRes.bottom_box2_desc);

        // "FFC700" inside the HTML string resource is swapped for the highlight colour before
        // parsing. The whole markup is then upper-cased, tags included.
        offerText.setText(Html.fromHtml(getString(StringRes.unlock_all_features_for_life_with).replace("FFC700", getString(StringRes.for_life_color_highlight)).toUpperCase()), TextView.BufferType.SPANNABLE);

        unlockPremiumText.setText(Html.fromHtml(getString(StringRes.unlock_premium_for_life).replace("FFC700", getString(StringRes.for_life_color_highlight)).toUpperCase()), TextView.BufferType.SPANNABLE);

        thanksSupportText = (TextView) findViewById(IdRes.thanks_support_developers_txt);
        transactionIdText = (TextView) findViewById(IdRes.text_transaction_id);
        thanksFullVersionLayout = (ViewGroup) findViewById(IdRes.thanks_full_version_layout);
        thanksFullVersionText = (TextView) findViewById(IdRes.text_thanks_full_version);
        priceTagLayout = (ViewGroup) findViewById(IdRes.price_tag_layout);

        loadingBar = (ProgressBar) findViewById(IdRes.avloading);

        // Start state: price shown, spinner hidden.
        priceTagLayout.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);

        packageImage = (ImageView) findViewById(IdRes.image_package);
        ImageLoader.with(packageImage).G().P0(128).u0(DrawableRes.premium_diamond).q0(packageImage);

        // In debug mode, tapping the premium title runs the debug action.
        if (SmileyApplication.debugMode) {
            premiumVersionText.setOnClickListener(view -> onDebugClick());
        }
    }

    /**
     * The three views always change together; the unlock area is disabled while loading so it
     * cannot be tapped twice.
     */
    private void setLoading(boolean loading) {
        loadingBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        priceTagLayout.setVisibility(loading ? View.GONE : View.VISIBLE);
        unlockPremiumLayout.setEnabled(!loading);
    }

    private int clickCount;

    // Sends diagnostic information on the second long press
    private void showDeviceInfo() {
        // The counter is never reset, so only the second long press sends the report; later
        // presses send nothing.
        clickCount++;
        if (clickCount == 2) {
            String installer = "";
            try {
                // If the installer lookup throws, the installer is left empty.
                installer = this.getPackageManager().getInstallerPackageName(this.getPackageName());
            } catch (Throwable e) {
                // ignoring
            }

            // Here fullPurchase is checked first and is listed without an order id.
            String message = "Full version: " + SmileyApplication.isFullVersion +
                    "\nBilling available:" + SmileyApplication.billingDisconnected +
                    "\nPurchase: " + (getBillingManager().fullPurchase != null ? "fullPurchase" :
                            getBillingManager().fullFullPurchase != null ? "fullFullPurchase " + getBillingManager().fullFullPurchase.getOrderId() :
                                    getBillingManager().fullPromoPurchase != null ? "fullPromoPurchase" + getBillingManager().fullPromoPurchase.getOrderId() :
                                            "none") +
                    "\nInstaller: " + installer + " / " + "" +
                    "\nDevice:" + Build.MANUFACTURER + " / " + Build.DEVICE + " / " + Build.MODEL +
                    "\nApp version:" + getAppVersion();
            sendDebugPremiumEmail(message);
        }
    }

    /**
     * The option-one percentage is compared with nextInt(100), which gives 0 to 99. With 30,
     * option one shows about 30% of the time; 100 or more always picks it, and 0 or less never
     * does.
     */
    private void chooseOfferOption() {
        long chance = getOptionOnePercentage();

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

        // One draw picks the box. With chance1 = 40 and chance2 = 30: 0 to 39 gives MULTIPLE_GIF,
        // 40 to 69 gives MULTIPLE_SAVE_GALLERY, and 70 to 99 gives GIF_SAVE_GALLERY. If the two
        // sum to 100 or more, GIF_SAVE_GALLERY never appears.
        int randomValue = new Random().nextInt(100);

        long chance1 = getMultipleGifPercentage();
        long chance2 = getMultipleSaveGalleryPercentage();

        if (randomValue < chance1)
            setBoxContent(BoxType.MULTIPLE_GIF);
        else if (randomValue < chance1 + chance2)
            setBoxContent(BoxType.MULTIPLE_SAVE_GALLERY);
        else
            setBoxContent(BoxType.GIF_SAVE_GALLERY);

        // In debug mode, tapping box 2 cycles through the three box types and tapping the ads row
        // switches to option two. Otherwise, a long press on box 2 counts toward the device
        // report.
        if (SmileyApplication.debugMode) {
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
            bottomBox2ContainerLayout.setOnLongClickListener(v -> {
                showDeviceInfo();
                // Returning false reports the long click as not consumed.
                return false;
            });
        }
    }

    private void showOptionTwo() {
        offersOptionTwoLayout.setVisibility(View.VISIBLE);
        offersOptionOneLayout.setVisibility(View.GONE);

        // The white background is set only here and is not undone when debug mode switches back to
        // option one.
        premiumOptionsLayout.setBackgroundColor(Color.WHITE);

        if (SmileyApplication.debugMode) {
            // In debug mode, tapping the package image switches to option one. Otherwise, a long
            // press counts toward the device report.
            packageImage.setOnClickListener(v -> showOptionOne());
        } else {
            packageImage.setOnLongClickListener(v -> {
                showDeviceInfo();
                return false;
            });
        }
    }

    private void setBoxContent(BoxType boxType) {

        // Recorded before the views change, so the tracking label and the debug cycle always see
        // the box on screen.
        selectedBox = boxType;

        switch (boxType) {

            case MULTIPLE_GIF:
                bottomBox1Image.setImageResource(DrawableRes.ic_illustration_multipleselection_small);
                bottomBox1Title.setText(StringRes.multiple_selection);
                bottomBox1Desc.setText(StringRes.send_up_to_12_stickers_at_a_time);

                bottomBox2Image.setImageResource(DrawableRes.ic_illustration_gifs);
                bottomBox2Title.setText(StringRes.unlock_gifs);
                bottomBox2Desc.setText(StringRes.x_gif_smileys_available_for_you);
                break;

            case MULTIPLE_SAVE_GALLERY:
                bottomBox1Image.setImageResource(DrawableRes.ic_illustration_multipleselection_small);
                bottomBox1Title.setText(StringRes.multiple_selection);
                bottomBox1Desc.setText(StringRes.send_up_to_12_stickers_at_a_time);

                bottomBox2Image.setImageResource(DrawableRes.ic_illustration_save_gallery);
                bottomBox2Title.setText(StringRes.save_to_gallery);
                bottomBox2Desc.setText(StringRes.save_stickers_to_your_gallery);
                break;

            case GIF_SAVE_GALLERY:
                bottomBox1Image.setImageResource(DrawableRes.ic_illustration_gifs);
                bottomBox1Title.setText(StringRes.unlock_gifs);
                bottomBox1Desc.setText(StringRes.x_gif_smileys_available_for_you);

                bottomBox2Image.setImageResource(DrawableRes.ic_illustration_save_gallery);
                bottomBox2Title.setText(StringRes.save_to_gallery);
                bottomBox2Desc.setText(StringRes.save_stickers_to_your_gallery);
                break;
        }
    }

    /**
     * Three states: full version (thanks and order id), billing disconnected (warning in place of
     * price), or purchasable (price, possibly promo).
     */
    @SuppressLint("SetTextI18n")
    private void updatePurchaseState() {
        if (SmileyApplication.isFullVersion) {
            // INVISIBLE rather than GONE, so the offer text keeps its space in the layout.
            offerText.setVisibility(View.INVISIBLE);
            unlockPremiumLayout.setVisibility(View.GONE);
            promoTagLayout.setVisibility(View.GONE);

            thanksSupportText.setVisibility(View.GONE);
            thanksFullVersionLayout.setVisibility(View.VISIBLE);
            thanksFullVersionText.setText(getString(StringRes.thank_you_for_your_support) + " 👍");

            Purchase purchase = getBillingManager().fullFullPurchase != null ? getBillingManager().fullFullPurchase : getBillingManager().fullPurchase != null ? getBillingManager().fullPurchase : getBillingManager().fullPromoPurchase;
            // The transaction id is only shown when a purchase object is held.
            if (purchase != null) {
                transactionIdText.setVisibility(View.VISIBLE);
                transactionIdText.setText(purchase.getOrderId());
            }
        } else {
            if (SmileyApplication.billingDisconnected) {
                // The setTextAppearance(int) overload exists only from API 23; older versions need
                // the Context overload.
                if (Build.VERSION.SDK_INT < 23) {
                    unlockPremiumText.setTextAppearance(this, StyleRes.RedWarningFont);
                } else {
                    unlockPremiumText.setTextAppearance(StyleRes.RedWarningFont);
                }

                unlockIcon.setImageResource(DrawableRes.alert_outline);
                // Tapping the unlock area now prompts for the billing services instead.
                unlockPremiumLayout.setOnClickListener(v -> promptForGoogleServices());
                // The message depends on which store the app uses.
                unlockPremiumText.setText(usesHuaweiStore() ? StringRes.hms_not_available : StringRes.iab_not_available);
                priceTagLayout.setVisibility(View.GONE);
                unlockPremiumLayout.setBackgroundColor(ContextCompat.getColor(this, ColorIds.light_gray_color));
            } else {
                // The "full_full" price is shown by default. The promo "full" price replaces it,
                // and the promo tag appears, only when the promo is active and that price is
                // non-null and different.
                String originalPrice = getBillingManager().getPrice("full_full");
                priceTagText.setText(originalPrice);
                if (isPremiumPromoActivated()) {
                    String currentPrice = getBillingManager().getPrice("full");

                    if (currentPrice != null && !currentPrice.equals(originalPrice)) {
                        priceTagText.setText(currentPrice);
                        promoTagLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
