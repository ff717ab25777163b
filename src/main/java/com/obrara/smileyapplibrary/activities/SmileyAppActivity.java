/*
 * Keeps this app's list of downloadable packages in step with a remote JSON list and with the
 * files unpacked on the device, and gives its screens shared helpers. downloadPackagesList fetches
 * the list. mergePackages compares it with the cached copy to flag new packages, new versions and
 * likes, may queue one novelty alert, and stores the result through savePackagesCache; mergeLikes
 * then folds in downloaded like counts. loadPackageContents unpacks a finished archive and
 * rebuilds a package's icon and picture paths from its info.json, which decides whether the
 * package counts as installed. The rest wraps ads, analytics, store and email intents, locale
 * switching, the permanent notification and storage diagnostics, and many methods need
 * appPreferences, which onCreate or initActivity creates.
 */
package com.obrara.smileyapplibrary.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import core.lib.utils.ActivityUtils;
import core.lib.utils.AppLog;
import core.lib.utils.DownloadTask;
import core.lib.utils.DownloadTracker;
import core.lib.utils.LanguageHelper;
import core.lib.utils.MarketUtils;
import core.lib.utils.PreferenceStore;
import core.lib.utils.ZipUtils;

import com.bluelinelabs.logansquare.LoganSquare;
import com.obrara.smileyapplibrary.AppConfig;
import com.obrara.smileyapplibrary.R;
import com.obrara.smileyapplibrary.MediaItem;
import com.obrara.smileyapplibrary.SmileyApplication;
import com.obrara.smileyapplibrary.Tracker;
import com.obrara.smileyapplibrary.ads.AdsManager;
import com.obrara.smileyapplibrary.ads.BannerAdManager;
import com.obrara.smileyapplibrary.advent.StickerUtils;
import com.obrara.smileyapplibrary.dialog.AdState;
import com.obrara.smileyapplibrary.analytics.AnalyticsHelper;
import com.obrara.smileyapplibrary.likes.LikesDownloader;
import com.obrara.smileyapplibrary.migration.MigrationHelper;
import com.obrara.smileyapplibrary.migration.MigrationResult;
import com.obrara.smileyapplibrary.model.DownloadablePackageAdditionalInformation;
import com.obrara.smileyapplibrary.model.DownloadablePackageDefinition;
import com.obrara.smileyapplibrary.model.DownloadablePackageDictionary;
import com.obrara.smileyapplibrary.model.DownloadablePackageLikesDefinition;
import com.obrara.smileyapplibrary.model.DownloadablePackageLikesDictionary;
import com.obrara.smileyapplibrary.model.PackageNotifications;
import com.obrara.smileyapplibrary.packages.PackagePreferences;
import com.obrara.smileyapplibrary.packages.SmileyPackage;
import com.obrara.smileyapplibrary.remoteconfig.AdConfig;
import com.obrara.smileyapplibrary.analytics.AdEvent;
import com.obrara.smileyapplibrary.analytics.AdPlacement;
import com.obrara.smileyapplibrary.analytics.ScreenName;
import com.obrara.smileyapplibrary.analytics.ConsentAnswer;
import com.obrara.smileyapplibrary.types.MediaType;
import com.obrara.smileyapplibrary.util.ClipboardUtils;
import com.obrara.smileyapplibrary.util.ErrorLogger;
import com.obrara.smileyapplibrary.util.MediaUtils;
import com.obrara.smileyapplibrary.wastickerapps.StickerContentProvider;
import com.obrara.smileyapplibrary.wastickerapps.WhatsAppChecker;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class SmileyAppActivity extends BaseActivity {

    /**
     * Preference wrapper built from the app state in onCreate or initActivity. It stays null when
     * the application object is not a SmileyApplication, which is why the background colour
     * accessors check it before use.
     */
    public PreferenceStore appPreferences;

    /**
     * Package whose alert onResumeFragments replays when pendingNewPackageAlert or
     * pendingNewVersionAlert is set; only the flags are cleared there, this reference is kept.
     */
    public DownloadablePackageDefinition pendingPackage;

    /**
     * When non-null, a successful packages download opens the details screen for the package with
     * this id, provided the downloaded list contains it.
     */
    protected String focusedPackageId = null;
    /**
     * When true, mergePackages skips the whole novelty step (the "novelties_available" flag and
     * any alert), but the merged list is still saved.
     */
    protected boolean alertsSuppressed;

    protected MigrationResult migrationResult = new MigrationResult();

    /////////////// ATTRIBUTES //////////////

    protected DownloadablePackageDictionary cachedPackages;
    /**
     * Set in onPause and cleared in onResumeFragments.
     */
    public boolean paused = false;
    protected ViewGroup adContainer;
    /**
     * Each flag is consumed once by onResumeFragments, which clears it before showing the matching
     * alert for pendingPackage; the new-package flag wins when both are set.
     */
    public boolean pendingNewPackageAlert = false;
    public boolean pendingNewVersionAlert = false;

    ///////////// CONTROLLER ///////////
    public BannerAdManager adController;

    /**
     * Resource value cached on the first getAppCodename call.
     */
    private String appCodename = null;

    /**
     * Non-null only while a packages download is running; the completion callback and onDestroy
     * both clear it.
     */
    private DownloadTask packagesDownloadTask;

    /**
     * LanguageHelper is initialised in the constructor, so it is ready before onCreate and before
     * any resource lookup.
     */
    public SmileyAppActivity() {
        LanguageHelper.init(this);
    }

    /**
     * Merges a freshly downloaded package list into the local one and picks at most one novelty
     * prompt. Each downloaded entry takes over local state: isNew survives only until the
     * "notnew_package_" preference for its id is set, hasNewVersion is true when the installed
     * version is below the listed one, and likes keep the higher count. Packages known locally,
     * hidden and not installed are dropped. The downloaded dictionary, changed in place, becomes
     * the new cache whichever alert path is taken.
     */
    private void mergePackages(DownloadablePackageDictionary downloadedPackages, boolean suppressAlerts) {
        // get local packages
        DownloadablePackageDictionary storedPackages = getAppState().loadCachedPackages();
        DownloadablePackageDictionary currentPackages;

        // if no packages - create the packages history "file"
        if (storedPackages == null) {
            currentPackages = getPackagesDictionary(true, false);
        } else {
            // reset in case of a package removed outside this app
            updatePackagesInstallState(storedPackages);
            currentPackages = storedPackages;
        }

        // hasNewPackagesOrVersions opens the alert step below. canAlert is overwritten by each
        // package that meets a condition, so it ends up holding the force-alert flag of the last
        // such package in map order.
        boolean hasNewPackagesOrVersions = false;
        boolean canAlert = false;

        // merge
        for (Iterator<Map.Entry<String, DownloadablePackageDefinition>> it = downloadedPackages.packages.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, DownloadablePackageDefinition> pair = it.next();
            DownloadablePackageDefinition downloadedPackage = pair.getValue();
            DownloadablePackageDefinition currentPackage = currentPackages.packages.get(downloadedPackage.id);

            // package unknown locally: mark it as new
            if (currentPackage == null) {
                hasNewPackagesOrVersions = true;
                downloadedPackage.isNew = true;
                downloadedPackage.isReallyNew = true;
            } else {
                // Skip hidden & not installed packages
                if (!downloadedPackage.displayed && !currentPackage.isInstalled()) {
                    it.remove();
                    continue;
                }

                // The listed isNew value is ignored; it is carried over from the local copy and
                // dropped once the "notnew_package_" flag for this id is set.
                downloadedPackage.isNew = currentPackage.isNew && !appPreferences.getBoolean("notnew_package_" + downloadedPackage.id);
                downloadedPackage.setForceDisplayNewAlert(currentPackage.isForceDisplayNewAlert());

                // hasNewVersion: got version from packages JSON <> we have a version
                downloadedPackage.hasNewVersion = currentPackage.isInstalled() && currentPackage.getActualVersion() < downloadedPackage.version;

                AppLog.debug(downloadedPackage.id + " hasNewVersion: " + downloadedPackage.hasNewVersion);

                // alert has not been handled: handle
                if ((downloadedPackage.hasNewVersion || currentPackage.isForceDisplayNewAlert())
                        && !appPreferences.getBoolean("new_package_version_alert_done_" + downloadedPackage.id + downloadedPackage.version)) {
                    hasNewPackagesOrVersions = true;

                    canAlert = currentPackage.isForceDisplayNewAlert();
                }

                // keep max likes number
                if (currentPackage.likes > downloadedPackage.likes) {
                    downloadedPackage.likes = currentPackage.likes;
                }
            }
        }

        // In debug mode with the local-packages flag, displayed packages that exist only locally
        // and either list no languages or match the current one are copied back into the
        // downloaded list and marked new, so they survive the save.
        if (SmileyApplication.debugMode && SmileyApplication.debugShowLocalPackages) {
            for (Map.Entry<String, DownloadablePackageDefinition> pair : currentPackages.packages.entrySet()) {
                DownloadablePackageDefinition currentPackage = pair.getValue();
                DownloadablePackageDefinition downloadedPackage = downloadedPackages.packages.get(currentPackage.id);

                if (downloadedPackage == null && currentPackage.displayed && (currentPackage.getLanguages() == null || currentPackage.matchLanguage(LanguageHelper.getLanguage()))) {
                    hasNewPackagesOrVersions = true;

                    // downloadable package not present on in last packages, but locally (!!) - keeps
                    currentPackage.isNew = true;
                    canAlert = currentPackage.isForceDisplayNewAlert();
                    downloadedPackages.packages.put(currentPackage.id, currentPackage);
                }
            }
        }

        // new packages or new versions -> display new version / new package alert dialog
        if (hasNewPackagesOrVersions && !alertsSuppressed) {
            appPreferences.putBoolean("novelties_available", true);

            ArrayList<DownloadablePackageDefinition> sortedPackages = new ArrayList<>();
            for (Map.Entry<String, DownloadablePackageDefinition> pair : downloadedPackages.packages.entrySet()) {
                DownloadablePackageDefinition p = pair.getValue();
                sortedPackages.add(p);
            }
            // Sorting uses the definitions' own natural order, which fixes which package wins when
            // several qualify.
            Collections.sort(sortedPackages);
            DownloadablePackageDefinition newPackage = null;

            // find only 1 package to display new alert for
            for (DownloadablePackageDefinition p : sortedPackages) {
                // A package qualifies only if it is really new, displayed, in the current
                // language, its alert is not marked done, no dialog is blocked and the caller did
                // not suppress alerts; on a first run it also needs canAlert.
                if (p.isReallyNew && p.displayed && p.matchLanguage(LanguageHelper.getLanguage()) &&
                        (storedPackages != null || canAlert) &&
                        !appPreferences.getBoolean("new_package_alert_done_" + p.id) &&
                        !ActivityUtils.isDialogBlocked(this) && !suppressAlerts) {
                    newPackage = p;
                    break;
                }
            }

            // new package found to be displayed
            if (newPackage != null) {
                final DownloadablePackageDefinition finalNewPackage = newPackage;
                // Posting through a Handler runs the dialog after the current callback returns
                // instead of from inside the merge.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showNewPackageAlert(finalNewPackage, false);
                    }
                });
            } else {
                DownloadablePackageDefinition newVersion = null;
                // new package NOT found: look for version update
                for (DownloadablePackageDefinition p : sortedPackages) {
                    // Only an installed package with a higher listed version whose alert for that
                    // version is not marked done qualifies; the first in sorted order wins.
                    if (p.hasNewVersion && !appPreferences.getBoolean("new_package_version_alert_done_" + p.id + p.version)) {
                        newVersion = p;
                        break;
                    }
                }
                if (newVersion != null) {
                    // The blocking and suppression checks come after the choice here, so a blocked
                    // state shows nothing rather than falling through to the notification path.
                    if (!ActivityUtils.isDialogBlocked(this) && !suppressAlerts) {
                        final DownloadablePackageDefinition finalNewVersion = newVersion;
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showNewVersionAlert(finalNewVersion, true);
                            }
                        });
                    }
                } else {
                    // new package or version not found: look for little notification possibility
                    for (final DownloadablePackageDefinition p : sortedPackages) {
                        // Besides the new-package checks, PackageNotifications must allow this id
                        // under the app's current notification settings.
                        if (p.isNew && PackageNotifications.canBeDisplayedAsNotification(p.id, getAppState().getNotificationSettings()) && p.matchLanguage(LanguageHelper.getLanguage()) && (storedPackages != null || canAlert) && !appPreferences.getBoolean("new_package_alert_done_" + p.id)
                                && !ActivityUtils.isDialogBlocked(this) && !suppressAlerts) {
                            // The counter defaults to 3 and the dialog shows only once it reaches
                            // 5. Starting fresh, 3 is stored as 4, then 5, and the third
                            // qualifying merge shows and resets to 0; after that 0 to 4 are stored
                            // in turn and the sixth qualifying merge shows. Both branches break,
                            // so only the first qualifying package is counted.
                            int newPackageAlertCount = appPreferences.getInt("new_package_alert_count", 3);
                            if (newPackageAlertCount >= 5) {
                                appPreferences.putInt("new_package_alert_count", 0);
                                Handler handler = new Handler();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showNewPackageAlert(p, false);
                                    }
                                });
                                break;
                            } else {
                                appPreferences.putInt("new_package_alert_count", newPackageAlertCount + 1);
                                break;
                            }
                        }
                    }
                }
            }

        }

        // Saving happens on every path, including when no alert is chosen, and also replaces
        // cachedPackages.
        savePackagesCache(downloadedPackages);
    }

    /**
     * Raises each cached package's like count to the downloaded value when that is higher; ids not
     * in the cache are ignored. With no cache nothing is changed or saved. downloadPackagesList
     * calls it after mergePackages has saved, so it works on the merged list.
     */
    final void mergeLikes(DownloadablePackageLikesDictionary downloadedPackagesLikes) {
        // get local packages
        DownloadablePackageDictionary currentPackages = getAppState().loadCachedPackages();
        if (currentPackages != null) {
            for (Iterator<Map.Entry<String, DownloadablePackageLikesDefinition>> it = downloadedPackagesLikes.packagesLikes.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, DownloadablePackageLikesDefinition> pair = it.next();

                DownloadablePackageLikesDefinition downloadedLikePackage = pair.getValue();
                DownloadablePackageDefinition currentPackage = currentPackages.packages.get(downloadedLikePackage.id);
                if (currentPackage != null && currentPackage.likes < downloadedLikePackage.likes) {
                    currentPackage.likes = downloadedLikePackage.likes;
                }
            }
            savePackagesCache(currentPackages);
        }
    }

    /**
     * Reads the "permanent_notifications" switch from default shared preferences, off when unset,
     * and shows or cancels the notification to match.
     */
    public static void refreshPermanentNotification(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean allow = prefs.getBoolean("permanent_notifications", false);
        showPermanentNotification(context, allow);
    }

    /**
     * Posts or cancels the quick-access notification under id 111; posting and cancelling use the
     * same id so cancel removes what notify posted. Either way the choice is reported as a
     * settings event labelled "yes" or "no".
     */
    protected static void showPermanentNotification(Context context, boolean show) {
        if (show) {
            String title = context.getString(R.string.quick_access, context.getString(R.string.app_name));
            String text = context.getString(R.string.quick_access_desc);

            // From Android O a notification needs a channel; its id matches the "PERMANENT" id
            // given to the builder below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_ID = "PERMANENT";
                ClipboardUtils.createNotificationChannel(context,
                        CHANNEL_ID,
                        title,
                        text, false);
            }

            Intent intent = null;
            try {
                intent = new Intent(context, ((SmileyApplication) context.getApplicationContext()).getMainActivityClass());
            } catch (Exception ignored) {

            }
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // The request code is the current time masked to its low 28 bits, so the int cast is
            // never negative and calls at different times get different codes. Recent Android
            // versions require a mutability flag when creating a PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) (System.currentTimeMillis() & 0xfffffffL), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification notification;
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "PERMANENT");
            mBuilder.setSmallIcon(R.drawable.icon_silhouette);
            mBuilder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
            mBuilder.setContentTitle(title);
            mBuilder.setContentText(text);
            mBuilder.setTicker(text);
            mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            // The notification is marked ongoing, silent and alert-once so reposts stay quiet, and
            // from Lollipop its secret visibility hides it on the lock screen.
            mBuilder.setOngoing(true);
            mBuilder.setBadgeIconType(NotificationCompat.BADGE_ICON_NONE);
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setNotificationSilent();
            mBuilder.setOnlyAlertOnce(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setVisibility(Notification.VISIBILITY_SECRET);
            }
            notification = mBuilder.build();
            NotificationManagerCompat.from(context).notify(111, notification);

            trackSettingsAction(context, "settings", "permanent_notification", "yes");
        } else {
            NotificationManagerCompat.from(context).cancel(111);
            trackSettingsAction(context, "settings", "permanent_notification", "no");
        }
    }

    /**
     * Static form of trackEvent for callers that only hold a Context; it reaches the application
     * object and reports with ScreenName.NOT_SET. A failing cast or tracking error is logged
     * instead of thrown.
     */
    public static void trackSettingsAction(Context c, String category, String action, String label) {
        try {
            ((SmileyApplication) c.getApplicationContext()).trackEvent(category, action, label, ScreenName.NOT_SET);
        } catch (Exception e) {
            AppLog.logException(c, "trackAction", e);
        }

    }

    /**
     * Probes a directory by creating test/test2/ inside it and writing "test" to test.txt there.
     * Any exception, including the one from a null dir, gives false; true means the write and
     * flush completed.
     */
    private boolean canWriteToDirectory(File dir) {
        try {
            String tempPath = dir.getAbsolutePath() + "/test/test2/";

            new File(tempPath).mkdirs();
            tempPath += "test.txt";
            File fTemp = new File(tempPath);
            try (FileWriter fileWriter = new FileWriter(fTemp)) {
                fileWriter.append("test");
                fileWriter.flush();
            }
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Refreshes every entry in place through loadPackageContents, which sets installed state and
     * version data from the files on disk.
     */
    private void updatePackagesInstallState(DownloadablePackageDictionary dictionary) {
        for (Map.Entry<String, DownloadablePackageDefinition> pair : dictionary.packages.entrySet()) {
            DownloadablePackageDefinition currentPackage = pair.getValue();
            loadPackageContents(currentPackage);
        }
    }

    /**
     * Screen reported with every trackEvent and trackAdEvent call; NOT_SET unless a screen
     * overrides it.
     */
    public ScreenName getAnalyticsMode() {
        return ScreenName.NOT_SET;
    }

    /**
     * Builds a text report of candidate storage folders and whether each accepts a write, used by
     * logFilesDirectories and sendDebugEmail. Sections (1a) to (4) pair each path with a
     * canWriteToDirectory result, (1b) giving one result per external files dir in the same order.
     * Any exception replaces the whole report with the message and stack trace.
     */
    protected String getStorageDiagnostics() {
        String report = "";
        try {

            String externalDirs;
            File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(this, null);

            externalDirs = "";
            if (externalFilesDirs != null) {
                for (File dir : externalFilesDirs) {
                    if (dir != null) {
                        externalDirs += dir.getAbsolutePath() + "\n";
                    }
                }
            }

            String externalDirsJoined = "";
            // Unlike externalDirs, this list keeps null entries as "[null]" and separates paths with " * ".
            for (File dir : ContextCompat.getExternalFilesDirs(this, null)) {
                if (!externalDirsJoined.equals("")) {
                    externalDirsJoined += " * ";
                }
                if (dir != null) {
                    externalDirsJoined += dir.getAbsolutePath();
                } else {
                    externalDirsJoined += "[null]";
                }
            }

            boolean externalDirWritable = canWriteToDirectory(getExternalFilesDir(null));
            ArrayList<Boolean> externalDirsWritable = new ArrayList<>();
            // Null entries are probed too and report false.
            for (File dir : externalFilesDirs) {
                externalDirsWritable.add(canWriteToDirectory(dir));
            }
            boolean filesDirWritable = canWriteToDirectory(getFilesDir());
            boolean externalStorageWritable = canWriteToDirectory(Environment.getExternalStorageDirectory());
            boolean downloadsWritable = canWriteToDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));


            report = "(1a) getExternalFilesDir=" + getExternalFilesDir(null) +
                    " result=" + externalDirWritable + "\n" +
                    "(1b) getExternalFilesDirs=" + externalDirs +
                    " result=" + externalDirsWritable.toString() + "\n" +
                    "(2) getFilesDir=" + getFilesDir() +
                    " result=" + filesDirWritable + "\n" +
                    "(3) getExternalStorageDirectory=" + Environment.getExternalStorageDirectory() +
                    " result=" + externalStorageWritable + "\n" +
                    "(4) getExternalStoragePublicDirectory=" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) +
                    " result=" + downloadsWritable + "\n" +
                    "(5) getExternalFilesDirs=" + externalDirsJoined;


        } catch (Exception e) {
            report = "Exception: " + e.getMessage() + " stack:" + Arrays.toString(e.getStackTrace());
        }
        return report;
    }

    public String getPrimaryApiKey() {
        return ((SmileyApplication) getApplication()).getFullSku();
    }

    /**
     * The primary SKU string is returned when either flag is set, otherwise the secondary one; for
     * example system=false and failover=false return getSecondaryApiKey.
     */
    public String getApiKeyFor(boolean system, boolean failover) {
        return (failover || system) ? getPrimaryApiKey() : getSecondaryApiKey();
    }

    public String getSecondaryApiKey() {
        return ((SmileyApplication) getApplication()).getFullFullSku();
    }

    public String getTertiaryApiKey() {
        return ((SmileyApplication) getApplication()).getFullPromoSku();
    }

    public MigrationHelper getMigrationHelper() {
        return ((SmileyApplication) getApplication()).getMigrationHelper();
    }

    /**
     * The file-test and live flags each show a warning dialog and then throw through
     * failOnReleaseDebug, so those branches never reach the daily check. Otherwise the package
     * list is downloaded at most once per calendar day, keyed by a dd/MM/yyyy string built with
     * Locale.US so the key does not depend on the device language.
     */
    protected void checkDebugFlags() {
        if (SmileyApplication.debugFirebaseFileTest) {
            androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this);
            alertDialog.setMessage("DEBUG_FIREBASE_FILE_TEST - NOT FOR PRODUCTION!");
            alertDialog.show();

            failOnReleaseDebug();
            return;
        }
        if (SmileyApplication.debugFirebaseLive) {
            androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this);
            alertDialog.setMessage("DEBUG_FIREBASE_LIVE - NOT FOR PRODUCTION!");
            alertDialog.show();

            // In live mode the list download is started before the throw.
            downloadPackagesList(false);
            failOnReleaseDebug();
            return;
        }

        String day_month_year = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());

        String lastPackagesUpdate = appPreferences.getString("last_packages_update");
        // Any stored string that differs from today's triggers a download and stores today's
        // string, so later calls on the same day skip it.
        if (!lastPackagesUpdate.equals(day_month_year)) {
            downloadPackagesList(false);
            appPreferences.putString("last_packages_update", day_month_year);
        }

        if (StickerUtils.debugDate != null) {
            androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this);
            alertDialog.setMessage("ADVENT DEBUG DATE - NOT FOR PRODUCTION!");
            alertDialog.show();
        }
    }

    /////////////// HMS
    public Boolean usesHuaweiStore() {
        return SmileyApplication.huaweiBuild;
    }

    /**
     * Tries the store app URI first, then the web store URL, and shows an error only when neither
     * intent finds a handler; MarketUtils builds both from the store id in resources.
     */
    protected void openAppOnHuaweiStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String huaweiId = getString(R.string.huawei_id);
        intent.setData(Uri.parse(MarketUtils.getMarketUri(this, null, huaweiId, usesHuaweiStore())));
        if (!tryStartActivity(intent)) {
            intent.setData(Uri.parse(MarketUtils.getWebMarketUrl(this, null, huaweiId, usesHuaweiStore())));
            if (!tryStartActivity(intent)) {
                ErrorLogger.showErrorRes(this, R.string.no_market_app, "SmileyAppActivity.openAppOnMarket");
            }
        }
    }

    /**
     * The store page opens only when the package is not installed.
     */
    public void openPackageOnMarketIfMissing(Context context, String packageName, String utm_source) {
        if (!ClipboardUtils.isAppInstalled(context, packageName)) {
            openPackageOnMarket(packageName, utm_source);
        }
    }

    /**
     * On the alternative store build only an information dialog is shown; otherwise the store page
     * of the "com.google.android.gms" package is opened.
     */
    public void promptForGoogleServices() {
        if (usesHuaweiStore()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getString(R.string.alert_title_hms));
            alertDialog.setMessage(getString(R.string.alert_content_hms));
            alertDialog.setPositiveButton(getString(R.string.OK), null);
            alertDialog.show();
        } else {
            MarketUtils.openOnMarket(this, "com.google.android.gms", null, usesHuaweiStore());
        }
    }

    /**
     * Targets the named app package first; if no activity handles that, the profile opens as a
     * plain web URL without the "_u/" segment.
     */
    protected void openInstagramProfile(String userAccount) {
        Uri uri = Uri.parse("http://instagram.com/_u/" + userAccount);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.instagram.android");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/" + userAccount)));
        }
    }

    ////////////// MARKETS

    public void openPackageOnMarket(String packageName, String utmtrack) {
        // Same fallback chain as openAppOnHuaweiStore, for any package name with a tracking value.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(MarketUtils.getMarketUri(this, packageName, utmtrack, usesHuaweiStore())));
        if (!tryStartActivity(intent)) {
            intent.setData(Uri.parse(MarketUtils.getWebMarketUrl(this, packageName, utmtrack, usesHuaweiStore())));
            if (!tryStartActivity(intent)) {
                ErrorLogger.showErrorRes(this, R.string.no_market_app, "SmileyAppActivity.openPackageOnMarket");
            }
        }
    }

    public void openPremiumScreen() {
        Intent intent = new Intent(this, PremiumScreenActivity.class);
        startActivity(intent);
    }

    ///////////////////////////// GENERIC OPEN
    protected void openUrl(String url) {
        // Any activity that handles the URL may open it; with none, an error text is shown.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!tryStartActivity(intent)) {
            ErrorLogger.showErrorText(this, "No application can handle this request. Please install a web browser.", "SmileyAppActivity.openURL");
        }

    }

    public void logFilesDirectories() {
        // Stored under the "filesDirectories" key in ErrorLogger so the report accompanies later
        // error logs.
        ErrorLogger.setKey("filesDirectories", getStorageDiagnostics());
    }

    /////////////////////////    PREFERENCES AND TRACKING   ///////////////////

    public boolean isPremiumPromoActivated() {
        return appPreferences.getBoolean("premium_promo_activated");
    }

    public void applyGdprSettings(ConsentAnswer consentStatus) {
        // The static consent status is set first; the analytics update receives that stored value
        // and AdsManager.applyConsent runs after it is in place.
        AdsManager.consentStatus = consentStatus;

        Context context = getApplicationContext();
        AnalyticsHelper.updateConsent(context, AdsManager.consentStatus);
        AdsManager.applyConsent(this);

        AppLog.debug("TAG_GDPR", "New GDPR settings applied");
    }

    /**
     * Deletes the package's base folder; only on success are its preferences reset and its
     * contents reloaded, which marks it not installed because the folder checks in
     * loadPackageContents now fail. A null path or failed delete only shows the failure message.
     * Messages go to the given context while paths come from this activity.
     */
    protected void removePackage(Context context, DownloadablePackageDefinition definition) {
        String path = definition.getPackageBaseFolder(this);
        if (path != null && ClipboardUtils.deleteRecursive(new File(path))) {
            PackagePreferences.reset(appPreferences, definition, true);
            loadPackageContents(definition);
            ErrorLogger.showMessageRes(context, R.string.package_removed, "SmileyAppActivity.reallyRemovePackage");
            this.trackEvent("package", "remove", definition.id);
        } else {
            ErrorLogger.showMessageRes(context, R.string.failed_remove_package, "SmileyAppActivity.reallyRemovePackage2");
        }
    }

    ///////////////// PACKAGES
    protected void downloadPackagesList(final boolean suppressAlerts) {
        if (SmileyApplication.skipCachedPackages) {
            return;
        }

        packagesDownloadTask = new DownloadTask((success, result) -> {
            // The reference is cleared first so onDestroy does not cancel a task that has already
            // finished.
            packagesDownloadTask = null;
            if (success) {

                // updates list
                try {
                    DownloadablePackageDictionary packages = LoganSquare.parse(result, DownloadablePackageDictionary.class);
                    // A null or empty list is not merged, so the cache keeps its previous content.
                    if (packages != null && packages.packages.size() > 0) {

                        mergePackages(packages, suppressAlerts);

                        if (focusedPackageId != null) {
                            DownloadablePackageDefinition p = packages.packages.get(focusedPackageId);
                            if (p != null) {
                                openPackageDetails(p);
                            }
                        }
                    }

                    // Runs after mergePackages has saved, so mergeLikes starts from the merged
                    // cache; it also runs when the parsed list was empty.
                    LikesDownloader.download(this, this::mergeLikes);

                } catch (IOException e) {
                    AppLog.error(this, "Bad packages JSON file format: " + result);
                }

            } else {
                AppLog.error(this, "Packages retrieving failure.");
            }
        });
        try {
            // The current time in milliseconds goes into the URL; in file-test mode it is the "t"
            // query value, so each request has a different URL.
            String t = String.valueOf(new Date().getTime());
            boolean useCdn = AdConfig.isUseCdn();
            packagesDownloadTask.execute(SmileyApplication.debugFirebaseFileTest ? getAppState().getPackagesTestsJSONFileURL() + "?t=" + t : getAppState().getPackagesJSONFileURL(t, useCdn));
        } catch (Exception e) {
            // Failures while starting the task, such as building the URL, show an error dialog.
            showErrorMessage(e.getMessage());
        }
    }

    public void sendAdminEmail(String subject, String content) {
        // The mailto URI limits ACTION_SENDTO to mail handlers; the subject is prefixed with the
        // app codename.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.admin_email), null));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_codename) + " " + subject);
        intent.putExtra(Intent.EXTRA_TEXT, content);

        try {
            startActivity(Intent.createChooser(intent, getString(R.string.contact_us)));
        } catch (ActivityNotFoundException e) {
            ErrorLogger.showErrorText(this, "Sorry, no email application defined", "SmileyAppActivity.sendAdminEmail");
        }
    }

    public void showErrorDialog(String message) {
        Log.e("SmileyAppActivity", "**** Error: " + message);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.OK, null);
        builder.show();
    }

    /**
     * The SENDTO mailto intent is only the selector, so the chooser lists email apps while the
     * SEND intent carries recipient, subject and body. The body gathers the share state kept in
     * SmileyActivity, the storage report, the image and GIF lists from MediaUtils, the content
     * provider's last recorded state, device fields and the app version.
     */
    protected void sendDebugEmail(String instanceId) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.admin_email)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_codename) + " v" + getAppVersion() + " " + "DEBUG INFO");
        String content = "** FROM **\n";
        content += "Intent: " + SmileyActivity.intentInfo + "\n";
        content += "Share Mode: " + SmileyActivity.shareMode.name() + "\n";
        content += "Floating spec: " + SmileyActivity.floatingSpec + "\n";
        content += "InstanceId: " + (instanceId == null ? "unknown" : (instanceId + "\n"));
        content += "\n\n** PATHS **\n";
        content += getStorageDiagnostics();

        content += "\n\n** IMAGE **\n";
        for (MediaItem image : MediaUtils.listMedia(this, MediaType.IMAGE, content)) {
            content += "- " + image.getName() + ":" + image.getFolder().getPath() + "\n";
        }

        content += "\n\n** GIF **\n";
        for (MediaItem image : MediaUtils.listMedia(this, MediaType.GIF, content)) {
            content += "- " + image.getName() + ":" + image.getFolder().getPath() + "\n";
        }

        content += "\n\n** WA **\n";
        content += "lib loading error = " + StickerContentProvider.libLoadingError + "\n" +
                "last asked = " + StickerContentProvider.lastAsked + "\n" +
                "last processed = " + StickerContentProvider.lastProcessed + "\n" +
                "last error = " + StickerContentProvider.lastError;

        emailIntent.putExtra(Intent.EXTRA_TEXT, content +
                "\n\n" + "****" + "\n" +
                "Device:" + Build.MANUFACTURER + " / " + Build.DEVICE + " / " + Build.MODEL + "\n" +
                "App version:" + getAppVersion());
        emailIntent.setSelector(intent);
        try {
            startActivity(Intent.createChooser(emailIntent, getString(R.string.contact_us)));
        } catch (ActivityNotFoundException e) {
            ErrorLogger.showErrorText(this, "Sorry, no email application defined", "SmileyAppActivity.sendDebugMail");
        }

    }

    /**
     * Throws unconditionally; checkDebugFlags uses it to stop when a debug-only flag is on.
     */
    public void failOnReleaseDebug() {
        throw new RuntimeException("Debug flag on release");
    }

    /**
     * Same email pattern as sendDebugEmail, with the caller's text as the whole body and the
     * premium version in the subject.
     */
    protected void sendDebugPremiumEmail(String debugInfo) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.admin_email)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_codename) + " v" + getPremiumAppVersion() + " " + "DEBUG PREMIUM INFO");
        emailIntent.putExtra(Intent.EXTRA_TEXT, debugInfo);

        emailIntent.setSelector(intent);
        try {
            startActivity(Intent.createChooser(emailIntent, getString(R.string.contact_us)));
        } catch (ActivityNotFoundException e) {
            ErrorLogger.showErrorText(this, "Sorry, no email application defined", "SmileyAppActivity.sendDebugPremiumMail");
        }
    }

    ////////////////////////////////            ADS   +++++++++++++++++++++ ///////////////////////////


    public View createPremiumAdView() {

        // Inflated without a parent, so the caller attaches it and its layout params come from
        // that container.
        final View upgradeView = getLayoutInflater().inflate(R.layout.ad_premium, null);

        // One listener serves the whole view, the button and the icon, so a tap anywhere opens the
        // premium screen.
        final View.OnClickListener fastUpgradeListener = new View.OnClickListener() {
            public void onClick(View view) {
                openPremiumScreen();
            }
        };
        upgradeView.setOnClickListener(fastUpgradeListener);

        TextView premiumDesc = upgradeView.findViewById(R.id.appinstall_body);
        premiumDesc.setText(getString(R.string.ad_free) + " | " +
                getString(R.string.get_all_packages_for_whatsapp) + " | " +
                getString(R.string.unlock_gifs_category) + " | " +
                getString(R.string.save_to_gallery) + " | " +
                getString(R.string.multiple_selection));

        Button premiumButton = upgradeView.findViewById(R.id.buy_call_to_action);
        premiumButton.setOnClickListener(fastUpgradeListener);

        // When the price lookup gives null or empty, the button keeps the text from the layout.
        String premiumText = getPremiumButtonText();
        if (premiumText != null && !premiumText.isEmpty()) {
            premiumButton.setText(premiumText);
        }

        View premiumIcon = upgradeView.findViewById(R.id.appinstall_app_icon);
        premiumIcon.setOnClickListener(fastUpgradeListener);

        return upgradeView;
    }

    /**
     * Ignored while appPreferences has not been created.
     */
    public void setBackgroundColor(int backgroundColor) {
        if (appPreferences != null) {
            appPreferences.putInt("backgroundColor", backgroundColor);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void applyTransparentStatusBar() {
        // Clears the status and navigation bar colours and draws the gradient as window
        // background; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the bar colours to take
        // effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            Drawable background = getResources().getDrawable(R.drawable.gradient_toolbar_bg);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
    }

    /**
     * Cycles through twelve language codes in a fixed order that ends with "pl" going back to
     * "en"; a current language outside the cycle also switches to "en". For example "ar" switches
     * to "iw". setLocale then saves the choice and recreates the activity.
     */
    public void switchToNextLocale() {
        String locale = "en";

        switch (LanguageHelper.getLanguage()) {
            case "en":
                locale = "fr";
                break;
            case "fr":
                locale = "de";
                break;
            case "de":
                locale = "nl";
                break;
            case "nl":
                locale = "pt";
                break;
            case "pt":
                locale = "es";
                break;
            case "es":
                locale = "it";
                break;
            case "it":
                locale = "ru";
                break;
            case "ru":
                locale = "ar";
                break;
            case "ar":
                locale = "iw";
                break;
            case "iw":
                locale = "zh";
                break;
            case "zh":
                locale = "pl";
                break;
            case "pl":
                locale = "en";
                break;
        }
        setLocale(locale);
    }

    //////////////////////////////     PREFERENCES ACTIONS
    public int getBackgroundColor() {
        // The whatsappColor resource is the value when appPreferences is null or no colour was
        // saved.
        int color = ContextCompat.getColor(this, R.color.whatsappColor);
        if (appPreferences != null) {
            color = appPreferences.getInt("backgroundColor", ContextCompat.getColor(this, R.color.whatsappColor));
        }
        return color;
    }

    protected void showErrorResId(int resid) {
        // This and the two builders below differ only in where title and message come from; each
        // shows one OK button that just closes the dialog.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.error));
        builder.setMessage(resid);
        builder.setPositiveButton(R.string.OK, null);
        builder.show();
    }

    protected void showErrorMessage(String content) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.error));
        builder.setMessage(content);
        builder.setPositiveButton(R.string.OK, null);
        builder.show();
    }

    protected void showErrorWithTitle(int messageRes, int titleRes) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(titleRes);
        builder.setMessage(messageRes);
        builder.setPositiveButton(R.string.OK, null);
        builder.show();
    }

    /**
     * Returns the in-memory list, loading it once from the cache, or from the default dictionary
     * when there is no cache or cached packages are skipped. Install state is refreshed on that
     * first load and afterwards only when refreshInstallState is true. Without visibleOnly the
     * shared instance itself is returned, so changes by a caller change the cache; with it, a copy
     * of the map holding the same definition objects is filtered.
     */
    public DownloadablePackageDictionary getPackagesDictionary(boolean refreshInstallState, boolean visibleOnly) {
        if (cachedPackages == null) {
            cachedPackages = getAppState().loadCachedPackages();// load from cache
            if (cachedPackages == null || SmileyApplication.skipCachedPackages) {
                cachedPackages = getAppState().getDefaultPackageDictionary();
            }
            updatePackagesInstallState(cachedPackages);
        } else {
            if (refreshInstallState) {
                updatePackagesInstallState(cachedPackages);
            }
        }

        DownloadablePackageDictionary packages = cachedPackages;

        if (visibleOnly) {
            packages = new DownloadablePackageDictionary();
            packages.packages.putAll(cachedPackages.packages);
            for (Iterator<Map.Entry<String, DownloadablePackageDefinition>> iterator = packages.packages.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<String, DownloadablePackageDefinition> next = iterator.next();
                DownloadablePackageDefinition definition = next.getValue();
                // Hidden packages and those whose language list excludes the current language are
                // dropped unless installed; a displayed package listing only "fr" while the
                // language is "en" is removed if not installed and kept if installed.
                if ((!definition.displayed || (definition.getLanguages() != null && !definition.matchLanguage(LanguageHelper.getLanguage()))) && !definition.isInstalled()) {
                    iterator.remove();
                }
            }
        }

        return packages;
    }

    public String getAppCodename() {

        if (appCodename == null) {
            appCodename = getString(R.string.app_codename);
        }
        return appCodename;
    }

    protected void openPackageDetails(DownloadablePackageDefinition definition) {
        // Opens the details screen with the package id extra, started for a result with request
        // code 1238.
        Intent intent = new Intent(this, DownloadablePackageActivity.class);
        intent.putExtra("package_id", definition.id);
        startActivityForResult(intent, 1238);
    }

    //////////////////////////////  APP CONTROLLERS & CONFIG

    public AppConfig getAppConfig() {
        return ((SmileyApplication) getApplication()).getAppConfig();
    }

    public String getAppVersion() {
        return ((SmileyApplication) getApplication()).getAppVersionName();
    }

    /**
     * Serialises the list with LoganSquare into "cachePackages" in the private "package_prefs"
     * file and commits synchronously. On a serialisation error the stack trace is printed and the
     * commit still runs without the new value, while cachedPackages is replaced either way.
     */
    protected void savePackagesCache(DownloadablePackageDictionary downloadedPackages) {
        SharedPreferences.Editor editor = getSharedPreferences("package_prefs", Context.MODE_PRIVATE).edit();

        try {
            editor.putString("cachePackages", LoganSquare.serialize(downloadedPackages));
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.commit();

        cachedPackages = downloadedPackages;
    }

    public String getPremiumAppVersion() {
        return ((SmileyApplication) getApplication()).getAppVersionName();
    }

    public String getAdaptiveBannerAdId() {
        // This and the other ad id getters pass the matching string resource to AdConfig and
        // return its result.
        return AdConfig.getAdmobBannerAdaptativeId(getString(R.string.admob_banner_adaptative_id));
    }

    /**
     * Reports with the screen from getAnalyticsMode; failures are swallowed except in debug mode,
     * where they appear in a dialog.
     */
    public void trackEvent(String category, String action, String content) {
        try {
            ((SmileyApplication) getApplication()).trackEvent(category, action, content, getAnalyticsMode());
        } catch (Exception e) {
            if (SmileyApplication.debugMode) {
                showErrorDialog("Analytics tracking error: " + e.getMessage());
            }
        }
    }

    public String getBannerAdId() {
        return AdConfig.getAdmobBannerId(getString(R.string.admob_banner_id));
    }

    public void trackAdEvent(AdEvent adEvent, AdPlacement placement) {
        try {
            ((SmileyApplication) getApplication()).logAd(adEvent, placement, getAnalyticsMode());
        } catch (Exception e) {
            if (SmileyApplication.debugMode) {
                showErrorDialog("Analytics ad event tracking error: " + e.getMessage());
            }
        }
    }

    /** Percentage of AdMob banners that are adaptive. */
    public long getAdaptiveBannerPercent() {
        return AdConfig.getBannerAdaptativePercent();
    }

    /** Openings without an app-open ad after which one may show. */
    public long getAppOpenMaxOpenings() {
        return AdConfig.getLaunchInterstitialCount();
    }

    /** Hours since the last opening after which an app-open ad may show. */
    public long getAppOpenMaxHours() {
        return AdConfig.getAppOpenMaxLastLaunchHours();
    }

    public String getAppLovinBannerId() {
        return getString(R.string.app_lovin_banner);
    }

    public void showBannerAd(String tag, int id) {
        // Banner, ad slot and ad loading helpers forward to AnalyticsHelper with this activity.
        AnalyticsHelper.showBanner(this, tag, id);
    }

    public Tracker getTracker() {
        return ((SmileyApplication) getApplication()).getTracker();
    }

    public void hideBanner(String tag) {
        AnalyticsHelper.hideBanner(this, tag);
    }

    public PreferenceStore getPreferences() {
        return appPreferences;
    }

    public void showAdSlot(int remoteAdsIndex) {
        AnalyticsHelper.showAdSlot(this, remoteAdsIndex);
    }

    public DownloadablePackageDefinition getPackageById(String package_id) {
        // Uses the shared list without refreshing install state, so flags are as of the last load.
        return getPackagesDictionary(false, false).packages.get(package_id);
    }

    protected void loadAd(final String tag, final boolean specialAd) {
        AnalyticsHelper.loadAd(this, tag, specialAd);
    }

    public String getExitBannerAdId() {
        return AdConfig.getAdmobExitBannerId(getString(R.string.admob_exit_banner_id));
    }

    public void loadAdWithFlag(String tag, boolean keepInMemory) {
        AnalyticsHelper.loadAdWithFlag(this, tag, keepInMemory);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        AppLog.debug("TAG_ACTIVITY", getClass().getSimpleName() + " onCreate() start");
        super.onCreate(bundle);
        // Without the SmileyApplication, setup stops here and appPreferences stays null.
        if (!(getApplication() instanceof SmileyApplication)) {
            return;
        }

        appPreferences = new PreferenceStore(getAppState());

        // applyDebugMode reads appPreferences, so it must run after the store is created.
        applyDebugMode();
    }

    /**
     * Screens that set themselves up through initActivity instead of onCreate get the same
     * preferences and debug mode as onCreate gives.
     */
    @Override
    protected void initActivity(Bundle bundle, boolean showToolbar) {
        super.initActivity(bundle, showToolbar);
        if (getApplication() instanceof SmileyApplication) {
            appPreferences = new PreferenceStore(getAppState());
            applyDebugMode();
        }
    }

    @Override
    protected void onDestroy() {
        // The ad controller and download are released before super.onDestroy, and the catch keeps
        // a failure there from skipping super.onDestroy.
        try {
            if (adController != null) {
                adController.onDestroy();
                adController = null;
            }
            if (packagesDownloadTask != null) {
                packagesDownloadTask.cancel(true);
                packagesDownloadTask = null;
            }

        } catch (Exception ignored) {

        }
        super.onDestroy();
        AppLog.debug("TAG_ACTIVITY", getClass().getSimpleName() + " onDestroy() end");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On devices whose brand string matches the one checked here, the menu key down is
        // consumed so that the key up alone opens the options menu.
        if (keyCode == KeyEvent.KEYCODE_MENU && "LGE".equalsIgnoreCase(Build.BRAND))
            return true; // Always return true for Menu key
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && "LGE".equalsIgnoreCase(Build.BRAND)) {
            openOptionsMenu();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        paused = false;

        // At most one alert is replayed per resume, the new-package one first; its flag is cleared
        // before the alert is shown.
        if (pendingNewPackageAlert && pendingPackage != null) {
            pendingNewPackageAlert = false;
            showNewPackageAlert(pendingPackage, false);
        } else if (pendingNewVersionAlert && pendingPackage != null) {
            pendingNewVersionAlert = false;
            showNewVersionAlert(pendingPackage, false);
        }
    }

    public String getAppLovinExitBannerId() {
        return this.getString(R.string.app_lovin_exit_banner);
    }

    public void enableGoogleAds() {
        AnalyticsHelper.enableNetwork(this, "Google");
    }

    /**
     * Returns the app state's price for "full_full", or for "full" when the premium promo is
     * active; a null or empty result is handled by createPremiumAdView.
     */
    public String getPremiumButtonText() {
        String fullText = getAppState().getSkuPrice("full_full");
        if (isPremiumPromoActivated()) {
            fullText = getAppState().getSkuPrice("full");
        }
        return fullText;
    }

    /**
     * Called by WhatsAppInstalledCheckTask after it sets the WhatsApp flag; empty here.
     */
    protected void onPackageLoaded(DownloadablePackageDefinition definition) {
    }

    /**
     * Returns false instead of throwing when no activity handles the intent, so callers can try a
     * fallback.
     */
    protected boolean tryStartActivity(Intent intent) {
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public int getGridColumns() {
        return SmileyApplication.twoColumnsGrid ? 2 : 1;
    }

    public String getInterstitialWaAdId() {
        return AdConfig.getAdmobInterstitialAddWaId(getString(R.string.admob_interstitial_add_wa_id));
    }

    /**
     * Only turns debug mode off, never on: a set "debug_mode_disabled" preference clears the
     * static flag for the whole process.
     */
    protected void applyDebugMode() {
        if (SmileyApplication.debugMode && appPreferences.getBoolean("debug_mode_disabled")) {
            SmileyApplication.debugMode = false;
        }
    }

    public String getInterstitialAdvancedId() {
        return AdConfig.getAdmobInterstitialAdvancedFeaturesId(this.getString(R.string.admob_interstitial_advanced_features_id));
    }

    /**
     * Null means reset: the app state's languageCode is used and the saved "app_locale" is
     * removed; otherwise the code is saved. The locale becomes the JVM default, is given to
     * LanguageHelper and is applied to the base context's resources, then recreate rebuilds the
     * activity so its views load strings for the new locale.
     */
    protected void setLocale(String lang) {
        boolean reset = lang == null;
        if (reset) {
            lang = getAppState().languageCode;
        }
        Locale loc = new Locale(lang);
        Locale.setDefault(loc);
        LanguageHelper.setLocale(loc);
        Configuration config = getResources().getConfiguration();


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(loc);
        } else {
            config.locale = loc;
        }

        Resources res = getBaseContext().getResources();
        res.updateConfiguration(config, res.getDisplayMetrics());

        if (reset) {
            appPreferences.remove("app_locale");
        } else {
            appPreferences.putString("app_locale", lang);
        }

        // REFRESH ACTIVITY
        recreate();
    }

    public String getInterstitialEditId() {
        return AdConfig.getAdmobInterstitialEditId(getString(R.string.admob_interstitial_edit_id));
    }

    public String getInterstitialOpenPackageId() {
        return AdConfig.getAdmobInterstitialOpenPackageId(getString(R.string.admob_interstitial_open_package_id));
    }

    public String getNativeDownloadNewPackageId() {
        return AdConfig.getAdmobNativeDownloadPackageId(this.getString(R.string.admob_native_download_package_new_id));
    }

    /**
     * Brings one definition in line with its files. A finished archive is unpacked first, then the
     * contents folder must hold icon.png or icon.gif, info.json and pics/, or the package is
     * marked not installed. Otherwise info.json fills version, family, language and WhatsApp data
     * and the per-family picture names and paths, and the package counts as installed only if that
     * parsing succeeds. On both paths isNew is cleared once the "notnew_package_" preference is
     * set.
     */
    public void loadPackageContents(DownloadablePackageDefinition finalDefinition) {
        try {
            String currentFolder = finalDefinition.getPackageBaseFolder(this);
            String currentTmpArchiveFilePath = finalDefinition.getPackageArchiveFilePath(this);
            // Null paths return without touching the definition.
            if (currentFolder == null || currentTmpArchiveFilePath == null) {
                return;
            }

            // Download status is read under "pack_download_" plus the package id; an archive still
            // in progress is skipped so only a finished one is unpacked.
            DownloadTracker.Status status = DownloadTracker.getStatus(getApplicationContext(), appPreferences, "pack_download_" + finalDefinition.id);
            if (status != DownloadTracker.Status.IN_PROGRESS) {
                File arch = new File(currentTmpArchiveFilePath);
                if (arch.exists()) {
                    try {
                        ZipUtils.unzip(arch, new File(currentFolder));
                        // Deleting the archive after a successful unzip keeps the next call from
                        // unpacking it again.
                        arch.delete(); // delete archive when copy is done
                        // resetting downloaded stickers
                        Uri uri = new Uri.Builder().scheme("content")
                                .authority(getString(R.string.CONTENT_PROVIDER_AUTHORITY))
                                .appendPath("reset").build();
                        ContentResolver contentResolver = getContentResolver();
                        // This query only signals the content provider's "reset" path so it drops
                        // cached sticker data. The returned cursor is only closed.
                        android.database.Cursor reset = contentResolver.query(uri, null, null, null, null);
                        // The cursor is closed right away; only the query itself matters.
                        if (reset != null) reset.close();
                    } catch (IOException e) {
                        // The archive is kept for the next load. The folder checks below then
                        // decide whether the package counts as installed.
                        ErrorLogger.logException(this, e);
                    }
                }
            }

            String addonsPath = finalDefinition.getPackageContentsFolder(this);

            // Example: a folder with icon.gif, info.json and pics/ passes; the same folder without
            // info.json is marked not installed.
            if (!ClipboardUtils.fileExists(addonsPath) ||
                    (!ClipboardUtils.fileExists(addonsPath + "icon.png") && !ClipboardUtils.fileExists(addonsPath + "icon.gif")) ||
                    !ClipboardUtils.fileExists(addonsPath + "info.json") ||
                    !ClipboardUtils.fileExists(addonsPath + "pics/")) {
                finalDefinition.isNew = finalDefinition.isNew && !appPreferences.getBoolean("notnew_package_" + finalDefinition.id);
                finalDefinition.setInstalled(false);
                return;
            }

            // icon.png is preferred when both icons exist.
            if (ClipboardUtils.fileExists(addonsPath + "icon.png")) {
                finalDefinition.setIconFilePath(addonsPath + "icon.png");

            } else {
                finalDefinition.setIconFilePath(addonsPath + "icon.gif");
            }

            // load additional information
            String json = ClipboardUtils.readFile(addonsPath + "info.json");

            boolean installed;
            try {
                DownloadablePackageAdditionalInformation info =
                        LoganSquare.parse(json, DownloadablePackageAdditionalInformation.class);

                ////////////////////// PACKAGE DATA

                finalDefinition.setActualVersion(info.actualVersion);
                finalDefinition.setFamiliesCount(info.familiesCount);
                finalDefinition.setFamiliesIcons(info.familiesIcons);
                finalDefinition.setFamiliesIconsMin(info.familiesIconsMin);
                finalDefinition.setDiversityPosition(info.diversityPosition);
                finalDefinition.setDiversityPositionMode2(info.diversityPositionMode2);
                finalDefinition.setLanguages(info.languages);
                finalDefinition.setWA(info.WA);
                finalDefinition.setWebp(info.webp);
                // The WhatsApp check runs in the background and reports through onPackageLoaded;
                // emojis are only set for WA or webp packages.
                if (info.WA || info.webp) {
                    // check the installed in WhatsApp flag
                    new WhatsAppInstalledCheckTask(this, finalDefinition).execute(finalDefinition.id);
                    finalDefinition.setEmojis(info.emojis);
                }

                List<Uri> familiesIconsUris = new ArrayList<>();
                // Icon names without an extension get ".gif" for animated packages or ".png"
                // otherwise; "smile" in a static package becomes pics/smile.png under the contents
                // folder. Names that already contain a dot are kept.
                for (String icon : finalDefinition.getFamiliesIcons()) {
                    if (icon.lastIndexOf(".") == -1) {
                        if (finalDefinition.isAnimated) {
                            icon += ".gif";
                        } else {
                            icon += ".png";
                        }
                    }
                    familiesIconsUris.add(Uri.fromFile(new File(addonsPath + "pics/" + icon)));
                }
                finalDefinition.setFamiliesIconsUris(familiesIconsUris);

                List<Uri> familiesIconsMinUris = new ArrayList<>();
                // The small icons are optional in info.json; without them an empty list is stored.
                if (finalDefinition.getFamiliesIconsMin() != null) {
                    for (String icon : finalDefinition.getFamiliesIconsMin()) {
                        if (icon.lastIndexOf(".") == -1) {
                            if (finalDefinition.isAnimated) {
                                icon += ".gif";
                            } else {
                                icon += ".png";
                            }
                        }
                        familiesIconsMinUris.add(Uri.fromFile(new File(addonsPath + "pics/" + icon)));
                    }
                }
                finalDefinition.setFamiliesIconsMinUris(familiesIconsMinUris);

                ArrayList<ArrayList<String>> names = new ArrayList<ArrayList<String>>();
                ArrayList<ArrayList<String>> paths = new ArrayList<ArrayList<String>>();
                ArrayList<ArrayList<String>> thumbsPaths = new ArrayList<ArrayList<String>>();

                // i counts families so the one at info.diversityPosition can be expanded.
                int i = 0;
                for (ArrayList<String> family : info.picsNames) {
                    ArrayList<String> tmpnames = new ArrayList<>();
                    ArrayList<String> tmppaths = new ArrayList<>();

                    // DIVERSITY IMAGES WORKAROUND

                    if (i == info.diversityPosition) {
                        for (String img : family) {
                            if (img.lastIndexOf(".") != -1) {
                                img = img.substring(0, img.lastIndexOf("."));
                            }
                            String s = img + "_f3fb.png";
                            tmpnames.add(s.substring(0, s.lastIndexOf(".")));
                            tmppaths.add(addonsPath + "pics/" + s);
                            s = img + "_f3fc.png";
                            tmpnames.add(s.substring(0, s.lastIndexOf(".")));
                            tmppaths.add(addonsPath + "pics/" + s);
                            s = img + "_f3fd.png";
                            tmpnames.add(s.substring(0, s.lastIndexOf(".")));
                            tmppaths.add(addonsPath + "pics/" + s);
                            s = img + "_f3fe.png";
                            tmpnames.add(s.substring(0, s.lastIndexOf(".")));
                            tmppaths.add(addonsPath + "pics/" + s);
                            s = img + "_f3ff.png";
                            tmpnames.add(s.substring(0, s.lastIndexOf(".")));
                            tmppaths.add(addonsPath + "pics/" + s);
                        }
                    } else {

                        // Other families choose the default extension by isFullAnimated rather
                        // than isAnimated, and the stored name drops the extension, so "wave.gif"
                        // becomes the name "wave" with path pics/wave.gif.
                        for (String picName : family) {
                            if (picName.lastIndexOf(".") == -1) {
                                if (finalDefinition.isFullAnimated) {
                                    picName += ".gif";
                                } else {
                                    picName += ".png";
                                }
                            }

                            tmpnames.add(picName.substring(0, picName.lastIndexOf(".")));
                            tmppaths.add(addonsPath + "pics/" + picName);
                        }
                    }
                    names.add(tmpnames);
                    paths.add(tmppaths);
                    i++;
                }

                // Thumbnail names are optional; without them the thumbnail list stays empty.
                if (info.thumbPicsNames != null) {
                    for (List<String> family : info.thumbPicsNames) {
                        ArrayList<String> familyThumbPaths = new ArrayList<String>();

                        for (String s : family) {
                            if (s.lastIndexOf(".") == -1) {
                                if (finalDefinition.isFullAnimated) {
                                    s += ".gif";
                                } else {
                                    s += ".png";
                                }
                            }
                            familyThumbPaths.add(addonsPath + "pics/" + s);
                        }
                        thumbsPaths.add(familyThumbPaths);
                    }
                }

                finalDefinition.setPicsNames(names);
                finalDefinition.setPicsPaths(paths);
                finalDefinition.setThumbPicsPaths(thumbsPaths);
                installed = true;
            } catch (Exception e) {
                AppLog.logException(this, "Package loading failure 2", e, true);
                ErrorLogger.setKey("definition.id", finalDefinition.id);
                ErrorLogger.logException(this, e);
                installed = false;
            }
            finalDefinition.isNew = finalDefinition.isNew && !appPreferences.getBoolean("notnew_package_" + finalDefinition.id);
            finalDefinition.setInstalled(installed);

        } catch (Exception e) {
            AppLog.logException(this, "Package loading failure", e, true);
            ErrorLogger.setKey("definition.id", finalDefinition.id);
            ErrorLogger.logException(this, e);
        }
    }

    /**
     * With an ad variant set, its name and "#" prefix the id; for a variant named B the result is
     * "B#" followed by the resource string.
     */
    public String getFbNativeNewId() {
        String prefix = "";
        if (AdState.currentVariant != null) {
            prefix = AdState.currentVariant.name() + "#";
        }
        return prefix + this.getString(R.string.fb_download_native_new_id);
    }

    public SmileyPackage getLocalStore() {
        return getAppState().getUnlockPremiumPackage(this);
    }

    public String getRewardedInterstitialId() {
        return AdConfig.getAdmobRewardedInterstitialId(getString(R.string.admob_rewarded_interstitial_id));
    }

    public boolean supportsAds() {
        return true;
    }

    public View createExtraView() {
        return null;
    }

    /**
     * Title and message are kept in the fragment's arguments so a re-created dialog rebuilds the
     * same content; a title id of 0 shows no title.
     */
    public static final class AlertDialogFragment extends DialogFragment {

        public static DialogFragment newInstance(int title, String message) {
            AlertDialogFragment frag = new AlertDialogFragment();
            Bundle args = new Bundle();
            args.putInt("title_id", title);
            args.putString("message", message);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int title = getArguments().getInt("title_id");
            String message = getArguments().getString("message");

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(requireActivity());
            builder.setMessage(message);
            builder.setCancelable(true);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                dismiss();
            });

            if (title != 0) {
                builder.setTitle(title);
            }
            return builder.create();
        }

    }

    /**
     * Empty here; mergePackages and onResumeFragments call this and the version hook below, so
     * nothing is shown unless a screen overrides them.
     */
    protected void showNewPackageAlert(DownloadablePackageDefinition def, boolean boldMessage) {
    }

    protected void showNewVersionAlert(DownloadablePackageDefinition def, boolean boldMessage) {
    }

    /**
     * Checks in the background whether a package is added in WhatsApp. The activity is held weakly
     * so the task does not keep a destroyed screen alive; once it is gone the check returns false
     * and onPostExecute does nothing.
     */
    public static class WhatsAppInstalledCheckTask extends AsyncTask<String, Void, Boolean> {

        private final WeakReference<SmileyAppActivity> activityRef;
        private final DownloadablePackageDefinition definition;

        WhatsAppInstalledCheckTask(SmileyAppActivity activity, DownloadablePackageDefinition definition) {
            activityRef = new WeakReference<>(activity);
            this.definition = definition;
        }

        @Override
        protected final Boolean doInBackground(String... params) {
            Context context = activityRef.get();

            // params[0] is the package id passed to execute by loadPackageContents.
            return context != null && WhatsAppChecker.isPackInstalled(context, params[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            final SmileyAppActivity activity = activityRef.get();
            if (activity != null && definition != null) {
                // AsyncTask runs onPostExecute on the main thread, so the flag and the
                // onPackageLoaded hook are applied there.
                definition.setInstalledInWhatsApp(result);
                activity.onPackageLoaded(definition);
            }
        }
    }
}
