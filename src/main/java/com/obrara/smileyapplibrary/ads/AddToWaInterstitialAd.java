/*
 * Interstitial for the AddToWa placement. It gives AbstractInterstitialAd the placement label and
 * the ad unit id for each SDK. It also opts out of automatic loading, so loads have to be started
 * from elsewhere.
 */
package com.obrara.smileyapplibrary.ads;

import core.lib.utils.AppLog;

import com.obrara.smileyapplibrary.SmileyApplication;
import com.obrara.smileyapplibrary.R;
import com.obrara.smileyapplibrary.activities.SmileyActivity;
import com.obrara.smileyapplibrary.analytics.AdPlacement;

public class AddToWaInterstitialAd extends AbstractInterstitialAd {

    @Override
    protected AdPlacement getAdType() {
        // The placement returned depends on which SDK AdsManager has active at the time of the
        // call.
        return AdsManager.getAddToWaInterstitialType();
    }

    @Override
    protected String getAppLovinAdUnitId(SmileyActivity appActivity) {
        return appActivity.getString(R.string.app_lovin_interstitial_add_wa);
    }

    @Override
    protected String getAdMobAdUnitId(SmileyActivity appActivity) {
        return appActivity.getInterstitialWaAdId();
    }

    /**
     * Both branches return false. The log line is written only when the app is not the full
     * version.
     */
    @Override
    public boolean shouldLoadInterstitial(SmileyActivity activity) {
        if (SmileyApplication.isFullVersion) {
            return false;
        }
        AppLog.info(AdsManager.getLogTag(), getAdType() + " shouldLoadInterstitial false (should be manually loaded upon not installed package in WA detection) - " + activity.getAnalyticsMode());
        return false;
    }

}
