/*
 * Keyed by package id. LikesDownloader passes a parsed file on only when this map is not null.
 */
package com.obrara.smileyapplibrary.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The likes file: the likes count of each package, by package id.
 */
@JsonObject
public class DownloadablePackageLikesDictionary {

    @JsonField
    public Map<String, DownloadablePackageLikesDefinition> packagesLikes = new HashMap<>();
}
