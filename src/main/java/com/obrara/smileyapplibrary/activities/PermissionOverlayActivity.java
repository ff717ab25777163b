package com.obrara.smileyapplibrary.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.obrara.smileyapplibrary.R;
import com.obrara.smileyapplibrary.animation.AnimationUtils;
import com.obrara.smileyapplibrary.analytics.ScreenName;
import com.obrara.smileyapplibrary.util.OverlayPermissions;

/**
 * Display the dialog to get overlay permissions from the user.
 */
public class PermissionOverlayActivity extends BaseActivity {

    private TextView authorizationTextView;

    @Override
    public ScreenName getAnalyticsMode() {

        return ScreenName.PERMISSION_OVERLAY;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.initActivity(savedInstanceState, !isFullScreen());
        setContentLayout(R.layout.activity_permission_overlay_layout, R.string.permissions);

        Intent intent = this.getIntent();

        // The "debugMode" extra forces the request even when overlay drawing is already allowed.
        boolean forceRequest = false;
        if (intent != null)
            forceRequest = intent.getBooleanExtra("debugMode", false);

        authorizationTextView = findViewById(R.id.text_authorization_needed);
        // Below API 23 nothing is requested here and the layout simply shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this) && !forceRequest)
                // Display the instructions for the next activity permission
                openAccessibilityPermission();
            else {
                // nextClick does not use its view, so null is accepted.
                nextClick(null);
            }
        }
    }

    private void openAccessibilityPermission() {

        // All done here
        startActivity(new Intent(this, PermissionAccessibilityServiceActivity.class));
        // The accessibility screen is started without a result. The caller's pending request
        // therefore gets its result when this activity finishes here, before accessibility is
        // granted.
        finish();
    }

    /**
     * Check to see if the permission was allowed. If so continue otherwise blink the status so the user can see it and don't close.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void checkOverlayAllowed() {

        // On API 26 the check is skipped and the flow always moves on.
        if (!Settings.canDrawOverlays(this) && Build.VERSION.SDK_INT != 26)
            // No permission, let's warn the user
            AnimationUtils.blink(authorizationTextView, 500, 1500);
        else
            // Overlay permission is okay, show the instructions for the accessibility permission
            openAccessibilityPermission();
    }

    public void cancelClick(View view) {

        this.finish();
    }

    public void nextClick(View view) {

        OverlayPermissions.requestPermission(this, 1234);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 1234) {
            // canDrawOverlays needs API 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkOverlayAllowed();
            }
        }
    }
}
