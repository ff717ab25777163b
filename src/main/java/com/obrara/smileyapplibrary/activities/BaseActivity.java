package com.obrara.smileyapplibrary.activities;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obrara.smileyapplibrary.SmileyApplication;
import com.obrara.smileyapplibrary.analytics.ScreenName;

import java.util.List;

/**
 * Base of every screen of the app. Screens set themselves up with initActivity (the create step,
 * with or without the action bar) and setContentLayout (their layout and title).
 */
public abstract class BaseActivity extends AppCompatActivity {

    private boolean showToolbar = true;

    protected void initActivity(Bundle savedInstanceState, boolean showToolbar) {
        this.showToolbar = showToolbar;
        super.onCreate(savedInstanceState);
    }

    /** A full-screen activity hides the action bar. */
    public boolean isFullScreen() {
        return false;
    }

    protected void setContentLayout(int layoutResId, int titleResId) {
        setContentView(layoutResId);
        setTitle(titleResId);
        applyToolbarVisibility();
    }

    protected void applyToolbarVisibility() {
        if (getSupportActionBar() != null && !showToolbar) {
            getSupportActionBar().hide();
        }
    }

    /** The application state: preferences, billing, packages and configuration. */
    public SmileyApplication getAppState() {
        return (SmileyApplication) getApplication();
    }

    /** The screen reported with analytics and ad events. */
    public ScreenName getAnalyticsMode() {
        return ScreenName.NOT_SET;
    }

    public void trackEvent(String category, String action, String label) {
        getAppState().trackEvent(category, action, label, getAnalyticsMode());
    }

    /** This app's accessibility service, as declared in the manifest, or null. */
    public ComponentName getAccessibilityService() {
        Intent intent = new Intent(AccessibilityService.SERVICE_INTERFACE).setPackage(getPackageName());
        List<ResolveInfo> services = getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            return null;
        }
        return new ComponentName(getPackageName(), services.get(0).serviceInfo.name);
    }
}
