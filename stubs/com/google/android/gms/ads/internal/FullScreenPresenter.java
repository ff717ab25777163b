/* Stand-in for the Google Mobile Ads SDK (not served on Maven Central); only the members this app calls. There is no ad server: loads end in their failure callback ("no fill") unless a test calls MobileAds.fillNextLoadForTest(). */
package com.google.android.gms.ads.internal;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/** Show/dismiss bookkeeping shared by the full-screen ad formats; there is no UI. */
public final class FullScreenPresenter {
    private FullScreenContentCallback callback;
    private boolean shown;
    private boolean showing;

    public synchronized void setCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Returns true if the ad is now showing; an ad can be shown once, and a test may fail one show. */
    public boolean show() {
        boolean ok;
        boolean failed = StandInAds.takeShowFailure();
        synchronized (this) {
            ok = !shown && !failed;
            if (ok) {
                shown = true;
                showing = true;
            }
        }
        if (ok) {
            StandInAds.post(() -> {
                FullScreenContentCallback cb = callback();
                if (cb != null) {
                    cb.onAdShowedFullScreenContent();
                }
            });
        } else {
            StandInAds.post(() -> {
                FullScreenContentCallback cb = callback();
                if (cb != null) {
                    cb.onAdFailedToShowFullScreenContent(
                            failed ? new AdError(0, "Internal error.", StandInAds.DOMAIN)
                                    : new AdError(1, "The ad has already been shown.", StandInAds.DOMAIN));
                }
            });
        }
        return ok;
    }

    /** Ends a showing ad; {@code beforeDismiss} (may be null) runs just before the dismiss callback. */
    public boolean dismiss(Runnable beforeDismiss) {
        synchronized (this) {
            if (!showing) {
                return false;
            }
            showing = false;
        }
        StandInAds.post(() -> {
            if (beforeDismiss != null) {
                beforeDismiss.run();
            }
            FullScreenContentCallback cb = callback();
            if (cb != null) {
                cb.onAdDismissedFullScreenContent();
            }
        });
        return true;
    }

    private synchronized FullScreenContentCallback callback() {
        return callback;
    }
}
