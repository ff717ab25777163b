/*
 * Loads and shows one interstitial placement through either AdMob or AppLovin MAX, chosen by
 * AdsManager.useAppLovin at load time, and reports each life-cycle step through the activity's
 * trackAdEvent. Subclasses supply the placement and the ad unit ids; callers use loadIfNeeded or
 * load, check isReady, then show. The loading flag and the two ad fields are the shared state:
 * load is refused while a request is loading or an ad is ready, and a show or a failure clears
 * them so the next load can run.
 */
package com.obrara.smileyapplibrary.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.obrara.smileyapplibrary.SmileyApplication;
import com.obrara.smileyapplibrary.activities.SmileyActivity;
import com.obrara.smileyapplibrary.analytics.AdEvent;
import com.obrara.smileyapplibrary.analytics.AdPlacement;

import core.lib.utils.AppLog;

/**
 * An interstitial of one placement, from AdMob or AppLovin MAX whichever is active. No ad loads
 * for the full version; after ten requests without a fill, requests are skipped.
 */
public abstract class AbstractInterstitialAd {

    private InterstitialAd adMobAd;
    private MaxInterstitialAd maxAd;
    private boolean loading;

    protected abstract AdPlacement getAdType();

    /** The AppLovin ad unit. */
    protected abstract String getAppLovinAdUnitId(SmileyActivity appActivity);

    /** The AdMob ad unit. */
    protected abstract String getAdMobAdUnitId(SmileyActivity appActivity);

    /**
     * Overridable gate for loadIfNeeded; load checks the full version again, so an override cannot
     * make the full version load.
     */
    public boolean shouldLoadInterstitial(SmileyActivity activity) {
        return !SmileyApplication.isFullVersion;
    }

    public void loadIfNeeded(SmileyActivity activity) {
        if (shouldLoadInterstitial(activity)) {
            load(activity);
        }
    }

    public void load(SmileyActivity activity) {
        // Each guard keeps a single request in flight: a second call made while loading, or while
        // an ad is ready, returns without tracking LOAD_AD.
        if (SmileyApplication.isFullVersion || loading || isReady() || AdsManager.shouldSkipRequest()) {
            return;
        }
        loading = true;
        activity.trackAdEvent(AdEvent.LOAD_AD, getAdType());
        if (AdsManager.useAppLovin) {
            // A new MaxInterstitialAd is made for each request; the listener below clears maxAd
            // once the ad is hidden or fails, which turns isReady false and lets a later load
            // create another.
            maxAd = new MaxInterstitialAd(getAppLovinAdUnitId(activity), activity);
            maxAd.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    onLoaded(activity);
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    activity.trackAdEvent(AdEvent.AD_DISPLAYED, getAdType());
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    maxAd = null;
                    activity.trackAdEvent(AdEvent.AD_CLOSED, getAdType());
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    activity.trackAdEvent(AdEvent.AD_CLICKED, getAdType());
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    maxAd = null;
                    onFailed(activity);
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    maxAd = null;
                    activity.trackAdEvent(AdEvent.AD_FAILED_DISPLAY, getAdType());
                }
            });
            maxAd.loadAd();
        } else {
            InterstitialAd.load(activity, getAdMobAdUnitId(activity), AdsManager.buildAdRequest(activity, false), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    // AdMob hands over the ad only on success; on failure adMobAd stays null, so
                    // isReady stays false.
                    adMobAd = ad;
                    onLoaded(activity);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    onFailed(activity);
                }
            });
        }
    }

    private void onLoaded(SmileyActivity activity) {
        loading = false;
        // A filled request resets AdsManager's request count; onFailed leaves that count alone.
        AdsManager.resetRequestCount();
        activity.trackAdEvent(AdEvent.AD_LOADED, getAdType());
    }

    private void onFailed(SmileyActivity activity) {
        loading = false;
        AppLog.info(AdsManager.getLogTag(), getAdType() + " failed to load");
        activity.trackAdEvent(AdEvent.AD_FAILED, getAdType());
    }

    public boolean isReady() {
        // An AdMob ad counts as ready from its load until show; a MAX ad counts only while the SDK
        // reports it ready.
        return adMobAd != null || (maxAd != null && maxAd.isReady());
    }

    /** Shows the loaded ad; false when none is ready. */
    public boolean show(SmileyActivity activity) {
        if (adMobAd != null) {
            InterstitialAd ad = adMobAd;
            // Cleared before showing, so the ad is shown only once and load can fetch the next one
            // right away.
            adMobAd = null;
            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    activity.trackAdEvent(AdEvent.AD_DISPLAYED, getAdType());
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    activity.trackAdEvent(AdEvent.AD_CLOSED, getAdType());
                }
            });
            ad.show(activity);
            return true;
        }
        // MAX keeps maxAd until onAdHidden or onAdDisplayFailed clears it.
        if (maxAd != null && maxAd.isReady()) {
            maxAd.showAd();
            return true;
        }
        return false;
    }
}
