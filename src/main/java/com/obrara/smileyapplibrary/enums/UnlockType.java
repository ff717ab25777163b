/*
 * Names which of four locked features a watched ad releases.
 */
package com.obrara.smileyapplibrary.enums;

/**
 * The premium feature a rewarded ad unlocks once watched.
 */
public enum UnlockType {
    WA_PACK,
    UNLOCK_CATEGORY,
    MULTIPLE_SELECTION,
    SAVE_GALLERY
}
