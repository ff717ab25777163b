/*
 * Keyed by package id. The field starts as an empty HashMap, which stays when the parsed JSON has
 * no packages key.
 */
package com.obrara.smileyapplibrary.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The list of downloadable packages (the packages JSON file, and the cache of it), by package id.
 */
@JsonObject
public class DownloadablePackageDictionary {

    @JsonField
    public Map<String, DownloadablePackageDefinition> packages = new HashMap<>();
}
