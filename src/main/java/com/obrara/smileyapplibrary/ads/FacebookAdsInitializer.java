/*
 * Starts the Audience Network SDK when it reports itself uninitialized, registering a new instance
 * of this class as the init listener. The callback only writes the result message to the debug
 * log.
 */
package com.obrara.smileyapplibrary.ads;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.AudienceNetworkAds;

/**
 * Initializes Facebook Audience Network SDK
 */
public class FacebookAdsInitializer implements AudienceNetworkAds.InitListener {

    public static void initFacebookAds(Context context) {
        // Check if FB Ads SDK has been initialized
        if (!AudienceNetworkAds.isInitialized(context)) {
            AudienceNetworkAds
                    .buildInitSettings(context)
                    .withInitListener(new FacebookAdsInitializer())
                    .initialize();
        }
    }

    @Override
    public void onInitialized(AudienceNetworkAds.InitResult result) {
        Log.d("FBAudienceNetwork", result.getMessage());
    }
}
