/*
 * Decides whether a service is on by reading the secure settings: the global accessibility switch
 * must be 1, and the service must appear in the colon-separated list of enabled components. The
 * other method only opens the system accessibility settings for a result; it can't turn the
 * service on itself.
 */
package com.obrara.smileyapplibrary.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Whether the user turned this app's accessibility service on, and the way to the setting.
 */
public class AccessibilityPermissions {

    public static boolean isServiceAuthorized(Context context, ComponentName service) {
        if (service == null) {
            return false;
        }
        if (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0) != 1) {
            return false;
        }
        String enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) {
            return false;
        }
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(enabled);
        for (String name : splitter) {
            // Entries are compared as parsed ComponentName objects, so a short form such as
            // pkg/.Service matches the full class name. An entry that doesn't parse gives null and
            // never matches.
            if (service.equals(ComponentName.unflattenFromString(name))) {
                return true;
            }
        }
        return false;
    }

    public static void requestServiceAuthorization(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), requestCode);
    }
}
