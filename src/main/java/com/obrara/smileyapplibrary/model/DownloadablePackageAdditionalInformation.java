/*
 * Parsed by LoganSquare; each field maps to the JSON key of the same name, and only WA names its
 * key explicitly. Fields missing from the JSON keep their defaults: -1 for both diversity
 * positions, empty lists for familiesIcons and picsNames, and null for the other lists.
 */
package com.obrara.smileyapplibrary.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The info.json file of an installed package archive: its version, families and pictures.
 */
@JsonObject
public class DownloadablePackageAdditionalInformation {

    @JsonField
    public int actualVersion;

    @JsonField
    public int familiesCount;

    @JsonField
    public List<String> familiesIcons = new ArrayList<>();

    @JsonField
    public List<String> familiesIconsMin;

    @JsonField
    public int diversityPosition = -1;

    @JsonField
    public int diversityPositionMode2 = -1;

    @JsonField
    public List<String> languages;

    @JsonField(name = "WA")
    public boolean WA;

    @JsonField
    public boolean webp;

    /** The emojis of each sticker, by picture name (WhatsApp packs). */
    @JsonField
    public List<List<String>> emojis;

    @JsonField
    public ArrayList<ArrayList<String>> picsNames = new ArrayList<>();

    @JsonField
    public List<List<String>> thumbPicsNames;
}
