/* Stand-in for the AppLovin MAX SDK (not served on Maven Central); only the members this app calls. There is no ad server: loads end in onAdLoadFailed (code 204, no fill) unless a test calls AppLovinSdk.fillNextLoadForTest(). */
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

import com.applovin.impl.StandInMax;

public final class AppLovinSdk {
    private static AppLovinSdk instance;
    private static boolean initialized;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private String mediationProvider;

    private AppLovinSdk() {
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    /** There is no debugger UI; only logs. */
    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "Stand-in SDK: no mediation debugger (no ad server)");
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        synchronized (AppLovinSdk.class) {
            // Initialization completes at once here, so isInitialized() is true even before the
            // listener runs, whereas in the MAX SDK it becomes true only when initialization has
            // finished.
            initialized = true;
        }
        if (listener != null) {
            AppLovinSdkConfiguration configuration = () -> "";
            StandInMax.post(() -> listener.onSdkInitialized(configuration));
        }
    }

    public boolean isInitialized() {
        synchronized (AppLovinSdk.class) {
            return initialized;
        }
    }

    /** Test only: the next MaxAdView/MaxInterstitialAd load (one load) succeeds. */
    public static void fillNextLoadForTest() {
        StandInMax.setFillNextLoad(true);
    }

    /** Test only: clears the hook set by {@link #fillNextLoadForTest()}. */
    public static void resetForTest() {
        StandInMax.setFillNextLoad(false);
    }
}
