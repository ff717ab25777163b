/*
 * Robolectric tests of the floating icon: its settings screen, the permission screens it leads to,
 * and the accessibility service that shows it. Permissions are granted by setting the shadow
 * overlay flag and by writing the secure accessibility settings. The tests check which screen each
 * step starts, what ends up in the default shared preferences and in PreferenceStore, and when the
 * service shows the icon.
 */
package com.obrara.smileyapplibrary.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.obrara.smileyapplibrary.R;
import com.obrara.smileyapplibrary.utils.PermissionHelper;
import com.obrara.whatslov.app.AppTest;
import com.obrara.whatslov.app.WhatsLovAccessibilityService;

import core.lib.utils.DensityUtils;
import core.lib.utils.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FloatingIconTest extends AppTest {

    private void grantOverlay() {
        // Makes Settings.canDrawOverlays report true for the rest of the test.
        ShadowSettings.setCanDrawOverlays(true);
    }

    private void grantAccessibility() {
        // Turns accessibility on and lists this app's WhatsLovAccessibilityService after another
        // service, in the colon-separated package/class form of ENABLED_ACCESSIBILITY_SERVICES, so
        // the app has to find its own entry among several.
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.example.other/.Service:" + app().getPackageName() + "/" + WhatsLovAccessibilityService.class.getName());
    }

    private FloatingIconSettingsActivity settings() {
        FloatingIconSettingsActivity activity = Robolectric.buildActivity(FloatingIconSettingsActivity.class).setup().get();
        idle();
        return activity;
    }

    private static boolean enabled() {
        // The enabled switch is read from the default shared preferences under the key exactly as
        // written, and is false when absent.
        return PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).getBoolean("floatingIconEnbaled", false);
    }

    @Test
    public void theSwitchAsksForThePermissionsAndRechecksOnReturn() {
        ShadowSettings.setCanDrawOverlays(false);
        FloatingIconSettingsActivity activity = settings();
        SwitchCompat enable = activity.findViewById(R.id.switch_floating_icon_enable);
        // Without overlay permission, checking the switch leaves the preference false and starts
        // PermissionOverlayActivity for a result.
        enable.setChecked(true);
        assertFalse(enabled());
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PermissionOverlayActivity.class.getName(), request.getComponent().getClassName());

        // Once overlays are allowed, toggling the switch again asks for the accessibility screen
        // next, so the overlay check comes first and accessibility second.
        grantOverlay();
        enable.setChecked(false);
        enable.setChecked(true);
        assertEquals(PermissionAccessibilityServiceActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        grantAccessibility();
        // The result code does not matter: a canceled result still rechecks both permissions, and
        // with both granted the switch stays on and the preference becomes true.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(enable.isChecked());
        assertTrue(enabled());
    }

    @Test
    public void rowsAllAppsAndSizesAreKept() {
        FloatingIconSettingsActivity activity = settings();
        ListView list = activity.findViewById(R.id.listview_messaging_apps);
        // Five messaging app rows, with the list height set to 272 dp converted to pixels.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(DensityUtils.dpToPx(activity, 272), list.getLayoutParams().height);

        // Row 1, com.whatsapp.w4b, is enabled at once without the accessibility service.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(new PreferenceStore(app()).getBoolean("floating_app_com.whatsapp.w4b"));
        // Row 0, com.whatsapp, first asks for the accessibility service and stays off; once the
        // service is enabled, a click turns it on.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(PermissionAccessibilityServiceActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertFalse("WhatsApp needs the service first", new PreferenceStore(app()).getBoolean("floating_app_com.whatsapp"));
        grantAccessibility();
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(new PreferenceStore(app()).getBoolean("floating_app_com.whatsapp"));

        ((CheckBox) activity.findViewById(R.id.checkbox_all_apps)).setChecked(true);
        // The all-apps box turns on the remaining rows, each stored as floating_app_ plus the
        // package name.
        for (String app : new String[]{"com.facebook.orca", "org.telegram.messenger", "org.thoughtcrime.securesms"}) {
            assertTrue(app, new PreferenceStore(app()).getBoolean("floating_app_" + app));
        }

        RadioButton large = activity.findViewById(R.id.radioLarge);
        large.performClick();
        // Large is stored as size 2; the 1 passed to getInt is only what comes back when nothing
        // is stored.
        assertEquals(2, new PreferenceStore(app()).getInt("floating_icon_size", 1));
        // A new settings screen shows the large radio checked, so the size is read back from the
        // preferences.
        assertTrue(((RadioButton) settings().findViewById(R.id.radioLarge)).isChecked());
    }

    @Test
    public void theOverlayScreenRequestsBlinksThenMovesOn() {
        ShadowSettings.setCanDrawOverlays(false);
        PermissionOverlayActivity activity = Robolectric.buildActivity(PermissionOverlayActivity.class).setup().get();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Without overlay permission the screen asks for the system overlay settings as soon as it
        // starts.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        // Coming back still without permission animates the authorization text and keeps the
        // screen open.
        assertNotNull(activity.findViewById(R.id.text_authorization_needed).getAnimation());
        assertFalse(activity.isFinishing());

        grantOverlay();
        // With permission, the return moves on to PermissionAccessibilityServiceActivity and
        // closes this screen.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(PermissionAccessibilityServiceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theAccessibilityScreenFinishesOnceAuthorised() {
        PermissionAccessibilityServiceActivity activity = Robolectric.buildActivity(PermissionAccessibilityServiceActivity.class).setup().get();
        // The description includes the service's label.
        assertTrue(((TextView) activity.findViewById(R.id.text_permission_accessibility_service_desc)).getText().toString()
                .contains(activity.getString(R.string.accessibility_service_label)));
        activity.nextClick(null);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, request.getAction());
        // The screen finishes only once the service is enabled; the result code, canceled both
        // times here, makes no difference.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
        grantAccessibility();
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theStorageScreenBlinksEverySecond() {
        // Started with the debugMode extra. After each second the allow button's background
        // changes, to the primary colour first and then to white.
        PermissionStorageActivity activity = Robolectric.buildActivity(PermissionStorageActivity.class,
                new Intent(app(), PermissionStorageActivity.class).putExtra("debugMode", true)).setup().get();
        TextView allow = activity.findViewById(R.id.text_button_allow);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(activity.getColor(R.color.colorPrimary), ((ColorDrawable) allow.getBackground()).getColor());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(activity.getColor(R.color.white), ((ColorDrawable) allow.getBackground()).getColor());
        // okClick stores the storage choice through PermissionHelper and closes the screen.
        activity.okClick(null);
        assertTrue(PermissionHelper.isStorageAllowed(app()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theServiceShowsTheIconOverAnEnabledAppAndOpensTheMainScreen() {
        WhatsLovAccessibilityService service = Robolectric.setupService(WhatsLovAccessibilityService.class);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.whatsapp");
        service.onAccessibilityEvent(event);
        // A WhatsApp window shows nothing while the global floating icon switch is off.
        assertFalse("the floating icon is off", service.isFloatingIconShown());

        // With the global switch on and com.whatsapp enabled, the same event shows the icon.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("floatingIconEnbaled", true).commit();
        new PreferenceStore(app()).putBoolean("floating_app_com.whatsapp", true);
        service.onAccessibilityEvent(event);
        assertTrue(service.isFloatingIconShown());
        // The icon is the first view added to the service's window manager, read through the
        // Robolectric shadow.
        View icon = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(service.getSystemService(WindowManager.class))).getViews().get(0);
        icon.performClick();
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(SmileyActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(SmileyActivity.class, open).setup();
        // The started SmileyActivity stores the package the icon was shown over in its static
        // floatingSpec.
        assertEquals("com.whatsapp", SmileyActivity.floatingSpec);

        AccessibilityEvent other = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        other.setPackageName("com.example.browser");
        service.onAccessibilityEvent(other);
        // A window from an app that is not enabled hides the icon again.
        assertFalse(service.isFloatingIconShown());
    }
}
