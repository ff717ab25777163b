/*
 * Each constant names two premium features shown together.
 */
package com.obrara.smileyapplibrary.model;

/**
 * The pair of premium features shown in the boxes of the premium screen's first offer.
 */
public enum BoxType {
    MULTIPLE_GIF,
    MULTIPLE_SAVE_GALLERY,
    GIF_SAVE_GALLERY
}
