/*
 * On each window state change, reads the floating icon switch and the enabled messaging apps from
 * preferences, then adds or removes a single overlay ImageView through the WindowManager. The view
 * field doubles as the shown flag: non-null means it is attached. iconPackage remembers the last
 * matching app, so a tap opens the main activity for it. The icon is also removed on interruption
 * and destruction, so no view outlives the service.
 */
package com.obrara.smileyapplibrary.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

import com.obrara.smileyapplibrary.MessagingApp;
import com.obrara.smileyapplibrary.R;
import com.obrara.smileyapplibrary.SmileyApplication;
import com.obrara.smileyapplibrary.util.AppRegistry;

import core.lib.utils.DensityUtils;
import core.lib.utils.PreferenceStore;

/**
 * Watches which app is in front. While the floating icon is on ("floatingIconEnbaled") and an
 * enabled messaging app comes forward, the icon floats over it; another app hides it. Tapping the
 * icon opens the app's main screen for that messaging app.
 */
public class BaseAccessibilityService extends AccessibilityService {

    /** Icon sizes in dp for "floating_icon_size" 0, 1 and 2. */
    private static final int[] ICON_SIZES_DP = {40, 56, 72};

    private ImageView floatingIcon;
    private String iconPackage;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED || event.getPackageName() == null) {
            return;
        }
        String packageName = event.getPackageName().toString();
        // Events from this app's own windows return early without hiding the icon, so opening the
        // main screen from the icon leaves the icon where it is.
        if (packageName.equals(getPackageName())) {
            return;
        }
        boolean enabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("floatingIconEnbaled", false);
        // With the switch off, no lookup is made and any icon that is shown is removed.
        MessagingApp app = enabled ? AppRegistry.findEnabledApp(this, packageName) : null;
        if (app != null) {
            showFloatingIcon(packageName);
        } else {
            hideFloatingIcon();
        }
    }

    public boolean isFloatingIconShown() {
        return floatingIcon != null;
    }

    private void showFloatingIcon(String packageName) {
        // Updated even when the icon is already shown, so moving between two enabled apps keeps
        // one icon while a tap targets the latest app.
        iconPackage = packageName;
        if (floatingIcon != null) {
            return;
        }
        int size = new PreferenceStore(this).getInt("floating_icon_size", 1);
        // The stored size is clamped to 0..2: 5 becomes 2 (72 dp), -1 becomes 0 (40 dp), and the
        // default 1 gives 56 dp.
        int px = DensityUtils.dpToPx(this, ICON_SIZES_DP[Math.max(0, Math.min(2, size))]);
        // Uses the accessibility overlay window type from API 22 on, and TYPE_PHONE on older
        // versions.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 ? WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE keeps key input going to the app underneath the icon.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(px, px, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        floatingIcon = new ImageView(this);
        floatingIcon.setImageResource(R.drawable.icon_silhouette);
        floatingIcon.setContentDescription(getString(R.string.app_name));
        floatingIcon.setOnClickListener(this::onFloatingIconClick);
        getSystemService(WindowManager.class).addView(floatingIcon, params);
    }

    private void hideFloatingIcon() {
        if (floatingIcon != null) {
            getSystemService(WindowManager.class).removeView(floatingIcon);
            // Clearing the field after removal lets the next show add a fresh view instead of
            // returning early.
            floatingIcon = null;
        }
    }

    private void onFloatingIconClick(View view) {
        // Any failure to start the activity is caught and dropped, so a tap can end with nothing
        // happening.
        try {
            Intent intent = new Intent(this, ((SmileyApplication) getApplication()).getMainActivityClass());
            // NEW_TASK is required to start an activity from a service context; CLEAR_TOP brings
            // an existing main screen forward instead of stacking another.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("floating_app", iconPackage);
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onInterrupt() {
        hideFloatingIcon();
    }

    @Override
    public void onDestroy() {
        hideFloatingIcon();
        super.onDestroy();
    }
}
