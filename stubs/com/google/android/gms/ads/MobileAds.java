/* Stand-in for the Google Mobile Ads SDK (not served on Maven Central); only the members this app calls. There is no ad server: loads end in their failure callback ("no fill") unless a test calls MobileAds.fillNextLoadForTest(). */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.internal.StandInAds;

import java.util.Collections;
import java.util.Map;

public final class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Always reports one ready adapter with zero latency and contacts no server, unlike the
        // SDK.
        AdapterStatus status = new AdapterStatus() {
            @Override
            public String getDescription() {
                return "stand-in, no ad server";
            }

            @Override
            public State getInitializationState() {
                return State.READY;
            }

            @Override
            public int getLatency() {
                return 0;
            }
        };
        Map<String, AdapterStatus> map =
                Collections.singletonMap("com.google.android.gms.ads.MobileAds", status);
        InitializationStatus initializationStatus = () -> map;
        if (listener != null) {
            StandInAds.post(() -> listener.onInitializationComplete(initializationStatus));
        }
    }

    public static synchronized void setRequestConfiguration(RequestConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("configuration is null");
        }
        requestConfiguration = configuration;
    }

    public static synchronized RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        if (listener != null) {
            // Opens nothing and always reports a closing error, where the SDK shows the inspector.
            StandInAds.post(() -> listener.onAdInspectorClosed(new AdInspectorError("no inspector")));
        }
    }

    /** Test only: the next AdView/AdLoader/AppOpenAd/InterstitialAd/RewardedInterstitialAd load (one load) succeeds. */
    public static void fillNextLoadForTest() {
        StandInAds.setFillNextLoad(true);
    }

    /** Test only: the next full-screen ad show (one show) reports onAdFailedToShowFullScreenContent. */
    public static void failNextShowForTest() {
        StandInAds.setFailNextShow(true);
    }

    /** Test only: clears the hooks set by {@link #fillNextLoadForTest()} and {@link #failNextShowForTest()}. */
    public static void resetForTest() {
        StandInAds.setFillNextLoad(false);
        StandInAds.setFailNextShow(false);
    }
}
