/*
 * Static controller for choosing the ad SDK, passing on consent and loading native ads.
 * initMonetization picks AdMob or AppLovin through the shared useAppLovin flag and starts the
 * Audience Network, AdMob and AppLovin SDKs. switchMonetization can later flip that flag after
 * repeated failures are reported through onMonetizationFailure. Native ads go through
 * requestAdMobNativeAd and requestFacebookNativeAd, which throttle reloads of cached ads that have
 * not been shown and fall back once to the other network when the configured primary fails. Loaded
 * ads sit in static fields and are attached to layouts by the bind methods. consentStatus feeds
 * applyConsent and buildAdRequest, and applyConsent stores the flag that initAdsIfConsented reads
 * on a later start.
 */
package com.obrara.smileyapplibrary.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import core.lib.utils.ActivityUtils;
import core.lib.utils.AppLog;
import core.lib.utils.PreferenceStore;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnAdInspectorClosedListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.obrara.smileyapplibrary.R;
import com.obrara.smileyapplibrary.SmileyApplication;
import com.obrara.smileyapplibrary.activities.SmileyAppActivity;
import com.obrara.smileyapplibrary.dialog.AdState;
import com.obrara.smileyapplibrary.analytics.AdEvent;
import com.obrara.smileyapplibrary.analytics.AdPlacement;
import com.obrara.smileyapplibrary.analytics.ConsentAnswer;
import com.obrara.smileyapplibrary.consent.ConsentManager;
import com.obrara.smileyapplibrary.remoteconfig.AdConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AdsManager {

    /**
     * Selects the active SDK. It gates initAdMob and decides which placement values, log tags and
     * non-init events the getters return. It is set by initMonetization and toggled by
     * switchMonetization.
     */
    public static boolean useAppLovin = false;

    /**
     * Set on the first initMonetization call and never cleared here. Later calls therefore return
     * early unless forceMonetization is true, even when the earlier attempt threw.
     */
    private static boolean monetizationStarted = false;
    /**
     * adMobInitialized becomes true only in the MobileAds initialization callback.
     * adMobInitializing blocks duplicate initialize calls while that callback is pending.
     */
    private static boolean adMobInitialized;
    private static boolean adMobInitializing;
    /**
     * Set by the AppLovin init callback and read only by isSdkReady. switchMonetization does not
     * reset it.
     */
    private static boolean appLovinInitialized;

    /**
     * Replaced by each new Facebook load. requestFacebookNativeAd inspects it to decide whether a
     * reload is needed.
     */
    public static NativeAd facebookNativeAd;
    public static NativeAdLayout facebookNativeAdLayout;

    /**
     * Last AdMob native ad delivered by onNativeAdLoaded. loadAdMobNativeAd destroys and clears it
     * before requesting another.
     */
    public static com.google.android.gms.ads.nativead.NativeAd adMobNativeAd;
    public static NativeAdView adMobNativeAdView;

    /**
     * Created only by initAdsIfConsented. While it is null, showAppOpenAdIfReady returns false.
     */
    private static AppOpenAdsManager appOpenAdsManager;

    /**
     * applyConsent handles NO_ANSWER by deferring to ConsentManager. buildAdRequest handles it by
     * keeping the caller's choice.
     */
    public static ConsentAnswer consentStatus = ConsentAnswer.NO_ANSWER;
    /**
     * Counts failures reported to onMonetizationFailure. It is reset to 0 when it triggers an SDK
     * switch.
     */
    private static int monetizationFailureCount = 0;
    /**
     * Counts shouldSkipRequest calls since the last resetRequestCount.
     */
    private static int requestCount = 0;
    /**
     * Counts reload requests refused while an unshown ad of that network was cached. Every fifth
     * request forces a reload and resets the count.
     */
    private static int facebookLoadCount = 0, adMobLoadCount = 0;
    /**
     * The loading flags block overlapping requests for each network. The displayed flags are set
     * on an impression and cleared when a new load starts. A cached ad with its displayed flag
     * still false suppresses reloads.
     */
    public static boolean facebookLoading = false;
    public static boolean facebookAdDisplayed = false;
    public static boolean adMobLoading = false;
    public static boolean adMobAdDisplayed = false;

    /**
     * Picks the primary native network from remote config. The other network is tried only through
     * the failure fallbacks.
     */
    public static void loadNativeAd(SmileyAppActivity appActivity) {
        if (SmileyApplication.isFullVersion) {
            return;
        }
        if (AdConfig.isNativeDownloadAdmob()) {
            requestAdMobNativeAd(appActivity);
        } else {
            requestFacebookNativeAd(appActivity);
        }
    }

    /**
     * Replaces the cached AdMob native ad with a fresh request. Callers reach it through
     * requestAdMobNativeAd, which applies the throttle first.
     */
    private static void loadAdMobNativeAd(final SmileyAppActivity appActivity) {
        if (adMobLoading) {
            return;
        }
        // The previous ad is destroyed before the field is overwritten, because it is no longer
        // reachable afterwards.
        if (adMobNativeAd != null) {
            adMobNativeAd.destroy();
            adMobNativeAd = null;
        }
        // Marks a load as in flight and resets the impression flag. The listener callbacks below
        // clear or set these flags again.
        adMobLoading = true;
        adMobAdDisplayed = false;

        AdLoader.Builder builder = new AdLoader.Builder(appActivity, appActivity.getNativeDownloadNewPackageId());
        AdLoader adLoader = builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
            // OnLoadedListener implementation.
            @Override
            public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd nativeAd) {
                // The in-flight flag is cleared before the ad is stored so the next request can
                // run. When the activity is gone, tracking is skipped but the ad is still cached.
                adMobLoading = false;
                AppLog.info(getLogTag(), "Native ad loaded.");
                adMobNativeAd = nativeAd;
                if (!ActivityUtils.isActivityInvalid(appActivity)) {
                    appActivity.trackAdEvent(AdEvent.AD_LOADED, AdPlacement.ADMOB_NATIVE);
                }
            }
        })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Real failures share handleAdMobLoadError with the debug path. Both
                        // therefore clear the loading flag and may fall back to Facebook.
                        handleAdMobLoadError(loadAdError.getMessage(), appActivity);
                    }

                    @Override
                    public void onAdImpression() {
                        // When the activity is no longer valid, the impression is neither tracked
                        // nor recorded, so adMobAdDisplayed stays false.
                        if (ActivityUtils.isActivityInvalid(appActivity)) {
                            return;
                        }
                        appActivity.trackAdEvent(AdEvent.AD_DISPLAYED, AdPlacement.ADMOB_NATIVE);
                        adMobAdDisplayed = true;
                    }

                    @Override
                    public void onAdClicked() {
                        appActivity.trackAdEvent(AdEvent.AD_CLICKED, AdPlacement.ADMOB_NATIVE);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        // Methods in the NativeAdOptions.Builder class can be
                        // used here to specify individual options settings.
                        .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                        .build())
                .build();

        // The debug flag simulates a load failure without sending a request. In that case the
        // LOAD_AD event is not tracked.
        if (AdState.debugAdMobNativeError) {
            handleAdMobLoadError("debug error", appActivity);
        } else {
            appActivity.trackAdEvent(AdEvent.LOAD_AD, AdPlacement.ADMOB_NATIVE);
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Starts a Facebook native load and replaces the facebookNativeAd reference with a new
     * NativeAd.
     */
    private static void loadFacebookNativeAd(final SmileyAppActivity appActivity) {
        if (facebookLoading) {
            return;
        }
        facebookLoading = true;
        facebookAdDisplayed = false;

        NativeAdListener adListener = new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                AppLog.info(getFacebookLogTag(), "Native ad finished downloading all assets.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // With ignoreFacebookLoadingState set, the loading flag stays true after an error,
                // so requestFacebookNativeAd keeps refusing new loads.
                if (!AdState.ignoreFacebookLoadingState) {
                    facebookLoading = false;
                }
                // Native ad failed to load
                AppLog.error(appActivity, getFacebookLogTag(), "Native ad failed to load: " + adError.getErrorMessage());
                if (ActivityUtils.isActivityInvalid(appActivity)) {
                    return;
                }
                appActivity.trackAdEvent(AdEvent.AD_FAILED, AdPlacement.FACEBOOK_NATIVE);
                // Ad load failed, fall back to AdMob.
                if (!AdConfig.isNativeDownloadAdmob()) {
                    // This runs only when Facebook is the configured primary. If AdMob was
                    // primary, this failure is already the fallback, so the chain stops after one
                    // hop instead of alternating.
                    requestAdMobNativeAd(appActivity);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Under ignoreFacebookLoadingState, a successful load also leaves facebookLoading
                // set and is not tracked.
                if (AdState.ignoreFacebookLoadingState) {
                    return;
                }
                facebookLoading = false;
                if (ActivityUtils.isActivityInvalid(appActivity)) {
                    return;
                }
                appActivity.trackAdEvent(AdEvent.AD_LOADED, AdPlacement.FACEBOOK_NATIVE);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
                if (ActivityUtils.isActivityInvalid(appActivity)) {
                    return;
                }
                appActivity.trackAdEvent(AdEvent.AD_CLICKED, AdPlacement.FACEBOOK_NATIVE);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                if (ActivityUtils.isActivityInvalid(appActivity)) {
                    return;
                }
                appActivity.trackAdEvent(AdEvent.AD_DISPLAYED, AdPlacement.FACEBOOK_NATIVE);
                // Marks the cached ad as shown, so the next requestFacebookNativeAd loads a
                // replacement immediately.
                facebookAdDisplayed = true;
            }

        };

        if (AdState.debugFacebookNativeError) {
            // The simulated failure runs the same listener synchronously, including the AdMob
            // fallback. It passes whatever facebookNativeAd currently holds.
            adListener.onError(facebookNativeAd, new AdError(0, "debug error"));
        } else {
            appActivity.trackAdEvent(AdEvent.LOAD_AD, AdPlacement.FACEBOOK_NATIVE);

            facebookNativeAd = new NativeAd(appActivity, appActivity.getFbNativeNewId());

            // Request an ad
            facebookNativeAd.loadAd(
                    facebookNativeAd.buildLoadAdConfig()
                            .withAdListener(adListener)
                            .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
                            .build());
        }
    }

    /**
     * Attaches a loaded Facebook ad to a layout that must contain the choices container, text
     * views and call-to-action button used here. A missing one of these ids throws a
     * NullPointerException when it is first used.
     */
    public static void bindFacebookNativeAd(NativeAdLayout nativeAdLayout, NativeAd nativeAd) {
        // Unregister last ad
        nativeAd.unregisterView();

        // Add the AdOptionsView
        LinearLayout adChoicesContainer = nativeAdLayout.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(nativeAdLayout.getContext(), nativeAd, nativeAdLayout);
        // The container is cleared first so that rebinding the same layout does not stack several
        // AdOptionsView instances.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        MediaView nativeAdIcon = nativeAdLayout.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = nativeAdLayout.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = nativeAdLayout.findViewById(R.id.native_ad_media);
        TextView nativeAdBody = nativeAdLayout.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = nativeAdLayout.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = nativeAdLayout.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        // Only the call-to-action button is registered as clickable. The title and body views do
        // not open the ad.
        clickableViews.add(nativeAdCallToAction);

        // Register the CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
                nativeAdLayout,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);
    }

    /**
     * Fills an AdMob NativeAdView from the ad's assets and registers each asset view with it
     * before setNativeAd is called at the end.
     */
    public static void bindAdMobNativeAd(NativeAdView adView, com.google.android.gms.ads.nativead.NativeAd nativeAd) {
        String headline = nativeAd.getHeadline();
        String body = nativeAd.getBody();
        String cta = nativeAd.getCallToAction();
        Double starRating = nativeAd.getStarRating();
        com.google.android.gms.ads.nativead.NativeAd.Image icon = nativeAd.getIcon();

        TextView titleTextView = adView.findViewById(R.id.native_ad_title);
        titleTextView.setText(headline);
        adView.setHeadlineView(titleTextView);

        TextView description = adView.findViewById(R.id.native_ad_body);
        description.setText(body);
        adView.setBodyView(description);

        ImageView iconView = adView.findViewById(R.id.native_ad_icon);
        // A null icon hides the view with GONE so the layout collapses around it.
        if (icon != null) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(icon.getDrawable());
        } else {
            iconView.setVisibility(View.GONE);
        }
        adView.setIconView(iconView);

        RatingBar ratingBar = adView.findViewById(R.id.rating_bar);
        // The bar shows only for a positive rating. For example, 4.5 is shown as 4.5f, while null
        // or 0.0 hides the bar.
        if (starRating != null && starRating > 0) {
            ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setRating(starRating.floatValue());
        } else {
            ratingBar.setVisibility(View.GONE);
        }
        adView.setStarRatingView(ratingBar);

        Button actionButton = adView.findViewById(R.id.native_ad_call_to_action);
        actionButton.setText(cta);
        adView.setCallToActionView(actionButton);

        com.google.android.gms.ads.nativead.MediaView mediaView = adView.findViewById(R.id.native_ad_media);
        adView.setMediaView(mediaView);

        // Call the NativeAdView's setNativeAd method to register the
        // NativeAdObject.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Works only in AdMob mode; in AppLovin mode the call does nothing. The close listener ignores
     * any error it receives.
     */
    public static void openAdInspector(Context context) {
        if (!useAppLovin) {
            MobileAds.openAdInspector(context, new OnAdInspectorClosedListener() {
                @Override
                public void onAdInspectorClosed(AdInspectorError adInspectorError) {
                    // Error might be non-null if there was a problem rendering ad inspector.
                }
            });
        }
    }

    public static void showAppLovinDebugger(Context context) {
        if (useAppLovin) {
            AppLovinSdk.getInstance(context).showMediationDebugger();
        }
    }

    public static boolean showAppOpenAdIfReady() {
        if (appOpenAdsManager != null) {
            return appOpenAdsManager.showAdIfReady();
        }
        return false;
    }

    /**
     * Flips useAppLovin. When init is true, switching to AppLovin calls initAppLovin. Switching to
     * AdMob first clears both AdMob init flags so that the guard in initAdMob does not skip a
     * fresh MobileAds.initialize call.
     */
    public static void switchMonetization(SmileyAppActivity smileyAppActivity, boolean init) {
        if (!useAppLovin) {
            useAppLovin = true;
            if (init) {
                initAppLovin(smileyAppActivity);
            }
            // Logged after the flip, so getLogTag already reports the new SDK.
            AppLog.info(getLogTag(), "Switch monetization to AppLovin");
        } else {
            useAppLovin = false;
            if (init) {
                adMobInitializing = false;
                adMobInitialized = false;
                initAdMob(smileyAppActivity);
            }
            AppLog.info(getLogTag(), "Switch monetization to AdMob");
        }
    }

    /**
     * Passes consent to AppLovin. Explicit answers set it directly and NO_ANSWER uses
     * ConsentManager. A status not listed leaves the AppLovin setting unchanged.
     */
    public static void applyConsent(Context context) {
        switch (consentStatus) {
            case REFUSAL_SURELY:
                AppLovinPrivacySettings.setHasUserConsent(false, context);
                break;
            case APPROVAL_SURELY:
                AppLovinPrivacySettings.setHasUserConsent(true, context);
                break;
            case NO_ANSWER:
                AppLovinPrivacySettings.setHasUserConsent(ConsentManager.hasUserConsent(context), context);
                break;
        }
        // The stored google_gdpr_ok value comes from ConsentManager, not from consentStatus.
        // initAdsIfConsented reads it on a later start.
        new PreferenceStore(context).putBoolean("google_gdpr_ok", ConsentManager.hasUserConsent(context));
    }

    /**
     * Shared failure path for real and simulated AdMob errors. It clears the loading flag even
     * when the activity is gone, then tracks the failure and falls back.
     */
    private static void handleAdMobLoadError(String message, SmileyAppActivity appActivity) {
        adMobLoading = false;
        AppLog.error(appActivity, getLogTag(), "Native ad failed to load: " + message);
        if (ActivityUtils.isActivityInvalid(appActivity)) {
            return;
        }
        appActivity.trackAdEvent(AdEvent.AD_FAILED, AdPlacement.ADMOB_NATIVE);

        // Ad load failed, fall back to Facebook.
        if (AdConfig.isNativeDownloadAdmob()) {
            // Falls back only when AdMob is the configured primary, so a chain that began with
            // Facebook does not loop back to it.
            requestFacebookNativeAd(appActivity);
        }
    }

    public static AdEvent getNonInitSdkEvent() {
        return useAppLovin ? AdEvent.APPLOVIN_SDK_NON_INIT : AdEvent.ADMOB_SDK_NON_INIT;
    }

    public static AdEvent getSecondaryNonInitSdkEvent() {
        return useAppLovin ? AdEvent.APPLOVIN_SDK_NON_INIT_2 : AdEvent.ADMOB_SDK_NON_INIT_2;
    }

    /**
     * Starts from the caller's choice. APPROVAL_SURELY forces personalized ads, and REFUSAL_SURELY
     * forces them only if ConsentManager reports consent. Example: personalizedAds=false with
     * NO_ANSWER sends npa=1, while the same call with APPROVAL_SURELY sends no npa.
     */
    public static AdRequest buildAdRequest(Context context, boolean personalizedAds) {
        boolean actualNonPersonalizedAds = !personalizedAds;
        switch (consentStatus) {
            case REFUSAL_SURELY:
                if (ConsentManager.hasUserConsent(context)) {
                    actualNonPersonalizedAds = false;
                }
                break;
            case APPROVAL_SURELY:
                actualNonPersonalizedAds = false;
                break;
        }

        // The bundle is attached even when it is empty. Only the presence of npa=1 marks the
        // request as non-personalized.
        Bundle extras = new Bundle();
        if (actualNonPersonalizedAds) {
            extras.putString("npa", "1");
        }

        return new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
    }

    /**
     * Adaptive banners report the AdMob adaptive placement whichever SDK is active.
     */
    public static AdPlacement getBannerType(boolean adaptive) {
        if (adaptive) {
            return AdPlacement.ADMOB_BANNER_ADAPTATIVE;
        }
        return useAppLovin ? AdPlacement.APPLOVIN_BANNER : AdPlacement.ADMOB_BANNER;
    }

    /**
     * These placement getters read useAppLovin at call time, so the placements reported change
     * after switchMonetization.
     */
    public static AdPlacement getExitBannerType() {
        return useAppLovin ? AdPlacement.APPLOVIN_EXIT_BANNER : AdPlacement.ADMOB_EXIT_BANNER;
    }

    public static AdPlacement getAddToWaInterstitialType() {
        return useAppLovin ? AdPlacement.APPLOVIN_INTERSTITIAL_ADD_TO_WA : AdPlacement.ADMOB_INTERSTITIAL_ADD_TO_WA;
    }

    public static AdPlacement getAdvancedFeaturesInterstitialType() {
        return useAppLovin ? AdPlacement.APPLOVIN_INTERSTITIAL_ADVANCED_FEATURES : AdPlacement.ADMOB_INTERSTITIAL_ADVANCED_FEATURES;
    }

    public static AdPlacement getEditStickerInterstitialType() {
        return useAppLovin ? AdPlacement.APPLOVIN_INTERSTITIAL_EDIT_STICKER : AdPlacement.ADMOB_INTERSTITIAL_EDIT_STICKER;
    }

    public static AdPlacement getOpenPackageInterstitialType() {
        return useAppLovin ? AdPlacement.APPLOVIN_INTERSTITIAL_OPEN_PACKAGE : AdPlacement.ADMOB_INTERSTITIAL_OPEN_PACKAGE;
    }

    public static AdPlacement getRewardedInterstitialType() {
        return useAppLovin ? AdPlacement.APPLOVIN_REWARDED_INTERSTITIAL : AdPlacement.ADMOB_REWARDED_INTERSTITIAL;
    }

    public static String getLogTag() {
        return useAppLovin ? "TAG_ADS-AppLovin" : "TAG_ADS-AdMob";
    }

    public static String getFacebookLogTag() {
        return "TAG_ADS-Facebook";
    }

    /**
     * The counter is pre-incremented, so calls 1 to 20 only count. Call 21 resets it to 0 and
     * calls switchMonetization with init true.
     */
    public static void onMonetizationFailure(SmileyAppActivity smileyAppActivity) {
        if (++monetizationFailureCount > 20) {
            monetizationFailureCount = 0;
            switchMonetization(smileyAppActivity, true);
        }
    }

    /**
     * Returns false for the first 10 calls after a reset and true from the 11th call on. The
     * counter keeps growing until resetRequestCount is called.
     */
    public static boolean shouldSkipRequest() {
        if (++requestCount > 10) {
            return true;
        }
        return false;
    }

    public static void resetRequestCount() {
        requestCount = 0;
    }

    /**
     * Does nothing in AppLovin mode or while initialization is pending or done. The flags change
     * only in the SDK callback, so isSdkReady stays false in AdMob mode until then.
     */
    protected static void initAdMob(Activity smileyAppActivity) {
        if (useAppLovin) {
            return;
        }
        if (adMobInitializing || adMobInitialized) {
            return;
        }
        adMobInitializing = true;
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(smileyAppActivity, initializationStatus -> {
            AppLog.info("TAG_ADS-AdMob", "SDK initialized.");
            adMobInitialized = true;
            adMobInitializing = false;
            // status code
            Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
            // Logs the description, state and latency of each mediation adapter.
            for (String adapter : statusMap.keySet()) {
                AdapterStatus status = statusMap.get(adapter);
                String msg = String.format(Locale.ENGLISH,
                        "Adapter name: %s, Description: %s, State: %s, Latency: %d",
                        adapter, status.getDescription(), status.getInitializationState(),
                        status.getLatency());
                AppLog.info("TAG_ADS-AdMob", msg);
            }

            // The test device ids are applied only after initialization completes, through the
            // global request configuration.
            List<String> testDeviceIds = new ArrayList<>();
            testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
            testDeviceIds.add("3905A291D29337D5DEA309D8EE21765B");
            testDeviceIds.add("278ED693724B65E1BF432EDEECED81D5");
            testDeviceIds.add("3F8E7D74C1E69980C935E3D884C4EAD8");
            testDeviceIds.add("CEA5128E40BBB1449026EF617587A177");
            testDeviceIds.add("901D5B65E7596273E09B4FC91079227B");
            testDeviceIds.add("9F3CF2A0F23340CD316BE1AF60BFB0D5");
            testDeviceIds.add("3FCC94AC66A5EB190D2454BE44BD7350");
            testDeviceIds.add("E45B853331565C77FE7E341283CA3C56");
            testDeviceIds.add("9729D382740487AE63434C59B20B477B");
            testDeviceIds.add("DB40B822FC01EE4B93D217B9DAA54DEB");
            testDeviceIds.add("3414222DF7ABDC5902021E881B457700");
            testDeviceIds.add("920E558A04AFEC744FFC19397B652624");
            testDeviceIds.add("9B6FC924354ED570D1F17721FF0DE233");
            testDeviceIds.add("38773BC8A14D46B482B08757AF2A6EDA");
            testDeviceIds.add("A052D4BB454240111C009756319B7581");
            testDeviceIds.add("DBBB09250AC803FA2A8DD92864F85F4E");
            testDeviceIds.add("F825539977801F28DADD19FCD442256D");
            testDeviceIds.add("028C5B2C99630E001E26813B1606D7FF");
            testDeviceIds.add("97142911ACEA64ADEF810326402145DA");
            testDeviceIds.add("E7A479E925C2AD8E35AD00984C84C6F9");
            testDeviceIds.add("67D8362EFFDEA5B632E6D60ED291B043");
            testDeviceIds.add("2895EA38B84830C36B7F0AD9683DF744");
            testDeviceIds.add("7D8DD72BBA841B948FCB0C9AA1620295");
            testDeviceIds.add("DABB4849BDFD743CEBF3E5F73143264D");
            testDeviceIds.add("A07EF53B48C18F705EB05AE4775E2F02");
            testDeviceIds.add("9805C2760D258240C3D44B8F09B9D6A2");
            testDeviceIds.add("B3A01B5ABA5DCE1711A9C2066795315E");
            testDeviceIds.add("9F3CF2A0F23340CD316BE1AF60BFB0D5");
            MobileAds.setRequestConfiguration(
                    new RequestConfiguration.Builder()
                            .setTestDeviceIds(testDeviceIds)
                            .build()
            );
        });
    }

    /**
     * Has no guard flag, so each call repeats the settings and initializeSdk. appLovinInitialized
     * is set only in the completion callback.
     */
    public static void initAppLovin(SmileyAppActivity smileyAppActivity) {
        AppLovinSdk.getInstance(smileyAppActivity).setMediationProvider("max");
        AppLovinSdk.getInstance(smileyAppActivity).getSettings().setTestDeviceAdvertisingIds(Arrays.asList("c75a73f2-4812-4fe2-a352-a0076ce934d1",
                "4aecf041-baf5-458b-bd70-be3bc93a07a1"));

        //Mute all sdk videos
        if (AppLovinSdk.getInstance(smileyAppActivity).getSettings() != null) {
            AppLovinSdk.getInstance(smileyAppActivity).getSettings().setMuted(true);
        }

        AppLovinSdk.initializeSdk(smileyAppActivity, configuration -> {
            // AppLovin SDK is initialized
            AppLog.info("TAG_ADS-AppLovin", "SDK initialized");
            appLovinInitialized = true;
        });
    }

    /**
     * Chooses AppLovin when AdConfig.isAdmobOnlyWhenFullConsent() is true and ConsentManager
     * reports no consent. Otherwise AppLovin is used exactly when isAdmobTraffic is false. It then
     * starts the SDKs, and any exception is logged and swallowed.
     */
    public static void initMonetization(SmileyAppActivity smileyAppActivity, boolean isAdmobTraffic, boolean forceMonetization) {
        try {
            if (monetizationStarted && !forceMonetization) {
                return;
            }
            // Set before the work below, so a call that fails still counts as started.
            monetizationStarted = true;

            // determine which monetization method for traffic users
            if (AdConfig.isAdmobOnlyWhenFullConsent() && !ConsentManager.hasUserConsent(smileyAppActivity)) {
                AdsManager.useAppLovin = true;
                AppLog.info(AdsManager.getLogTag(), "Monetization SDK: isAppLovinAds=" + AdsManager.useAppLovin + " - hasUserConsent=" + ConsentManager.hasUserConsent(smileyAppActivity));
                smileyAppActivity.trackEvent("ad", "sdk", "applovin - gdpr");
            } else {
                AdsManager.useAppLovin = !isAdmobTraffic;
                AppLog.info(AdsManager.getLogTag(), "Monetization SDK: isAppLovinAds=" + AdsManager.useAppLovin + " - adMobTraffic=" + isAdmobTraffic);
                smileyAppActivity.trackEvent("ad", "sdk", AdsManager.useAppLovin ? "applovin" : "admob");
            }

            // init Facebook Audience Network SDK
            FacebookAdsInitializer.initFacebookAds(smileyAppActivity);

            // Debug builds crash on Facebook integration errors and register the test devices.
            if (SmileyApplication.debugMode) {
                AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CRASH_DEBUG_MODE);
                AdSettings.addTestDevice("c75a73f2-4812-4fe2-a352-a0076ce934d1");
                AdSettings.addTestDevice("4aecf041-baf5-458b-bd70-be3bc93a07a1");
                AdSettings.addTestDevice("2d64e6a7-ff98-4b52-b432-b4a769f64f05");
                AdSettings.addTestDevice("e470fe3f-3fcf-4d3f-8122-73f285be5413");
            }

            // initAdMob returns at once when AppLovin was chosen above, while initAppLovin runs in
            // both cases.
            initAdMob(smileyAppActivity);

            initAppLovin(smileyAppActivity);
        } catch (Exception e) {
            AppLog.logException(smileyAppActivity, "AdsManager", e);
        }
    }

    /**
     * Reads the consent flag stored by applyConsent. If it is true, this starts AdMob and creates
     * the app-open manager. Without the stored flag nothing happens here.
     */
    public static void initAdsIfConsented(Activity activity, SmileyApplication application) {
        boolean hasConsent = new PreferenceStore(activity).getBoolean("google_gdpr_ok", false);

        if (hasConsent) {
            // If GDPR consent has already been accepted, we initialize ads SDKs directly
            initAdMob(activity);
            // The null check keeps a single AppOpenAdsManager across repeated calls.
            if (appOpenAdsManager == null) {
                appOpenAdsManager = new AppOpenAdsManager(application);
            }
        }
    }

    /**
     * && binds tighter than ||, so the result is true when the active SDK has finished
     * initializing: appLovinInitialized in AppLovin mode, adMobInitialized in AdMob mode.
     */
    public static boolean isSdkReady() {
        return useAppLovin && appLovinInitialized || !useAppLovin && adMobInitialized;
    }

    /**
     * A cached ad that has not been shown is kept for the next four requests, with adMobLoadCount
     * going from 1 to 4 before returning. The fifth call resets the count and reloads. A missing
     * or already shown ad reloads at once.
     */
    public static void requestAdMobNativeAd(SmileyAppActivity appActivity) {
        if (SmileyApplication.isFullVersion) {
            return;
        }

        if (adMobLoading) {
            return;
        }
        if (adMobNativeAd != null && !adMobAdDisplayed) {
            if (++adMobLoadCount < 5) {
                AppLog.info(getLogTag(), "Native ad - don't try to load a new ad.");
                return;
            }
            AppLog.info(getLogTag(), "Native ad - try to load a new ad.");
            adMobLoadCount = 0;
        }
        // Load new asset
        loadAdMobNativeAd(appActivity);
    }

    /**
     * Uses the same throttle as the AdMob path, but a cached ad counts only if the SDK reports it
     * loaded. An unloaded ad is replaced right away.
     */
    public static void requestFacebookNativeAd(SmileyAppActivity appActivity) {
        if (SmileyApplication.isFullVersion) {
            return;
        }

        if (facebookLoading) {
            return;
        }
        if (facebookNativeAd != null && facebookNativeAd.isAdLoaded() && !facebookAdDisplayed) {
            if (++facebookLoadCount < 5) {
                AppLog.info(getFacebookLogTag(), "Native ad - don't try to load a new ad.");
                return;
            }
            AppLog.info(getFacebookLogTag(), "Native ad - try to load a new ad.");
            facebookLoadCount = 0;
        }
        // Load new asset
        loadFacebookNativeAd(appActivity);
    }

}
