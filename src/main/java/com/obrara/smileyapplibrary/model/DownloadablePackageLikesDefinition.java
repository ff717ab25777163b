/*
 * Each entry repeats its package id next to its likes count; likes reads 0 when the JSON omits it.
 */
package com.obrara.smileyapplibrary.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The likes count of one package in the likes file.
 */
@JsonObject
public class DownloadablePackageLikesDefinition {

    @JsonField
    public String id;

    @JsonField
    public int likes;
}
