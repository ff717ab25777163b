/*
 * Lists three ways to hand a sticker over. isImageOnly is true only for PICK_IMAGE, where the
 * sticker goes back to the app that asked for it.
 */
package com.obrara.smileyapplibrary.share;

/**
 * How the main screen hands a sticker over: sent to a messaging app, returned to the app that
 * asked to pick an image, or saved to the gallery.
 */
public enum ShareMode {
    SHARE_IMAGE,
    PICK_IMAGE,
    SAVE_GALLERY;

    public static boolean isImageOnly(ShareMode mode) {
        return mode == PICK_IMAGE;
    }
}
