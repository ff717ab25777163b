/* Stand-in for the Google Mobile Ads SDK (not served on Maven Central); only the members this app calls. There is no ad server: loads end in their failure callback ("no fill") unless a test calls MobileAds.fillNextLoadForTest(). */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.internal.StandInAds;

public abstract class BaseAdView extends FrameLayout {
    private String adUnitId;
    private AdListener adListener;
    private AdSize adSize;
    private boolean destroyed;

    protected BaseAdView(Context context) {
        super(context);
    }

    protected BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    /** Fails with "no fill" unless a test called MobileAds.fillNextLoadForTest(). */
    public void loadAd(AdRequest request) {
        // A load goes ahead even with no ad size or unit id set, where the SDK throws. A fill only
        // reports onAdLoaded and shows no content.
        boolean fill = StandInAds.takeFill();
        StandInAds.post(() -> {
            AdListener listener = adListener;
            if (destroyed || listener == null) {
                return;
            }
            if (fill) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(StandInAds.noFill());
            }
        });
    }

    /** After this no more callbacks are delivered. */
    public void destroy() {
        destroyed = true;
    }
}
