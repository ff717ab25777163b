/*
 * Holds two kinds of data in one object. The @JsonField fields come from the server list or the
 * local cache; the @JsonIgnore fields are set through setters once the archive is installed and
 * are never serialized. Sorting uses order, then id. Display helpers pick a translated text and an
 * icon, and path helpers place each package under files/packages by id. The lookups on the picture
 * lists return null or 0 instead of throwing when a position is past the end.
 */
package com.obrara.smileyapplibrary.model;

import android.content.Context;
import android.net.Uri;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonIgnore;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One downloadable package as listed in the packages JSON file, with what the app learns about it
 * once its archive is installed (info.json, pictures, WhatsApp state).
 */
@JsonObject
public class DownloadablePackageDefinition implements Comparable<DownloadablePackageDefinition> {

    @JsonField
    public String id;

    /** Latest version on the server. */
    @JsonField
    public int version;

    @JsonField
    public int likes;

    /** Listed to the users; a hidden package is only kept while installed. */
    @JsonField
    public boolean displayed = true;

    /** Lower values come first in the natural order. */
    @JsonField
    public int order;

    @JsonField
    public boolean isAnimated;

    @JsonField
    public boolean isFullAnimated;

    /** Title and description by language code; "en" is the fallback. */
    @JsonField
    public Map<String, String> titles;

    @JsonField
    public Map<String, String> descriptions;

    /** Icon URLs: the English one and the one for the other languages. */
    @JsonField
    public String iconURL;

    @JsonField
    public String iconURLLocalized;

    /** The archive, absolute or relative to the packages server. */
    @JsonField
    public String archiveURL;

    /** Custom text pictures: the sample picture position of each family. */
    @JsonField
    public List<Integer> custoSamplePositions;

    // Kept in the local cache between two merges
    @JsonField
    public boolean isNew;

    @JsonField
    public boolean isReallyNew;

    @JsonField
    public boolean hasNewVersion;

    @JsonField
    public boolean forceDisplayNewAlert;

    @JsonField
    public List<String> languages;

    // Learnt from the installed archive; never read from the server list
    @JsonIgnore
    private boolean installed;
    /**
     * Kept apart from the serialized version field, so parsing the server list never overwrites
     * it.
     */
    @JsonIgnore
    private int actualVersion;
    @JsonIgnore
    private int familiesCount;
    @JsonIgnore
    private List<String> familiesIcons = new ArrayList<>();
    @JsonIgnore
    private List<String> familiesIconsMin;
    @JsonIgnore
    private List<Uri> familiesIconsUris = new ArrayList<>();
    @JsonIgnore
    private List<Uri> familiesIconsMinUris = new ArrayList<>();
    /**
     * Starts at -1, the same default as the info.json model, until a setter copies the value.
     */
    @JsonIgnore
    private int diversityPosition = -1;
    @JsonIgnore
    private int diversityPositionMode2 = -1;
    @JsonIgnore
    private boolean wa;
    @JsonIgnore
    private boolean webp;
    @JsonIgnore
    private List<List<String>> emojis;
    @JsonIgnore
    private ArrayList<ArrayList<String>> picsNames = new ArrayList<>();
    /**
     * Per family, like picsNames; the getters return these exact lists, not copies.
     */
    @JsonIgnore
    private ArrayList<ArrayList<String>> picsPaths = new ArrayList<>();
    @JsonIgnore
    private ArrayList<ArrayList<String>> thumbPicsPaths = new ArrayList<>();
    @JsonIgnore
    private String iconFilePath;
    @JsonIgnore
    private int iconRes;
    /**
     * Three states: null until a setter stores a value, then true or false.
     */
    @JsonIgnore
    private Boolean installedInWhatsApp;

    @Override
    public int compareTo(DownloadablePackageDefinition other) {
        // Ascending by order. The orders are compared rather than subtracted, so extreme values
        // cannot overflow. Equal orders fall back to the ids as text, where a null id reads as
        // "null". Order 1 sorts before order 2; at equal order, "abc" sorts before "abd".
        if (order != other.order) {
            return order < other.order ? -1 : 1;
        }
        return String.valueOf(id).compareTo(String.valueOf(other.id));
    }

    public boolean matchLanguage(String language) {
        // A package with no language list, or an empty one, matches every language.
        return languages == null || languages.isEmpty() || languages.contains(language);
    }

    public String getTranslatedTitle(String language) {
        return translate(titles, language);
    }

    public String getTranslatedDescription(String language) {
        return translate(descriptions, language);
    }

    private String translate(Map<String, String> texts, String language) {
        // Without a map the id stands in for the text. A language missing from the map falls back
        // to "en", which gives null when "en" is missing too.
        if (texts == null) {
            return id;
        }
        String text = texts.get(language);
        return text != null ? text : texts.get("en");
    }

    public String getIconURL(boolean isEnglishLocale) {
        // A locally stored icon wins and is returned as a file URI string. Otherwise only
        // non-English locales get the localized URL, and only when one exists; a French locale
        // with no localized URL still gets iconURL.
        if (iconFilePath != null) {
            return Uri.fromFile(new File(iconFilePath)).toString();
        }
        return isEnglishLocale || iconURLLocalized == null ? iconURL : iconURLLocalized;
    }

    /** files/packages/<id>/, where the archive is unzipped. */
    public String getPackageBaseFolder(Context context) {
        // Without an id there is no folder; the archive path below follows the same rule.
        if (id == null) {
            return null;
        }
        return new File(new File(context.getFilesDir(), "packages"), id).getAbsolutePath();
    }

    /** files/packages/<id>.zip, where the archive is downloaded. */
    public String getPackageArchiveFilePath(Context context) {
        if (id == null) {
            return null;
        }
        return new File(new File(context.getFilesDir(), "packages"), id + ".zip").getAbsolutePath();
    }

    public String getPackageContentsFolder(Context context) {
        // The base folder with a trailing slash, so a file name can be appended as is.
        return getPackageBaseFolder(context) + "/";
    }

    public boolean hasCusto() {
        return custoSamplePositions != null && !custoSamplePositions.isEmpty();
    }

    public int getCustoSamplePosition(int family) {
        // Falls back to 0 when there is no custom text list or the family is past its end, as with
        // family 3 and two positions.
        return hasCusto() && family < custoSamplePositions.size() ? custoSamplePositions.get(family) : 0;
    }

    /** Name of the picture at a position of the first family, or null. */
    public String getPicNameAtPos(int position) {
        // Emptiness is checked before family 0 is read, so an empty list or a position outside it
        // gives null instead of an exception.
        if (picsNames.isEmpty() || position < 0 || position >= picsNames.get(0).size()) {
            return null;
        }
        return picsNames.get(0).get(position);
    }

    public String getThumbPicPath(int family, int index) {
        // Null when the family or the index is past the end of the lists.
        if (family < thumbPicsPaths.size() && index < thumbPicsPaths.get(family).size()) {
            return thumbPicsPaths.get(family).get(index);
        }
        return null;
    }

    /**
     * Never read from JSON, so a freshly parsed package reports false until setInstalled runs.
     */
    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public boolean isForceDisplayNewAlert() {
        return forceDisplayNewAlert;
    }

    public void setForceDisplayNewAlert(boolean forceDisplayNewAlert) {
        this.forceDisplayNewAlert = forceDisplayNewAlert;
    }

    public int getActualVersion() {
        return actualVersion;
    }

    public void setActualVersion(int actualVersion) {
        this.actualVersion = actualVersion;
    }

    public List<String> getLanguages() {
        return languages;
    }

    public void setLanguages(List<String> languages) {
        this.languages = languages;
    }

    public int getFamiliesCount() {
        return familiesCount;
    }

    public void setFamiliesCount(int familiesCount) {
        this.familiesCount = familiesCount;
    }

    public List<String> getFamiliesIcons() {
        return familiesIcons;
    }

    public void setFamiliesIcons(List<String> familiesIcons) {
        // A null list is replaced with an empty one, so getFamiliesIcons never returns null.
        this.familiesIcons = familiesIcons != null ? familiesIcons : new ArrayList<>();
    }

    public List<String> getFamiliesIconsMin() {
        return familiesIconsMin;
    }

    public void setFamiliesIconsMin(List<String> familiesIconsMin) {
        this.familiesIconsMin = familiesIconsMin;
    }

    public List<Uri> getFamiliesIconsUris() {
        return familiesIconsUris;
    }

    public void setFamiliesIconsUris(List<Uri> familiesIconsUris) {
        // Stored as given; a null here replaces the initial empty list.
        this.familiesIconsUris = familiesIconsUris;
    }

    public List<Uri> getFamiliesIconsMinUris() {
        return familiesIconsMinUris;
    }

    public void setFamiliesIconsMinUris(List<Uri> familiesIconsMinUris) {
        this.familiesIconsMinUris = familiesIconsMinUris;
    }

    public int getDiversityPosition() {
        return diversityPosition;
    }

    public void setDiversityPosition(int diversityPosition) {
        this.diversityPosition = diversityPosition;
    }

    public int getDiversityPositionMode2() {
        return diversityPositionMode2;
    }

    public void setDiversityPositionMode2(int diversityPositionMode2) {
        this.diversityPositionMode2 = diversityPositionMode2;
    }

    public boolean isWA() {
        return wa;
    }

    public void setWA(boolean wa) {
        this.wa = wa;
    }

    public boolean isWebp() {
        return webp;
    }

    public void setWebp(boolean webp) {
        this.webp = webp;
    }

    public List<List<String>> getEmojis() {
        return emojis;
    }

    public void setEmojis(List<List<String>> emojis) {
        this.emojis = emojis;
    }

    public ArrayList<ArrayList<String>> getPicsNames() {
        return picsNames;
    }

    public void setPicsNames(ArrayList<ArrayList<String>> picsNames) {
        this.picsNames = picsNames;
    }

    public ArrayList<ArrayList<String>> getPicsPaths() {
        return picsPaths;
    }

    public void setPicsPaths(ArrayList<ArrayList<String>> picsPaths) {
        this.picsPaths = picsPaths;
    }

    public void setThumbPicsPaths(ArrayList<ArrayList<String>> thumbPicsPaths) {
        // Read by getThumbPicPath; no getter exposes the list itself.
        this.thumbPicsPaths = thumbPicsPaths;
    }

    public String getIconFilePath() {
        return iconFilePath;
    }

    public void setIconFilePath(String iconFilePath) {
        this.iconFilePath = iconFilePath;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    /**
     * Returns the boxed value as is; null means no value was stored yet.
     */
    public Boolean getInstalledInWhatsApp() {
        return installedInWhatsApp;
    }

    public void setInstalledInWhatsApp(Boolean installedInWhatsApp) {
        this.installedInWhatsApp = installedInWhatsApp;
    }
}
