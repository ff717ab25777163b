/*
 * The two kinds that listMedia filters saved files by.
 */
package com.obrara.smileyapplibrary.types;

/**
 * Kinds of media saved by the app.
 */
public enum MediaType {
    IMAGE,
    GIF
}
