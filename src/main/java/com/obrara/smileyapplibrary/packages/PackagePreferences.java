/*
 * Clears a package's stored keys, all built from its id, so it reads again as not downloaded and
 * new.
 */
package com.obrara.smileyapplibrary.packages;

import com.obrara.smileyapplibrary.model.DownloadablePackageDefinition;

import core.lib.utils.DownloadTracker;
import core.lib.utils.PreferenceStore;

/**
 * The preferences kept about a downloadable package.
 */
public class PackagePreferences {

    /** Forgets a removed package's download; with resetAlerts its alerts may show again. */
    public static void reset(PreferenceStore preferences, DownloadablePackageDefinition definition, boolean resetAlerts) {
        DownloadTracker.setStatus(preferences, "pack_download_" + definition.id, DownloadTracker.Status.NONE);
        preferences.remove("notnew_package_" + definition.id);
        if (resetAlerts) {
            preferences.remove("new_package_alert_done_" + definition.id);
            // The version is appended straight to the id, so only the alert of the current version
            // is cleared; flags stored for older versions stay.
            preferences.remove("new_package_version_alert_done_" + definition.id + definition.version);
        }
    }
}
