/*
 * Process-wide static switches read by the ad code. They are plain mutable statics with no
 * synchronization, so a change is seen by whatever code reads them next. The enum lists the two
 * experiment groups.
 */
package com.obrara.smileyapplibrary.dialog;

/**
 * Debug switches of the ads, and the forced values a debug screen can set. All off by default.
 */
public class AdState {

    /** Ad experiment variants. */
    public enum Variant {
        CONTROL,
        TEST
    }

    public static boolean debugAdMobNativeError;
    public static boolean debugFacebookNativeError;
    public static boolean ignoreFacebookLoadingState;
    public static boolean simulateBannerFailure;
    public static boolean bannerFailureSimulated;
    public static boolean simulateExitBannerFailure;
    /** Replaces the remote AdMob traffic percentage when set. */
    public static Integer forcedTrafficPercent = null;
    /** The ad variant of this user, prefixed to some ad unit ids; null when none. */
    public static Variant currentVariant = null;
}
