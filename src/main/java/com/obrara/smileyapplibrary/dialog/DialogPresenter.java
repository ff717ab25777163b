/*
 * Shows the app's dialogs for a SmileyActivity and turns the user's answers into actions on that
 * activity. Answers include the premium offer, the feature lock popups, rating, new package alerts
 * and holiday animations, and they become tracking events, preference updates, billing launches,
 * rewarded ads or share chooser flows. Dialogs built here report taps through
 * activity.onDialogClick and onDialogDismiss, and handleDialogClick and handleDialogDismiss act on
 * those answers. Fragment dialogs all use the tag "fragment_notification", and showDialog and
 * showNewPackageDialog return early while one with that tag exists. detach clears the activity
 * reference, after which handleDialogClick does nothing.
 */
package com.obrara.smileyapplibrary.dialog;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import core.lib.utils.ActivityUtils;
import core.lib.utils.AppLog;
import core.lib.utils.ClickLogger;
import core.lib.utils.LanguageHelper;

import com.bumptech.glide.request.RequestOptions;
import com.obrara.smileyapplibrary.AnimationKind;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.obrara.smileyapplibrary.R;
import com.obrara.smileyapplibrary.SmileyApplication;
import com.obrara.smileyapplibrary.activities.AnimationActivity;
import com.obrara.smileyapplibrary.activities.SmileyActivity;
import com.obrara.smileyapplibrary.components.dialogs.DialogEvent;
import com.obrara.smileyapplibrary.components.dialogs.DialogManager;
import com.obrara.smileyapplibrary.components.dialogs.DialogType;
import com.obrara.smileyapplibrary.enums.ClickType;
import com.obrara.smileyapplibrary.enums.UnlockType;
import com.obrara.smileyapplibrary.fragments.DialogFragmentFactory;
import com.obrara.smileyapplibrary.fragments.PopupFragmentFactory;
import com.obrara.smileyapplibrary.listeners.DialogActionListener;
import com.obrara.smileyapplibrary.model.DownloadablePackageDefinition;
import com.obrara.smileyapplibrary.packages.PackageIconTransformation;
import com.obrara.smileyapplibrary.services.ChooserIntentShareAppLinkLockCategoryReceiver;
import com.obrara.smileyapplibrary.services.ChooserIntentShareAppLinkMultipleSelectionReceiver;
import com.obrara.smileyapplibrary.services.ChooserIntentShareAppLinkSaveGallerySelectionReceiver;
import com.obrara.smileyapplibrary.services.ChooserIntentShareAppLinkWAPackReceiver;

import java.util.List;
import java.util.Random;

public class DialogPresenter implements DialogActionListener {
    /**
     * The one activity every method reads and writes through; it is set by the constructor and
     * cleared to null by detach.
     */
    private SmileyActivity activity;

    public DialogPresenter(SmileyActivity activity){
        this.activity = activity;
    }

    @Override
    public void handleDialogClick(DialogType type, ClickType clickType, String packageId) {
        // Skips all work once detach has nulled the activity or the activity is no longer valid.
        if (activity != null && !ActivityUtils.isActivityInvalid(activity)) {
            switch (type) {
                case SHOW_RATE_DIALOG:
                    // Any click type other than BUTTON_CLICK, such as STARS_CLICK from the star
                    // row of the rating dialog, is logged as "rate-smiley-5".
                    activity.trackEvent("recommend", "rate_answer", clickType== ClickType.BUTTON_CLICK?"rate-button":
                            "rate-smiley-5");
                    activity.openRatingPage();
                    break;
                case SHOW_PREMIUM_DIALOG:
                    activity.trackEvent("buy", "ad_free_return_action", packageId);
                    // Both premium dialog types go straight to showPurchaseDialog, which launches
                    // billing without the readiness check that showPremiumDialog does.
                    showPurchaseDialog();
                    break;
                case SHOW_REGULAR_PREMIUM_DIALOG:
                    activity.trackEvent("buy", "regular_ad_free_return_action", packageId);
                    showPurchaseDialog();
                    break;
                case SHOW_NEW_PACKAGE:
                    activity.trackEvent("package", "new_package_alert_open_return", packageId);
                    activity.openPackage(packageId, false);
                    break;
                case SHOW_NEW_PACKAGE_VERSION:
                    activity.trackEvent("package", "new_package_version_alert_open_return", packageId);
                    activity.openPackage(packageId, false);
                    break;
                // Each lock case logs the click type's name first, then branches on four click
                // kinds; any other kind only gets the tracking event.
                case SHOW_LOCK_WHATSAPP:
                    activity.trackEvent("reward", "lock_whatsapp_return_action", clickType.name());
                    if (clickType.equals(ClickType.PREMIUM_CLICK)) {
                        showPremiumDialog();
                    } else if (clickType.equals(ClickType.FREE_TRY_REWARDED_INTERSTITIAL)) {
                        // Records on the activity which feature this rewarded ad is meant to
                        // unlock; it is set before the ad is shown, even when no controller exists
                        // and no ad appears.
                        activity.unlockType = UnlockType.WA_PACK;
                        if(!ActivityUtils.isActivityInvalid(activity) && activity.rewardedAdController != null)
                            activity.rewardedAdController.show(activity, "REWARDED_INTERSTITIAL_WA_PACK");
                    } else if (clickType.equals(ClickType.FREE_TRY_CLICK)) {
                        // A free try first sets the WA pack share flag to true, then asks the
                        // activity to grant the try.
                        activity.appPreferences.putBoolean("reward_share_app_wa_pack", true);
                        activity.grantWhatsAppFreeTry();
                    } else if (clickType.equals(ClickType.SHARE_CLICK)) {
                        // Read-modify-write increment with a default of 0; for example, a stored 2
                        // becomes 3 before the share chooser opens.
                        activity.appPreferences.putInt("wa_pack_share_rewards_count",
                                activity.appPreferences.getInt("wa_pack_share_rewards_count", 0) + 1);
                        shareApp(ChooserIntentShareAppLinkWAPackReceiver.class, "reward_share_app_wa_pack");
                    }
                    break;
                case SHOW_LOCK_CATEGORY:
                    activity.trackEvent("reward", "lock_category_return_action", clickType.name());
                    if (clickType.equals(ClickType.PREMIUM_CLICK)) {
                        showPremiumDialog();
                    } else if (clickType.equals(ClickType.FREE_TRY_CLICK)) {
                        // Unlike the other lock cases, the category free try writes no preference
                        // here and only calls the activity's grant method.
                        activity.grantCategoryFreeTry();
                    } else if (clickType.equals(ClickType.FREE_TRY_REWARDED_INTERSTITIAL)) {
                        activity.unlockType = UnlockType.UNLOCK_CATEGORY;
                        if(activity.rewardedAdController != null)
                            activity.rewardedAdController.show(activity, "REWARDED_INTERSTITIAL_LOCK_CAT");
                    } else if (clickType.equals(ClickType.SHARE_CLICK)) {
                        shareApp(ChooserIntentShareAppLinkLockCategoryReceiver.class, "locked_category_unlocked");
                    }
                    break;
                case SHOW_LOCK_MULTIPLE_SELECTION:
                    activity.trackEvent("reward", "lock_multiple_selection_return_action", clickType.name());
                    if (clickType.equals(ClickType.PREMIUM_CLICK)) {
                        showPremiumDialog();
                    } else if (clickType.equals(ClickType.SHARE_CLICK)) {
                        shareApp(ChooserIntentShareAppLinkMultipleSelectionReceiver.class, "reward_share_app_multiple_selection");
                    } else if (clickType.equals(ClickType.FREE_TRY_CLICK)) {
                        // Sets the share flag and adds one to the stored free-try count (a missing
                        // count reads as 0, so the first try stores 1), then grants with a null
                        // argument.
                        activity.appPreferences.putBoolean("reward_share_app_multiple_selection", true);
                        activity.appPreferences.putInt("free_tries_multiple_selection_count",
                                activity.appPreferences.getInt("free_tries_multiple_selection_count", 0) + 1);
                        activity.grantMultipleSelectionFreeTry(null);
                    } else if (clickType.equals(ClickType.FREE_TRY_REWARDED_INTERSTITIAL)) {
                        activity.unlockType = UnlockType.MULTIPLE_SELECTION;
                        if(activity.rewardedAdController != null)
                            activity.rewardedAdController.show(activity, "REWARDED_INTERSTITIAL_MULTIPLE_SELECTION");
                    }
                    break;
                case SHOW_LOCK_SAVE_GALLERY:
                    activity.trackEvent("reward", "lock_save_gallery_return_action", clickType.name());
                    if (clickType.equals(ClickType.PREMIUM_CLICK)) {
                        showPremiumDialog();
                    } else if (clickType.equals(ClickType.SHARE_CLICK)) {
                        // Every non-premium branch of this case sets the copy mode to COPY_GALLERY
                        // before sharing, granting or showing an ad.
                        activity.copyMode = SmileyActivity.CopyMode.COPY_GALLERY;
                        shareApp(ChooserIntentShareAppLinkSaveGallerySelectionReceiver.class, "reward_share_app_save_gallery");
                    } else if (clickType.equals(ClickType.FREE_TRY_CLICK)) {
                        activity.copyMode = SmileyActivity.CopyMode.COPY_GALLERY;
                        activity.appPreferences.putBoolean("reward_share_app_save_gallery", true);
                        activity.appPreferences.putInt("free_tries_save_gallery_count",
                                activity.appPreferences.getInt("free_tries_save_gallery_count", 0) + 1);
                        activity.grantSaveGalleryFreeTry();
                    } else if (clickType.equals(ClickType.FREE_TRY_REWARDED_INTERSTITIAL)) {
                        activity.copyMode = SmileyActivity.CopyMode.COPY_GALLERY;
                        activity.unlockType = UnlockType.SAVE_GALLERY;
                        // The rewarded branch counts a free try right away, before the ad is shown
                        // and whether or not a controller exists.
                        activity.appPreferences.putInt("free_tries_save_gallery_count",
                                activity.appPreferences.getInt("free_tries_save_gallery_count", 0) + 1);
                        if(activity.rewardedAdController != null)
                            activity.rewardedAdController.show(activity, "REWARDED_INTERSTITIAL_SAVE_GALLERY");
                    }
                    break;
                case SWITCH_LANGUAGE_PREMIUM_DIALOG:
                    // Each of these five cases moves to the next locale and then calls showDialog
                    // again for the matching dialog, so a new fragment is built with the new
                    // locale's strings.
                    activity.switchToNextLocale();
                    showDialog(DialogType.SHOW_PREMIUM_DIALOG);
                    break;
                case SWITCH_LANGUAGE_LOCK_CATEGORY:
                    activity.switchToNextLocale();
                    showDialog(DialogType.SHOW_LOCK_CATEGORY);
                    break;
                case SWITCH_LANGUAGE_LOCK_MULTIPLE_SELECTION:
                    activity.switchToNextLocale();
                    showDialog(DialogType.SHOW_LOCK_MULTIPLE_SELECTION);
                    break;
                case SWITCH_LANGUAGE_LOCK_SAVE_GALLERY:
                    activity.switchToNextLocale();
                    showDialog(DialogType.SHOW_LOCK_SAVE_GALLERY);
                    break;
                case SWITCH_LANGUAGE_LOCK_WHATSAPP:
                    activity.switchToNextLocale();
                    showDialog(DialogType.SHOW_LOCK_WHATSAPP);
                    break;
                case SWITCH_LANGUAGE_RATING:
                    // The rating and new package language cases set a DEBUG_ flag and switch the
                    // locale, but do not reopen any dialog here.
                    activity.appPreferences.putBoolean("DEBUG_SWITCH_LANGUAGE_RATING", true);
                    activity.switchToNextLocale();
                    break;
                case SWITCH_LANGUAGE_NEW_PACKAGE:
                    activity.appPreferences.putBoolean("DEBUG_SWITCH_LANGUAGE_NEW_PACKAGE", true);
                    activity.switchToNextLocale();
                    break;
                case SWITCH_LANGUAGE_NEW_PACKAGE_VERSION:
                    activity.appPreferences.putBoolean("DEBUG_SWITCH_LANGUAGE_NEW_PACKAGE_VERSION", true);
                    activity.switchToNextLocale();
                    break;
            }
        }
    }

    /**
     * Opens the premium screen instead of the billing flow when billing is not ready or has
     * disconnected. Otherwise it launches billing for the key chosen by the promo state. Any
     * exception is logged and shown in an alert carrying the exception message.
     */
    public void showPremiumDialog() {
        try {
            if(!SmileyApplication.billingReady || SmileyApplication.billingDisconnected) {
                activity.openPremiumScreen();
            } else {
                // getApiKeyFor receives the promo flag and false, so the purchased product follows
                // whether the premium promo is active.
                activity.getAppState().launchBillingFlow(activity, activity.getApiKeyFor(activity.isPremiumPromoActivated(), false));
            }
        } catch (Exception e) {
            // The exception goes to the log, and an alert titled "In-app issue" then shows the
            // exception's message to the user.
            AppLog.logException(activity, "SmileyAppMainActivity", e);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("In-app issue");
            builder.setMessage(e.getMessage());
            builder.show();
        }
    }

    /**
     * Unlike showPremiumDialog, this skips the billing readiness check and always calls
     * launchBillingFlow.
     */
    public void showPurchaseDialog() {
        try {
            activity.getAppState().launchBillingFlow(activity, activity.getApiKeyFor(activity.isPremiumPromoActivated(), false));
        } catch (Exception e) {
            AppLog.logException(activity, "SmileyAppMainActivity", e);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("In-app issue");
            builder.setMessage(e.getMessage());
            builder.show();
        }
    }

    @Override
    public void handleDialogDismiss(DialogType type, String data) {
        // Maps a dismissed dialog to its tracking event: "no" for the rating and premium dialogs,
        // the passed data for package alerts, "close" for lock popups. Types not listed log
        // nothing.
        switch (type) {
            case SHOW_RATE_DIALOG:
                activity.trackEvent("recommend", "rate_answer",
                        "no");
                break;
            case SHOW_PREMIUM_DIALOG:
                activity.trackEvent("buy", "ad_free_return_action",
                        "no");
                break;
            case SHOW_REGULAR_PREMIUM_DIALOG:
                activity.trackEvent("buy", "regular_ad_free_return_action",
                        "no");
                break;
            case SHOW_NEW_PACKAGE:
                activity.trackEvent("package",
                        "new_package_alert_dismiss_return", data);
                break;
            case SHOW_NEW_PACKAGE_VERSION:
                activity.trackEvent("package",
                        "new_package_version_alert_dismiss_return", data);
                break;
            case SHOW_LOCK_WHATSAPP:
                activity.trackEvent("reward", "lock_whatsapp_return_action",
                        "close");
                break;
            case SHOW_LOCK_CATEGORY:
                activity.trackEvent("reward", "lock_category_return_action",
                        "close");
                break;
            case SHOW_LOCK_MULTIPLE_SELECTION:
                activity.trackEvent("reward", "lock_multiple_selection_return_action",
                        "close");
                break;
            case SHOW_LOCK_SAVE_GALLERY:
                activity.trackEvent("reward", "lock_save_gallery_return_action",
                        "close");
                break;
        }
    }

    /**
     * Opens a plain-text share chooser with the invitation message and store link. On API 22 and
     * up, the chooser is given an IntentSender for broadcastReceiverClass, which the system fires
     * when a target is picked, and preferenceSharePrefKey is not used. Below that, the reward is
     * recorded at once by incrementing share_rewards_count and setting preferenceSharePrefKey to
     * true.
     */
    public void shareApp(Class broadcastReceiverClass, final String preferenceSharePrefKey) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        // The shared text is the invitation message, a newline, then the store link.
        sendIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.invitation_google_message) + "\n"
                + activity.getString(R.string.appStoreLink));
        sendIntent.setType("text/plain");

        // Older releases have no createChooser overload that takes an IntentSender, so they get
        // the immediate-reward branch below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Intent intent = new Intent(activity, broadcastReceiverClass);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per receiver class.
            // FLAG_MUTABLE lets the system fill in the chosen component before it sends the
            // broadcast.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            activity.startActivity(Intent.createChooser(sendIntent, activity.getResources().getText(R.string.share), pendingIntent.getIntentSender()));
        }
        else {
            // Here the reward is granted as soon as the chooser opens, whether or not the user
            // finishes sharing.
            activity.appPreferences.putInt("share_rewards_count",
                    activity.appPreferences.getInt("share_rewards_count", 0) + 1);
            activity.appPreferences.putBoolean(preferenceSharePrefKey, true);
            activity.startActivity(Intent.createChooser(sendIntent, activity.getResources().getText(R.string.share)));
        }
    }

    /**
     * prepareDialog runs for every event. showDialog still runs at the end for every type, so the
     * regular premium type goes through both DialogManager's premium flow and the premium
     * fragment. Likewise, the Christmas and New Year types get both markSpecialDialogShown and the
     * animation activity.
     */
    public void handleComponentDialog(DialogEvent event) {
        // prepareDialog runs first for every event type, before any type-specific step below.
        DialogManager.getInstance().prepareDialog(activity, event.getType());
        switch (event.getType()) {
            case SHOW_REGULAR_PREMIUM_DIALOG:
                // The premium status is reset before DialogManager starts its premium flow.
                activity.resetPremiumStatus();
                DialogManager.getInstance().showPremiumFlow(activity);
                break;
            case SHOW_MERRY_CHRISTMAS:
                DialogManager.getInstance().markSpecialDialogShown(activity, event.getType());
                break;
            case SHOW_HAPPY_NEW_YEAR:
                DialogManager.getInstance().markSpecialDialogShown(activity, event.getType());
                break;
        }
        showDialog(event.getType());
    }

    /**
     * Package display when new
     */
    public void showNewPackageDialog(final DownloadablePackageDefinition packageDefinition,
                                     final boolean versionChanged, boolean force, final boolean isEnglishLocale) {
        // Goes on when the activity is valid and a definition was given, or whenever force is
        // true.
        if ((!ActivityUtils.isActivityInvalid(activity) && packageDefinition != null) || force) {
            // While the activity is paused, the alert is stored as pending instead of shown: one
            // flag for a new version, another for a new package, plus the definition. Nothing is
            // marked as done in that case.
            if(activity.paused) {
                if(versionChanged)
                    activity.pendingNewVersionAlert = true;
                else
                    activity.pendingNewPackageAlert = true;
                activity.pendingPackage = packageDefinition;
                return;
            }
            FragmentManager fm = activity.getSupportFragmentManager();
            // Returns early while another tagged fragment dialog is up, so the alert is dropped
            // rather than stacked.
            if (hasFragmentWithTag(fm, "fragment_notification"))
                return;

            // Marks the alert as done before it is shown. A version alert keys on id and version
            // joined as text; for example, id "cats" and version 3 give
            // "new_package_version_alert_done_cats3".
            if(versionChanged)
                activity.appPreferences.putBoolean("new_package_version_alert_done_" + packageDefinition.id + packageDefinition.version,
                        true);
            else
                activity.appPreferences.putBoolean("new_package_alert_done_" + packageDefinition.id, true);
            LayoutInflater inflater = LayoutInflater.from(activity);
            final View mMainView = inflater.inflate(R.layout.new_package_dialog_layout, null);

            // The builder is wrapped in PopUpDialogStyle so the inflated layout takes the popup
            // theme.
            final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity,
                    R.style.PopUpDialogStyle));
            builder.setView(mMainView);

            final AlertDialog dialog = builder.create();
            Button openPackageButton = mMainView.findViewById(R.id.open_package_btn);
            // The open button dismisses the alert and then reports SHOW_NEW_PACKAGE with
            // BUTTON_CLICK and the package id to the activity.
            openPackageButton.setOnClickListener(view -> {
                ClickLogger.logClick(view);
                dialog.dismiss();
                activity.onDialogClick(DialogType.SHOW_NEW_PACKAGE, ClickType.BUTTON_CLICK, packageDefinition.id);
            });

            ImageView closeButton = mMainView.findViewById(R.id.close_dialog_img);
            // The close button only dismisses; unlike the rating dialog's close, it does not
            // report a dismissal to the activity.
            closeButton.setOnClickListener(view -> {
                ClickLogger.logClick(view);
                dialog.dismiss();
            });

            ImageView packageImage = mMainView.findViewById(R.id.image_package);

            final TextView mNewTxt = mMainView.findViewById(R.id.new_package_txt);
            mNewTxt.setText(versionChanged ? R.string.new_package_version : R.string.new_package);

            final TextView mTitleTxt = mMainView.findViewById(R.id.text_package_title);
            final TextView mDescTxt = mMainView.findViewById(R.id.text_package_desc);

            // Title and description are taken in the language LanguageHelper reports as current.
            String mainTitle = packageDefinition.getTranslatedTitle(LanguageHelper.getLanguage());
            mTitleTxt.setText(mainTitle);
            String mainDesc = packageDefinition.getTranslatedDescription(LanguageHelper.getLanguage());
            mDescTxt.setText(mainDesc);

            RequestOptions baseRequestOptions = new RequestOptions().placeholder(R.drawable.image_placeholder);

            //Here we Load the Package icon
            if (ActivityUtils.isActivityValid(activity)) {
                try {
                    RequestBuilder<Drawable> request = Glide.with(activity).
                            load(packageDefinition.getIconURL(isEnglishLocale)).apply(baseRequestOptions);
                    // Packages with custom content get PackageIconTransformation, built from the
                    // sample position and picture name at index 0; others load the plain icon.
                    if (packageDefinition.hasCusto())
                        request.transform(new PackageIconTransformation(activity, packageDefinition,packageDefinition.getCustoSamplePosition(0),packageDefinition.getPicNameAtPos(0))).into(packageImage);
                    else
                        request.into(packageImage);
                }
                catch (Exception ignored) {}
            }

            // The decor window exists only after show, so the background is cleared afterwards.
            dialog.show();
            // A color filter with color 0 in CLEAR mode erases the decor background, so only the
            // custom layout's own background is seen.
            dialog.getWindow().getDecorView().getBackground().setColorFilter(0, PorterDuff.Mode.CLEAR);
            // Tapping the "new" label dismisses the alert and asks for a language switch: the
            // version type if versionChanged, else the new package type.
            mNewTxt.setOnClickListener(view -> {
                dialog.dismiss();
                activity.onDialogClick(versionChanged?DialogType.SWITCH_LANGUAGE_NEW_PACKAGE_VERSION:DialogType.SWITCH_LANGUAGE_NEW_PACKAGE,
                        ClickType.BUTTON_CLICK, null);
            });
        }
    }

    /**
     * Builds the dialog for the given type and shows it under the "fragment_notification" tag.
     * Returns early if the activity is invalid or a tagged fragment already exists. Rating and
     * holiday types show no fragment; they open their own dialog or activity.
     */
    public void showDialog(DialogType type){
        if(ActivityUtils.isActivityInvalid(activity))
            return;
        DialogFragment newFragment = null;
        final FragmentManager fm = activity.getSupportFragmentManager();

        if (hasFragmentWithTag(fm, "fragment_notification")) {
            return;
        }

        // With the premium promo on, the "full" price is shown; otherwise the "full_full" price.
        // This value goes to every factory below.
        String price = activity.getAppState().getSkuPrice("full_full");
        if(activity.isPremiumPromoActivated()) {
            price = activity.getAppState().getSkuPrice("full");
        }

        switch (type){
            case SHOW_REGULAR_PREMIUM_DIALOG:
            case SHOW_PREMIUM_DIALOG:
                newFragment = DialogFragmentFactory.newInstance(type, activity.isPremiumPromoActivated(), price, activity.getRewardsCount(), activity.getSharesCount());
                break;

            case SHOW_LOCK_WHATSAPP:
                // The WA pack popup checks its own dedicated interstitial, while the other lock
                // popups check the shared interstitialAd.
                boolean interstitialReady = activity.whatsAppInterstitialAd != null && activity.whatsAppInterstitialAd.isReady();
                boolean isRewardedAdReady = activity.rewardedAdController != null && activity.rewardedAdController.isReady();
                newFragment = PopupFragmentFactory.newInstance(type, price, activity.hasFreeTry(), interstitialReady,
                        isRewardedAdReady, activity.getUnlockCount(),
                        activity.getSettings().getCategoryCount(),
                        activity.getWhatsAppCount(), activity.appPreferences.getInt("share_rewards_add_whatsapp_count", 0),
                        activity.getSharesMultipleCount());
                break;

            case SHOW_LOCK_CATEGORY:
                // withAds draws a number from 0 to 99 and is true when it is below the activity's
                // threshold. For example, a threshold of 30 makes values 0 to 29 true, about 30 in
                // 100 calls. A threshold of 0 never gives true; 100 or above always does.
                int sampleAmongOneHundred = new Random().nextInt(100);
                boolean withAds = sampleAmongOneHundred < activity.getRandomThreshold();

                interstitialReady = activity.interstitialAd != null && activity.interstitialAd.isReady();
                isRewardedAdReady = activity.rewardedAdController != null && activity.rewardedAdController.isReady();
                // The category popup passes zeros for the first three counts and sends the withAds
                // result as 1 or 0 in the fourth count slot.
                newFragment = PopupFragmentFactory.newInstance(type, price, activity.hasFreeTry(), interstitialReady,
                        isRewardedAdReady, 0, 0, 0, withAds?1:0, activity.getSharesMultipleCount());
                break;

            case SHOW_LOCK_MULTIPLE_SELECTION:
                interstitialReady = activity.interstitialAd != null && activity.interstitialAd.isReady();
                isRewardedAdReady = activity.rewardedAdController != null && activity.rewardedAdController.isReady();
                // The multiple selection popup gets its usage count, its stored free-try count,
                // its share count and its stored share reward count, each defaulting to 0.
                newFragment = PopupFragmentFactory.newInstance(type, price, activity.hasFreeTry(), interstitialReady, isRewardedAdReady,
                        activity.getMultipleSelectionCount(),
                        activity.appPreferences.getInt("free_tries_multiple_selection_count", 0),
                        activity.getMultipleSelectionShares(),
                        activity.appPreferences.getInt("share_rewards_multiple_selection_count", 0),
                        activity.getSharesMultipleCount());
                break;

            case SHOW_LOCK_SAVE_GALLERY:
                interstitialReady = activity.interstitialAd != null && activity.interstitialAd.isReady();
                isRewardedAdReady = activity.rewardedAdController != null && activity.rewardedAdController.isReady();
                newFragment = PopupFragmentFactory.newInstance(type, price, activity.hasFreeTry(), interstitialReady,
                        isRewardedAdReady,
                        activity.getSaveGalleryCount(),
                        activity.appPreferences.getInt("free_tries_save_gallery_count", 0),
                        activity.getSaveGalleryShares(),
                        activity.appPreferences.getInt("share_rewards_save_gallery_count", 0),
                        activity.getSharesMultipleCount());
                break;

            // The rating dialog is a plain AlertDialog shown at once, so newFragment stays null
            // and no tag is set for it.
            case SHOW_RATE_DIALOG: {
                showRatingsDialog();
            }
            break;

            // Holiday types start the animation activity instead of a fragment.
            case SHOW_MERRY_CHRISTMAS:
            case SHOW_HAPPY_NEW_YEAR:
                showAnimation(type);
                break;
        }

        // Only the fragment-backed types reach show, and they all take the shared tag the guards
        // above check.
        if (newFragment != null) {
            newFragment.show(fm, "fragment_notification");
        }
    }

    /**
     * Scans the fragments currently added to fm for one whose tag equals the given tag, skipping
     * null entries; an empty or null list gives false.
     */
    private boolean hasFragmentWithTag(FragmentManager fm, String tag) {
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && tag.equals(fragment.getTag())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds and shows the themed rating dialog. The button area and the star row both report
     * SHOW_RATE_DIALOG but with different click types. The close image reports a dismissal
     * instead.
     */
    public void showRatingsDialog() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View mMainView = inflater.inflate(R.layout.ratings_dialog_layout, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity,
                R.style.PopUpDialogStyle));
        builder.setView(mMainView);
        final AlertDialog dialog = builder.create();

        LinearLayout ratingBtn = mMainView.findViewById(R.id.give_ratings_layout);
        LinearLayout ratingStars = mMainView.findViewById(R.id.layout_stars);
        TextView offer_txt = mMainView.findViewById(R.id.offer_txt);
        // The offer text is the thanks string, a newline, then the rate-us string.
        offer_txt.setText(activity.getString(R.string.thank_you_for_your_support) + "\n"
                + activity.getString(R.string.rate_us));
        ImageView dialogImg = mMainView.findViewById(R.id.close_ratings_dialog_img);

        ratingBtn.setOnClickListener(view -> {
            ClickLogger.logClick(view);
            dialog.dismiss();
            // BUTTON_CLICK here makes handleDialogClick log "rate-button"; the star row's
            // STARS_CLICK is logged as "rate-smiley-5".
            activity.onDialogClick(DialogType.SHOW_RATE_DIALOG, ClickType.BUTTON_CLICK, null);
        });

        ratingStars.setOnClickListener(view -> {
            ClickLogger.logClick(view);
            dialog.dismiss();
            activity.onDialogClick(DialogType.SHOW_RATE_DIALOG, ClickType.STARS_CLICK, null);
        });

        dialogImg.setOnClickListener(view -> {
            ClickLogger.logClick(view);
            dialog.dismiss();
            activity.onDialogDismiss(DialogType.SHOW_RATE_DIALOG, null);
        });

        dialog.setView(mMainView);

        dialog.show();
        // After show, the decor view background is set to transparent so the layout's rounded
        // popup shows without a window frame.
        dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        // The offer text becomes a language-switch target only in debug mode.
        if (SmileyApplication.debugMode) {
            offer_txt.setOnClickListener(view -> {
                dialog.dismiss();
                activity.onDialogClick(DialogType.SWITCH_LANGUAGE_RATING, ClickType.BUTTON_CLICK, null);
            });
        }
    }

    public void showUnlockCategoryDialog() {
        // Logs the unlock category event before the lock popup is built, so the event is logged
        // even when showDialog returns early.
        activity.trackEvent("unlock_category", "unlock", "");
        showDialog(DialogType.SHOW_LOCK_CATEGORY);
    }

    /**
     * Starts the animation activity, passing the animation's ordinal as the "animationType" int
     * extra. Any type other than the two holiday types leaves the value at 0. The display is
     * tracked with the type's name before the activity starts.
     */
    private void showAnimation(DialogType type){
        Intent intent = new Intent(activity, AnimationActivity.class);
        int animationType = 0;
        switch (type){
            case SHOW_MERRY_CHRISTMAS:
                animationType =  AnimationKind.Animation.MERRY_CHRISTMAS.ordinal();
                break;

            case SHOW_HAPPY_NEW_YEAR:
                animationType = AnimationKind.Animation.HAPPY_NEW_YEAR.ordinal();
                break;
        }

        activity.trackEvent("info", "animation_displayed", type.toString());
        intent.putExtra("animationType" , animationType);
        activity.startActivity(intent);
    }

    /**
     * Clears the activity reference so this presenter no longer holds it; handleDialogClick does
     * nothing after this call.
     */
    public void detach() {
        this.activity = null;
    }

}
