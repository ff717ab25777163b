/*
 * Explains why storage access is needed, filling the app name into string templates, and blinks
 * the allow button once a second until the screen is destroyed. okClick closes the screen. It also
 * records storage as allowed through PermissionHelper only when the activity was started with the
 * debugMode extra set.
 */
package com.obrara.smileyapplibrary.activities;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrara.smileyapplibrary.R;
import com.obrara.smileyapplibrary.utils.PermissionHelper;

public class PermissionStorageActivity extends BaseActivity {

    /**
     * Read from the starting intent's debugMode extra; false when there is no intent or no extra.
     */
    private boolean debugMode;
    private Handler handler;
    private Runnable blinkTask;
    private boolean blinkStopped = false;
    private boolean blinkOn = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.initActivity(savedInstanceState, !isFullScreen());
        setContentLayout(R.layout.activity_permission_storage_layout, R.string.permissions);

        TextView textAuthNeeded = findViewById(R.id.text_authorization_needed);
        textAuthNeeded.setText(getString(R.string.permission_storage_access_authorization, getString(R.string.app_name)));

        TextView textPermDesc = findViewById(R.id.text_permission_desc);
        textPermDesc.setText(getString(R.string.permission_warning_template, getString(R.string.app_name), getString(R.string.permgroupdesc_storage)));

        final TextView textButtonAllow = findViewById(R.id.text_button_allow);

        debugMode = false;
        if (getIntent() != null) {
            debugMode = getIntent().getBooleanExtra("debugMode", false);
        }

        // Captured before any blinking so the off phase restores the button's own colors,
        // including any state-dependent ones.
        final ColorStateList defaultTextColors = textButtonAllow.getTextColors();

        // blinks the allow button every second
        blinkTask = new Runnable() {
            @Override
            public void run() {
                if (!blinkStopped) {
                    // Each tick flips the phase: on shows a primary-color background with white
                    // text, off shows a white background with the original text colors.
                    blinkOn = !blinkOn;
                    textButtonAllow.setBackgroundColor(blinkOn ? ContextCompat.getColor(PermissionStorageActivity.this, R.color.colorPrimary) : ContextCompat.getColor(PermissionStorageActivity.this, R.color.white));
                    if (blinkOn) {
                        textButtonAllow.setTextColor(ContextCompat.getColor(PermissionStorageActivity.this, R.color.white));
                    } else {
                        textButtonAllow.setTextColor(defaultTextColors);
                    }

                    // The task reschedules itself, so the blink keeps running until its callbacks
                    // are removed.
                    handler.postDelayed(this, 1000);
                }
            }
        };

        handler = new Handler();
        // handler is assigned before the first tick, which runs 1000 ms later, so the task's
        // handler reference is set when it runs.
        handler.postDelayed(blinkTask, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending tick so the self-rescheduling task stops touching this screen's
        // views after destroy.
        handler.removeCallbacks(blinkTask);
    }

    /**
     * The View parameter gives it the signature of a layout click handler; outside debug mode it
     * only closes the screen.
     */
    public void okClick(View view) {
        if (debugMode) {
            PermissionHelper.setStorageAllowed(this, true);
        }

        finish();
    }
}
