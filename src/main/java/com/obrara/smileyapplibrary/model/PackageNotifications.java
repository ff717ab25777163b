/*
 * Stateless check on the app settings. The global switch defaults to on, and each package has its
 * own mute key, so id "abc" is muted by "notifications_muted_abc".
 */
package com.obrara.smileyapplibrary.model;

import android.content.SharedPreferences;

/**
 * Decides whether a new package may be announced to the user.
 */
public class PackageNotifications {

    /**
     * A package is announced only while the user keeps the "notifications" switch of the
     * settings screen on (the default) and has not muted that package.
     */
    public static boolean canBeDisplayedAsNotification(String packageId, SharedPreferences settings) {
        return settings.getBoolean("notifications", true)
                && !settings.getBoolean("notifications_muted_" + packageId, false);
    }
}
