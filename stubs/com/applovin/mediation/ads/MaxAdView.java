/* Stand-in for the AppLovin MAX SDK (not served on Maven Central); only the members this app calls. There is no ad server: loads end in onAdLoadFailed (code 204, no fill) unless a test calls AppLovinSdk.fillNextLoadForTest(). */
package com.applovin.mediation.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.applovin.impl.StandInMax;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends RelativeLayout {
    private final String adUnitId;
    private final MaxAdFormat format;
    private String placement;
    private MaxAdViewAdListener listener;
    private boolean destroyed;

    public MaxAdView(String adUnitId, Context context) {
        this(adUnitId, MaxAdFormat.BANNER, context);
    }

    public MaxAdView(String adUnitId, MaxAdFormat format, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public MaxAdView(Context context) {
        this(context, null);
    }

    /**
     * The stub ignores attrs, so the ad unit id stays null and the format stays BANNER, unlike the
     * MAX SDK, which can read both from XML attributes.
     */
    public MaxAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.adUnitId = null;
        this.format = MaxAdFormat.BANNER;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public String getPlacement() {
        return placement;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /** Fails with onAdLoadFailed (204) unless a test called AppLovinSdk.fillNextLoadForTest(). */
    public void loadAd() {
        boolean fill = StandInMax.takeFill();
        StandInMax.post(() -> {
            MaxAdViewAdListener l = listener;
            if (destroyed || l == null) {
                return;
            }
            if (fill) {
                MaxAd ad = StandInMax.ad(adUnitId, format);
                l.onAdLoaded(ad);
                l.onAdDisplayed(ad);
            } else {
                l.onAdLoadFailed(adUnitId, StandInMax.noFill());
            }
        });
    }

    /** After this no more callbacks are delivered. */
    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
