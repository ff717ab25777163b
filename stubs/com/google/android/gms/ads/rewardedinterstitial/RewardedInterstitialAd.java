/* Stand-in for the Google Mobile Ads SDK (not served on Maven Central); only the members this app calls. There is no ad server: loads end in their failure callback ("no fill") unless a test calls MobileAds.fillNextLoadForTest(). */
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.internal.FullScreenPresenter;
import com.google.android.gms.ads.internal.StandInAds;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.Objects;

public abstract class RewardedInterstitialAd {
    /**
     * Context, ad unit ID and request are ignored, and the outcome rests only on the one-shot test
     * hook; the real SDK sends the request to an ad server.
     */
    public static void load(Context context, String adUnitId, AdRequest request,
            RewardedInterstitialAdLoadCallback callback) {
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

    /** There is no UI: reports onAdShowedFullScreenContent(); the ad then shows until dismissForTest(boolean). */
    public abstract void show(Activity activity, OnUserEarnedRewardListener listener);

    /**
     * Test only: closes a showing ad. If {@code rewarded}, the reward listener first gets
     * a RewardItem (1, "reward"); then onAdDismissedFullScreenContent() is reported.
     */
    public abstract void dismissForTest(boolean rewarded);

    private static RewardedInterstitialAd showing;

    /** Test only: closes the ad shown last, as dismissForTest does. */
    public static void dismissShowingForTest(boolean rewarded) {
        if (showing != null) {
            RewardedInterstitialAd ad = showing;
            showing = null;
            ad.dismissForTest(rewarded);
        }
    }

    private static final class Impl extends RewardedInterstitialAd {
        private final FullScreenPresenter presenter = new FullScreenPresenter();
        private OnUserEarnedRewardListener rewardListener;

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            presenter.setCallback(callback);
        }

        @Override
        public void show(Activity activity, OnUserEarnedRewardListener listener) {
            if (presenter.show()) {
                rewardListener = listener;
                showing = this;
            }
        }

        @Override
        public void dismissForTest(boolean rewarded) {
            OnUserEarnedRewardListener listener = rewarded ? rewardListener : null;
            presenter.dismiss(listener == null ? null : () -> listener.onUserEarnedReward(new Reward()));
        }
    }

    private static final class Reward implements RewardItem {
        @Override
        public int getAmount() {
            return 1;
        }

        @Override
        public String getType() {
            return "reward";
        }
    }
}
