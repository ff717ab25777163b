/*
 * Reads ad and monetization settings from Firebase Remote Config through one shared static
 * instance that initRemoteConfig creates, and each getter falls back to a hard-coded or
 * caller-supplied default while that instance is null. Four is...Allowed style methods draw a
 * random number from 0 to 99 once per process and compare it with a percentage setting. Each
 * caches the result in a pair of static flags, so later calls repeat the same decision until the
 * process restarts. initRemoteConfig has to run first for server values to be read at all, and the
 * fetch runs asynchronously, so early reads may not yet see freshly fetched values.
 */
package com.obrara.smileyapplibrary.remoteconfig;

import android.app.Activity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.obrara.smileyapplibrary.R;
import com.obrara.smileyapplibrary.dialog.AdState;
import core.lib.utils.AppLog;

import java.util.Random;

public class AdConfig {

    /**
     * Null until initRemoteConfig assigns it, and every getter checks it for null; if a setup step
     * after getInstance throws, the instance stays assigned and getters read from it anyway.
     */
    protected static FirebaseRemoteConfig config;

    public static void initRemoteConfig(Activity context) {
        // Later calls do nothing once the instance is assigned, so settings, defaults and the
        // fetch are applied only once per process.
        if (config == null) {
            try {
                config = FirebaseRemoteConfig.getInstance();
                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                        .build();
                config.setConfigSettingsAsync(configSettings);
                // In-app defaults come from an XML resource, so keys read before or without a
                // successful fetch can still return the values defined there.
                config.setDefaultsAsync(R.xml.remote_config_defaults);
                fetchAndActivate(context);
            }
            catch (Exception e) {
                // Remote config stays unavailable; the getters fall back to their defaults.
            }
        }
    }

    /**
     * The resolved flag records that the random draw already happened, and the allowed flag holds
     * its result for the rest of the process.
     */
    private static boolean trafficResolved;
    private static boolean trafficAllowed;
    public static boolean isTrafficAllowed() {
        if (trafficResolved) return trafficAllowed;

        // The flag is set before the draw, so this branch runs at most once.
        trafficResolved = true;
        trafficAllowed = false;
        Random rand = new Random();
        // nextInt(100) gives 0 to 99, so the check below passes for exactly percent of the hundred
        // values: 100 always allows, 0 never does, and 30 allows when value is 0 to 29.
        int value = rand.nextInt(100);
        long percent = getAdmobTrafficPercent();
        if (value < percent) {
            trafficAllowed = true;
        }
        return trafficAllowed;
    }

    private static boolean useCdnResolved;
    private static boolean useCdnAllowed;
    public static boolean isUseCdn() {
        if (useCdnResolved) return useCdnAllowed;

        useCdnResolved = true;
        useCdnAllowed = false;
        Random rand = new Random();
        int value = rand.nextInt(100);
        // With no config the percentage is 100, so the CDN is chosen on every run.
        long percent = getUseCdnPercent();
        if (value < percent) {
            useCdnAllowed = true;
        }
        return useCdnAllowed;
    }

    private static boolean nativeDownloadResolved;
    private static boolean nativeDownloadAllowed;
    public static boolean isNativeDownloadAdmob() {
        if (nativeDownloadResolved) return nativeDownloadAllowed;

        nativeDownloadResolved = true;
        nativeDownloadAllowed = false;
        Random rand = new Random();
        int value = rand.nextInt(100);
        // The fallback here is 0, so without config this check never passes.
        long percent = getNativeDownloadAdmobPercent();
        if (value < percent) {
            nativeDownloadAllowed = true;
        }
        return nativeDownloadAllowed;
    }

    private static boolean rewardedInterstitialResolved;
    private static boolean rewardedInterstitialAllowed;
    public static boolean isRewardedInterstitialEnabled() {
        if (rewardedInterstitialResolved) return rewardedInterstitialAllowed;

        rewardedInterstitialResolved = true;
        rewardedInterstitialAllowed = false;
        Random rand = new Random();
        int value = rand.nextInt(100);
        // The fallback percentage is 100, so rewarded interstitials are on whenever config is
        // missing.
        long percent = getRewardedInterstitialPercent();
        if (value < percent) {
            rewardedInterstitialAllowed = true;
        }
        return rewardedInterstitialAllowed;
    }

    private static void fetchAndActivate(final Activity context) {
        config.fetchAndActivate()
                .addOnCompleteListener(context, task -> {
                    if (task.isSuccessful()) {
                        AppLog.info("TAG_ACTIVITY", "Firebase Remote Config params retrieved.");
                    }
                    else {
                        AppLog.error(context, "TAG_ACTIVITY", "Failed to update Firebase params");
                    }
                });
    }

    public static boolean shouldWaitForMonetizationSdkInit() {
        // Returns true when config is null, so callers wait for SDK init by default.
        return config != null ? config.getBoolean("shouldWaitForMonetizationSDKInit") : true;
    }

    public static boolean isAdmobOnlyWhenFullConsent() {
        return config != null ? config.getBoolean("admob_only_when_full_consent") : true;
    }

    public static String getAdmobBannerId(String defaultValue) {
        // The caller's default is used only when config is null; once config exists, whatever the
        // key holds is returned, including the library's empty string for an unset key.
        return config != null ? config.getString("admob_banner_id") : defaultValue;
    }

    public static boolean isBannerPreloading(boolean defaultValue) {
        return config != null ? config.getBoolean("banner_preloading") : defaultValue;
    }

    public static String getAdmobBannerAdaptativeId(String defaultValue) {
        return config != null ? config.getString("admob_banner_adaptative_id") : defaultValue;
    }

    public static String getAdmobExitBannerId(String defaultValue) {
        return config != null ? config.getString("admob_exit_banner_id") : defaultValue;
    }

    public static String getAdmobInterstitialEditId(String defaultValue) {
        return config != null ? config.getString("admob_interstitial_edit_id") : defaultValue;
    }

    public static String getAdmobInterstitialOpenPackageId(String defaultValue) {
        return config != null ? config.getString("admob_interstitial_open_package_id") : defaultValue;
    }

    public static String getAdmobInterstitialAddWaId(String defaultValue) {
        return config != null ? config.getString("admob_interstitial_add_wa_id") : defaultValue;
    }

    public static String getAdmobInterstitialAdvancedFeaturesId(String defaultValue) {
        return config != null ? config.getString("admob_interstitial_advanced_features_id") : defaultValue;
    }

    public static String getAdmobNativeDownloadPackageId(String defaultValue) {
        return config != null ? config.getString("admob_native_download_package_new_id") : defaultValue;
    }

    public static String getAdmobRewardedInterstitialId(String defaultValue) {
        return config != null ? config.getString("admob_rewarded_interstitial_id") : defaultValue;
    }

    private static long getAdmobTrafficPercent() {
        // A non-null override from AdState wins over both the remote value and the fallback, so it
        // can pin the traffic check to a fixed percentage.
        Integer forcedPercent = AdState.forcedTrafficPercent;
        if (forcedPercent != null) return forcedPercent.intValue();

        // Falls back to 100, which lets the traffic check in isTrafficAllowed always pass.
        return  config != null ? config.getLong("admob_traffic_percent") : 100;
    }

    private static long getUseCdnPercent() {
        return  config != null ? config.getLong("useCDNPercent") : 100;
    }

    private static long getNativeDownloadAdmobPercent() {
        return  config != null ? config.getLong("native_download_admob_percent") : 0;
    }

    private static long getRewardedInterstitialPercent() {
        return  config != null ? config.getLong("rewarded_interstitial_percent") : 100;
    }

    public static long getLaunchInterstitialCount() {
        return  config != null ? config.getLong("launch_interstitial_count") : 5;
    }

    public static long getMaxSelectedWithoutAd() {
        return  config != null ? config.getLong("max_selected_without_ad") : 5;
    }

    public static long getAppOpenMaxLastLaunchHours() {
        return config != null ? config.getLong("app_open_max_last_launch_hours") : 24;
    }

    public static long getShareUnlockCatPercent() {
        return config != null ? config.getLong("share_unlock_cat_percent") : 20;
    }

    public static long getPremiumDialogBoxType1Percent() {
        // Type 1 and type 2 each fall back to 33.
        return config != null ? config.getLong("premium_dialog_box_type1_percent") : 33;
    }

    public static long getPremiumDialogBoxType2Percent() {
        return config != null ? config.getLong("premium_dialog_box_type2_percent") : 33;
    }

    public static long getPremiumScreenType1Percent() {
        return config != null ? config.getLong("premium_screen_type1_percent") : 0;
    }

    public static boolean isShowExitScreen() {
        return config != null ? config.getBoolean("show_exit_screen") : false;
    }

    public static boolean isLockFeatureDirectBuyEnabled() {
        return config != null ? config.getBoolean("lock_feature_direct_buy_enabled") : false;
    }

    public static long getInhousePremiumPercent() {
        return config != null ? config.getLong("inhouse_premium_percent") : 10;
    }

    public static long getBannerAdaptativePercent() {
        // The key ends in _new, and its fallback is 80.
        return config != null ? config.getLong("banner_adaptative_percent_new") : 80;
    }

    public static long getFreeTriesSaveGallery() {
        return  config != null ? config.getLong("free_tries_save_gallery") : 3;
    }

    public static long getFreeTriesMultipleSelection() {
        return  config != null ? config.getLong("free_tries_multiple_selection") : 3;
    }

    public static long getMaxShareRewardsSaveGallery() {
        return  config != null ? config.getLong("max_share_rewards_save_gallery") : 2;
    }

    public static long getMaxShareRewardsMultipleSelection() {
        return  config != null ? config.getLong("max_share_rewards_multiple_selection") : 2;
    }

    public static long getMaxFreeWhatsapp() {
        return  config != null ? config.getLong("max_free_whatsapp") : 2;
    }

    public static long getMaxShareRewardsAddWhatsapp() {
        return  config != null ? config.getLong("max_share_rewards_add_whatsapp") : 1;
    }

    public static long getMaxUnlockWhatsapp() {
        return  config != null ? config.getLong("max_unlock_whatsapp") : 6;
    }

}
