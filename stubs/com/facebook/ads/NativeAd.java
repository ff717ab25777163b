/* Stand-in for the Facebook Audience Network SDK (not served on Maven Central); only the members this app calls. There is no ad server: loads end in onError ("No fill", 1001) unless a test calls AudienceNetworkAds.fillNextLoadForTest(). */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.Collections;
import java.util.List;

public class NativeAd extends NativeAdBase {
    private View adView;
    private MediaView mediaView;
    private MediaView adIconView;

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    /** Remembers the views; a click on a clickable view (or on adView if none given) reports onAdClicked. */
    public void registerViewForInteraction(View adView, MediaView mediaView, MediaView adIconView,
            List<View> clickableViews) {
        // Stores the media and icon views without filling them, and never reports
        // onLoggingImpression, unlike the SDK.
        registerClickViews(clickableViews != null ? clickableViews : Collections.singletonList(adView));
        this.adView = adView;
        this.mediaView = mediaView;
        this.adIconView = adIconView;
    }

    @Override
    public void unregisterView() {
        super.unregisterView();
        adView = null;
        mediaView = null;
        adIconView = null;
    }
}
