/*
 * Configures the shared SmileyApplication for this app. Every remote file URL is built on
 * getServerUrl, which takes the "server_url" preference or else the packages_server_url resource.
 * The default package list is read from an asset, and onCreate sets appConfig before the base
 * class starts.
 */
package com.obrara.whatslov.app;

import android.content.pm.PackageManager;

import com.bluelinelabs.logansquare.LoganSquare;
import com.obrara.smileyapplibrary.SmileyApplication;
import com.obrara.smileyapplibrary.activities.SettingsActivity;
import com.obrara.smileyapplibrary.activities.SmileyActivity;
import com.obrara.smileyapplibrary.model.AppType;
import com.obrara.smileyapplibrary.model.DownloadablePackageDefinition;
import com.obrara.smileyapplibrary.model.DownloadablePackageDictionary;

import core.lib.utils.AppLog;
import core.lib.utils.PreferenceStore;

import java.io.InputStream;

/**
 * The application: LoveSmileyPack is its configuration, SmileyActivity its main screen. The
 * packages server is the "server_url" setting, by default the URL of R.string.packages_server_url
 * (this machine).
 */
public class WhatsLovApplication extends SmileyApplication {

    @Override
    public void onCreate() {
        // Must stay before super.onCreate(), so that appConfig is already set while the base
        // class's onCreate runs.
        appConfig = new LoveSmileyPack(this);
        super.onCreate();
    }

    /** The packages server, always ending with "/". */
    public String getServerUrl() {
        String url = new PreferenceStore(this).getString("server_url");
        if (url.isEmpty()) {
            url = getString(R.string.packages_server_url);
        }
        // Example: a setting of "srv" becomes "srv/", and "srv/" is kept as it is, so callers just
        // append file names.
        return url.endsWith("/") ? url : url + "/";
    }

    @Override
    public String getPackagesJSONFileURL(String timestamp, boolean useCdn) {
        // The timestamp is appended as the t query parameter, so each timestamp gives a distinct
        // URL.
        return getServerUrl() + "packages.json?t=" + timestamp;
    }

    @Override
    public String getPackagesTestsJSONFileURL() {
        return getServerUrl() + "packages_tests.json";
    }

    @Override
    public String getLikesJSONFileURL() {
        return getServerUrl() + "likes.json";
    }

    @Override
    public String getPackageArchiveURL(DownloadablePackageDefinition definition) {
        // Without an archiveURL the archive is packages/<id>.zip on the server, for example
        // packages/love.zip for id love. A value containing "://" is used as a full URL, and
        // anything else is resolved against the server.
        String archive = definition.archiveURL != null ? definition.archiveURL : "packages/" + definition.id + ".zip";
        return archive.contains("://") ? archive : getServerUrl() + archive;
    }

    @Override
    public String getAppVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty name is returned if the package manager cannot find this package.
            return "";
        }
    }

    @Override
    public String getCacheKey() {
        return "whatslov";
    }

    @Override
    public Class getMainActivityClass() {
        return SmileyActivity.class;
    }

    @Override
    public AppType.Brand getAppType() {
        return AppType.Brand.WL;
    }

    @Override
    public String getRemoteConfigUrl() {
        return getServerUrl() + "remote_config.json";
    }

    /** The packages known without a download, from the default_packages.json asset. */
    @Override
    public DownloadablePackageDictionary getDefaultPackageDictionary() {
        try (InputStream in = getAssets().open("default_packages.json")) {
            DownloadablePackageDictionary dictionary = LoganSquare.parse(in, DownloadablePackageDictionary.class);
            // Any failure in opening or parsing the asset, or in applyIconOverrides, is logged and
            // gives an empty dictionary, so no exception reaches the caller.
            applyIconOverrides(dictionary);
            return dictionary;
        } catch (Exception e) {
            AppLog.logException(this, "getDefaultPackageDictionary", e);
            return new DownloadablePackageDictionary();
        }
    }

    @Override
    public Class getSettingsActivityClass() {
        return SettingsActivity.class;
    }

    @Override
    public String getStoreUrl() {
        return "https://play.google.com/store/apps/details?id=" + getPackageName();
    }
}
