/* Stand-in for the AppLovin MAX SDK (not served on Maven Central); only the members this app calls. There is no ad server: loads end in onAdLoadFailed (code 204, no fill) unless a test calls AppLovinSdk.fillNextLoadForTest(). */
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinPrivacySettings {
    private static boolean hasUserConsent;

    private AppLovinPrivacySettings() {
    }

    public static synchronized void setHasUserConsent(boolean consent, Context context) {
        hasUserConsent = consent;
    }

    public static synchronized boolean hasUserConsent(Context context) {
        return hasUserConsent;
    }
}
