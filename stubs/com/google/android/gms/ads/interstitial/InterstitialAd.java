/* Stand-in for the Google Mobile Ads SDK (not served on Maven Central); only the members this app calls. There is no ad server: loads end in their failure callback ("no fill") unless a test calls MobileAds.fillNextLoadForTest(). */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.internal.FullScreenPresenter;
import com.google.android.gms.ads.internal.StandInAds;

import java.util.Objects;

public abstract class InterstitialAd {
    /**
     * Context, ad unit ID and request are ignored, and the outcome rests only on the one-shot test
     * hook; the real SDK sends the request to an ad server.
     */
    public static void load(Context context, String adUnitId, AdRequest request,
            InterstitialAdLoadCallback callback) {
        Objects.requireNonNull(callback, "callback");
        boolean fill = StandInAds.takeFill();
        StandInAds.post(() -> {
            if (fill) {
                callback.onAdLoaded(new Impl());
            } else {
                callback.onAdFailedToLoad(StandInAds.noFill());
            }
        });
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    /** There is no UI: reports onAdShowedFullScreenContent(); the ad then shows until dismissForTest(). */
    public abstract void show(Activity activity);

    /** Test only: closes a showing ad, which reports onAdDismissedFullScreenContent(). */
    public abstract void dismissForTest();

    private static final class Impl extends InterstitialAd {
        private final FullScreenPresenter presenter = new FullScreenPresenter();

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            presenter.setCallback(callback);
        }

        @Override
        public void show(Activity activity) {
            presenter.show();
        }

        @Override
        public void dismissForTest() {
            presenter.dismiss(null);
        }
    }
}
