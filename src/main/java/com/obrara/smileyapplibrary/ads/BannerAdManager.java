/*
 * Loads, reuses and hides the in-app banner and the exit banner for one activity, choosing between
 * AppLovin MAX and AdMob. displayOrLoadBanner is the entry point for the regular banner. It
 * returns early for full-version users, for a load started less than 60 seconds ago, for a valid
 * cached banner, or for the in-house fallback. Otherwise it goes through an SDK-readiness wait to
 * loadBannerNow, which picks the network and format. Each loader builds the ad view, stores it in
 * the shared AdBannerCache singleton before calling loadAd, and forwards listener results to
 * onBannerLoaded and onBannerFailed. loadExitBanner follows a parallel path, but it caches the
 * exit view only after it loads and never places it in a container.
 */
package com.obrara.smileyapplibrary.ads;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import core.lib.utils.AdCallback;
import core.lib.utils.ActivityUtils;
import core.lib.utils.AppLog;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;
import com.obrara.smileyapplibrary.R;
import com.obrara.smileyapplibrary.SmileyApplication;
import com.obrara.smileyapplibrary.activities.SmileyAppActivity;
import com.obrara.smileyapplibrary.analytics.AdEvent;
import com.obrara.smileyapplibrary.analytics.AdPlacement;
import com.obrara.smileyapplibrary.dialog.AdBannerCache;
import com.obrara.smileyapplibrary.dialog.AdState;
import com.obrara.smileyapplibrary.monetization.core.BaseAdManager;
import com.obrara.smileyapplibrary.util.ErrorLogger;

import java.util.Date;
import java.util.Random;

/**
 * Each instance keeps its own fallback flag and handler, while the banner view is held in the
 * AdBannerCache singleton rather than in a field here, so any manager that reads the cache can
 * reuse it.
 */
public class BannerAdManager extends BaseAdManager {

    /**
     * Set to true only by the delayed SDK check in waitForSdkAndLoadBanner, when the SDK is still
     * not ready after 3 seconds and the app is not the full version; from then on
     * displayOrLoadBanner shows the in-house banner instead of loading.
     */
    private boolean inHouseFallback = false;
    /**
     * Created lazily by the first SDK wait; the no-argument Handler binds to the calling thread's
     * Looper, so the first wait must start on a thread that has one, normally the main thread.
     */
    private Handler handler;

    public BannerAdManager(SmileyAppActivity activity) {
        super(activity);
    }

    /**
     * Returns at once; a loaded exit view shows up later through AdBannerCache.setExitBanner, and
     * a failed or discarded load never reaches the cache.
     */
    public void loadExitBanner(Context context) {
        waitForSdkAndLoadExitBanner(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.handler != null) {
            // Passing null removes every pending runnable and message, so a 3-second SDK recheck
            // still counting down never runs after destruction; nulling the field makes a later
            // wait create a fresh handler.
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
    }

    @Override
    public void displayOrLoadBanner(SmileyAppActivity activity, ViewGroup bannerTarget, boolean load, AdCallback callback) {
        if (bannerTarget == null) {
            return;
        }
        if (SmileyApplication.isFullVersion) {
            bannerTarget.setVisibility(View.GONE);
            if (callback != null) {
                callback.onComplete(true);
            }
            return;
        }
        // loading and loadStartedAt are inherited fields shared by every call on this manager,
        // which is what makes the in-progress guard work across calls.
        if (this.loading) {
            // Banner load is already in progress
            long now = new Date().getTime();
            // A load older than 60000 ms is treated as stuck and falls through to start again: for
            // a load started at t=0, a call at t=45 s returns here, while one at t=61 s retries.
            if (now - this.loadStartedAt < 60000) {
                AppLog.info(AdsManager.getLogTag(), "displayOrLoadBannerAd - banner loading already in progress - " + this.activity.getAnalyticsMode());
                if (callback != null) {
                    callback.onComplete(true);
                }
                return;
            } else {
                AppLog.info(AdsManager.getLogTag(), "displayOrLoadBannerAd - banner loading in progress for too long time. Retry - " + this.activity.getAnalyticsMode());
            }
        }
        // Set before the reuse check, only when this call may load. reuseBanner resets it to false
        // only when it returns a valid cached banner.
        this.loading = load;
        this.loadStartedAt = new Date().getTime();
        // Reuse is tried even when load is false, so a banner cached by an earlier screen moves
        // into this target.
        if (reuseBanner(bannerTarget, AdsManager.getLogTag(), AdsManager.getBannerType(false))) {
            if (callback != null) {
                callback.onComplete(true);
            }
            return;
        }
        // Once set, this flag is never cleared.
        if (this.inHouseFallback) {
            showInHouseBanner(bannerTarget);
            if (callback != null) {
                callback.onComplete(true);
            }
            return;
        }
        if (load) {
            // Without a callback the container is prepared now, and the loaders attach the ad view
            // right away; with a callback they only cache the view.
            if (callback == null) {
                prepareBannerContainer(bannerTarget);
            }
            waitForSdkAndLoadBanner(activity, bannerTarget, callback);
        }
    }

    // =========================== Banner Ads ===========================
    private void waitForSdkAndLoadBanner(Context context, ViewGroup bannerContainer, AdCallback callback) {
        // The SDK is checked now and once more after 3 seconds; there is no further retry.
        if (!AdsManager.isSdkReady()) {
            AppLog.info(AdsManager.getLogTag(), "waitForSdkAndLoadBanner - SDK not initialized. Wait - " + this.activity.getAnalyticsMode());
            this.activity.trackAdEvent(AdsManager.getNonInitSdkEvent(), AdsManager.getBannerType(false));

            Runnable sdkCheck = () -> {
                if (!AdsManager.isSdkReady()) {
                    if (activity != null) {
                        try {
                            AppLog.info(AdsManager.getLogTag(), "waitForSdkAndLoadBanner - SDK still not initialized. Discard - " + this.activity.getAnalyticsMode());
                            activity.trackAdEvent(AdsManager.getSecondaryNonInitSdkEvent(), AdsManager.getBannerType(false));
                            if (!SmileyApplication.isFullVersion) {
                                AppLog.info(AdsManager.getLogTag(), "waitForSdkAndLoadBanner SDK failed - show in house - " + activity.getAnalyticsMode());
                                this.inHouseFallback = true;
                                showInHouseBanner(bannerContainer);
                            }
                        } catch (Exception e) {
                        }
                    }
                    // Cleared whether or not the fallback ran, so the next displayOrLoadBanner
                    // call is not held back by the 60-second in-progress window.
                    this.loading = false;
                    if (callback != null) {
                        callback.onComplete(true);
                    }
                } else {
                    // The SDK became ready during the wait, so the load proceeds as if it had been
                    // ready at first.
                    loadBannerNow(context, bannerContainer, callback);
                }
            };

            // Kept in a field so onDestroy can drop a pending wait. The waits share one handler,
            // so onDestroy drops them all.
            if (this.handler == null) this.handler = new Handler();
            this.handler.postDelayed(sdkCheck, 3000L);
        } else {
            loadBannerNow(context, bannerContainer, callback);
        }
    }

    /**
     * May run 3 seconds after displayOrLoadBanner, so it checks the activity, the full-version
     * flag and the cache again, since any of them may have changed during the wait.
     */
    private void loadBannerNow(Context context, ViewGroup bannerContainer, AdCallback callback) {
        if (ActivityUtils.isActivityInvalid(this.activity)) {
            if (callback != null) {
                callback.onComplete(true);
            }
            return;
        }

        if (bannerContainer == null) {
            return;
        }

        if (SmileyApplication.isFullVersion) {
            bannerContainer.setVisibility(View.GONE);
            if (callback != null) {
                callback.onComplete(true);
            }
            return;
        }

        if (reuseBanner(bannerContainer, AdsManager.getLogTag(), AdsManager.getBannerType(false))) {
            if (callback != null) {
                callback.onComplete(true);
            }
            return;
        }

        // Debug switch for simulated failures. Starting with simulateBannerFailure true and
        // bannerFailureSimulated false, the first call only sets bannerFailureSimulated. The
        // second call sees that flag set and clears simulateBannerFailure, yet still fails. The
        // third call loads normally. bannerFailureSimulated stays true, so turning the switch on
        // again later gives a single failure.
        if (AdState.simulateBannerFailure) {
            if (AdState.bannerFailureSimulated) {
                AdState.simulateBannerFailure = false;
            }
            AdState.bannerFailureSimulated = true;

            onBannerFailed(bannerContainer, false, callback);
            if (callback != null) {
                callback.onComplete(true);
            }
            return;
        }

        // useAppLovin is read at load time; the AppLovin path skips the adaptive-or-standard
        // choice entirely.
        if (AdsManager.useAppLovin) {
            loadAppLovinBanner(bannerContainer, callback);
        } else {
            // nextInt(100) yields 0 to 99, so the percent is the chance of an adaptive banner:
            // with 30, the values 0 to 29 (30 of 100) pick adaptive; 0 never does, and 100 or more
            // always does.
            if (new Random().nextInt(100) < this.activity.getAdaptiveBannerPercent()) {
                loadAdMobAdaptiveBanner(context, bannerContainer, callback);
            } else {
                loadAdMobStandardBanner(context, bannerContainer, callback);
            }
        }
    }

    /**
     * Returns true only when a cached banner exists and is valid. A cached banner not yet in this
     * container is detached and moved here before validity is checked, so an invalid banner is
     * still moved even though false sends the caller on to reload.
     */
    private boolean reuseBanner(ViewGroup bannerContainer, String logTag, AdPlacement placement) {
        if (AdBannerCache.getInstance().getBanner() != null) {
            AppLog.info(logTag, placement + " banner already created, reuse it - " + this.activity.getAnalyticsMode());
            if (!AdBannerCache.getInstance().isAttachedTo(bannerContainer)) {
                AdBannerCache.getInstance().detachBanner();
                addBannerView(bannerContainer, AdBannerCache.getInstance().getBanner());
            }
            if (AdBannerCache.getInstance().isBannerValid()) {
                loading = false;
                return true;
            } else {
                AppLog.info(logTag, placement + " reuseBanner but banner is not valid. Try to reload it - " + this.activity.getAnalyticsMode());
            }
        }
        return false;
    }

    /**
     * Converts the screen width from pixels to dp, the unit the anchored adaptive size takes: 1080
     * px at density 2.75 gives 392.7, which the int cast truncates to 392 dp.
     */
    private AdSize computeAdaptiveSize() {
        Display display = this.activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this.activity, adWidth);
    }

    private void loadAdMobAdaptiveBanner(Context context, ViewGroup bannerContainer, AdCallback callback) {
        try {
            AppLog.info(AdsManager.getLogTag(), AdsManager.getBannerType(true) + " load banner " + this.activity.getAnalyticsMode());
            // A one-slot array lets the anonymous listener drop the callback after the first load
            // or failure event; later events pass null instead of the same callback.
            AdCallback[] callbackArray = new AdCallback[]{callback};
            LayoutInflater inflater = LayoutInflater.from(this.activity);
            // The adaptive AdView is wrapped in an inflated frame, and the frame, not the AdView,
            // is what gets cached and attached.
            FrameLayout frameLayout = (FrameLayout) inflater.inflate(R.layout.ad_banner_admob_frame, null, false);

            BaseAdView bannerAd = new AdView(this.activity);
            bannerAd.setAdUnitId(this.activity.getAdaptiveBannerAdId());
            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    // The true flag marks events from the adaptive banner; the standard AdMob and
                    // AppLovin listeners pass false.
                    trackBannerEvent(AdEvent.AD_CLICKED, true);
                }

                @Override
                public void onAdClosed() {
                    trackBannerEvent(AdEvent.AD_CLOSED, true);
                }

                @Override
                public void onAdLoaded() {
                    onBannerLoaded(true, callbackArray[0]);
                    callbackArray[0] = null;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    onBannerFailed(bannerContainer, true, callbackArray[0]);
                    callbackArray[0] = null;
                }

                @Override
                public void onAdOpened() {
                    trackBannerEvent(AdEvent.AD_OPENED, true);
                }
            });
            frameLayout.addView(bannerAd);
            // Cached before loadAd is called, so reuseBanner can find this view while the request
            // is still in flight.
            AdBannerCache.getInstance().setBanner(frameLayout, false);

            if (callback == null) {
                addBannerView(bannerContainer, frameLayout);
            }
            // Size and unit id must both be set before loadAd; here the size is computed after the
            // frame may already sit in the container.
            bannerAd.setAdSize(computeAdaptiveSize());
            this.activity.trackAdEvent(AdEvent.LOAD_AD, AdsManager.getBannerType(true));
            bannerAd.loadAd(AdsManager.buildAdRequest(context, false));
        } catch (Exception exception) {
            AppLog.error(this.activity, AdsManager.getLogTag(), "loadAdMobAdaptativeBannerAd " + exception.getLocalizedMessage() + " " + this.activity.getAnalyticsMode());
            ErrorLogger.logException(this.activity, exception);
        }
    }

    private void loadAdMobStandardBanner(Context context, ViewGroup bannerContainer, AdCallback callback) {
        try {
            AppLog.info(AdsManager.getLogTag(), AdPlacement.ADMOB_BANNER + " load banner " + this.activity.getAnalyticsMode());
            AdCallback[] callbackArray = new AdCallback[]{callback};
            BaseAdView bannerAd = new AdView(this.activity);
            // A fixed 320x50 dp size with its own unit id, separate from the adaptive unit.
            bannerAd.setAdSize(AdSize.BANNER);
            bannerAd.setAdUnitId(this.activity.getBannerAdId());
            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    trackBannerEvent(AdEvent.AD_CLICKED, false);
                }

                @Override
                public void onAdClosed() {
                    trackBannerEvent(AdEvent.AD_CLOSED, false);
                }

                @Override
                public void onAdLoaded() {
                    onBannerLoaded(false, callbackArray[0]);
                    callbackArray[0] = null;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    onBannerFailed(bannerContainer, false, callbackArray[0]);
                    callbackArray[0] = null;
                }

                @Override
                public void onAdOpened() {
                    trackBannerEvent(AdEvent.AD_OPENED, false);
                }
            });
            AdBannerCache.getInstance().setBanner(bannerAd, false);

            if (callback == null) {
                addBannerView(bannerContainer, bannerAd);
            }
            this.activity.trackAdEvent(AdEvent.LOAD_AD, AdPlacement.ADMOB_BANNER);
            bannerAd.loadAd(AdsManager.buildAdRequest(context, false));
        } catch (Exception exception) {
            AppLog.error(this.activity, AdsManager.getLogTag(), "loadAdMobStandardBannerAd " + exception.getLocalizedMessage() + " " + this.activity.getAnalyticsMode());
            ErrorLogger.logException(this.activity, exception);
        }
    }

    private void loadAppLovinBanner(ViewGroup bannerContainer, AdCallback callback) {
        try {
            AppLog.info(AdsManager.getLogTag(), AdsManager.getBannerType(false) + " load banner " + this.activity.getAnalyticsMode());
            AdCallback[] callbackArray = new AdCallback[]{callback};
            final MaxAdView adView = new MaxAdView(this.activity.getAppLovinBannerId(), this.activity);
            adView.setPlacement("BANNER");
            // Besides load and failure, display is forwarded to onBannerDisplayed; hidden,
            // expanded and collapsed events are ignored.
            adView.setListener(new MaxAdViewAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    onBannerLoaded(false, callbackArray[0]);
                    callbackArray[0] = null;
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    onBannerDisplayed();
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    trackBannerEvent(AdEvent.AD_CLICKED, false);
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    onBannerFailed(bannerContainer, false, callbackArray[0]);
                    callbackArray[0] = null;
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    trackBannerEvent(AdEvent.AD_FAILED_DISPLAY, false);
                }

                @Override
                public void onAdExpanded(MaxAd ad) {
                }

                @Override
                public void onAdCollapsed(MaxAd ad) {
                }
            });

            // The height is 50 dp converted to pixels and the width wraps the ad; the
            // CENTER_IN_PARENT rule takes effect only when the parent is a RelativeLayout.
            int width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            int height = AppLovinSdkUtils.dpToPx(this.activity, 50);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            adView.setLayoutParams(params);
            adView.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.colorPrimary100));

            // As on the AdMob paths, the view is cached before loading and attached now only when
            // there is no callback.
            AdBannerCache.getInstance().setBanner(adView, false);
            if (callback == null) {
                addBannerView(bannerContainer, adView);
            }

            this.activity.trackAdEvent(AdEvent.LOAD_AD, AdsManager.getBannerType(false));
            adView.loadAd();
        } catch (Exception exception) {
            AppLog.error(this.activity, AdsManager.getLogTag(), "loadAppLovinBannerAd " + exception.getLocalizedMessage() + " " + this.activity.getAnalyticsMode());
            ErrorLogger.logException(this.activity, exception);
        }
    }

    // =========================== Exit Ads ===========================
    private void waitForSdkAndLoadExitBanner(Context context) {
        // Same single 3-second recheck as the banner wait, but a still-unready SDK only tracks an
        // event: exit banners have no in-house fallback and no loading flag.
        if (!AdsManager.isSdkReady()) {
            AppLog.info(AdsManager.getLogTag(), "waitForSdkAndLoadExitBanner - SDK not initialized. Wait - " + this.activity.getAnalyticsMode());
            this.activity.trackAdEvent(AdsManager.getNonInitSdkEvent(), AdsManager.getExitBannerType());
            Runnable sdkCheck = () -> {
                if (!AdsManager.isSdkReady()) {
                    AppLog.info(AdsManager.getLogTag(), "waitForSdkAndLoadExitBanner - SDK still not initialized. Discard - " + this.activity.getAnalyticsMode());
                    this.activity.trackAdEvent(AdsManager.getSecondaryNonInitSdkEvent(), AdsManager.getExitBannerType());
                } else {
                    loadExitBannerNow(context);
                }
            };

            // Shares the handler with the banner wait.
            if (this.handler == null) this.handler = new Handler();
            this.handler.postDelayed(sdkCheck, 3000L);
        } else {
            loadExitBannerNow(context);
        }
    }

    /**
     * There is no callback on this path, so the early exits simply return; only the debug switch
     * logs.
     */
    private void loadExitBannerNow(Context context) {
        if (ActivityUtils.isActivityInvalid(this.activity)) {
            return;
        }
        if (SmileyApplication.isFullVersion) {
            return;
        }

        // Unlike simulateBannerFailure, this switch is never cleared here, so every exit load
        // fails while it stays set, and no failure event is tracked.
        if (AdState.simulateExitBannerFailure) {
            AppLog.info(AdsManager.getLogTag(), AdsManager.getExitBannerType() + " debug - load failure");
            return;
        }

        if (AdsManager.useAppLovin) {
            loadAppLovinExitBanner();
        } else {
            loadAdMobExitBanner(context);
        }
    }

    private void loadAdMobExitBanner(Context context) {
        try {
            AppLog.info(AdsManager.getLogTag(), AdPlacement.ADMOB_EXIT_BANNER + " load banner " + this.activity.getAnalyticsMode());
            // MEDIUM_RECTANGLE is the 300x250 dp format, the same size as the MREC used on the
            // AppLovin path.
            AdView adView = new AdView(this.activity);
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adView.setAdUnitId(this.activity.getExitBannerAdId());
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    trackExitBannerEvent(AdEvent.AD_CLICKED);
                }

                @Override
                public void onAdClosed() {
                    trackExitBannerEvent(AdEvent.AD_CLOSED);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    trackExitBannerEvent(AdEvent.AD_FAILED);
                }

                @Override
                public void onAdLoaded() {
                    trackExitBannerEvent(AdEvent.AD_LOADED);
                    // Only a loaded exit view is stored; a failed load is tracked and never
                    // reaches the cache.
                    AdBannerCache.getInstance().setExitBanner(adView);
                }

                @Override
                public void onAdOpened() {
                    trackExitBannerEvent(AdEvent.AD_OPENED);
                }
            });

            this.activity.trackAdEvent(AdEvent.LOAD_AD, AdPlacement.ADMOB_EXIT_BANNER);
            adView.loadAd(AdsManager.buildAdRequest(context, false));
        } catch (Exception exception) {
            AppLog.error(this.activity, AdsManager.getLogTag(), "loadAdMobExitBannerAd " + exception.getLocalizedMessage() + " " + this.activity.getAnalyticsMode());
            ErrorLogger.logException(this.activity, exception);
        }
    }

    private void loadAppLovinExitBanner() {
        try {
            AppLog.info(AdsManager.getLogTag(), AdsManager.getExitBannerType() + " load banner " + this.activity.getAnalyticsMode());
            // Created in MREC format under the EXIT placement, apart from the BANNER placement of
            // the regular AppLovin banner.
            final MaxAdView exitAdView = new MaxAdView(this.activity.getAppLovinExitBannerId(), MaxAdFormat.MREC, this.activity);
            exitAdView.setPlacement("EXIT");
            exitAdView.setListener(new MaxAdViewAdListener() {
                @Override
                public void onAdLoaded(final MaxAd ad) {
                    trackExitBannerEvent(AdEvent.AD_LOADED);
                    AdBannerCache.getInstance().setExitBanner(exitAdView);
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    trackExitBannerEvent(AdEvent.AD_DISPLAYED);
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    trackExitBannerEvent(AdEvent.AD_CLICKED);
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    AppLog.info(AdsManager.getLogTag(), AdsManager.getExitBannerType() + " - load failed:" + error);
                    trackExitBannerEvent(AdEvent.AD_FAILED);
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    trackExitBannerEvent(AdEvent.AD_FAILED_DISPLAY);
                }

                @Override
                public void onAdExpanded(MaxAd ad) {
                }

                @Override
                public void onAdCollapsed(MaxAd ad) {
                }
            });

            // 300x250 dp converted to pixels; the view gets FrameLayout params but is not added to
            // any parent here.
            int width = AppLovinSdkUtils.dpToPx(this.activity, 300);
            int height = AppLovinSdkUtils.dpToPx(this.activity, 250);

            exitAdView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
            exitAdView.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.colorPrimary100));

            this.activity.trackAdEvent(AdEvent.LOAD_AD, AdsManager.getExitBannerType());
            exitAdView.loadAd();
        } catch (Exception exception) {
            AppLog.error(this.activity, AdsManager.getLogTag(), "loadAppLovinExitBannerAd " + exception.getLocalizedMessage() + " " + this.activity.getAnalyticsMode());
            ErrorLogger.logException(this.activity, exception);
        }
    }
}
