/*
 * Fills an OverlayState from the system settings and returns the combined result. The
 * accessibility check is handed to AccessibilityPermissions, and the request method opens this
 * app's draw-over-other-apps settings page.
 */
package com.obrara.smileyapplibrary.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.obrara.smileyapplibrary.overlay.OverlayState;

/**
 * The floating icon needs to draw over other apps and the accessibility service.
 */
public class OverlayPermissions {

    /** Checks both permissions, records them in the state and tells whether both are given. */
    public static boolean isAuthorized(Context context, OverlayState state, ComponentName accessibilityService) {
        // Before API 23 there is no runtime overlay check, so the permission counts as allowed.
        state.overlayAllowed = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
        state.accessibilityAllowed = AccessibilityPermissions.isServiceAuthorized(context, accessibilityService);
        return state.isAuthorized();
    }

    public static void requestPermission(Activity activity, int requestCode) {
        // The package URI opens the setting for this app rather than the list of all apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, requestCode);
    }
}
