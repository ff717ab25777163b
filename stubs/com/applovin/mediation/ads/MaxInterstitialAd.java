/* Stand-in for the AppLovin MAX SDK (not served on Maven Central); only the members this app calls. There is no ad server: loads end in onAdLoadFailed (code 204, no fill) unless a test calls AppLovinSdk.fillNextLoadForTest(). */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.util.Log;

import com.applovin.impl.StandInMax;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAd loadedAd;
    private MaxAd showingAd;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /** Fails with onAdLoadFailed (204) unless a test called AppLovinSdk.fillNextLoadForTest(). */
    public void loadAd() {
        boolean fill = StandInMax.takeFill();
        StandInMax.post(() -> {
            MaxAdListener l = listener;
            if (fill) {
                loadedAd = StandInMax.ad(adUnitId, MaxAdFormat.INTERSTITIAL);
                if (l != null) {
                    l.onAdLoaded(loadedAd);
                }
            } else if (l != null) {
                l.onAdLoadFailed(adUnitId, StandInMax.noFill());
            }
        });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    /** There is no UI: reports onAdDisplayed; the ad then shows until dismissForTest(). */
    public void showAd() {
        if (loadedAd == null) {
            Log.w("MaxInterstitialAd", "Attempting to show an ad that is not ready");
            return;
        }
        MaxAd ad = loadedAd;
        loadedAd = null;
        showingAd = ad;
        StandInMax.post(() -> {
            MaxAdListener l = listener;
            if (l != null) {
                l.onAdDisplayed(ad);
            }
        });
    }

    /** Test only: closes a showing ad, which reports onAdHidden. */
    public void dismissForTest() {
        MaxAd ad = showingAd;
        if (ad == null) {
            return;
        }
        showingAd = null;
        StandInMax.post(() -> {
            MaxAdListener l = listener;
            if (l != null) {
                l.onAdHidden(ad);
            }
        });
    }
}
