/*
 * Robolectric tests for downloadable packages against a local TestServer. They cover fetching the
 * package list and likes, merging them into the cached dictionary kept in "package_prefs",
 * new-package and new-version alerts, keeping the cache on failure, downloading and removing a
 * zip, validating unzipped folders, serving a pack through the sticker content provider, and the
 * application's package lookups. Building a SmileyActivity starts the list download, so setUp
 * points "server_url" at the server first. Background results are polled with waitFor until they
 * appear.
 */
package com.obrara.smileyapplibrary.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bluelinelabs.logansquare.LoganSquare;
import com.obrara.smileyapplibrary.R;
import com.obrara.smileyapplibrary.SmileyApplication;
import com.obrara.smileyapplibrary.model.DownloadablePackageDefinition;
import com.obrara.smileyapplibrary.model.DownloadablePackageDictionary;
import com.obrara.whatslov.app.AppTest;
import com.obrara.whatslov.app.TestServer;

import core.lib.utils.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import static com.obrara.whatslov.app.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PackagesTest extends AppTest {

    /**
     * A fresh server per test; tearDown closes it.
     */
    private TestServer server;
    private PreferenceStore preferences;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        preferences = new PreferenceStore(app());
        // Must be stored before any activity is built, because startMainScreen triggers downloads
        // from this URL. The empty likes document lets the likes fetch succeed without changing
        // any count.
        preferences.putString("server_url", server.url());
        server.serve("/likes.json", "{\"packagesLikes\":{}}");
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Builds one JSON entry keyed by its id. extra is pasted raw inside the object, so it must
     * start with a comma. For example, pack("p", 2, 10, true, "") gives
     * "p":{"id":"p","version":2,"likes":10,"displayed":true,"titles":{"en":"Title p"}}.
     */
    private static String pack(String id, int version, int likes, boolean displayed, String extra) {
        return "\"" + id + "\":{\"id\":\"" + id + "\",\"version\":" + version + ",\"likes\":" + likes + ",\"displayed\":" + displayed
                + ",\"titles\":{\"en\":\"Title " + id + "\"}" + extra + "}";
    }

    /**
     * Joins the entries into {"packages":{...}}; with no arguments this gives {"packages":{}}.
     */
    private static String list(String... packs) {
        return "{\"packages\":{" + String.join(",", packs) + "}}";
    }

    private void seedCache(String json) {
        // Writes the raw JSON under "cachePackages" with commit(), which is synchronous, so the
        // next cache load reads it.
        app().getSharedPreferences("package_prefs", 0).edit().putString("cachePackages", json).commit();
    }

    private DownloadablePackageDictionary cached() {
        // Reloads the cache through the application each call, which is why the waitFor predicates
        // see merges written in the background.
        return app().loadCachedPackages();
    }

    private SmileyActivity startMainScreen() {
        SmileyActivity activity = Robolectric.buildActivity(SmileyActivity.class).setup().get();
        idle();
        return activity;
    }

    private boolean logged(String text) {
        // Scans the logs Robolectric captured for a substring, skipping entries whose message is
        // null.
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg != null && log.msg.contains(text));
    }

    private static String png() {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // ISO-8859-1 maps each byte 0 to 255 to a single char. Storing the PNG in a String and
        // writing it back with getBytes in the same charset therefore reproduces the exact bytes.
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /** Writes an unzipped package folder with the given files. */
    private void writeFolder(DownloadablePackageDefinition definition, String... files) throws Exception {
        // The arguments alternate name then content, so an odd count indexes past the end. mkdirs
        // creates subfolders such as pics/ before a file is written.
        File folder = new File(definition.getPackageContentsFolder(app()));
        for (int i = 0; i < files.length; i += 2) {
            File file = new File(folder, files[i]);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(files[i + 1].getBytes(StandardCharsets.ISO_8859_1));
            }
        }
    }

    @Test
    public void theListIsMergedCachedAndANewPackageIsAnnounced() {
        // The cache holds morelov v1 with 50 likes and family shown. The server offers morelov v2
        // with 10 likes, family hidden, and a new package. After the merge, the new package is
        // flagged isNew and isReallyNew, the uninstalled hidden family is dropped, and morelov
        // keeps the higher count of 50.
        seedCache(list(pack("package_morelov", 1, 50, true, ""), pack("package_family", 1, 0, true, "")));
        server.serve("/packages.json", list(pack("package_morelov", 2, 10, true, ""), pack("package_family", 1, 0, false, ""),
                pack("package_new", 1, 0, true, "")));
        SmileyActivity activity = startMainScreen();
        waitFor(() -> cached().packages.containsKey("package_new"));

        DownloadablePackageDictionary cache = cached();
        assertTrue(cache.packages.get("package_new").isNew);
        assertTrue(cache.packages.get("package_new").isReallyNew);
        assertFalse("hidden and not installed", cache.packages.containsKey("package_family"));
        assertEquals(50, cache.packages.get("package_morelov").likes);

        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Title package_new", ((TextView) dialog.findViewById(R.id.text_package_title)).getText().toString());
        // The "new_package_alert_done_" key for the package is stored true. The dialog's open
        // button starts the details screen for that package.
        assertTrue(preferences.getBoolean("new_package_alert_done_package_new"));
        dialog.findViewById(R.id.open_package_btn).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadablePackageActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("package_new", details.getStringExtra("package_id"));
        // the list is downloaded once a day
        assertFalse(preferences.getString("last_packages_update").isEmpty());
    }

    @Test
    public void oneAlertPerMergeTheNewPackageBeforeTheNewVersion() throws Exception {
        seedCache(list(pack("package_morelov", 1, 0, true, "")));
        SmileyActivity activity = startMainScreen();
        // Writing an unzipped folder at version 1 makes morelov installed. The server's version 2
        // is then a new version, offered alongside a new package.
        writeFolder(activity.getPackageById("package_morelov"), "info.json", "{\"actualVersion\":1,\"picsNames\":[]}", "icon.png", "x", "pics/a.png", "x");
        server.serve("/packages.json", list(pack("package_morelov", 2, 0, true, ""), pack("package_new", 1, 0, true, "")));
        activity.downloadPackagesList(false);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first merge shows only the new-package alert. The second shows the new-version alert
        // and stores a done key built from id plus version, "package_morelov2".
        assertEquals(app().getString(R.string.new_package), ((TextView) first.findViewById(R.id.new_package_txt)).getText().toString());
        first.dismiss();

        server.serve("/packages.json", list(pack("package_morelov", 2, 0, true, ""), pack("package_new", 1, 0, true, "")));
        activity.downloadPackagesList(false);
        waitFor(() -> ShadowDialog.getLatestDialog() != first);
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.new_package_version), ((TextView) second.findViewById(R.id.new_package_txt)).getText().toString());
        assertTrue(preferences.getBoolean("new_package_version_alert_done_package_morelov2"));
    }

    @Test
    public void aFailedDownloadOrABadBodyLeavesTheCache() {
        String seed = list(pack("package_morelov", 1, 50, true, ""));
        seedCache(seed);
        // A 500 response is logged as a retrieval failure. The cached string stays exactly as
        // seeded.
        server.fail("/packages.json", 500);
        SmileyActivity activity = startMainScreen();
        waitFor(() -> logged("Packages retrieving failure."));
        assertEquals(seed, app().getSharedPreferences("package_prefs", 0).getString("cachePackages", null));

        // Setting the path's status to 200 with an unparsable body takes the JSON error branch,
        // and that leaves the cache unchanged too.
        server.fail("/packages.json", 200);
        server.serve("/packages.json", "{ not json");
        activity.downloadPackagesList(false);
        waitFor(() -> logged("Bad packages JSON file format"));
        assertEquals(seed, app().getSharedPreferences("package_prefs", 0).getString("cachePackages", null));
    }

    @Test
    public void likesOnlyRaiseTheLocalCounts() {
        String packages = list(pack("package_morelov", 1, 50, true, ""), pack("package_love_talks", 1, 5, true, ""));
        seedCache(packages);
        server.serve("/packages.json", packages);
        // The server likes raise morelov from 50 to 99, but the lower 1 does not lower love_talks
        // from 5.
        server.serve("/likes.json", "{\"packagesLikes\":{\"a\":{\"id\":\"package_morelov\",\"likes\":99},\"b\":{\"id\":\"package_love_talks\",\"likes\":1}}}");
        startMainScreen();
        waitFor(() -> cached().packages.get("package_morelov").likes == 99);
        assertEquals(5, cached().packages.get("package_love_talks").likes);
    }

    @Test
    public void aKnownNewPackageIsAnnouncedOnTheThirdMerge() {
        // each list brings an unknown package of another language, which cannot be announced itself
        String known = pack("package_morelov", 1, 0, true, ",\"isNew\":true");
        // A language no test locale uses, so each package brought in this way cannot be announced.
        String foreign = ",\"languages\":[\"xx\"]";
        seedCache(list(known));
        server.serve("/packages.json", list(known, pack("package_x1", 1, 0, true, foreign)));
        SmileyActivity activity = startMainScreen();
        // Read with a default of 3, the counter goes to 4, then 5, and back to 0 on the third
        // merge. Only at that point does the alert for the known isNew package appear.
        waitFor(() -> preferences.getInt("new_package_alert_count", 3) == 4);
        assertNull(ShadowDialog.getLatestDialog());
        server.serve("/packages.json", list(known, pack("package_x2", 1, 0, true, foreign)));
        activity.downloadPackagesList(false);
        waitFor(() -> preferences.getInt("new_package_alert_count", 3) == 5);
        assertNull(ShadowDialog.getLatestDialog());
        server.serve("/packages.json", list(known, pack("package_x3", 1, 0, true, foreign)));
        activity.downloadPackagesList(false);
        waitFor(() -> preferences.getInt("new_package_alert_count", 3) == 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
    }

    @Test
    public void aPackageIsDownloadedInstalledShownAndRemoved() throws Exception {
        // Two families: the first lists a and b, and the second lists c, which the zip provides
        // only as five c_ variant files. diversityPosition 1 marks the second family.
        String info = "{\"actualVersion\":1,\"familiesCount\":2,\"familiesIcons\":[\"f0\",\"f1\"],\"diversityPosition\":1,\"picsNames\":[[\"a\",\"b\"],[\"c\"]]}";
        String png = png();
        server.serve("/packages/package_morelov.zip", TestServer.zip("info.json", info, "icon.png", png, "pics/a.png", png, "pics/b.png", png,
                "pics/f0.png", png, "pics/f1.png", png, "pics/c_f3fb.png", png, "pics/c_f3fc.png", png, "pics/c_f3fd.png", png,
                "pics/c_f3fe.png", png, "pics/c_f3ff.png", png));
        DownloadablePackageActivity details = Robolectric.buildActivity(DownloadablePackageActivity.class,
                new Intent(app(), DownloadablePackageActivity.class).putExtra("package_id", "package_morelov")).setup().get();
        assertEquals("More love", ((TextView) details.findViewById(R.id.text_package_title)).getText().toString());
        // The download state "IN_PROGRESS" is stored as soon as the button is clicked, before the
        // background install finishes.
        details.findViewById(R.id.button_download).performClick();
        assertEquals("IN_PROGRESS", preferences.getString("pack_download_package_morelov"));
        waitFor(() -> details.getPackageById("package_morelov").isInstalled());
        assertEquals(SmileyActivity.RESULT_OK, shadowOf(details).getResultCode());
        DownloadablePackageDefinition definition = details.getPackageById("package_morelov");
        // Once installed, the archive is gone, and family 1 lists the five c_ variants instead of
        // c, beginning with c_f3fb.
        assertFalse(new File(definition.getPackageArchiveFilePath(app())).exists());
        assertEquals(2, definition.getPicsNames().get(0).size());
        assertEquals(5, definition.getPicsNames().get(1).size());
        assertEquals("c_f3fb", definition.getPicsNames().get(1).get(0));

        SmileyActivity main = startMainScreen();
        // Page count without downloaded packages, which the final assertion confirms once the
        // package is removed. The installed package adds one page per family. The diversity page
        // shows only one sticker, the c_f3fb variant, for the five files.
        int appPages = 2 + 14;
        assertEquals(appPages + 2, main.getPageCount());
        assertEquals(2, main.getPageItems(appPages).size());
        assertTrue(main.getAppState().isDiversityPosition(appPages + 1));
        assertFalse(main.getAppState().isDiversityPosition(appPages));
        assertEquals(1, main.getPageItems(appPages + 1).size());
        assertTrue(main.getPageItems(appPages + 1).get(0).path.endsWith("c_f3fb.png"));

        // Removal clears the installed flag and deletes the base folder. The main screen shows the
        // change only after refreshPackages().
        details.findViewById(R.id.button_remove).performClick();
        assertFalse(definition.isInstalled());
        assertFalse(new File(definition.getPackageBaseFolder(app())).exists());
        main.refreshPackages();
        assertEquals(appPages, main.getPageCount());
    }

    @Test
    public void aPackageMissingItsInfoIconOrPicturesIsNotInstalled() throws Exception {
        SmileyActivity activity = startMainScreen();
        // Each folder lacks one part: info.json, the icon, or the pictures. None may install. The
        // folder is deleted after each try so the next one starts empty.
        String[][] folders = {{"icon.png", "x", "pics/a.png", "x"}, {"info.json", "{}", "pics/a.png", "x"}, {"info.json", "{}", "icon.gif", "x"}};
        for (String[] files : folders) {
            DownloadablePackageDefinition definition = activity.getPackageById("package_family");
            writeFolder(definition, files);
            activity.loadPackageContents(definition);
            assertFalse(String.join(",", files), definition.isInstalled());
            com.obrara.smileyapplibrary.util.ClipboardUtils.deleteRecursive(new File(definition.getPackageBaseFolder(app())));
        }
        DownloadablePackageDefinition definition = activity.getPackageById("package_family");
        // A complete folder installs, and a .gif icon is accepted as the icon file.
        writeFolder(definition, "info.json", "{\"familiesCount\":1,\"picsNames\":[[\"a\"]]}", "icon.gif", "x", "pics/a.png", "x");
        activity.loadPackageContents(definition);
        assertTrue(definition.isInstalled());
        assertTrue(definition.getIconFilePath().endsWith("icon.gif"));
    }

    @Test
    public void anInstalledWhatsAppPackIsServedToWhatsApp() throws Exception {
        SmileyActivity activity = startMainScreen();
        DownloadablePackageDefinition definition = activity.getPackageById("package_love_talks");
        writeFolder(definition, "info.json", "{\"WA\":true,\"familiesCount\":1,\"picsNames\":[[\"s1.png\",\"s2.png\"]],\"emojis\":[[\"a\"],[\"b\",\"c\"]]}",
                "icon.png", "x", "pics/s1.png", "x", "pics/s2.png", "x");
        activity.loadPackageContents(definition);
        assertTrue(definition.isWA());
        // The installed-in-app status is filled in asynchronously, so the test waits for it to
        // become non-null before checking it is false.
        waitFor(() -> definition.getInstalledInWhatsApp() != null);
        assertFalse(definition.getInstalledInWhatsApp());

        String authority = app().getString(R.string.CONTENT_PROVIDER_AUTHORITY);
        // The metadata query returns one row whose column 0 is the pack id. The stickers query
        // returns one row per picture, and the last row's column 1 joins its emojis with commas,
        // giving "b,c".
        try (Cursor packs = app().getContentResolver().query(Uri.parse("content://" + authority + "/metadata"), null, null, null, null)) {
            assertEquals(1, packs.getCount());
            packs.moveToFirst();
            assertEquals("package_love_talks", packs.getString(0));
        }
        try (Cursor stickers = app().getContentResolver().query(Uri.parse("content://" + authority + "/stickers/package_love_talks"), null, null, null, null)) {
            assertEquals(2, stickers.getCount());
            stickers.moveToLast();
            assertEquals("b,c", stickers.getString(1));
        }
        assertNotNull(app().getContentResolver().openAssetFileDescriptor(Uri.parse("content://" + authority + "/stickers_asset/package_love_talks/s1.png"), "r"));
        // Deleting the folder does not change what the provider already read. Only the /reset
        // query clears it, after which metadata returns no rows. StickerContentProvider.lastAsked
        // records the path of the latest query.
        com.obrara.smileyapplibrary.util.ClipboardUtils.deleteRecursive(new File(definition.getPackageBaseFolder(app())));
        try (Cursor cached = app().getContentResolver().query(Uri.parse("content://" + authority + "/metadata"), null, null, null, null)) {
            assertEquals("packs read before the reset are kept", 1, cached.getCount());
        }
        app().getContentResolver().query(Uri.parse("content://" + authority + "/reset"), null, null, null, null).close();
        try (Cursor packs = app().getContentResolver().query(Uri.parse("content://" + authority + "/metadata"), null, null, null, null)) {
            assertEquals(0, packs.getCount());
        }
        assertTrue(com.obrara.smileyapplibrary.wastickerapps.StickerContentProvider.lastAsked.endsWith("/metadata"));
    }

    @Test
    public void theApplicationListsThePackagesOfItsDictionary() throws Exception {
        SmileyApplication application = app();
        // The dictionary lists 8 base packages. The emoji, localized and merged lists hold all 8,
        // and the animated, sticker and family lists are empty. Base order starts with
        // package_morelov.
        assertEquals(8, SmileyApplication.getBasePackages(application).size());
        assertEquals(8, SmileyApplication.getEmojiPackages(application).size());
        assertEquals(0, SmileyApplication.getAnimatedPackages(application).size());
        assertEquals(0, SmileyApplication.getStickerPackages(application).size());
        assertEquals(0, SmileyApplication.getFamilyPackages(application).size());
        assertEquals(8, SmileyApplication.getLocalizedPackages(application).size());
        assertEquals(8, SmileyApplication.getMergedPackages(application).size());
        assertEquals("package_morelov", SmileyApplication.getBasePackages(application).get(0).getId());
        // Package lookup by key follows the comma-separated order stored under "favourites", so
        // package_family comes first.
        preferences.putString("favourites", "package_family,package_morelov");
        assertEquals("package_family", SmileyApplication.getPackagesForKey(application, "favourites").get(0).getId());
        assertEquals(2, SmileyApplication.getPackagesForKey(application, "favourites").size());

        seedCache(list(pack("package_morelov", 1, 0, true, ",\"languages\":[\"fr\"]")));
        // A cached entry with a language list still resolves to its drawable icon, and no base
        // package matches the "de" locale.
        assertEquals(R.drawable.icon_package_more_love, application.getPackageDictionary().packages.get("package_morelov").getIconRes());
        assertEquals(0, com.obrara.smileyapplibrary.util.PackageLoader.loadPackagesByLocale(application,
                com.obrara.smileyapplibrary.util.PackageLoader.loadBasePackages(application), "de").size());
        // The static skip flag makes the dictionary ignore the cache and return the 8 built-in
        // packages. The finally block restores it so later tests read the cache again.
        SmileyApplication.skipCachedPackages = true;
        try {
            assertEquals(8, application.getPackageDictionary().packages.size());
        } finally {
            SmileyApplication.skipCachedPackages = false;
        }

        // An index of 100 returns null, while -1 still returns a package, not installed here. The
        // animated package comes back as the same instance on repeat calls. resetCachedPackages
        // makes the hot package a new instance. The unlock package's SKU "full" is the one
        // ownFullVersion buys in the main screen tests.
        assertNull(application.pickRandomPackage(100));
        assertFalse(application.pickRandomPackage(-1).isInstalled());
        assertSame(application.getAnimatedLoveSmileysPackage(application), application.getAnimatedLoveSmileysPackage(application));
        Object hot = application.getHotSexyPackage(application);
        application.resetCachedPackages();
        assertFalse(hot == application.getHotSexyPackage(application));
        assertEquals("full", application.getUnlockPremiumPackage(application).skuName);
    }
}
