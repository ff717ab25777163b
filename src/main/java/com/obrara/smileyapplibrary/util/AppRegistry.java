/*
 * Holds one fixed list of MessagingApp objects. getMessagingApps refreshes each object's enabled
 * flag from its preference key and returns a new list holding the same objects; findEnabledApp
 * searches that list by package name. The flags live on shared static objects, so every call
 * overwrites what an earlier caller saw.
 */
package com.obrara.smileyapplibrary.util;

import android.content.Context;

import com.obrara.smileyapplibrary.MessagingApp;
import com.obrara.smileyapplibrary.enums.ServiceType;

import core.lib.utils.PreferenceStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The messaging apps the floating icon supports. WhatsApp, the accessibility app, is watched
 * through the accessibility service, so enabling it needs the service first.
 */
public class AppRegistry {

    public static final MessagingApp ACCESSIBILITY_APP = new MessagingApp("WhatsApp", "com.whatsapp", "messaging_app_whatsapp");

    /**
     * Arrays.asList gives a fixed-size list; callers get a copy they may change, but the app
     * objects inside it are shared.
     */
    private static final List<MessagingApp> FLOATING_ICON_APPS = Arrays.asList(
            ACCESSIBILITY_APP,
            new MessagingApp("WhatsApp Business", "com.whatsapp.w4b", "messaging_app_whatsapp_business"),
            new MessagingApp("Messenger", "com.facebook.orca", "messaging_app_messenger"),
            new MessagingApp("Telegram", "org.telegram.messenger", "messaging_app_telegram"),
            new MessagingApp("Signal", "org.thoughtcrime.securesms", "messaging_app_signal"));

    /** The apps of a service, with their on/off state read from the preferences. */
    public static List<MessagingApp> getMessagingApps(Context context, ServiceType serviceType) {
        PreferenceStore preferences = new PreferenceStore(context);
        for (MessagingApp app : FLOATING_ICON_APPS) {
            // A key that was never stored reads as off.
            app.setEnabled(preferences.getBoolean(app.getPreference().getPreferenceKey(), false));
        }
        return new ArrayList<>(FLOATING_ICON_APPS);
    }

    /** The enabled app of that package, or null. */
    public static MessagingApp findEnabledApp(Context context, String packageName) {
        for (MessagingApp app : getMessagingApps(context, ServiceType.FLOATING_ICON)) {
            // Package names are compared exactly, and the first enabled match is returned.
            if (app.isEnabled() && app.getPreference().getPackageName().equals(packageName)) {
                return app;
            }
        }
        return null;
    }
}
