/*
 * Tells the screen's click handler which action of a dialog was chosen.
 */
package com.obrara.smileyapplibrary.enums;

/**
 * Which part of a dialog was tapped.
 */
public enum ClickType {
    BUTTON_CLICK,
    STARS_CLICK,
    PREMIUM_CLICK,
    FREE_TRY_CLICK,
    FREE_TRY_REWARDED_INTERSTITIAL,
    SHARE_CLICK
}
