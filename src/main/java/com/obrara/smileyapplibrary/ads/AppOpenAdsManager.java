/*
 * Loads and shows an AdMob app-open ad when the app process comes back to the foreground. The
 * constructor registers this object for activity callbacks, which keep currentActivity set to the
 * latest started or resumed activity, and as a process lifecycle observer whose ON_START calls
 * showAdIfReady. A loaded ad counts as usable for four hours. Showing it needs a non-full version,
 * a SmileyAppActivity that is not an ExitActivity, and either enough openings without an ad or
 * enough hours since the last opening. Dismissal or a failed show drops the ad and starts a new
 * load, and static callbacks report load and show results to outside code.
 */
package com.obrara.smileyapplibrary.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import core.lib.utils.AdCallback;
import core.lib.utils.AppLog;
import core.lib.utils.PreferenceStore;
import core.lib.utils.TimeUtils;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.obrara.smileyapplibrary.SmileyApplication;
import com.obrara.smileyapplibrary.R;
import com.obrara.smileyapplibrary.activities.ExitActivity;
import com.obrara.smileyapplibrary.activities.SmileyAppActivity;
import com.obrara.smileyapplibrary.analytics.AdEvent;
import com.obrara.smileyapplibrary.analytics.AdPlacement;
import com.obrara.smileyapplibrary.analytics.ScreenName;

import java.util.Date;

public class AppOpenAdsManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final SmileyApplication app;
    private Activity currentActivity;
    /**
     * Set true once the ad reports it is on screen and back to false when it is dismissed; while
     * true, showAdIfReady refuses to show and only triggers a load.
     */
    public static boolean isShowing = false;
    /**
     * Set true right before each show call; this class never sets it back to false.
     */
    public static boolean showRequested = false;
    /**
     * Static, so it is shared by every instance. The constructor clears shownCallback but leaves
     * loadedCallback as it was.
     */
    private static AdCallback loadedCallback;
    private static AdCallback shownCallback;
    /**
     * Epoch milliseconds of the last successful load. It stays 0 until then, but isAdAvailable
     * checks the ad reference first, so the 0 value is never used for the age check.
     */
    private long loadTime = 0;

    public AppOpenAdsManager(SmileyApplication myApplication) {
        this.app = myApplication;
        myApplication.registerActivityLifecycleCallbacks(this);
        shownCallback = null;
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private String getAdUnitId() {
        return app.getString(R.string.admob_app_open_id);
    }

    /**
     * The two conditions are OR-ed. With a max of 3 openings and opening_count_a at 3, this
     * returns true even if 0 hours have passed.
     */
    private boolean areOpenConditionsMet(SmileyAppActivity activity) {
        boolean isAppOpenConditionsMet = false;

        // Check maximum number of openings
        PreferenceStore preferenceStore = activity.appPreferences;
        int openedWithoutAd = preferenceStore.getInt("opening_count_a", 0);
        if (openedWithoutAd >= activity.getAppOpenMaxOpenings()) {
            isAppOpenConditionsMet = true;
        }

        // Check maximum hours from previous opening
        long lastAppOpenedTime = com.obrara.smileyapplibrary.components.dialogs.DialogManager.getInstance().getLastAppOpenTime(activity);
        // The time of the last opening comes from DialogManager, so this check depends on that
        // class keeping its timestamp up to date.
        int hours = TimeUtils.hoursBetween(new Date().getTime(), lastAppOpenedTime);
        if (hours >= activity.getAppOpenMaxHours()) isAppOpenConditionsMet = true;
        AppLog.debug(AdsManager.getLogTag(), "isAppOpenConditionsMet=" + isAppOpenConditionsMet + " - hours=" + hours + " (max=" + activity.getAppOpenMaxHours() + ") - openedWithoutAd=" + openedWithoutAd + " (max=" + activity.getAppOpenMaxOpenings() + ")");
        return isAppOpenConditionsMet;
    }

    /**
     * Both counters go back to 0 through a new PreferenceStore built on the given context. It is
     * called only after the ad has actually been displayed.
     */
    private void resetOpenCounters(Context context) {
        PreferenceStore preferenceStore = new PreferenceStore(context);
        resetLaunchCount(preferenceStore);
        resetStickerCount(preferenceStore);
    }

    private void resetLaunchCount(PreferenceStore preferenceStore) {
        AppLog.debug(AdsManager.getLogTag(), "Reset launch opening count for ads");
        preferenceStore.putInt("opening_count_a", 0);
    }

    private void resetStickerCount(PreferenceStore preferenceStore) {
        AppLog.debug(AdsManager.getLogTag(), "Reset sticker opening count for ads");
        preferenceStore.putInt("selection_count_a", 0);
    }

    public static void setShownCallback(AdCallback callback) {
        shownCallback = callback;
    }

    public static void setLoadedCallback(AdCallback callback) {
        loadedCallback = callback;
    }

    /**
     * With hours = 4 the limit is 14,400,000 ms: an ad loaded 3h59m ago passes, and one loaded 4h
     * ago fails.
     */
    private boolean isLoadedWithinHours(long hours) {
        long dateDifference = (new Date()).getTime() - loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * hours));
    }

    /**
     * Returns early when a fresh ad is already held. Otherwise a new callback object replaces
     * loadCallback on each call.
     */
    public void loadAd() {

        if (isAdAvailable()) {
            AppLog.info("TAG_ADS-AdMob", AdPlacement.ADMOB_APP_OPEN + " - fetchAd - ad already available. Discard.");
            return;
        }

        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            /**
             * Called when an app open ad has loaded.
             *
             */
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                app.logAd(AdEvent.AD_LOADED, AdPlacement.ADMOB_APP_OPEN, ScreenName.SPLASH);
                // Storing the ad and its load time together makes isAdAvailable true for the next
                // four hours.
                appOpenAd = ad;
                loadTime = (new Date()).getTime();
                if (loadedCallback != null)
                    loadedCallback.onComplete(true);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                app.logAd(AdEvent.AD_FAILED, AdPlacement.ADMOB_APP_OPEN, ScreenName.SPLASH);
                if (loadedCallback != null)
                    loadedCallback.onComplete(false);
            }
        };
        AdRequest request = AdsManager.buildAdRequest(app, true);
        app.logAd(AdEvent.LOAD_AD, AdPlacement.ADMOB_APP_OPEN, ScreenName.SPLASH);
        // The request asks for a portrait app-open ad, and the result arrives asynchronously in
        // loadCallback.
        AppOpenAd.load(app, getAdUnitId(), request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                loadCallback);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Both start and resume update the reference, so it follows whichever activity came to the
        // front last.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared when any activity is destroyed, not only the tracked one, so showing is skipped
        // until another activity starts or resumes.
        currentActivity = null;
    }

    /**
     * The process-level ON_START fires when the app's first activity starts after the whole app
     * was in the background, not on every activity start.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // The show attempt runs before the log line, and its boolean result is ignored here.
        showAdIfReady();
        AppLog.info("TAG_ADS-AdMob", AdPlacement.ADMOB_APP_OPEN + " - onStart");
    }

    public boolean isAdAvailable() {
        return (appOpenAd != null && isLoadedWithinHours(4));
    }

    /**
     * Returns true only when show was actually called. The first rejection group also starts a
     * load; the activity-type and opening-condition rejections return without loading.
     */
    public boolean showAdIfReady() {
        if (SmileyApplication.isFullVersion)
            return false;

        if (isShowing || !isAdAvailable() || (currentActivity == null)) {
            AppLog.info("TAG_ADS-AdMob", AdPlacement.ADMOB_APP_OPEN + " - Can not show ad.");
            loadAd();
            return false;
        }

        // ExitActivity is excluded explicitly even if it is a SmileyAppActivity subtype.
        if (!(currentActivity instanceof SmileyAppActivity) || (currentActivity instanceof ExitActivity)) {
            AppLog.info("TAG_ADS-AdMob", AdPlacement.ADMOB_APP_OPEN + " - not in a compatible activity. Discard showing ad. Activity="
                    + (currentActivity == null ? "null" : currentActivity.getClass()));
            return false;
        }

        // Check opening conditions
        SmileyAppActivity smileyAppActivity = (SmileyAppActivity) currentActivity;
        if (!areOpenConditionsMet(smileyAppActivity)) {
            AppLog.info("TAG_ADS-AdMob", AdPlacement.ADMOB_APP_OPEN + " - open count conditions not met. Discard showing ad.");
            return false;
        }

        AppLog.info("TAG_ADS-AdMob", AdPlacement.ADMOB_APP_OPEN + " - will show ad.");
        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        app.logAd(AdEvent.AD_CLOSED, AdPlacement.ADMOB_APP_OPEN, ScreenName.SPLASH);
                        // Set the reference to null so isAdAvailable() returns false.
                        appOpenAd = null;
                        isShowing = false;
                        loadAd();
                        if (shownCallback != null)
                            shownCallback.onComplete(true);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        app.logAd(AdEvent.AD_FAILED_DISPLAY, AdPlacement.ADMOB_APP_OPEN, ScreenName.SPLASH);
                        // The failed ad can't be shown again: it is dropped and a new one is loaded.
                        appOpenAd = null;
                        loadAd();
                        if (shownCallback != null)
                            shownCallback.onComplete(false);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        app.logAd(AdEvent.AD_DISPLAYED, AdPlacement.ADMOB_APP_OPEN, ScreenName.SPLASH);
                        isShowing = true;
                        // Reset the counters only when the ad is successfully shown.
                        resetOpenCounters(app);
                    }

                };
        // The content callback must be attached before show so that the display, dismiss and
        // failure events reach it.
        showRequested = true;
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        appOpenAd.show(currentActivity);
        return true;
    }
}
