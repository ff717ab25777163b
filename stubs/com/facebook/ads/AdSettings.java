/* Stand-in for the Facebook Audience Network SDK (not served on Maven Central); only the members this app calls. There is no ad server: loads end in onError ("No fill", 1001) unless a test calls AudienceNetworkAds.fillNextLoadForTest(). */
package com.facebook.ads;

import java.util.ArrayList;
import java.util.List;

public final class AdSettings {
    private static IntegrationErrorMode integrationErrorMode = IntegrationErrorMode.INTEGRATION_ERROR_CRASH_DEBUG_MODE;
    private static final List<String> TEST_DEVICES = new ArrayList<>();

    private AdSettings() {
    }

    public enum IntegrationErrorMode {
        INTEGRATION_ERROR_CRASH_DEBUG_MODE,
        INTEGRATION_ERROR_CALLBACK_MODE
    }

    /**
     * The mode and the test devices are only stored and never read, so unlike the SDK they change
     * nothing.
     */
    public static synchronized void setIntegrationErrorMode(IntegrationErrorMode mode) {
        integrationErrorMode = mode;
    }

    public static synchronized void addTestDevice(String deviceIdHash) {
        TEST_DEVICES.add(deviceIdHash);
    }
}
