/*
 * Keeps analytics in memory. logEvent always writes a log line and, unless consent is a refusal,
 * bumps a counter keyed by category and action; user properties sit in a second map. Both maps and
 * the consent answer are static and guarded by the class lock, so they last only as long as the
 * process. The ad-slot helpers are thin wrappers that log under category ad_slot with no screen.
 */
package com.obrara.smileyapplibrary.analytics;

import android.app.Activity;
import android.content.Context;

import core.lib.utils.AppLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's analytics. There is no analytics server: events are logged and counted locally,
 * user properties are kept, and a refused consent stops the counting.
 */
public class AnalyticsHelper {

    private static final Map<String, Integer> eventCounts = new HashMap<>();
    private static final Map<String, String> userProperties = new HashMap<>();
    private static ConsentAnswer consent = ConsentAnswer.NO_ANSWER;

    public static synchronized void logEvent(Context context, String category, String action, String label, ScreenName screen) {
        AppLog.info("TAG_ANALYTICS", category + " / " + action + " / " + label + " / " + screen);
        // Only REFUSAL_SURELY stops the counting; NO_ANSWER and APPROVAL_SURELY both count. The
        // log line above is written either way.
        if (consent == ConsentAnswer.REFUSAL_SURELY) {
            return;
        }
        // label and screen are not part of the key, so loadAd(a, "x", false) and loadAdWithFlag(a,
        // "y", false) both add to ad_slot/load, whose count then reads 2.
        String key = category + "/" + action;
        Integer count = eventCounts.get(key);
        eventCounts.put(key, count == null ? 1 : count + 1);
    }

    /** How many times an event was counted. */
    public static synchronized int getEventCount(String category, String action) {
        Integer count = eventCounts.get(category + "/" + action);
        return count == null ? 0 : count;
    }

    public static synchronized void setUserProperty(Context context, String name, String value) {
        AppLog.info("TAG_ANALYTICS", "user property " + name + " = " + value);
        userProperties.put(name, value);
    }

    public static synchronized Map<String, String> getUserProperties() {
        // A snapshot: later property changes do not show up in a map already returned.
        return Collections.unmodifiableMap(new HashMap<>(userProperties));
    }

    public static synchronized void updateConsent(Context context, ConsentAnswer consentState) {
        consent = consentState;
        // User properties are kept whatever the consent is, so the answer itself is always
        // recorded.
        setUserProperty(context, "consent", consentState.name());
    }

    /** Forgets every event and user property kept so far. */
    public static synchronized void deleteUserData(Context context) {
        // The consent field is left as it is, so a refusal keeps blocking counts after the wipe.
        eventCounts.clear();
        userProperties.clear();
    }

    public static void showBanner(Activity activity, String tag, int id) {
        logEvent(activity, "ad_slot", "show_banner", tag + "#" + id, null);
    }

    public static void hideBanner(Activity activity, String tag) {
        logEvent(activity, "ad_slot", "hide_banner", tag, null);
    }

    public static void showAdSlot(Activity activity, int remoteAdsIndex) {
        logEvent(activity, "ad_slot", "show", String.valueOf(remoteAdsIndex), null);
    }

    public static void loadAd(Activity activity, String tag, boolean specialAd) {
        logEvent(activity, "ad_slot", specialAd ? "load_special" : "load", tag, null);
    }

    public static void loadAdWithFlag(Activity activity, String tag, boolean keepInMemory) {
        logEvent(activity, "ad_slot", keepInMemory ? "load_keep" : "load", tag, null);
    }

    public static void enableNetwork(Activity activity, String network) {
        logEvent(activity, "ad_slot", "enable_network", network, null);
    }
}
