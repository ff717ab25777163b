/*
 * Builds the settings screen, which reads and writes toggles in the default SharedPreferences,
 * offers a language spinner, and can reopen the EU consent form. onCreate loads the saved switch
 * states, marks the settings menu as viewed, wires each switch to write its key back on change,
 * and shows the consent row only for users who are not full version and whose consent status is
 * YES. The language spinner maps positions through two parallel arrays to locale codes and calls
 * setLocale when the choice differs from the current language. revokeEUUClick hides the consent
 * button behind a spinner until the consent form calls back.
 */
package com.obrara.smileyapplibrary.activities;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import core.lib.utils.LanguageHelper;

import com.obrara.smileyapplibrary.R;
import com.obrara.smileyapplibrary.SmileyApplication;
import com.obrara.smileyapplibrary.analytics.AnalyticsHelper;
import com.obrara.smileyapplibrary.callbacks.ConsentCallback;
import com.obrara.smileyapplibrary.consent.ConsentManager;
import com.obrara.smileyapplibrary.consent.ConsentManager.ConsentStatus;
import com.obrara.smileyapplibrary.analytics.ScreenName;
import com.obrara.smileyapplibrary.analytics.ConsentAnswer;
import com.obrara.smileyapplibrary.util.ErrorLogger;

import java.util.ArrayList;
import java.util.Arrays;

public class SettingsActivity extends NavigationDrawerActivity {

    private SharedPreferences preferences;

    private Button editEuConsentButton;
    private ProgressBar progressBar;

    @Override
    public ScreenName getAnalyticsMode() {
        return ScreenName.SETTINGS;
    }

    @Override
    protected int getNavigationId() {
        return R.id.nav_settings;
    }

    public void deleteAnalyticsClick(View view) {
        // Deletes the analytics user data, then confirms with a fixed message.
        AnalyticsHelper.deleteUserData(this);
        ErrorLogger.showMessage(this, "OK done", "SettingsActivity.deleteAnalyticsClick");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.initActivity(bundle, !isFullScreen());
        setContentLayout(R.layout.activity_settings_layout, R.string.settings);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Unset keys default to notifications on and the permanent notification off.
        boolean notifications = preferences.getBoolean("notifications", true);
        boolean permanentNotification = preferences.getBoolean("permanent_notifications", false);

        SharedPreferences.Editor editor = preferences.edit();
        // Written on every visit to the settings screen.
        editor.putBoolean("settingsIconMenuViewed", true);
        editor.apply();

        final SwitchCompat smileyNotificationsSwitch = findViewById(R.id.switch_notifications);
        smileyNotificationsSwitch.setChecked(notifications);
        smileyNotificationsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The analytics property is the inverse of the switch: checked sends "false",
            // unchecked sends "true".
            AnalyticsHelper.setUserProperty(this, "notification_disabled", isChecked ? "false" : "true");
            SharedPreferences.Editor editor1 = preferences.edit();
            editor1.putBoolean("notifications", isChecked);
            editor1.apply();
        });

        final SwitchCompat permanentNotificationSwitch = findViewById(R.id.switch_permanent_notification);
        permanentNotificationSwitch.setChecked(permanentNotification);
        permanentNotificationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Shows or hides the permanent notification right away, then saves the choice so it is
            // restored the next time this screen is created.
            SmileyAppActivity.showPermanentNotification(this, isChecked);

            SharedPreferences.Editor editor1 = preferences.edit();
            editor1.putBoolean("permanent_notifications", isChecked);
            editor1.apply();
        });

        // The edit-consent row appears only for non-full-version users whose saved consent status
        // is YES; otherwise it is hidden.
        boolean showEditGDPR = !SmileyApplication.isFullVersion && ConsentManager.getConsentStatus(this).equals(ConsentStatus.YES);
        View layoutGdpr = findViewById(R.id.layout_gdpr);
        layoutGdpr.setVisibility(showEditGDPR ? View.VISIBLE : View.GONE);

        // The sharing-method switch is shown only below API 24. On newer devices its views keep
        // their layout visibility and the key is not touched here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            boolean oldNewSharingMethodValue = preferences.getBoolean("new_sharing_method", false);
            TextView newSharingMethodTitle = findViewById(R.id.text_new_sharing_method_title);
            SwitchCompat newSharingMethodSwitch = findViewById(R.id.switch_new_sharing_method);
            TextView newSharingMethodDesc = findViewById(R.id.text_new_sharing_method_desc);

            newSharingMethodTitle.setVisibility(View.VISIBLE);
            newSharingMethodSwitch.setVisibility(View.VISIBLE);
            newSharingMethodSwitch.setChecked(oldNewSharingMethodValue);
            newSharingMethodDesc.setVisibility(View.VISIBLE);
            newSharingMethodSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences.Editor editor1 = preferences.edit();
                    editor1.putBoolean("new_sharing_method", isChecked);
                    editor1.apply();
                }
            });
        }

        editEuConsentButton = findViewById(R.id.button_edit_EU_consent);
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);

        final Spinner spinner = findViewById(R.id.spinner_countries);

        // Displays languageNames; a spinner position is turned into a code by indexing
        // languageCodes.
        ArrayAdapter dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, languageNames);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);

        String currentLocaleCode = LanguageHelper.getLanguage();
        // ArrayList.indexOf matches null by equality, so a null current language finds index 0,
        // the "AUTO" entry.
        int currentLanguageCodeIndex = languageCodes.indexOf(currentLocaleCode);
        // Select the current language, or the first entry when it is not in the list
        spinner.setSelection(currentLanguageCodeIndex >= 0 ? currentLanguageCodeIndex : 0);

        // The listener is attached in a posted runnable, after the initial selection above has
        // been set.
        spinner.post(new Runnable() {
            @Override
            public void run() {
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        String item = languageCodes.get(position);
                        // Choosing the language already active does nothing, so re-selecting the
                        // current entry does not call setLocale.
                        if (!LanguageHelper.getLanguage().equals(item)) {
                            setLocale(item);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // No selection is treated like "AUTO": setLocale receives null.
                        setLocale(null);
                    }
                });
            }
        });
    }

    /**
     * Display names, index-aligned with languageCodes; both hold 14 entries and must stay the same
     * length and order.
     */
    String languageNames[] = {"AUTO", "Deutsche", "English", "Espa\u00f1ol", "Fran\u00e7ais", "Italiano", "Nederlands", "Polski", "Portugu\u00eas", "P\u0443\u0441\u0441\u043a\u0438\u0439 \u044f\u0437\u044b\u043a", "\u05e2\u05b4\u05d1\u05e8\u05b4\u05d9\u05ea", "\u0639\u0631\u0628\u0649", "\u0641\u0627\u0631\u0633\u06cc", "\u4e2d\u6587"};

    /**
     * Locale codes for each spinner position; null at index 0 stands for "AUTO". Wrapped in an
     * ArrayList so indexOf can find the current code.
     */
    ArrayList<String> languageCodes = new ArrayList<>(Arrays.asList(null, "de", "en", "es", "fr", "it", "nl", "pl", "pt", "ru", "iw", "ar", "fa", "zh"));

    public void revokeEUUClick(View view) {

        // The button is hidden behind the progress bar until either callback restores it, so the
        // form cannot be opened twice at once.
        editEuConsentButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        ConsentManager.showConsentForm(this, new ConsentCallback() {
            @Override
            public void onError(String error) {
                editEuConsentButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                ErrorLogger.showMessage(SettingsActivity.this, "Sorry, our server is not responding. Please try again later.", "SettingsActivity.revokeEUUClick.onError2");
                // The error text is sent as the analytics label.
                trackEvent("consent", "funding_choice_error", error);
            }

            @Override
            public void onConsentResult(ConsentAnswer answer) {
                editEuConsentButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // The answer is applied before it is tracked; its enum name is the analytics
                // label.
                applyGdprSettings(answer);
                trackEvent("consent", "funding_choice", answer.name());
            }
        }, true);
    }
}
