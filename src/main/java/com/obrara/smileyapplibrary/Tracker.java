package com.obrara.smileyapplibrary;

import com.obrara.smileyapplibrary.analytics.AnalyticsHelper;

/**
 * The analytics tracker of the app: user properties and screen views, kept by AnalyticsHelper.
 */
public class Tracker {

    public void set(String name, String value) {
        AnalyticsHelper.setUserProperty(null, name, value);
    }

    public void sendScreenView(String screenName) {
        AnalyticsHelper.logEvent(null, "screen", "view", screenName, null);
    }
}
