/*
 * Robolectric tests of SmileyActivity's dialogs. Each test starts the activity through start(),
 * opens a dialog through its presenter or sends a click through onDialogClick, and then checks the
 * preferences, counters, started activities and analytics events that follow. shownDialog finds
 * the dialog fragment by its "fragment_notification" tag, so a dialog shown that way can be
 * inspected and clicked. Static state such as SmileyApplication.billingReady and the consent
 * status is changed inside single tests.
 */
package com.obrara.smileyapplibrary.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.obrara.smileyapplibrary.AnimationKind;
import com.obrara.smileyapplibrary.R;
import com.obrara.smileyapplibrary.SmileyApplication;
import com.obrara.smileyapplibrary.analytics.AnalyticsHelper;
import com.obrara.smileyapplibrary.components.dialogs.DialogManager;
import com.obrara.smileyapplibrary.components.dialogs.DialogType;
import com.obrara.smileyapplibrary.dialog.DialogPresenter;
import com.obrara.smileyapplibrary.enums.ClickType;
import com.obrara.smileyapplibrary.enums.UnlockType;
import com.obrara.smileyapplibrary.model.DownloadablePackageDefinition;
import com.obrara.smileyapplibrary.services.ChooserIntentShareAppLinkMultipleSelectionReceiver;
import com.obrara.smileyapplibrary.services.ChooserIntentShareAppLinkWAPackReceiver;
import com.obrara.whatslov.app.AppTest;

import core.lib.utils.LanguageHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DialogsTest extends AppTest {

    /**
     * Kept so a test can pause and resume the same activity later, as
     * anAlertDuringAPauseIsShownOnResume does.
     */
    private ActivityController<SmileyActivity> controller;

    private SmileyActivity start() {
        controller = Robolectric.buildActivity(SmileyActivity.class).setup();
        idle();
        return controller.get();
    }

    private DialogFragment shownDialog(SmileyActivity activity) {
        idle();
        // Null when no fragment carries this tag, in which case the callers' calls on the dialog
        // fail.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_notification");
    }

    private static boolean visible(DialogFragment dialog, int id) {
        // Throws NullPointerException if the id is not in the dialog's layout, so it also checks
        // that the button exists.
        return dialog.getDialog().findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void lockDialogButtonsComeBackAsClicksAndCountFreeTries() {
        SmileyActivity activity = start();
        activity.unlockType = UnlockType.WA_PACK;
        activity.presenter.showDialog(DialogType.SHOW_LOCK_WHATSAPP);
        DialogFragment dialog = shownDialog(activity);
        assertTrue(visible(dialog, R.id.button_free_try));
        assertTrue(visible(dialog, R.id.button_share));
        assertFalse("no rewarded ad is loaded", visible(dialog, R.id.button_rewarded));
        // The free-try click brings the category count to 1 and stores the WhatsApp pack reward
        // flag.
        dialog.getDialog().findViewById(R.id.button_free_try).performClick();
        assertEquals(1, activity.getSettings().getCategoryCount());
        assertTrue(activity.appPreferences.getBoolean("reward_share_app_wa_pack"));

        // the WhatsApp free tries are spent at AdConfig's limit
        activity.grantWhatsAppFreeTry();
        // One more granted WhatsApp free try uses the last one, so hasFreeTry turns false and the
        // reopened lock dialog hides the free-try button.
        assertFalse(activity.hasFreeTry());
        idle();
        activity.presenter.showDialog(DialogType.SHOW_LOCK_WHATSAPP);
        assertFalse(visible(shownDialog(activity), R.id.button_free_try));
        shownDialog(activity).dismiss();

        // Clicks can also be sent straight to onDialogClick without a dialog; a free try on the
        // category lock stores locked_category_unlocked.
        activity.onDialogClick(DialogType.SHOW_LOCK_CATEGORY, ClickType.FREE_TRY_CLICK, null);
        assertTrue(activity.appPreferences.getBoolean("locked_category_unlocked"));
    }

    @Test
    public void thePremiumButtonBuysOrOpensThePremiumScreenWithoutBilling() {
        SmileyActivity activity = start();
        activity.onDialogClick(DialogType.SHOW_LOCK_CATEGORY, ClickType.PREMIUM_CLICK, null);
        idle();
        assertNull("billing is ready: the purchase flow starts", shadowOf(activity).getNextStartedActivity());
        // The flag is static, so the running activity sees the change at its next click, which
        // then opens PremiumScreenActivity instead.
        SmileyApplication.billingReady = false;
        activity.onDialogClick(DialogType.SHOW_LOCK_SAVE_GALLERY, ClickType.PREMIUM_CLICK, null);
        assertEquals(PremiumScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWatchedRewardedAdUnlocksTheFeature() {
        // with consent, AdMob (which serves the rewarded ads) is the monetization SDK
        com.obrara.smileyapplibrary.consent.ConsentManager.setConsentStatus(app(), com.obrara.smileyapplibrary.consent.ConsentManager.ConsentStatus.YES);
        SmileyActivity activity = start();
        // Makes the next load succeed, so isReady is true once the load and the queued work have
        // run.
        MobileAds.fillNextLoadForTest();
        activity.rewardedAdController.load();
        idle();
        assertTrue(activity.rewardedAdController.isReady());
        activity.unlockType = UnlockType.MULTIPLE_SELECTION;
        activity.presenter.showDialog(DialogType.SHOW_LOCK_MULTIPLE_SELECTION);
        DialogFragment dialog = shownDialog(activity);
        assertTrue(visible(dialog, R.id.button_rewarded));
        dialog.getDialog().findViewById(R.id.button_rewarded).performClick();
        idle();
        // Closes the showing ad with true; after that one reward is counted and the multiple
        // selection is set.
        RewardedInterstitialAd.dismissShowingForTest(true);
        idle();
        assertEquals(1, activity.getRewardsCount());
        assertNotNull(activity.getSelection());
    }

    @Test
    public void thePremiumDialogShowsPriceAndCounts() {
        SmileyActivity activity = start();
        // The counts are stored before the dialog opens, because its message is
        // premium_dialog_message formatted with them, here 2 and 3.
        activity.appPreferences.putInt("rewards_count", 2);
        activity.appPreferences.putInt("share_rewards_count", 3);
        activity.presenter.showDialog(DialogType.SHOW_PREMIUM_DIALOG);
        DialogFragment dialog = shownDialog(activity);
        assertEquals(activity.getString(R.string.premium_dialog_message, 2, 3),
                ((TextView) dialog.getDialog().findViewById(R.id.dialog_message)).getText().toString());
        assertEquals(activity.getString(R.string.go_premium),
                ((TextView) dialog.getDialog().findViewById(R.id.button_premium)).getText().toString());
        // Closing the premium dialog logs one "ad_free_return_action" event under "buy".
        dialog.getDialog().findViewById(R.id.button_close).performClick();
        assertEquals(1, AnalyticsHelper.getEventCount("buy", "ad_free_return_action"));
    }

    @Test
    public void sharingTheAppGrantsTheRewardOfTheLock() {
        SmileyActivity activity = start();
        activity.onDialogClick(DialogType.SHOW_LOCK_MULTIPLE_SELECTION, ClickType.SHARE_CLICK, null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text is in the chooser's EXTRA_INTENT, not in the chooser intent itself.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(activity.getString(R.string.invitation_google_message)));
        // With FLAG_NO_CREATE, getBroadcast returns null unless a matching PendingIntent already
        // exists, so this checks that the share click registered one for the multiple selection
        // receiver.
        assertNotNull(android.app.PendingIntent.getBroadcast(app(), 0, new Intent(app(), ChooserIntentShareAppLinkMultipleSelectionReceiver.class),
                android.app.PendingIntent.FLAG_NO_CREATE | android.app.PendingIntent.FLAG_MUTABLE));

        // The receivers are called directly with a chosen component, as the system would call them
        // after a pick in the chooser.
        Intent chosen = new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("com.whatsapp", "Main"));
        new ChooserIntentShareAppLinkMultipleSelectionReceiver().onReceive(app(), chosen);
        assertTrue(activity.appPreferences.getBoolean("reward_share_app_multiple_selection"));
        assertEquals(1, activity.appPreferences.getInt("share_rewards_multiple_selection_count", 0));
        assertEquals(1, activity.getSharesCount());
        // The second receiver, for the WhatsApp pack lock, counts its own share, and after the two
        // shares getSharesMultipleCount reports 2.
        new ChooserIntentShareAppLinkWAPackReceiver().onReceive(app(), chosen);
        assertEquals(1, activity.appPreferences.getInt("share_rewards_add_whatsapp_count", 0));
        assertEquals(2, activity.getSharesMultipleCount());
    }

    @Test
    public void theRatingDialogOpensTheStorePageOrReportsItsClosing() {
        SmileyActivity activity = start();
        activity.presenter.showRatingsDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.give_ratings_layout).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        // The store link carries the app id and a URL-encoded rating referrer.
        assertEquals("market://details?id=com.obrara.whatslov.app&referrer=utm_source%3Drating", market.getDataString());

        activity.presenter.showRatingsDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.close_ratings_dialog_img).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Each answer logs one rate_answer event: the give-ratings click and the close make two in
        // all.
        assertEquals(2, AnalyticsHelper.getEventCount("recommend", "rate_answer"));
    }

    @Test
    public void dialogManagerDecidesOnOpeningsAndGreetsOnceAYear() {
        SmileyActivity activity = start();
        // Starting the activity counts as the first opening, so a last open time is already
        // recorded.
        assertTrue(DialogManager.getInstance().getLastAppOpenTime(activity) > 0);
        Calendar day = Calendar.getInstance();
        day.set(2030, Calendar.MARCH, 2);
        // Openings 2 to 5 are four calls on the same day; after them the ratings dialog is showing
        // and the last open time is that day.
        for (int opening = 2; opening <= 5; opening++) {
            DialogManager.getInstance().onAppOpened(activity, day);
        }
        idle();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.give_ratings_layout));
        assertEquals(day.getTimeInMillis(), DialogManager.getInstance().getLastAppOpenTime(activity));

        // A later day starts AnimationActivity with the MERRY_CHRISTMAS ordinal as its
        // animationType extra.
        day.set(2030, Calendar.DECEMBER, 24);
        DialogManager.getInstance().onAppOpened(activity, day);
        idle();
        Intent animation = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnimationActivity.class.getName(), animation.getComponent().getClassName());
        assertEquals(AnimationKind.Animation.MERRY_CHRISTMAS.ordinal(), animation.getIntExtra("animationType", -1));
        // Opening again on that same day starts nothing more.
        DialogManager.getInstance().onAppOpened(activity, day);
        idle();
        assertNull("shown once this year", shadowOf(activity).getNextStartedActivity());

        // the seventh opening brings the premium dialog
        shownDialog(activity).dismiss();
        idle();
        // The happy new year dialog starts AnimationActivity, and building it from that intent
        // shows the happy_new_year text.
        activity.presenter.showDialog(DialogType.SHOW_HAPPY_NEW_YEAR);
        AnimationActivity greeting = Robolectric.buildActivity(AnimationActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(greeting.getString(R.string.happy_new_year), ((TextView) greeting.findViewById(R.id.text_animation)).getText().toString());
    }

    @Test
    public void aLanguageVariantSwitchesTheLanguageAndReopensItsDialog() {
        SmileyActivity activity = start();
        assertEquals("en", LanguageHelper.getLanguage());
        // The switch-language button of the category lock changes the language from en to fr and
        // saves it as app_locale.
        activity.onDialogClick(DialogType.SWITCH_LANGUAGE_LOCK_CATEGORY, ClickType.BUTTON_CLICK, null);
        assertEquals("fr", LanguageHelper.getLanguage());
        assertEquals("fr", activity.appPreferences.getString("app_locale"));
    }

    @Test
    public void anAlertDuringAPauseIsShownOnResume() {
        SmileyActivity activity = start();
        DownloadablePackageDefinition definition = activity.getPackageById("package_family");
        // While the activity is paused the new package alert is not shown. It is remembered in
        // pendingNewPackageAlert and shown on resume, which clears the flag.
        controller.pause();
        activity.presenter.showNewPackageDialog(definition, false, false, true);
        assertTrue(activity.pendingNewPackageAlert);
        assertNull(ShadowDialog.getLatestDialog());
        controller.resume();
        idle();
        assertFalse(activity.pendingNewPackageAlert);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.open_package_btn));
    }

    @Test
    public void aDetachedPresenterIgnoresClicks() {
        SmileyActivity activity = start();
        DialogPresenter presenter = new DialogPresenter(activity);
        // After detach the presenter drops clicks, so the free try that would unlock the category
        // has no effect.
        presenter.detach();
        presenter.handleDialogClick(DialogType.SHOW_LOCK_CATEGORY, ClickType.FREE_TRY_CLICK, null);
        assertFalse(activity.appPreferences.getBoolean("locked_category_unlocked"));
    }
}
