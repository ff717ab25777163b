/*
 * Robolectric tests of SettingsActivity and of behaviour shared by SmileyActivity. The switches
 * write the default SharedPreferences and analytics user properties, and one posts or cancels
 * notification 111 on the "PERMANENT" channel. The language spinner persists "app_locale" and
 * applies it through LanguageHelper. Other tests cover the consent section, market and email
 * intents, and dialogs. Results are read from Robolectric shadows for notifications, toasts,
 * dialogs and started activities, since nothing runs on a device.
 */
package com.obrara.smileyapplibrary.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.obrara.smileyapplibrary.R;
import com.obrara.smileyapplibrary.SmileyApplication;
import com.obrara.smileyapplibrary.ads.AdsManager;
import com.obrara.smileyapplibrary.analytics.AnalyticsHelper;
import com.obrara.smileyapplibrary.analytics.ConsentAnswer;
import com.obrara.smileyapplibrary.consent.ConsentManager;
import com.obrara.smileyapplibrary.util.MediaUtils;
import com.obrara.whatslov.app.AppTest;

import core.lib.utils.LanguageHelper;
import core.lib.utils.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    /**
     * Builds a fully set-up settings screen and drains its posted work, so initial visibility
     * reflects the stored preferences.
     */
    private SettingsActivity settings() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return activity;
    }

    private NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void theSwitchesKeepTheirPreferencesAndThePermanentNotification() {
        SettingsActivity activity = settings();
        SwitchCompat notificationsSwitch = activity.findViewById(R.id.switch_notifications);
        // The switch starts checked because the "notifications" preference defaults to true.
        assertTrue(notificationsSwitch.isChecked());
        // The listener writes the preference and the "notification_disabled" user property
        // synchronously, so no idle is needed before the checks.
        notificationsSwitch.setChecked(false);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("notifications", true));
        assertEquals("true", AnalyticsHelper.getUserProperties().get("notification_disabled"));

        ((SwitchCompat) activity.findViewById(R.id.switch_permanent_notification)).setChecked(true);
        // Checking the permanent switch creates the "PERMANENT" channel, posts notification 111 on
        // it and stores the preference; unchecking cancels the notification.
        assertNotNull(shadowOf(notifications()).getNotification(111));
        assertEquals("PERMANENT", shadowOf(notifications()).getNotification(111).getChannelId());
        assertNotNull(notifications().getNotificationChannel("PERMANENT"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("permanent_notifications", false));
        ((SwitchCompat) activity.findViewById(R.id.switch_permanent_notification)).setChecked(false);
        assertNull(shadowOf(notifications()).getNotification(111));

        // the main screen restores it from the preference
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("permanent_notifications", true).commit();
        // The preference is written with commit() so it is on disk before setup. Building the main
        // screen is then enough to post notification 111 again.
        Robolectric.buildActivity(SmileyActivity.class).setup();
        assertNotNull(shadowOf(notifications()).getNotification(111));

        // Deleting analytics empties all user properties and confirms with a toast.
        activity.deleteAnalyticsClick(null);
        assertTrue(AnalyticsHelper.getUserProperties().isEmpty());
        assertEquals("OK done", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theChosenLanguageIsSavedAndAppliedAfterRecreation() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        idle();
        Spinner spinner = controller.get().findViewById(R.id.spinner_countries);
        // The spinner starts on "English"; per the assertions that follow, position 4 stores and
        // applies "fr".
        assertEquals("English", spinner.getSelectedItem());
        spinner.setSelection(4);
        idle();
        assertEquals("fr", new PreferenceStore(app()).getString("app_locale"));
        assertEquals("fr", LanguageHelper.getLanguage());
        // Recreating the activity shows that the selection is restored from the saved locale, not
        // kept from the old view.
        controller.recreate();
        idle();
        assertEquals("Français", ((Spinner) controller.get().findViewById(R.id.spinner_countries)).getSelectedItem());

        // AUTO goes back to the default language
        ((Spinner) controller.get().findViewById(R.id.spinner_countries)).setSelection(0);
        // Position 0 removes the "app_locale" key instead of storing a value, so the language
        // falls back to "en".
        idle();
        assertFalse(new PreferenceStore(app()).contains("app_locale"));
        assertEquals("en", LanguageHelper.getLanguage());
    }

    @Test
    public void theLocaleCycleWrapsAround() {
        SmileyActivity activity = Robolectric.buildActivity(SmileyActivity.class).setup().get();
        // The fixed order switchToNextLocale follows from English. Twelve steps run through every
        // language and end back on "en".
        String[] cycle = {"fr", "de", "nl", "pt", "es", "it", "ru", "ar", "iw", "zh", "pl", "en"};
        for (String expected : cycle) {
            activity.switchToNextLocale();
            assertEquals(expected, LanguageHelper.getLanguage());
        }
        // A language outside the cycle cannot be advanced, so the next switch starts again at
        // English.
        LanguageHelper.setLocale(new java.util.Locale("xx"));
        activity.switchToNextLocale();
        assertEquals("an unknown language restarts at English", "en", LanguageHelper.getLanguage());
    }

    @Test
    public void theSavedLocaleIsAppliedAtStart() throws Exception {
        new PreferenceStore(app()).putString("app_locale", "de");
        // Restarting runs application startup again, which reads "app_locale" and applies it both
        // to LanguageHelper and to the resource configuration's first locale.
        restartApplication();
        assertEquals("de", LanguageHelper.getLanguage());
        assertEquals("de", app().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void consentCanBeEditedOnlyAfterAYes() {
        // The GDPR section stays hidden until consent is YES, and it is hidden again in the full
        // version (checked at the end).
        assertEquals(View.GONE, settings().findViewById(R.id.layout_gdpr).getVisibility());
        ConsentManager.setConsentStatus(app(), ConsentManager.ConsentStatus.YES);
        SettingsActivity activity = settings();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_gdpr).getVisibility());

        // Revoking hides the edit button and opens a dialog. Its negative button records a sure
        // refusal in AdsManager, in ConsentManager, in the "consent" user property and in
        // "google_gdpr_ok", then shows the edit button again.
        activity.revokeEUUClick(null);
        assertEquals(View.GONE, activity.findViewById(R.id.button_edit_EU_consent).getVisibility());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_edit_EU_consent).getVisibility());
        assertEquals(ConsentAnswer.REFUSAL_SURELY, AdsManager.consentStatus);
        assertEquals(ConsentManager.ConsentStatus.NO, ConsentManager.getConsentStatus(app()));
        assertEquals("REFUSAL_SURELY", AnalyticsHelper.getUserProperties().get("consent"));
        assertFalse(new PreferenceStore(app()).getBoolean("google_gdpr_ok"));

        SmileyApplication.isFullVersion = true;
        ConsentManager.setConsentStatus(app(), ConsentManager.ConsentStatus.YES);
        assertEquals(View.GONE, settings().findViewById(R.id.layout_gdpr).getVisibility());
        // Restores the static consent answer that the revocation changed, since a static field
        // outlives the activity.
        AdsManager.consentStatus = ConsentAnswer.NO_ANSWER;
    }

    @Test
    public void marketLinksFallBackToTheWebThenToAnError() {
        SmileyActivity activity = Robolectric.buildActivity(SmileyActivity.class).setup().get();
        // With activity checking on, starting an intent that nothing resolves throws, so the
        // market URI fails and the no_market_app toast appears.
        shadowOf(app()).checkActivities(true);
        activity.openPackageOnMarket("com.example.other", "menu");
        assertEquals(activity.getString(R.string.no_market_app), ShadowToast.getTextOfLatestToast());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Once a browser resolves the web URL, the same call falls back to it. The started URL
        // carries the package id and the url-encoded referrer built from the "menu" source.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.other&referrer=utm_source%3Dmenu")), browser);
        activity.openPackageOnMarket("com.example.other", "menu");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.other&referrer=utm_source%3Dmenu",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // With checking off every intent starts. An uninstalled package opens the market URI,
        // while the app's own installed package opens nothing.
        shadowOf(app()).checkActivities(false);
        activity.openPackageOnMarketIfMissing(activity, "com.example.other", "menu");
        assertEquals("market://details?id=com.example.other&referrer=utm_source%3Dmenu", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.openPackageOnMarketIfMissing(activity, activity.getPackageName(), "menu");
        assertNull("installed: nothing opens", shadowOf(activity).getNextStartedActivity());
        // Both helpers start activities directly: market details for the Google Play services
        // package, and an intent limited to the Instagram app package.
        activity.promptForGoogleServices();
        assertEquals("market://details?id=com.google.android.gms", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.openInstagramProfile("someone");
        assertEquals("com.instagram.android", shadowOf(activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void theEmailsCarryTheDebugReport() throws Exception {
        SmileyActivity activity = Robolectric.buildActivity(SmileyActivity.class).setup().get();
        // Empty files are enough: the report lists media files by type with their folder path, so
        // "heart_35.png" goes under IMAGE and "anim.gif" under GIF.
        File folder = MediaUtils.getMediaFolder(app());
        folder.mkdirs();
        new File(folder, "heart_35.png").createNewFile();
        new File(folder, "anim.gif").createNewFile();
        // The debug email is started wrapped in a chooser, so the SEND intent itself is read from
        // EXTRA_INTENT.
        activity.sendDebugEmail("instance-1");
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.contains("Share Mode: SHARE_IMAGE"));
        assertTrue(body.contains("InstanceId: instance-1"));
        // The body also reports the share mode, the given instance id, and numbered storage
        // directories such as getFilesDir.
        assertTrue(body.contains("** IMAGE **\n- heart_35.png:" + folder.getPath()));
        assertTrue(body.contains("** GIF **\n- anim.gif:" + folder.getPath()));
        assertTrue(body.contains("(2) getFilesDir=" + activity.getFilesDir()));
        // The SEND intent carries a selector whose data is "mailto:".
        assertEquals("mailto:", mail.getSelector().getDataString());

        // The admin mail uses SENDTO and prefixes the given subject with "whatslov ".
        activity.sendAdminEmail("hello", "text");
        Intent admin = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, admin.getAction());
        assertEquals("whatslov hello", admin.getStringExtra(Intent.EXTRA_SUBJECT));
        // Directory logging stores its listing under the "filesDirectories" key of ErrorLogger.
        activity.logFilesDirectories();
        assertTrue(com.obrara.smileyapplibrary.util.ErrorLogger.getKeys().get("filesDirectories").contains("getFilesDir"));
    }

    @Test
    public void errorsBackgroundAndColumns() {
        SmileyActivity activity = Robolectric.buildActivity(SmileyActivity.class).setup().get();
        // Each error call shows a new AlertDialog immediately, so the latest dialog changes from
        // one call to the next.
        activity.showErrorWithTitle(R.string.purchase_error, R.string.error);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        activity.showErrorDialog("broken");
        assertTrue(ShadowDialog.getLatestDialog() != dialog);
        // A DialogFragment appears only after its fragment transaction runs, hence the idle before
        // the check.
        SmileyAppActivity.AlertDialogFragment.newInstance(R.string.error, "message").show(activity.getSupportFragmentManager(), "alert");
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The background defaults to whatsappColor and reads back whatever the setter stored.
        assertEquals(activity.getColor(R.color.whatsappColor), activity.getBackgroundColor());
        activity.setBackgroundColor(0xff00ff00);
        assertEquals(0xff00ff00, activity.getBackgroundColor());
        // The grid has one column in the default Robolectric configuration.
        assertEquals(1, activity.getGridColumns());

        // The "debug_mode_disabled" preference overrides debugMode when applyDebugMode runs.
        SmileyApplication.debugMode = true;
        activity.appPreferences.putBoolean("debug_mode_disabled", true);
        activity.applyDebugMode();
        assertFalse(SmileyApplication.debugMode);
        // Tracked events are counted by category and action.
        activity.trackEvent("settings", "test", "x");
        assertEquals(1, AnalyticsHelper.getEventCount("settings", "test"));
    }
}
