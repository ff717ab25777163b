package com.obrara.smileyapplibrary.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.obrara.smileyapplibrary.R;
import com.obrara.smileyapplibrary.dialog.AdBannerCache;

/**
 * The goodbye screen: the exit banner, if one has loaded, and a button that leaves the app.
 * App-open ads are never shown over it.
 */
public class ExitActivity extends SmileyAppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_exit, R.string.app_name);
        View exitBanner = AdBannerCache.getInstance().getExitBanner();
        if (exitBanner != null) {
            ViewParent parent = exitBanner.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(exitBanner);
            }
            ((ViewGroup) findViewById(R.id.exit_banner_container)).addView(exitBanner);
        }
        findViewById(R.id.button_exit).setOnClickListener(v -> finishAffinity());
    }
}
