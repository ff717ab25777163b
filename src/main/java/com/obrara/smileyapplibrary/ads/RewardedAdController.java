/*
 * Loads and shows the AdMob rewarded interstitial, tracked under
 * AdsManager.getRewardedInterstitialType(). It holds one ad at a time: load fetches only when
 * nothing is held or loading, and show hands the ad over and clears it. Dismissing the shown ad
 * starts the next load, so after the first load the controller keeps itself stocked.
 */
package com.obrara.smileyapplibrary.ads;

import android.app.Activity;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.obrara.smileyapplibrary.SmileyApplication;
import com.obrara.smileyapplibrary.activities.SmileyActivity;
import com.obrara.smileyapplibrary.analytics.AdEvent;
import com.obrara.smileyapplibrary.remoteconfig.AdConfig;

/**
 * The rewarded interstitial that unlocks a premium feature once watched to the end.
 */
public class RewardedAdController {

    private final SmileyActivity activity;
    private RewardedInterstitialAd ad;
    private boolean loading;

    public RewardedAdController(SmileyActivity activity) {
        this.activity = activity;
    }

    public void load() {
        // No request is made with AppLovin active, for the full version, or when the remote flag
        // is off; the last two checks also stop the reload that follows a dismissal.
        if (SmileyApplication.isFullVersion || AdsManager.useAppLovin || !AdConfig.isRewardedInterstitialEnabled() || loading || ad != null) {
            return;
        }
        loading = true;
        activity.trackAdEvent(AdEvent.LOAD_AD, AdsManager.getRewardedInterstitialType());
        RewardedInterstitialAd.load(activity, activity.getRewardedInterstitialId(), AdsManager.buildAdRequest(activity, false), new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedInterstitialAd loaded) {
                loading = false;
                ad = loaded;
                activity.trackAdEvent(AdEvent.AD_LOADED, AdsManager.getRewardedInterstitialType());
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                loading = false;
                activity.trackAdEvent(AdEvent.AD_FAILED, AdsManager.getRewardedInterstitialType());
            }
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    /** Shows the ad; watching it to the end earns the reward of the activity's unlockType. */
    public void show(Activity host, String label) {
        if (ad == null) {
            return;
        }
        RewardedInterstitialAd shown = ad;
        // Cleared before showing, so one ad earns at most one reward and load is free to run on
        // dismissal.
        ad = null;
        shown.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                activity.trackAdEvent(AdEvent.AD_CLOSED, AdsManager.getRewardedInterstitialType());
                load();
            }
        });
        // label reaches onRewardEarned only when AdMob reports the reward; closing early dismisses
        // the ad without it.
        shown.show(host, reward -> activity.onRewardEarned(label));
    }
}
