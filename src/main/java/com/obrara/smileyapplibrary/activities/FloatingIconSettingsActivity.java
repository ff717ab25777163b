/*
 * Lets the user turn the floating icon on or off, choose its size, and pick which messaging apps
 * show it. The switch, the row toggles and the icon size are saved to shared preferences. Turning
 * the icon on, or enabling the accessibility row, first checks permissions; if they are missing,
 * the permission screens are opened with request codes 1234, 1235 or 12351, and onActivityResult
 * later resolves the switch and the pending row. onResume rebuilds the app list each time the
 * screen is shown, then syncs the all-apps checkbox and resizes the list.
 */
package com.obrara.smileyapplibrary.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.appcompat.widget.SwitchCompat;

import com.obrara.smileyapplibrary.MessagingApp;
import com.obrara.smileyapplibrary.R;
import com.obrara.smileyapplibrary.adapter.AppListAdapter;
import com.obrara.smileyapplibrary.analytics.AnalyticsHelper;
import com.obrara.smileyapplibrary.analytics.ScreenName;
import com.obrara.smileyapplibrary.enums.ServiceType;
import com.obrara.smileyapplibrary.overlay.OverlayState;
import com.obrara.smileyapplibrary.util.AccessibilityPermissions;
import com.obrara.smileyapplibrary.util.AppRegistry;
import com.obrara.smileyapplibrary.util.OverlayPermissions;

import core.lib.utils.DensityUtils;
import core.lib.utils.PreferenceStore;

import androidx.core.view.ViewCompat;

import java.util.List;

public class FloatingIconSettingsActivity extends BaseActivity {

    private SharedPreferences preferences;
    private SwitchCompat enableSwitch;
    private CheckBox allAppsCheckBox;
    private AppListAdapter appAdapter;
    private ListView appListView;
    /**
     * Index of the row the user tapped while accessibility permission was missing.
     * onActivityResult enables that row when request 12351 returns authorized.
     */
    private int pendingPosition;
    private OverlayState overlayState = new OverlayState();

    public List<MessagingApp> floatingApps;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.initActivity(savedInstanceState, !isFullScreen());
        setContentLayout(R.layout.activity_floating_icon_settings_layout, R.string.floating_icon);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Defaults to off when the key has never been written.
        boolean enabled = preferences.getBoolean("floatingIconEnbaled", false);

        SharedPreferences.Editor editor = preferences.edit();
        // Set each time this screen opens, not just the first time.
        editor.putBoolean("floatingIconMenuViewed", true);
        editor.apply();

        enableSwitch = findViewById(R.id.switch_floating_icon_enable);
        enableSwitch.setChecked(enabled);
        // Any change to the checked state runs saveFloatingIconEnabled, including setChecked calls
        // made in onResume and onActivityResult.
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {

                saveFloatingIconEnabled(checked);
            }
        });

        appListView = this.findViewById(R.id.listview_messaging_apps);
        ViewCompat.setNestedScrollingEnabled(appListView , true);

        allAppsCheckBox = findViewById(R.id.checkbox_all_apps);

        // Only checking the box has an effect: it enables every listed app. Unchecking it leaves
        // the apps as they are, so syncAllAppsCheckBox can clear the box without changing
        // anything.
        allAppsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked && appAdapter != null) {
                    if (floatingApps != null) {
                        for (MessagingApp app : floatingApps) {

                            appAdapter.setAppEnabled(app, true);
                        }
                    }
                    appAdapter.notifyDataSetChanged();
                }
            }
        });

        // Icon size: 0 = small, 1 = medium, 2 = large
        int iconSize = new PreferenceStore(this).getInt("floating_icon_size", 1);

        // Any stored value other than 0 or 2 falls through to medium, which is also the default
        // when nothing is stored.
        switch (iconSize){
            case 0:
                RadioButton radioSmall = findViewById(R.id.radioSmall);
                radioSmall.setChecked(true);
                break;
            case 1:
            default:
                RadioButton radioMedium = findViewById(R.id.radioMedium);
                radioMedium.setChecked(true);
                break;
            case 2:
                RadioButton radioBig= findViewById(R.id.radioLarge);
                radioBig.setChecked(true);
                break;
        }
    }

    @Override
    public ScreenName getAnalyticsMode() {
        return ScreenName.SETTINGS_FLOATING_ICON;
    }

    /**
     * Writes 0, 1 or 2 to floating_icon_size, the same values onCreate reads back. A click that
     * leaves the button unchecked stores nothing.
     */
    public void onRadioButtonSizeClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        if (view.getId() == R.id.radioSmall) {
            if (checked)
                new PreferenceStore(this).putInt("floating_icon_size", 0);
        } else if (view.getId() == R.id.radioMedium) {
            if (checked)
                new PreferenceStore(this).putInt("floating_icon_size", 1);
        } else if (view.getId() == R.id.radioLarge) {
            if (checked)
                new PreferenceStore(this).putInt("floating_icon_size", 2);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Runs on every resume, so the list reflects changes made on other screens. It must run
        // before syncAllAppsCheckBox, which reads floatingApps.
        setupAppList();

        syncAllAppsCheckBox();

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) appListView.getLayoutParams();

        // Make sure the list is visible, but limit its height
        int sizeOfRow = 64;
        int maxDp = 68 * 4;
        // The height is 64 dp per row, capped at 272 dp. For example, 3 apps give 192 dp, while 5
        // apps give 320 dp, which is capped to 272.
        int size = floatingApps.size() * sizeOfRow;
        if (size >= maxDp)
            size = maxDp;

        layoutParams.height = DensityUtils.dpToPx(this, size);

        appListView.setLayoutParams(layoutParams);

        // Make sure the switch is reverted if needed
        if (!OverlayPermissions.isAuthorized(this, overlayState, this.getAccessibilityService()))
            enableSwitch.setChecked(false);
    }

    /**
     * Replaces floatingApps and the adapter with a fresh list. A row click toggles that app's
     * enabled state through the adapter.
     */
    private void setupAppList() {

        // Setup the list of apps supported by the app

        floatingApps = AppRegistry.getMessagingApps(this, ServiceType.FLOATING_ICON);

        appAdapter = new AppListAdapter(this, floatingApps);

        appListView.setAdapter(appAdapter);
        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Only enabling the accessibility-based app needs a check. Disabling it, or
                // toggling any other app, goes straight to the toggle below.
                MessagingApp app = floatingApps.get(position);

                // Check if the accessibility permissions are needed
                if (app == AppRegistry.ACCESSIBILITY_APP && !app.isEnabled())
                    // Make sure the permission is given
                    if (!AccessibilityPermissions.isServiceAuthorized(FloatingIconSettingsActivity.this, FloatingIconSettingsActivity.this.getAccessibilityService())) {
                        // First make sure the permissions are in place
                        pendingPosition = position;
                        Intent intent = new Intent(FloatingIconSettingsActivity.this, PermissionAccessibilityServiceActivity.class);
                        FloatingIconSettingsActivity.this.startActivityForResult(intent, 12351);
                        // Skips the toggle. The row is enabled later in onActivityResult, and only
                        // if authorization was granted.
                        return;
                    }

                appAdapter.setAppEnabledAt(position, !app.isEnabled());

                syncAllAppsCheckBox();
                appAdapter.notifyDataSetChanged();
            }
        });

        appListView.forceLayout();
    }

    /**
     * On API 23 and up without overlay permission, opens the overlay screen (1234). Otherwise it
     * opens the accessibility screen directly (1235).
     */
    private void requestNextPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            startActivityForResult(new Intent(this, PermissionOverlayActivity.class), 1234);
        } else {
            startActivityForResult(new Intent(this, PermissionAccessibilityServiceActivity.class), 1235);
        }
    }

    public void debugLog(View v) {
        for (MessagingApp app : floatingApps) {
            Log.i("DEBUG", "Label=" + app.getLabel() + " - Pkg=" + app.getPreference().getPackageName() + " - PreferenceKeyString=" + app.getPreference().getPreferenceKeyString() + " - PreferenceKey=" + app.getPreference().getPreferenceKey());
        }
    }

    /**
     * The box is checked only when no listed app is disabled. An empty list therefore leaves it
     * checked.
     */
    private void syncAllAppsCheckBox() {

        boolean allApps = true;
        for (MessagingApp app : floatingApps) {
            if (!app.isEnabled()) {
                // At least one app is not enabled
                allApps = false;
                break;
            }
        }

        allAppsCheckBox.setChecked(allApps);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        // Any of the three permission flows ends here, and each one re-checks authorization
        // instead of relying on resultCode.
        if (requestCode == 1234 || requestCode == 1235 || requestCode == 12351) {

            boolean allowed = OverlayPermissions.isAuthorized(this, overlayState, this.getAccessibilityService());

            if (allowed) {
                // Both accessibility request codes count as the user turning the service on.
                if (requestCode == 1235 || requestCode == 12351) {

                    // Track every time the user activate the service
                    AnalyticsHelper.setUserProperty(this, "accessibility_service", "true");
                }

                if (requestCode == 12351) {
                    // We need to activate the app that was clicked before
                    appAdapter.setAppEnabledAt(pendingPosition, true);
                    appAdapter.notifyDataSetChanged();
                    appListView.forceLayout();

                    syncAllAppsCheckBox();
                }
            }

            // The row request leaves the master switch off when the user had it off.
            boolean enabled = allowed && (requestCode != 12351 || enableSwitch.isChecked());
            // For example, request 1234 with authorization granted turns the switch on. Request
            // 12351 keeps the switch as it was, and any denial turns it off. A change in state
            // runs saveFloatingIconEnabled again before the value is stored below.
            enableSwitch.setChecked(enabled);
            // Make sure to force the update
            enableSwitch.forceLayout();

            // Store it in the preferences
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("floatingIconEnbaled", enabled);
            editor.apply();
        }
    }

    private void saveFloatingIconEnabled(boolean enabled) {

        // When permission is missing, false is stored and the permission flow starts. The switch
        // itself stays checked until onActivityResult or onResume resets it.
        if (enabled)
            if (!OverlayPermissions.isAuthorized(this, overlayState, this.getAccessibilityService())) {
                // We need to request the permissions for the Overlay first
                enabled = false;

                requestNextPermission();
            }

        // Save the state to the preferences
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("floatingIconEnbaled", enabled);
        editor.apply();

        // Reports the value actually stored, so a request that lacks permission is tracked as
        // "no".
        trackEvent("settings", "floating_icon", enabled ? "yes" : "no");
    }

}
