/*
 * Builds lists of PackageItem from the application's package dictionary. Every loader starts from
 * the same sorted copy of the dictionary's definitions, keeps the ones a Filter lambda accepts,
 * and wraps each kept definition in a fresh PackageItem. The locale and merge methods work on a
 * list the caller has already built, so a base list is loaded first and then passed in. Nothing is
 * cached, and each call reads the dictionary again.
 */
package com.obrara.smileyapplibrary.util;

import android.content.Context;

import com.obrara.smileyapplibrary.PackageItem;
import com.obrara.smileyapplibrary.SmileyApplication;
import com.obrara.smileyapplibrary.model.DownloadablePackageDefinition;

import core.lib.utils.LanguageHelper;
import core.lib.utils.PreferenceStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists of the downloadable packages of the package dictionary (the cache, or the defaults).
 */
public class PackageLoader {

    /**
     * Copies the dictionary's values into a new list, so sorting by the definitions' natural order
     * (their compareTo) leaves the dictionary's own collection untouched.
     */
    private static List<DownloadablePackageDefinition> definitions(Context context) {
        SmileyApplication application = (SmileyApplication) context.getApplicationContext();
        List<DownloadablePackageDefinition> result = new ArrayList<>(application.getPackageDictionary().packages.values());
        Collections.sort(result);
        return result;
    }

    /**
     * Each loader passes this as a lambda, and a definition is kept when accepts returns true.
     */
    private interface Filter {
        boolean accepts(DownloadablePackageDefinition definition);
    }

    private static List<PackageItem> items(List<DownloadablePackageDefinition> definitions) {
        List<PackageItem> items = new ArrayList<>();
        for (DownloadablePackageDefinition definition : definitions) {
            items.add(new PackageItem(definition));
        }
        return items;
    }

    /**
     * Keeps the sorted order of definitions(context), so every filtered list comes out in the same
     * relative order.
     */
    private static List<PackageItem> items(Context context, Filter filter) {
        List<DownloadablePackageDefinition> result = new ArrayList<>();
        for (DownloadablePackageDefinition definition : definitions(context)) {
            if (filter.accepts(definition)) {
                result.add(definition);
            }
        }
        return items(result);
    }

    /** Every listed package, in the natural order. */
    public static List<PackageItem> loadBasePackages(Context context) {
        return items(context, definition -> definition.displayed);
    }

    public static List<PackageItem> loadAnimatedPackages(Context context) {
        return items(context, definition -> definition.displayed && definition.isAnimated);
    }

    public static List<PackageItem> loadEmojiPackages(Context context) {
        return items(context, definition -> definition.displayed && !definition.isAnimated && !definition.isWA());
    }

    /** Packages that are WhatsApp sticker packs. */
    public static List<PackageItem> loadStickerPackages(Context context) {
        // A displayed package is accepted if either flag is set, so a webp package is listed here
        // even when isWA() is false.
        return items(context, definition -> definition.displayed && (definition.isWA() || definition.isWebp()));
    }

    /** Installed packages that bring families of pictures. */
    public static List<PackageItem> loadFamilyPackages(Context context) {
        // Unlike the other loaders this one ignores displayed, so hidden installed packages with
        // at least one family are included.
        return items(context, definition -> definition.isInstalled() && definition.getFamiliesCount() > 0);
    }

    public static List<PackageItem> loadLocalizedPackages(Context context, List<PackageItem> basePackages) {
        return loadPackagesByLocale(context, basePackages, LanguageHelper.getLanguage());
    }

    /** The packages made for a language (a package without languages fits every language). */
    public static List<PackageItem> loadPackagesByLocale(Context context, List<PackageItem> basePackages, String locale) {
        List<PackageItem> result = new ArrayList<>();
        for (PackageItem item : basePackages) {
            // The matching rule lives in matchLanguage, and the order of basePackages is kept.
            if (item.definition.matchLanguage(locale)) {
                result.add(item);
            }
        }
        return result;
    }

    /** The packages whose ids were saved under a key, as a comma-separated list. */
    public static List<PackageItem> loadPackagesForKey(Context context, String cacheId) {
        String ids = new PreferenceStore(context).getString(cacheId);
        List<DownloadablePackageDefinition> result = new ArrayList<>();
        // An empty saved value gives an empty list without reading the dictionary.
        if (!ids.isEmpty()) {
            List<DownloadablePackageDefinition> all = definitions(context);
            // The result follows the saved id order, not the natural order: for "b,a" package b
            // comes first. An id saved twice gives two items, and ids are not trimmed, so " a"
            // matches no package.
            for (String id : ids.split(",")) {
                for (DownloadablePackageDefinition definition : all) {
                    if (id.equals(definition.id)) {
                        result.add(definition);
                    }
                }
            }
        }
        return items(result);
    }

    /** The packages of the user's language first, then the others. */
    public static List<PackageItem> loadMergedPackages(Context context, List<PackageItem> basePackages) {
        // Example: base [A fr, B without languages, C en] with language en gives localized [B, C],
        // and then A is added to make [B, C, A]. contains compares with PackageItem's equals, so
        // items already taken are not added twice.
        List<PackageItem> result = new ArrayList<>(loadLocalizedPackages(context, basePackages));
        for (PackageItem item : basePackages) {
            if (!result.contains(item)) {
                result.add(item);
            }
        }
        return result;
    }
}
