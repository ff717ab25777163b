/*
 * Shows instructions for enabling the accessibility service and closes once the service is
 * authorized. onCreate closes the screen at once if authorization already exists. Otherwise
 * nextClick opens the system authorization with request code 1235. When that returns,
 * checkServiceAuthorized either finishes or blinks the status text and keeps the screen open.
 */
package com.obrara.smileyapplibrary.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.obrara.smileyapplibrary.R;
import com.obrara.smileyapplibrary.animation.AnimationUtils;
import com.obrara.smileyapplibrary.analytics.ScreenName;
import com.obrara.smileyapplibrary.util.AccessibilityPermissions;

/**
 * Display the dialog needed to request accessibility service permission.
 */
public class PermissionAccessibilityServiceActivity extends BaseActivity {

    private TextView statusTextView;

    @Override
    public ScreenName getAnalyticsMode() {

        return ScreenName.PERMISSION_ACCESSIBILITY;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.initActivity(savedInstanceState, !isFullScreen());

        setContentLayout(R.layout.activity_permission_accessibility_layout, R.string.permissions);

        TextView textView = findViewById(R.id.text_permission_accessibility_service_desc);
        String accessibilityServiceName = getString(R.string.accessibility_service_label);
        // API 24 and later use the flag-taking fromHtml. Older versions fall back to the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(getString(R.string.permission_accessibility_service_desc, accessibilityServiceName), Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView.setText(Html.fromHtml(getString(R.string.permission_accessibility_service_desc, accessibilityServiceName)));
        }

        statusTextView = findViewById(R.id.text_service_authorization_needed);

        // Finishing here returns the caller to its onActivityResult at once, so it re-checks
        // permissions without showing this screen.
        if (AccessibilityPermissions.isServiceAuthorized(this, this.getAccessibilityService())) {
            // We can close this dialog
            PermissionAccessibilityServiceActivity.this.finish();
        }
    }

    /**
     * Check to see if the permission was allowed. If so continue otherwise blink the status so the user can see it and don't close.
     */
    public void checkServiceAuthorized() {

        if (!AccessibilityPermissions.isServiceAuthorized(this, this.getAccessibilityService()))
            // No permission, let's warn the user
            AnimationUtils.blink(statusTextView, 500, 1500);
        else
            // All done here
            finish();
    }

    public void nextClick(View view) {

        // The request code 1235 is what onActivityResult below matches to run the re-check.
        AccessibilityPermissions.requestServiceAuthorization(this, 1235);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 1235) {
            checkServiceAuthorized();
        }
    }
}
