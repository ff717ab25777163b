/*
 * An immutable description of one offered package. Every value is fixed by the constructor and
 * read through public final fields, except the installed flag, which is read through isInstalled.
 */
package com.obrara.smileyapplibrary.packages;

/**
 * A package offered to the user: another app of the maker, an in-app purchase, or a package of
 * pictures.
 */
public class SmileyPackage {

    public final String packageName;
    public final String huaweiId;
    public final int iconRes;
    public final boolean inApp;
    public final int iconReleasedRes;
    public final boolean localized;
    public final String name;
    public final String description;
    public final String skuName;
    public final String skuNameFull;
    public final boolean animated;
    public final boolean unlocksPremium;
    public final boolean externalApp;
    public final int position;
    public final String iconUrl;
    /**
     * Private, unlike the other fields, and read only through isInstalled.
     */
    private final boolean installed;
    public final float rating;

    /**
     * Arguments are stored as given with no checks, so nulls and zero resource ids pass through
     * unchanged. The long run of booleans (inApp, localized, animated, unlocksPremium,
     * externalApp, installed) can't be told apart by the compiler, so callers must keep their
     * order exactly.
     */
    public SmileyPackage(String packageName, String huaweiId, int iconRes, boolean inApp, int iconReleasedRes,
                         boolean localized, String name, String description, String skuName, String skuNameFull,
                         boolean animated, boolean unlocksPremium, boolean externalApp, int position, String iconUrl,
                         boolean installed, float rating) {
        this.packageName = packageName;
        this.huaweiId = huaweiId;
        this.iconRes = iconRes;
        this.inApp = inApp;
        this.iconReleasedRes = iconReleasedRes;
        this.localized = localized;
        this.name = name;
        this.description = description;
        this.skuName = skuName;
        this.skuNameFull = skuNameFull;
        this.animated = animated;
        this.unlocksPremium = unlocksPremium;
        this.externalApp = externalApp;
        this.position = position;
        this.iconUrl = iconUrl;
        this.installed = installed;
        this.rating = rating;
    }

    /** For another app: installed on this device. */
    public boolean isInstalled() {
        return installed;
    }
}
