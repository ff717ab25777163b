/*
 * Passed to trackAdEvent together with a placement; the ad controllers send the values from
 * LOAD_AD through AD_CLOSED.
 */
package com.obrara.smileyapplibrary.analytics;

/**
 * Ad life-cycle events tracked for every placement.
 */
public enum AdEvent {
    LOAD_AD,
    AD_LOADED,
    AD_FAILED,
    AD_DISPLAYED,
    AD_FAILED_DISPLAY,
    AD_CLICKED,
    AD_CLOSED,
    AD_OPENED,
    ADMOB_SDK_NON_INIT,
    ADMOB_SDK_NON_INIT_2,
    APPLOVIN_SDK_NON_INIT,
    APPLOVIN_SDK_NON_INIT_2
}
