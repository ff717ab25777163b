/* Stand-in for the AppLovin MAX SDK (not served on Maven Central); only the members this app calls. There is no ad server: loads end in onAdLoadFailed (code 204, no fill) unless a test calls AppLovinSdk.fillNextLoadForTest(). */
package com.applovin.sdk;

public interface AppLovinSdkConfiguration {
    /** Empty: the stand-in knows no country. */
    String getCountryCode();
}
