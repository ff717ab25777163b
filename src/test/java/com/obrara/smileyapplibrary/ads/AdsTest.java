/*
 * Robolectric tests of ad monetization. AdsManager picks AppLovin or AdMob from the consent state,
 * and AdConfig answers from its in-app defaults. BannerAdManager fills banner containers and keeps
 * loaded views in the AdBannerCache singleton, which other screens reuse. AppOpenAdsManager shows
 * app-open ads based on the opening count and the last opening time. Tests use MobileAds test
 * hooks to make the next load fill or the next show fail, advance the main looper clock to cross
 * timeouts, and read private fields by reflection.
 */
package com.obrara.smileyapplibrary.ads;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.applovin.sdk.AppLovinSdk;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.obrara.smileyapplibrary.R;
import com.obrara.smileyapplibrary.SmileyApplication;
import com.obrara.smileyapplibrary.activities.DownloadablePackageActivity;
import com.obrara.smileyapplibrary.activities.ExitActivity;
import com.obrara.smileyapplibrary.activities.SmileyActivity;
import com.obrara.smileyapplibrary.analytics.AnalyticsHelper;
import com.obrara.smileyapplibrary.analytics.ConsentAnswer;
import com.obrara.smileyapplibrary.components.dialogs.DialogType;
import com.obrara.smileyapplibrary.consent.ConsentManager;
import com.obrara.smileyapplibrary.dialog.AdBannerCache;
import com.obrara.smileyapplibrary.dialog.AdState;
import com.obrara.smileyapplibrary.enums.UnlockType;
import com.obrara.smileyapplibrary.remoteconfig.AdConfig;
import com.obrara.whatslov.app.AppTest;

import core.lib.utils.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdsTest extends AppTest {

    /**
     * Advances the main looper's clock and runs every task that falls due in that span; the
     * three-second SDK wait depends on this.
     */
    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    private SmileyActivity start() {
        SmileyActivity activity = Robolectric.buildActivity(SmileyActivity.class).setup().get();
        idle();
        return activity;
    }

    /** The user consented: AdMob is the monetization SDK. */
    private SmileyActivity startWithConsent() {
        // Consent must be YES before the screen starts, because monetization is chosen during
        // startup.
        ConsentManager.setConsentStatus(app(), ConsentManager.ConsentStatus.YES);
        return start();
    }

    private static ViewGroup banner(SmileyActivity activity) {
        return activity.findViewById(R.id.ad_container);
    }

    /**
     * Builds a request and reports whether its AdMob extras carry npa "1", which marks the request
     * as non-personalized.
     */
    private static boolean npa(boolean personalized) {
        Bundle extras = AdsManager.buildAdRequest(RuntimeEnvironment.getApplication(), personalized).getNetworkExtrasBundle(AdMobAdapter.class);
        return "1".equals(extras.getString("npa"));
    }

    /**
     * Reads a private field by reflection; passing a null owner reads a static field.
     */
    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void remoteConfigAnswersTheInAppDefaultsAndRollsOncePerProcess() {
        start();
        // The remote fetch fails under test and logs that failure, which proves the values checked
        // next are the in-app defaults.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> "Failed to update Firebase params".equals(log.msg)));
        assertEquals(5, AdConfig.getLaunchInterstitialCount());
        assertEquals(24, AdConfig.getAppOpenMaxLastLaunchHours());
        assertEquals("admob-banner", AdConfig.getAdmobBannerId("unused"));
        assertTrue(AdConfig.isAdmobOnlyWhenFullConsent());
        assertTrue(AdConfig.isTrafficAllowed());
        // Traffic permission is rolled once per process, so forcing the percentage to 0 afterwards
        // does not change the answer already given.
        AdState.forcedTrafficPercent = 0;
        assertTrue("rolled once per process", AdConfig.isTrafficAllowed());
        assertFalse("native download percent 0", AdConfig.isNativeDownloadAdmob());
    }

    @Test
    public void monetizationPicksAppLovinWithoutConsentAndStartsOnce() {
        start();
        // Without consent, AppLovin is used. The SDK start is counted once, and a second init from
        // another screen does not start it again.
        assertTrue(AdsManager.useAppLovin);
        assertTrue(AdsManager.isSdkReady());
        assertEquals(1, AnalyticsHelper.getEventCount("ad", "sdk"));
        AdsManager.initMonetization(Robolectric.buildActivity(SmileyActivity.class).setup().get(), true, false);
        assertEquals(1, AnalyticsHelper.getEventCount("ad", "sdk"));
    }

    @Test
    public void withConsentAdMobStartsAndAppOpenAdsAreManaged() throws Exception {
        new PreferenceStore(app()).putBoolean("google_gdpr_ok", true);
        startWithConsent();
        assertFalse(AdsManager.useAppLovin);
        assertTrue(AdsManager.isSdkReady());
        assertNotNull(field(AdsManager.class, null, "appOpenAdsManager"));
        assertFalse("no app-open ad loaded", AdsManager.showAppOpenAdIfReady());
    }

    @Test
    public void theNpaExtraFollowsTheConsent() {
        start();
        // By default the npa extra follows the personalized argument. An explicit approval, or a
        // YES consent status, clears it, while an explicit refusal forces it.
        assertTrue(npa(false));
        assertFalse(npa(true));
        AdsManager.consentStatus = ConsentAnswer.APPROVAL_SURELY;
        assertFalse(npa(false));
        AdsManager.consentStatus = ConsentAnswer.REFUSAL_SURELY;
        assertTrue(npa(false));
        ConsentManager.setConsentStatus(app(), ConsentManager.ConsentStatus.YES);
        assertFalse(npa(false));
        // Applying consent while the status is YES stores "google_gdpr_ok" as true.
        AdsManager.applyConsent(app());
        assertTrue(new PreferenceStore(app()).getBoolean("google_gdpr_ok"));
    }

    @Test
    public void the21stFailureSwitchesTheSdkAndThe11thRequestIsSkipped() {
        SmileyActivity activity = start();
        assertTrue(AdsManager.useAppLovin);
        // Twenty failures leave AppLovin in place; the twenty-first switches to AdMob.
        for (int i = 0; i < 20; i++) {
            AdsManager.onMonetizationFailure(activity);
        }
        assertTrue(AdsManager.useAppLovin);
        AdsManager.onMonetizationFailure(activity);
        assertFalse(AdsManager.useAppLovin);
        // After a reset, ten requests proceed and the eleventh is skipped.
        AdsManager.resetRequestCount();
        for (int i = 0; i < 10; i++) {
            assertFalse(AdsManager.shouldSkipRequest());
        }
        assertTrue(AdsManager.shouldSkipRequest());
    }

    @Test
    public void anSdkNotReadyAfterThreeSecondsGivesTheInHouseBanner() {
        SmileyActivity activity = start();
        AdsManager.useAppLovin = false;
        // onDestroy drops the wait of the screen's own banner manager
        activity.adController.onDestroy();
        // A fresh manager and an empty container make sure the only banner that appears comes from
        // this call.
        activity.adController = new BannerAdManager(activity);
        banner(activity).removeAllViews();
        boolean[] done = new boolean[1];
        activity.adController.displayOrLoadBanner(activity, banner(activity), true, success -> done[0] = success);
        // At two seconds nothing is shown and the callback has not fired. At three seconds the
        // in-house banner with its buy button appears, the callback gets true, and
        // ADMOB_SDK_NON_INIT_2 is counted once.
        wait(2);
        assertEquals(0, banner(activity).getChildCount());
        assertFalse(done[0]);
        wait(1);
        assertNotNull(banner(activity).findViewById(R.id.buy_call_to_action));
        assertTrue("the caller is told", done[0]);
        assertEquals(1, AnalyticsHelper.getEventCount("ad", "ADMOB_SDK_NON_INIT_2"));
        // from then on, the in-house banner at once
        banner(activity).removeAllViews();
        // Once the wait has timed out, later calls show the in-house banner synchronously, without
        // waiting again.
        activity.adController.displayOrLoadBanner(activity, banner(activity), true, null);
        assertNotNull(banner(activity).findViewById(R.id.buy_call_to_action));
    }

    @Test
    public void aLoadedBannerIsCachedAndReusedAndAFailedOneFallsBack() {
        SmileyActivity activity = startWithConsent();
        // the screen waits three seconds for the SDK, then loads its banner
        MobileAds.fillNextLoadForTest();
        wait(3);
        View cached = AdBannerCache.getInstance().getBanner();
        assertNotNull(cached);
        assertTrue(AdBannerCache.getInstance().isBannerValid());
        assertSame(banner(activity), cached.getParent());

        // A second screen moves the same cached view into its own container instead of loading a
        // new one.
        SmileyActivity second = start();
        assertSame("reused", cached, AdBannerCache.getInstance().getBanner());
        assertSame(banner(second), cached.getParent());

        // After the cache is cleared, the next load has no fill, so nothing is cached and the
        // in-house banner is shown instead.
        AdBannerCache.getInstance().clearBanner();
        second.adController.displayOrLoadBanner(second, banner(second), true, null);
        idle();
        assertNull(AdBannerCache.getInstance().getBanner());
        assertNotNull(banner(second).findViewById(R.id.buy_call_to_action));
    }

    @Test
    public void theFullVersionHidesTheBanner() {
        SmileyApplication.isFullVersion = true;
        SmileyActivity activity = start();
        // In the full version the banner container is hidden.
        assertEquals(View.GONE, banner(activity).getVisibility());
    }

    @Test
    public void theExitBannerIsCachedOnlyAfterALoad() {
        SmileyActivity activity = startWithConsent();
        // A load without fill caches nothing; only a filled load keeps an exit banner, which
        // ExitActivity then attaches to its own container.
        activity.adController.loadExitBanner(activity);
        idle();
        assertNull(AdBannerCache.getInstance().getExitBanner());
        MobileAds.fillNextLoadForTest();
        activity.adController.loadExitBanner(activity);
        idle();
        assertNotNull(AdBannerCache.getInstance().getExitBanner());
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        assertSame(exit.findViewById(R.id.exit_banner_container), AdBannerCache.getInstance().getExitBanner().getParent());
    }

    @Test
    public void aNativeAdFallsBackToAdMobAndShowsOnThePackageDetails() {
        SmileyActivity activity = start();
        MobileAds.fillNextLoadForTest();
        // The Facebook native ad has no fill, so AdMob's filled ad is kept. The package details
        // screen then puts it in its native container, whose title is checked against
        // getNativeDownloadNewPackageId.
        AdsManager.loadNativeAd(activity);
        idle();
        assertFalse("Facebook had no fill", AdsManager.facebookNativeAd.isAdLoaded());
        assertNotNull(AdsManager.adMobNativeAd);
        DownloadablePackageActivity details = Robolectric.buildActivity(DownloadablePackageActivity.class,
                new Intent(app(), DownloadablePackageActivity.class).putExtra("package_id", "package_family")).setup().get();
        TextView headline = details.findViewById(R.id.native_ad_container).findViewById(R.id.native_ad_title);
        assertEquals(activity.getNativeDownloadNewPackageId(), headline.getText().toString());
    }

    @Test
    public void anAppOpenAdShowsOnReturnWhenTheOpeningsSaySoAndIsValidFourHours() throws Exception {
        new PreferenceStore(app()).putBoolean("google_gdpr_ok", true);
        SmileyActivity activity = startWithConsent();
        AppOpenAdsManager manager = (AppOpenAdsManager) field(AdsManager.class, null, "appOpenAdsManager");
        // Robolectric starts no process lifecycle: the return to the foreground is delivered here
        MobileAds.fillNextLoadForTest();
        // The filled load happens on the foreground return, which makes an ad available without
        // showing it.
        manager.onStart();
        idle();
        assertTrue(manager.isAdAvailable());
        activity.appPreferences.putInt("opening_count_a", 4);
        manager.onStart();
        idle();
        // At four openings the ad is not shown; at five it is shown and the opening counter is
        // reset to 0. Dismissing it clears isShowing.
        assertFalse("4 openings, opened an instant ago", AppOpenAdsManager.isShowing);

        activity.appPreferences.putInt("opening_count_a", 5);
        manager.onStart();
        idle();
        assertTrue(AppOpenAdsManager.isShowing);
        assertEquals(0, activity.appPreferences.getInt("opening_count_a", -1));
        ((AppOpenAd) field(AppOpenAdsManager.class, manager, "appOpenAd")).dismissForTest();
        idle();
        assertFalse(AppOpenAdsManager.isShowing);

        // an ad that fails to show is dropped for a new load, and the caller hears of it
        Boolean[] shown = new Boolean[1];
        AppOpenAdsManager.setShownCallback(done -> shown[0] = done);
        MobileAds.fillNextLoadForTest();
        manager.loadAd();
        idle();
        activity.appPreferences.putInt("opening_count_a", 5);
        MobileAds.failNextShowForTest();
        // A show that is attempted returns true even when it then fails. The failure drops the ad
        // so a new load can happen and reports false to the shown callback.
        assertTrue(manager.showAdIfReady());
        idle();
        assertFalse(manager.isAdAvailable());
        assertEquals(Boolean.FALSE, shown[0]);

        // an opening long ago is enough too, but not in the exit screen
        activity.appPreferences.putLong("last_app_open_time", System.currentTimeMillis() - 25 * 3600000L);
        // A last opening 25 hours ago passes the 24-hour default limit, so the opening count is
        // not needed. Even so, no ad shows while ExitActivity is the current screen.
        MobileAds.fillNextLoadForTest();
        manager.loadAd();
        idle();
        Robolectric.buildActivity(ExitActivity.class).setup();
        assertFalse(manager.showAdIfReady());
        // Starting the main screen again makes it current; the last opening time is written again
        // after the start, before asking for the ad.
        activity = start();
        activity.appPreferences.putLong("last_app_open_time", System.currentTimeMillis() - 25 * 3600000L);
        assertTrue(manager.showAdIfReady());

        Field loadTime = AppOpenAdsManager.class.getDeclaredField("loadTime");
        loadTime.setAccessible(true);
        // Backdating the load time by four hours makes the ad expired, so a loaded ad stays valid
        // for less than four hours.
        loadTime.set(manager, System.currentTimeMillis() - 4 * 3600000L);
        assertFalse("loaded four hours ago", manager.isAdAvailable());
    }

    @Test
    public void theAddToWhatsAppInterstitialLoadsByHandAndReadiesTheLock() throws Exception {
        SmileyActivity activity = startWithConsent();
        // This interstitial is not loaded automatically here, so the test loads it by hand with a
        // filled response.
        assertFalse(activity.whatsAppInterstitialAd.shouldLoadInterstitial(activity));
        MobileAds.fillNextLoadForTest();
        activity.whatsAppInterstitialAd.load(activity);
        idle();
        assertTrue(activity.whatsAppInterstitialAd.isReady());
        // With a ready interstitial, the lock dialog for a WhatsApp pack offers a free try with an
        // ad. Showing the ad consumes it, so it is no longer ready.
        activity.unlockType = UnlockType.WA_PACK;
        ((com.obrara.smileyapplibrary.dialog.DialogPresenter) field(SmileyActivity.class, activity, "presenter")).showDialog(DialogType.SHOW_LOCK_WHATSAPP);
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_notification");
        assertEquals(activity.getString(R.string.free_try_with_ad), ((TextView) dialog.getDialog().findViewById(R.id.button_free_try)).getText().toString());
        assertTrue(activity.whatsAppInterstitialAd.show(activity));
        assertFalse(activity.whatsAppInterstitialAd.isReady());
    }
}
