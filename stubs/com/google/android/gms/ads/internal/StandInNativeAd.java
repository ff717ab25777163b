/* Stand-in for the Google Mobile Ads SDK (not served on Maven Central); only the members this app calls. There is no ad server: loads end in their failure callback ("no fill") unless a test calls MobileAds.fillNextLoadForTest(). */
package com.google.android.gms.ads.internal;

import com.google.android.gms.ads.nativead.NativeAd;

/** The native ad handed out when a test filled the load. */
public final class StandInNativeAd extends NativeAd {
    private final String headline;

    public StandInNativeAd(String headline) {
        this.headline = headline;
    }

    @Override
    public String getHeadline() {
        return headline;
    }

    @Override
    public String getBody() {
        return "Stand-in native ad";
    }

    @Override
    public String getCallToAction() {
        return "Open";
    }

    @Override
    public String getStore() {
        return null;
    }

    @Override
    public String getAdvertiser() {
        return null;
    }

    @Override
    public Double getStarRating() {
        return null;
    }

    @Override
    public Image getIcon() {
        return null;
    }

    @Override
    public void destroy() {
    }
}
