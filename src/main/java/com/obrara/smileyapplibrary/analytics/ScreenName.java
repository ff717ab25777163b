/*
 * AnalyticsHelper's ad-slot helpers pass null instead of a value, and it is logged as null.
 */
package com.obrara.smileyapplibrary.analytics;

/**
 * The screen an analytics or ad event comes from (the activity's getAnalyticsMode()).
 */
public enum ScreenName {
    NOT_SET,
    SPLASH,
    MAIN,
    SETTINGS,
    PREMIUM,
    SETTINGS_FLOATING_ICON,
    PERMISSION_ACCESSIBILITY,
    PERMISSION_OVERLAY
}
