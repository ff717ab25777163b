/*
 * Acts as the application base class: on process start it restores the stored full-version flag,
 * applies the saved app locale, installs the default event bus and connects the billing client.
 * The billing callbacks update static flags and post events on that bus. The purchases callback
 * recomputes the full-version flag and saves it, so the next start can read it before billing
 * answers. Package lists come from lazily filled caches: static lists are loaded through
 * PackageLoader, and per-instance promoted-app entries are built from string resources. Subclasses
 * supply URLs, the default package dictionary, activity classes and app identity through abstract
 * or throwing methods.
 */
package com.obrara.smileyapplibrary;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.multidex.MultiDexApplication;

import com.bluelinelabs.logansquare.LoganSquare;
import com.obrara.smileyapplibrary.analytics.AdEvent;
import com.obrara.smileyapplibrary.analytics.AdPlacement;
import com.obrara.smileyapplibrary.analytics.ScreenName;
import com.obrara.smileyapplibrary.ads.AdsManager;
import com.obrara.smileyapplibrary.analytics.AnalyticsHelper;
import com.obrara.smileyapplibrary.billing.BillingCallbacks;
import com.obrara.smileyapplibrary.billing.BillingClientManager;
import com.obrara.smileyapplibrary.billing.BillingPurchase;
import com.obrara.smileyapplibrary.billing.BillingSkuDetails;
import com.obrara.smileyapplibrary.billing.PurchaseConsumeCallback;
import com.obrara.smileyapplibrary.components.dialogs.DialogManager;
import com.obrara.smileyapplibrary.events.BillingStateEvent;
import com.obrara.smileyapplibrary.events.FullVersionUpdatedEvent;
import com.obrara.smileyapplibrary.events.PurchaseCancelledEvent;
import com.obrara.smileyapplibrary.events.PurchaseErrorEvent;
import com.obrara.smileyapplibrary.migration.MigrationHelper;
import com.obrara.smileyapplibrary.migration.MigrationResult;
import com.obrara.smileyapplibrary.model.AppType;
import com.obrara.smileyapplibrary.model.DownloadablePackageDefinition;
import com.obrara.smileyapplibrary.model.DownloadablePackageDictionary;
import com.obrara.smileyapplibrary.packages.SmileyPackage;
import com.obrara.smileyapplibrary.util.PackageLoader;
import com.obrara.smileyapplibrary.util.PackageUtils;

import core.lib.utils.AppLog;
import core.lib.utils.LanguageHelper;
import core.lib.utils.PreferenceStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;

import pl.droidsonroids.gif.LibraryLoader;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Registers itself as its own activity lifecycle listener in onCreate, so every activity's
 * lifecycle steps reach the logging overrides below. A concrete app must extend it and implement
 * the abstract identity and configuration methods.
 */
public abstract class SmileyApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {

    public static Integer cachedIconRes = null;

    //SKU for premium version
    private static final ArrayList<String> premiumSkus = new ArrayList<>(Arrays.asList("full",
            "full_promo",
            "full_full")
    );

    /**
     * Holds this default only until onCreate replaces it with the app_name string resource, which
     * also goes into AppLog.appName.
     */
    public static String appName = "smileyapp";
    /**
     * Written in onCreate from the stored flag or the migration result, then rewritten by every
     * purchases update; debugConsumePremium sets it false after a successful consume.
     */
    public static boolean isFullVersion = false;
    public static boolean isTestLab;

    /**
     * The billing callbacks always flip billingReady and billingDisconnected together: a finished
     * setup sets ready and clears disconnected, and a disconnect does the opposite.
     */
    public static boolean billingReady;
    public static boolean billingDisconnected = false;
    /**
     * Turns true once the first purchases update has been processed and stays true; nothing in
     * this class resets it.
     */
    public static boolean purchasesChecked = false;

    /**
     * When true, getPackageDictionary ignores the cached dictionary and always returns the
     * subclass default.
     */
    public static boolean skipCachedPackages;

    public static boolean adsDisabled;
    public static boolean debugMode;
    public static boolean huaweiBuild;
    public static boolean amazonBuild;
    public static boolean splashShown;
    public static boolean tutorialShown;
    public static boolean reviewRequested;
    public static boolean keyboardEnabled;
    public static boolean notificationsEnabled;
    public static boolean consentGiven;
    public static boolean offlineMode;
    // Debug switches read by SmileyAppActivity; all stay off in a release build.
    public static boolean debugShowLocalPackages;
    public static boolean debugFirebaseFileTest;
    public static boolean debugFirebaseLive;
    public static boolean twoColumnsGrid;


    /**
     * Assigned at the end of onCreate; launchBillingFlow, handleActivityResult, getSkuPrice and
     * debugConsumePremium all call through it, so they rely on onCreate having run.
     */
    protected BillingClientManager billingClientManager;

    /**
     * Each field holds the last purchase seen for its SKU. A purchases update only ever sets them,
     * so a value stays until debugConsumePremium clears all three.
     */
    public BillingPurchase fullPurchase;
    public BillingPurchase fullFullPurchase;
    public BillingPurchase promoPurchase;

    /**
     * Captured in onCreate from the default locale before applyLocale runs.
     */
    public String languageCode;
    private BillingCallbacks billingCallbacks;
    private PreferenceStore preferences;
    /**
     * getAppConfig returns this field; the diversity methods read it both through that getter and
     * directly.
     */
    public AppConfig appConfig = new DefaultAppConfig();

    // Applies the locale saved in preferences
    private void applyLocale() {
        // An empty value means no app locale was chosen, and the configuration is left as it is.
        // This needs preferences to exist already, so it may run only after onCreate creates them.
        String appLanguage = preferences.getString("app_locale");
        if (!appLanguage.isEmpty()) {
            Locale locale = new Locale(appLanguage);
            LanguageHelper.setLocale(locale);
            LanguageHelper.updateConfiguration(this, getBaseContext().getResources().getConfiguration());
        }
    }

    /**
     * Static caches, filled on first request and reused for the rest of the process. Nothing in
     * this class sets them back to null, so resetCachedPackages does not affect them.
     */
    private static List<PackageItem> basePackages = null;
    private static List<PackageItem> localizedPackages = null;
    private static List<PackageItem> mergedPackages = null;
    private static List<PackageItem> familyPackages = null;
    private static List<PackageItem> emojiPackages = null;
    private static List<PackageItem> stickerPackages = null;
    private static List<PackageItem> animatedPackages = null;

    /**
     * Lazy getter: the first call loads through PackageLoader with the given context, and later
     * calls ignore the context and return the same list. The emoji, sticker and family getters
     * below follow the same pattern.
     */
    public static List<PackageItem> getAnimatedPackages(Context context) {
        if (animatedPackages == null) {
            animatedPackages = PackageLoader.loadAnimatedPackages(context);
        }
        return animatedPackages;
    }

    public static List<PackageItem> getEmojiPackages(Context context) {
        if (emojiPackages == null) {
            emojiPackages = PackageLoader.loadEmojiPackages(context);
        }
        return emojiPackages;
    }

    public static List<PackageItem> getStickerPackages(Context context) {
        if (stickerPackages == null) {
            stickerPackages = PackageLoader.loadStickerPackages(context);
        }
        return stickerPackages;
    }

    public static List<PackageItem> getFamilyPackages(Context context) {
        if (familyPackages == null) {
            familyPackages = PackageLoader.loadFamilyPackages(context);
        }
        return familyPackages;

    }

    private void initApplicationServices() {
        // Called from onCreate after the full-version flag and language code are set; the false
        // argument is passed unchanged to ApplicationSetup.initialize.
        ApplicationSetup.initialize(this, false);
    }


    /**
     * Initializes Samsung's ClipboardUIManager through reflection, if it exists on the device.
     */
    private void initSecClipboard() {
        // Below API level 21 the reflective lookup is skipped entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // Any failure, such as the class or method not existing on the device, is swallowed so
        // that startup continues.
        try {
            Class<?> forName = Class.forName("android.sec.clipboard.ClipboardUIManager");
            Method method = forName.getDeclaredMethod("getInstance", Context.class);
            method.setAccessible(true);
            // The receiver is null because getInstance is invoked as a static method, with this
            // application as its Context argument.
            method.invoke(null, this);
        } catch (Exception e) {
        }
    }

    public static List<PackageItem> getLocalizedPackages(Context context) {
        if (localizedPackages == null) {
            // Forces the base list to load first, because the localized list is derived from it;
            // after that the localized result is cached too.
            localizedPackages = PackageLoader.loadLocalizedPackages(context, getBasePackages(context));
        }
        return localizedPackages;
    }

    public static List<PackageItem> getPackagesByLocale(Context context, String locale) {
        // Not cached: every call runs the loader again, although the base list it builds on is
        // cached.
        return PackageLoader.loadPackagesByLocale(context, getBasePackages(context), locale);
    }

    public static List<PackageItem> getBasePackages(Context context) {
        if (basePackages == null) {
            basePackages = PackageLoader.loadBasePackages(context);
        }
        return basePackages;
    }

    public static List<PackageItem> getPackagesForKey(Context context, String cacheId) {
        // Not cached; the cacheId goes straight to the loader on each call.
        return PackageLoader.loadPackagesForKey(context, cacheId);
    }

    public static List<PackageItem> getMergedPackages(Context context) {
        if (mergedPackages == null) {
            // Built from the cached base list and then cached itself, like the localized list.
            mergedPackages = PackageLoader.loadMergedPackages(context, getBasePackages(context));
        }
        return mergedPackages;
    }

    private static ArrayList<Integer> recentIds = new ArrayList<Integer>(Arrays.asList(R.drawable.empty));
    private ArrayList<SmileyPackage> defaultPackages;
    /**
     * Filled on the first pickRandomPackage call and never rebuilt, so an app installed later in
     * the process stays in the draw.
     */
    private ArrayList<SmileyPackage> randomCandidates;

    /**
     * Returns null either on the skip roll or when there are no candidates; otherwise it returns
     * one promoted app that was not installed when the list was built.
     */
    public SmileyPackage pickRandomPackage(long percentageSkip) {
        // Calculate percentage of odds to skip
        Random diceroll = new Random();
        // nextInt(100) yields 0 to 99. With percentageSkip 30, the values 0 to 29 return null,
        // which is about 30 percent of calls. A value of 0 or less never skips, and 100 or more
        // always skips.
        int skipChance = diceroll.nextInt(100);
        if (skipChance < percentageSkip) {
            return null; // skip
        }

        // Build the list only once
        if (randomCandidates == null) {
            randomCandidates = new ArrayList<>();
            // Candidates are taken from getDefaultPackages, whose installed flags were captured
            // when that list was first built; they are not re-checked here.
            for (SmileyPackage sp : getDefaultPackages(this)) {
                if (!sp.isInstalled()) {
                    randomCandidates.add(sp);
                }
            }
        }
        // This happens when every promoted app was installed or none was added at all.
        if (randomCandidates.size() == 0) {
            return null;
        }
        if (randomCandidates.size() == 1) {
            return randomCandidates.get(0);
        }
        // Uniform pick by index; for a one-element list, the branch above returns the same element
        // without drawing.
        int index = diceroll.nextInt(randomCandidates.size());
        return randomCandidates.get(index);
    }

    protected DownloadablePackageDictionary packageDictionary;
    protected ArrayList<SmileyPackage> extraPackages;

    public String getSkuPrice(String sku) {
        return billingClientManager.getPrice(sku);
    }

    /**
     * One helper per application instance; onCreate uses it for the one-time migration of the
     * full-version flag.
     */
    private MigrationHelper migrationHelper = new MigrationHelper();
    public MigrationHelper getMigrationHelper() {
        return migrationHelper;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    /**
     * Positions 0 to 2 are never diversity positions. Beyond them, the offset is removed, and the
     * walk subtracts each definition's families count until the position falls inside one. It then
     * matches if it equals that definition's diversity position or mode-2 diversity position.
     * Example after the offset: with family counts 4 then 6, position 7 becomes 3 in the second
     * definition and matches only if one of that definition's two positions is 3.
     */
    public boolean isDiversityPosition(int position) {
        if (position <= 2) {
            return false;
        }
        position -= DefaultAppConfig.positionOffset; // Removing the position offset

        // Positions at or beyond the total families count skip the walk and return false.
        if (position < getAppConfig().getTotalFamiliesCount()) {
            int i = 0;
            for (DownloadablePackageDefinition definition : getAppConfig().getPackageDefinitions()) {
                if (position < definition.getFamiliesCount()) {
                    // The index i tracks the same definition as the loop variable, since both
                    // follow getPackageDefinitions in order.
                    return appConfig.getPackageDefinitions().get(i).getDiversityPosition() == position || appConfig.getPackageDefinitions().get(i).getDiversityPositionMode2() == position;
                } else {
                    position -= definition.getFamiliesCount();
                }
                i++;
            }
        }
        return false;
    }

    /**
     * Uses the same walk as isDiversityPosition, but returns an index instead of a boolean:
     * unchanged outside a diversity position, and spread out by a factor of five at one.
     */
    public int adjustForDiversity(int position, int requestedIndex) {
        if (position <= 2) {
            return requestedIndex;
        }
        position -= DefaultAppConfig.positionOffset; // Removing the position offset
        if (position < getAppConfig().getTotalFamiliesCount()) {
            int i = 0;
            for (DownloadablePackageDefinition definition : getAppConfig().getPackageDefinitions()) {
                if (position < definition.getFamiliesCount()) {
                    if (appConfig.getPackageDefinitions().get(i).getDiversityPosition() == position || appConfig.getPackageDefinitions().get(i).getDiversityPositionMode2() == position) {
                        // Example: requestedIndex 2 at a diversity position becomes 10 plus
                        // getDiversityOffset().
                        return (requestedIndex * 5) + getAppConfig().getDiversityOffset();
                    } else {
                        return requestedIndex;
                    }
                } else {
                    position -= definition.getFamiliesCount();
                }
                i++;
            }
        }
        return requestedIndex;
    }

    /**
     * Base default for subclasses; nothing in this class reads it.
     */
    public Boolean isPremiumOverride() {
        return false;
    }

    /**
     * When a subclass returns true, getDefaultPackages leaves out every promoted app except the
     * two entries that carry a second store ID.
     */
    public Boolean isAdditionalPackagesDisabled() {
        return false;
    }

    public boolean isWhiteLabel() {
        // Compares the abstract getAppType result against the WL brand value.
        return this.getAppType() == AppType.Brand.WL;
    }

    /**
     * Needs the manager created in onCreate; purchase results are handled by the billingCallbacks
     * installed there.
     */
    public void launchBillingFlow(Activity activity, String sku) {
        AppLog.debug("TAG_SmileyApplication", "billing - launchBillingFlowForSku " + sku);
        billingClientManager.launchBillingFlow(activity, sku);
    }

    public void handleActivityResult(Context context, Intent data) {
        billingClientManager.handleIntent(context, data);
    }

    /**
     * Drops only the two per-instance special packages, so their getters rebuild them with fresh
     * strings on the next call; the static lists and defaultPackages stay cached.
     */
    public void resetCachedPackages() {
        animatedLoveSmileysPackage = null;
        hotSexyPackage = null;
    }

    /**
     * A package ID that is absent from the dictionary's map is skipped without error.
     */
    public void setPackageIcon(DownloadablePackageDictionary packageDictionary, String packageId, int resId) {
        DownloadablePackageDefinition packageDefinition = packageDictionary.packages.get(packageId);
        if (packageDefinition != null) {
            packageDefinition.setIconRes(resId);
        }
    }

    /**
     * Sets the local icon resources on the known packages of the dictionary.
     */
    public void applyIconOverrides(DownloadablePackageDictionary packageDictionary) {
        setPackageIcon(packageDictionary, "pack_emoji_3d", R.drawable.icon_package_emoji3d);
        setPackageIcon(packageDictionary, "pack_japanese", R.drawable.icon_package_japanese);
        setPackageIcon(packageDictionary, "package_iconka_dogs", R.drawable.icon_package_iconka_dogs);
        setPackageIcon(packageDictionary, "package_iconka_catpower", R.drawable.icon_package_iconka_catpower);
        setPackageIcon(packageDictionary, "package_morelov", R.drawable.icon_package_more_love);
        setPackageIcon(packageDictionary, "package_valentine_bw", R.drawable.icon_package_valentine_bw);
        setPackageIcon(packageDictionary, "package_kawai_love", R.drawable.icon_package_kawai_love);
        setPackageIcon(packageDictionary, "package_halloween", R.drawable.icon_package_halloween);
        setPackageIcon(packageDictionary, "package_cute_halloween", R.drawable.icon_package_cute_halloween);
        setPackageIcon(packageDictionary, "package_thanksgiving", R.drawable.icon_package_thanksgiving);
        setPackageIcon(packageDictionary, "package_advent", R.drawable.icon_package_advent);
        setPackageIcon(packageDictionary, "package_smiley2xmas", R.drawable.icon_package_smileys_xmas2);
        setPackageIcon(packageDictionary, "package_handdrawn", R.drawable.icon_package_handrawn_xmas);
        setPackageIcon(packageDictionary, "package_animalxmas", R.drawable.icon_package_animal_xmas);
        setPackageIcon(packageDictionary, "package_smileys1xmas", R.drawable.icon_package_smileys1xmas);
        setPackageIcon(packageDictionary, "package_xmas_gif_smileys", R.drawable.icon_package_smileys_gif);
        setPackageIcon(packageDictionary, "package_flatstickers", R.drawable.icon_package_flatstickers_xmas);
        setPackageIcon(packageDictionary, "package_funny_santa", R.drawable.icon_package_funny_santa);
        setPackageIcon(packageDictionary, "package_love_talks", R.drawable.icon_package_love_talks);
        setPackageIcon(packageDictionary, "package_mothersday", R.drawable.icon_package_mothers_day);
        setPackageIcon(packageDictionary, "package_smileys_BPN_studio", R.drawable.icon_package_bpn);
        setPackageIcon(packageDictionary, "package_speech_bubbles_brazil", R.drawable.icon_package_brazil_speech_bubbles);
        setPackageIcon(packageDictionary, "package_animal_talks", R.drawable.icon_package_animal_talks);
        setPackageIcon(packageDictionary, "package_xmas_dance", R.drawable.icon_package_xmas_dance);
        setPackageIcon(packageDictionary, "package_iconka_xmas", R.drawable.icon_package_iconka_xmas);
        setPackageIcon(packageDictionary, "package_valentine_couple", R.drawable.icon_package_valentine_couple);
        setPackageIcon(packageDictionary, "package_love_esdac", R.drawable.icon_package_love_esdac);
        setPackageIcon(packageDictionary, "package_birthday", R.drawable.icon_package_birthday);
        setPackageIcon(packageDictionary, "package_easter", R.drawable.icon_package_easter);
        setPackageIcon(packageDictionary, "package_love2_esdac", R.drawable.icon_package_love_esdac2);
        setPackageIcon(packageDictionary, "package_4th_july", R.drawable.icon_package_4th_july);
        setPackageIcon(packageDictionary, "package_iconka_teodor", R.drawable.icon_package_iconka_teodor);
        setPackageIcon(packageDictionary, "package_kissingcouples", R.drawable.icon_package_kissingcouples);
        setPackageIcon(packageDictionary, "package_kissingcouples2", R.drawable.pk_kissingcouples2_0);
        setPackageIcon(packageDictionary, "package_animals_1", R.drawable.icon_package_animals1);
        setPackageIcon(packageDictionary, "package_cut_the_rope_gif", R.drawable.icon_package_cut_the_rope_gif);
        setPackageIcon(packageDictionary, "package_cuttherope_xmas", R.drawable.icon_package_cut_the_rope_xmas);
        setPackageIcon(packageDictionary, "package_wsmileys", R.drawable.icon_package_ws_sileys);
        setPackageIcon(packageDictionary, "package_crazy_beers", R.drawable.icon_package_crazy_beers);
        setPackageIcon(packageDictionary, "package_women_power", R.drawable.icon_package_women_power);
        setPackageIcon(packageDictionary, "package_mexican_skulls", R.drawable.icon_package_mexican_skulls);
        setPackageIcon(packageDictionary, "package_anim_smileys_gif", R.drawable.icon_package_anim_smileys);
        setPackageIcon(packageDictionary, "package_signs_smiley", R.drawable.icon_package_signs_smiley);
        setPackageIcon(packageDictionary, "package_cmc_gif", R.drawable.icon_package_cmc_gif);

    }

    public void debugConsumePremium(Activity activity) {
        // With none of the three purchases recorded there is nothing to consume, so a plain dialog
        // says so and the method stops.
        if (fullPurchase == null && fullFullPurchase == null && promoPurchase == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Error");
            builder.setMessage("No full purchase detected.");
            builder.show();
            return;
        }

        // Runs when the billing manager finishes the consume; on success it clears every recorded
        // purchase, not just the consumed one.
        PurchaseConsumeCallback consumeCallback = new PurchaseConsumeCallback() {
            @Override
            public void onConsumed(boolean success, String purchaseToken) {
                AppLog.info("TAG_SmileyApplication", "debugConsumePremium success=" + success + " - purchaseToken=" + purchaseToken);

                if (success) {
                    fullPurchase = null;
                    fullFullPurchase = null;
                    promoPurchase = null;

                    // Writing false to key_w_f as well keeps the next start from restoring the
                    // full version from storage.
                    isFullVersion = false;

                    // Set premium to false for this version
                    preferences.putBoolean("key_w_f", false);
                }
            }
        };

        // Only one purchase is consumed per call, chosen in the order full, full_full, full_promo;
        // these SKUs are literal strings, not the overridable SKU getters.
        if (fullPurchase != null) {
            billingClientManager.consumePurchase(this, "full", consumeCallback);
        } else if (fullFullPurchase != null) {
            billingClientManager.consumePurchase(this, "full_full", consumeCallback);
        } else if (promoPurchase != null) {
            billingClientManager.consumePurchase(this, "full_promo", consumeCallback);
        }
    }

    public void trackEvent(String category, String action, String label, ScreenName screen) {
        AnalyticsHelper.logEvent(this, category, action, label, screen);
    }

    public void logAd(AdEvent adEvent, AdPlacement placement, ScreenName screen) {
        // Logs under the ads tag, then tracks an analytics event with category ad, the event name
        // as action and the placement name as label.
        AppLog.info(AdsManager.getLogTag(), placement.name() + " - " + adEvent + " - " + screen);
        trackEvent("ad", adEvent.name(), placement.name(), screen);
    }

    public ArrayList<SmileyPackage> getAdditionalPackagesList(Context context, boolean loadFromWeb) throws Exception {
        // The base version always throws; a subclass must override it before any caller reaches
        // it.
        throw new Exception("getAdditionalPackagesList must be overriden in Application");
    }

    public Tracker getTracker() {
        return tracker;
    }

    /**
     * Created together with the instance; getTracker returns this same object every time.
     */
    private Tracker tracker = new Tracker();

    public DownloadablePackageDictionary getPackageDictionary() {
        // A missing cache, a parse failure or the skipCachedPackages switch all lead to the
        // subclass's default dictionary.
        DownloadablePackageDictionary result = loadCachedPackages();
        if (result == null || skipCachedPackages) {
            result = getDefaultPackageDictionary();
        }
        return result;
    }

    /**
     * Built on first request and kept per instance until resetCachedPackages clears it.
     */
    private SmileyPackage animatedLoveSmileysPackage;

    public SmileyPackage getAnimatedLoveSmileysPackage(Context context) {
        if (animatedLoveSmileysPackage == null) {
            // The name and description strings are resolved with the given context only when the
            // package is built, so a later locale change keeps the old text until
            // resetCachedPackages runs.
            int packIcon = R.drawable.animated_love_smileys_package;
            animatedLoveSmileysPackage = new SmileyPackage(
                    "com.obrara.animatedlovesmileyspackage",
                    null,
                    packIcon,
                    false, //inApp
                    R.drawable.animated_love_smileys_package,
                    false, //localized
                    context.getString(R.string.animatedLoveSmileysPackage),
                    context.getString(R.string.animatedLoveSmileysPackageDesc),
                    null,
                    null,
                    true,
                    false,
                    false,
                    -1,
                    null,
                    false,
                    4.4F
            );

        }
        return animatedLoveSmileysPackage;
    }

    private SmileyPackage hotSexyPackage;

    public SmileyPackage getHotSexyPackage(Context context) {
        if (hotSexyPackage == null) {
            // Same caching as the animated love package. This entry also passes two SKU strings in
            // the positions that the unlock-premium package labels skuName and skuNameFull.
            int packIcon = R.drawable.icon_hot_sexy_anim_256;
            hotSexyPackage = new SmileyPackage(
                    "com.obrara.hotsexypackage",
                    null,
                    packIcon,
                    false, //inApp
                    packIcon,
                    false, //localized
                    context.getString(R.string.hotSexySmileysPackage),
                    context.getString(R.string.hotSexySmileysPackageDesc),
                    "sexy",
                    "sexy_full",
                    true,
                    false,
                    false,
                    -1,
                    null,
                    false,
                    4.5F);

        }
        return hotSexyPackage;
    }

    /**
     * Get the default packages promoting the other apps
     *
     * @param context - any context
     * @return the default packages - with icons
     */
    public ArrayList<SmileyPackage> getDefaultPackages(Context context) {
        // Built once per instance. Each installed flag is captured at build time, so later
        // installs or removals show only in a new instance.
        if (defaultPackages == null) {
            defaultPackages = new ArrayList<>();
            // Each promoted app is skipped when its package name equals this app's own, so an app
            // never promotes itself.
            final String packageGooglePlay = context.getPackageName();
            final String secretEmoji = getString(R.string.secret_emoji_package);
            // Four of the entries are also dropped when isAdditionalPackagesDisabled returns true.
            if (!packageGooglePlay.equals(secretEmoji)&&!isAdditionalPackagesDisabled()) {
                int packIcon = R.drawable.secret_emoji256;
                boolean localized = false;

                // Checked once here; pickRandomPackage relies on this snapshot.
                boolean installed = PackageUtils.isInstalledOn(this, secretEmoji);

                // Secret Emoji
                SmileyPackage secretEmojiPackage = new SmileyPackage(secretEmoji,
                        null,
                        packIcon,
                        false, //inApp
                        packIcon,
                        localized, //localized
                        context.getString(R.string.secret_emoji_app),
                        context.getString(R.string.secret_emoji_app_description),
                        null,
                        null,
                        false,
                        false,
                        true,
                        0,
                        null,
                        installed, 0);

                defaultPackages.add(secretEmojiPackage);
            }

            // Gifoo
            final String gifoo = getString(R.string.gifoo_package);
            if (!packageGooglePlay.equals(gifoo)&&!isAdditionalPackagesDisabled()) {

                int packIcon = R.drawable.gifoo256;
                boolean localized = false;

                boolean installed = PackageUtils.isInstalledOn(this, gifoo);
                SmileyPackage gifooPackage = new SmileyPackage(gifoo,
                        null,
                        packIcon,
                        false, //inApp
                        packIcon,
                        localized, //localized
                        context.getString(R.string.gifoo_app),
                        context.getString(R.string.gifoo_app_description),
                        null,
                        null,
                        false,
                        false,
                        true,
                        0,
                        null,
                        installed, 4.6F);

                defaultPackages.add(gifooPackage);
            }

            // WeLove
            final String welove = getString(R.string.whatlovwastickerapps);
            if (!packageGooglePlay.equals(welove)&&!isAdditionalPackagesDisabled()) {
                int packIcon = R.drawable.welove256x256;
                boolean localized = false;

                boolean installed = PackageUtils.isInstalledOn(this, welove);

                SmileyPackage welovePackage = new SmileyPackage(welove,
                        null,
                        packIcon,
                        false, //inApp
                        packIcon,
                        localized, //localized
                        context.getString(R.string.welove_app),
                        context.getString(R.string.welove_app_description),
                        null,
                        null,
                        false,
                        false,
                        true,
                        0,
                        null,
                        installed, 4.3F);

                defaultPackages.add(welovePackage);
            }
            // WeSmile
            final String wesmile = getString(R.string.wesmilepackage);
            if (!packageGooglePlay.equals(wesmile)&&!isAdditionalPackagesDisabled()) {
                int packIcon = R.drawable.wesmile_256x256;
                boolean localized = false;

                boolean installed = PackageUtils.isInstalledOn(this, wesmile);

                SmileyPackage wesmilePackage = new SmileyPackage(wesmile,
                        null,
                        packIcon,
                        false, //inApp
                        packIcon,
                        localized, //localized
                        context.getString(R.string.wesmile_app),
                        context.getString(R.string.wesmile_app_description),
                        null,
                        null,
                        false,
                        false,
                        true,
                        0,
                        null,
                        installed, 4.4F);

                defaultPackages.add(wesmilePackage);
            }

            // WhatsMiley
            final String whatsmiley = getString(R.string.whatsmileyPackagename);
            final String whatsmileyHuaweiID = getString(R.string.whatsmileyHuaweiID);
            // This entry and the next ignore isAdditionalPackagesDisabled and also pass a second
            // store ID read from resources.
            if (!packageGooglePlay.equals(whatsmiley)) {
                int packIcon = R.drawable.whatsmiley256x256;
                boolean localized = false;

                boolean installed = PackageUtils.isInstalledOn(this, whatsmiley);

                SmileyPackage whatsmileyPackage = new SmileyPackage(whatsmiley,
                        whatsmileyHuaweiID, // huawei ID
                        packIcon,
                        false, //inApp
                        packIcon,
                        localized, //localized
                        context.getString(R.string.whatsmiley_app),
                        context.getString(R.string.whatsmiley_app_description),
                        null,
                        null,
                        false,
                        false,
                        true,
                        0,
                        null,
                        installed, 4.5F);

                defaultPackages.add(whatsmileyPackage);
            }

            // WhatsLove
            final String whatslove = getString(R.string.whatslovePackagename);
            final String whatsloveHuaweiID = getString(R.string.whatslovHuaweiID);
            if (!packageGooglePlay.equals(whatslove)) {
                int packIcon = R.drawable.whatslove256x256;
                boolean localized =  false;
                boolean installed = PackageUtils.isInstalledOn(this, whatslove);

                SmileyPackage whatslovePackage = new SmileyPackage(whatslove,
                        whatsloveHuaweiID, // huawei ID
                        packIcon,
                        false, //inApp
                        packIcon,
                        localized, //localized
                        context.getString(R.string.whatslove_app),
                        context.getString(R.string.whatslove_app_description),
                        null,
                        null,
                        false,
                        false,
                        true,
                        0,
                        null,
                        installed, 4.5F);

                defaultPackages.add(whatslovePackage);
            }

            // WhatsBig
            final String whatsbig = getString(R.string.whatsbigPackagename);
            if (!packageGooglePlay.equals(whatsbig)&&!isAdditionalPackagesDisabled()) {
                int packIcon = R.drawable.bigemoji256x256;
                boolean localized = false;

                boolean installed = PackageUtils.isInstalledOn(this, whatsbig);

                SmileyPackage whatsbigPackage = new SmileyPackage(whatsbig,
                        null,
                        packIcon,
                        false, //inApp
                        packIcon, //iconReleased
                        localized, //localized
                        context.getString(R.string.bigemoji_app),
                        context.getString(R.string.bigemoji_app_description),
                        null,
                        null,
                        false,
                        false,
                        true,
                        0,
                        null,
                        installed, 4.5F);

                defaultPackages.add(whatsbigPackage);
            }
        }
        // The list keeps the construction order above, which pickRandomPackage preserves when it
        // filters candidates.
        return defaultPackages;
    }



    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Each lifecycle override only logs, using the activity's local class name as the message;
        // the destroy hook also calls releaseActivity.
        AppLog.info("Tracking Activity Created", activity.getLocalClassName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        AppLog.info("Tracking Activity Destroyed", activity.getLocalClassName());
        releaseActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        AppLog.info("Tracking Activity Paused", activity.getLocalClassName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        AppLog.info("Tracking Activity Resumed", activity.getLocalClassName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        AppLog.info("Tracking Activity SaveInstanceState", activity.getLocalClassName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        AppLog.info("Tracking Activity Started", activity.getLocalClassName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        AppLog.info("Tracking Activity Stopped", activity.getLocalClassName());
    }

    @Override
    public void onCreate() {
        // Order matters below: preferences must exist before the migration and applyLocale, the
        // default event bus must be installed before the billing callbacks post to it, and the
        // billing manager is created last.
        AppLog.debug("TAG_SmileyApplication", "onCreate start");

        // Registered before super.onCreate so this class receives every activity's lifecycle from
        // the start.
        registerActivityLifecycleCallbacks(this);

        // Load the AsyncTask class early, ignoring any failure
        try {
            // Class.forName initializes the class, so its static setup runs here on the main
            // thread; any Throwable is ignored so startup never fails on it.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
        }

        super.onCreate();

        appName = this.getString(R.string.app_name);
        AppLog.appName = this.getString(R.string.app_name);

        preferences = new PreferenceStore(this);

        // do the following once only
        if (!preferences.getBoolean("migration_full_version_done", false)) {
            // Runs only while the migration_full_version_done flag is absent: the migration result
            // becomes the stored key_w_f value, and the flag is set so later starts take the else
            // branch.
            MigrationResult migrationResult = migrationHelper.migrate(this);
            isFullVersion = migrationResult.fullVersion || isTestLab;
            preferences.putBoolean("key_w_f", migrationResult.fullVersion);
            preferences.putBoolean("migration_full_version_done", true);
        } else {
            // Later starts trust the stored value until the billing callback recomputes it.
            isFullVersion = preferences.getBoolean("key_w_f", false) || isTestLab;
        }

        languageCode = Locale.getDefault().getLanguage();

        initApplicationServices();

        // initialize the Samsung clipboard manager where it exists
        initSecClipboard();

        // pre-load GIF library
        LibraryLoader.initialize(this);

        // The setting must be exactly the string true; if it is missing, isTestLab keeps its
        // current value.
        if ("true".equals(Settings.System.getString(getContentResolver(), "firebase.test.lab"))) {
            isTestLab = true;
        }

        applyLocale();

        // Init EventBus as soon as possible
        EventBusBuilder eventBusBuilder = EventBus.builder();
        eventBusBuilder.addIndex(new AppEventListener());
        eventBusBuilder.build();
        EventBusBuilder defaultEventBusBuilder = EventBus.builder();
        defaultEventBusBuilder.addIndex(new AppEventListener());
        // installDefaultEventBus makes EventBus.getDefault return a bus built with the
        // AppEventListener index, so it has to run before any getDefault call, such as those in
        // the callbacks below.
        defaultEventBusBuilder.installDefaultEventBus();

        ////////////////////////////////
        //     Setup billing
        ////////////////////////////////

        // this will receive callback notifications
        billingCallbacks = new BillingCallbacks() {
            @Override
            public void onBillingServiceDisconnected() {
                AppLog.debug("TAG_SmileyApplication", "billing - onBillingServiceDisconnected");
                // A disconnect clears billingReady and tells subscribers through
                // BillingStateEvent(false).
                billingDisconnected = true;
                billingReady = false;
                EventBus.getDefault().post(new BillingStateEvent(false));
            }

            @Override
            public void onPurchaseError(int resultCode) {
                AppLog.debug("TAG_SmileyApplication", "billing - onPurchaseError");
                // The result code goes unchanged into PurchaseErrorEvent.
                EventBus.getDefault().post(new PurchaseErrorEvent(resultCode));
            }

            @Override
            public void onBillingClientSetupFinished() {
                AppLog.debug("TAG_SmileyApplication", "billing - onBillingClientSetupFinished");

                billingReady = true;
                billingDisconnected = false;
                EventBus.getDefault().post(new BillingStateEvent(true));
            }

            @Override
            public void onSkuDetails(Map<String, BillingSkuDetails> itemizedSkus) {
                // SKU details are only logged here; nothing is stored from them.
                AppLog.debug("TAG_SmileyApplication", "billing - onSkuDetails");
            }

            @Override
            public void onPurchaseCancelled() {
                AppLog.debug("TAG_SmileyApplication", "billing - onPurchaseCancelled");
                EventBus.getDefault().post(new PurchaseCancelledEvent());
            }

            @Override
            public void onPurchasesUpdate(List<BillingPurchase> purchases) {
                AppLog.debug("TAG_SmileyApplication", "billing - onPurchasesUpdate");

                // loop through each of the purchases
                if (purchases != null) {
                    // Each purchase is matched against the three SKU getters in order, so a
                    // purchase listing more than one of them fills only the first matching field.
                    // With a null list, the calculation below still runs on the purchases already
                    // held.
                    for (BillingPurchase purchasedSku : purchases) {
                        if (purchasedSku.getSkus().contains(getFullSku())) {
                            AppLog.debug(getAppType().name(), "Premium found!");
                            fullPurchase = purchasedSku;
                        } else if (purchasedSku.getSkus().contains(getFullFullSku())) {
                            AppLog.debug(getAppType().name(), "Premium(Full) found!");
                            fullFullPurchase = purchasedSku;
                        } else if (purchasedSku.getSkus().contains(getFullPromoSku())) {
                            AppLog.debug(getAppType().name(), "Premium(Promo) found!");
                            promoPurchase = purchasedSku;
                        }
                    }
                }

                boolean premiumFound = false;

                // One valid purchase is enough. isValidPurchase accepts everything in this base
                // class, so any recorded purchase counts unless a subclass narrows it.
                if (fullPurchase != null && isValidPurchase(fullPurchase)) {
                    premiumFound = true;
                } else if (fullFullPurchase != null && isValidPurchase(fullFullPurchase)) {
                    premiumFound = true;
                } else if (promoPurchase != null && isValidPurchase(promoPurchase)) {
                    premiumFound = true;
                }

                // Test-lab runs and a grant recorded by DialogManager also count as the full
                // version. The result is saved to key_w_f, so the next start reads it before
                // billing responds.
                isFullVersion = premiumFound || isTestLab || DialogManager.getInstance().isPremiumGranted(getApplicationContext());
                preferences.putBoolean("key_w_f", isFullVersion);
                AppLog.info("TAG_SmileyApplication", "isFullVersion = " + isFullVersion);
                AnalyticsHelper.setUserProperty(getApplicationContext(), "isFullVersion", (isFullVersion ? "true" : "false"));

                // FullVersionUpdatedEvent is posted only after the flag, the preference and the
                // user property are written, so subscribers see the new isFullVersion.
                purchasesChecked = true;
                EventBus.getDefault().post(new FullVersionUpdatedEvent());
            }
        };

        // initialize the billing client
        // the "key_w_f" setting is updated by the listener above
        billingClientManager = BillingClientManager.getInstance(this, premiumSkus, billingCallbacks);

        AppLog.debug("TAG_SmileyApplication", "onCreate end");
    }

    public DownloadablePackageDictionary loadCachedPackages() {
        // Reads the JSON string stored under cachePackages in the private package_prefs file; if
        // that entry is missing, null is returned without parsing.
        SharedPreferences sp = this.getSharedPreferences("package_prefs", MODE_PRIVATE);
        String cachedPackages = sp.getString("cachePackages", null);
        if (cachedPackages != null) {
            DownloadablePackageDictionary result = null;
            try {
                // A parse IOException is swallowed and yields null, which getPackageDictionary
                // treats like a missing cache.
                result = LoganSquare.parse(cachedPackages, DownloadablePackageDictionary.class);
                if (result != null) {
                    applyIconOverrides(result);
                }
            } catch (IOException e) {
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * These URL getters always throw in the base class; each concrete app must override the ones
     * its code paths call.
     */
    public String getPackagesJSONFileURL(String timestamp, boolean useCdn) throws Exception {
        throw new Exception("getPackagesJSONFileURL() must be implemented.");
    }

    public String getPackagesTestsJSONFileURL() throws Exception {
        throw new Exception("getPackagesTestsJSONFileURL() must be implemented.");
    }

    public String getLikesJSONFileURL() throws Exception {
        throw new Exception("getLikesJSONFileURL() must be implemented.");
    }

    /** Where a package's archive is downloaded from. */
    public String getPackageArchiveURL(DownloadablePackageDefinition definition) throws Exception {
        throw new Exception("getPackageArchiveURL() must be implemented.");
    }

    public SmileyPackage getUnlockPremiumPackage(Context context) {
        // Built fresh on every call rather than cached; its SKU fields come from getFullSku and
        // getFullFullSku, so subclass overrides apply here.
        return new SmileyPackage(
                null,
                null,
                R.drawable.lock_open_highlight,
                true,  // inApp
                R.drawable.lock_open_highlight,
                false, // localized
                context.getString(R.string.unlock_premium_for_life),
                context.getString(R.string.unlock_premium_for_life), // description
                getFullSku(), // skuName
                getFullFullSku(), // skuNameFull
                false,
                true,
                false,
                -1,
                null,
                false, 5F
        );
    }

    /**
     * Accepts every purchase here; a subclass override decides which recorded purchases count in
     * onPurchasesUpdate.
     */
    protected boolean isValidPurchase(BillingPurchase purchase) {
        return true;
    }


    /**
     * Identity and configuration that each concrete app must supply; getDefaultPackageDictionary
     * is the fallback used by getPackageDictionary.
     */
    public abstract String getAppVersionName();

    public abstract String getCacheKey();

    public abstract Class getMainActivityClass();

    public abstract AppType.Brand getAppType();

    public abstract String getRemoteConfigUrl();

    public abstract DownloadablePackageDictionary getDefaultPackageDictionary();

    /**
     * Both support getters return null unless a subclass overrides them.
     */
    public String getSupportEmail() {
        return null;
    }
    public String getSupportUrl() {
        return null;
    }

    public abstract Class getSettingsActivityClass() throws Exception;

    public abstract String getStoreUrl();

    private void releaseActivity(Activity activity) {
    }

    /**
     * The settings that decide whether a new package may be announced: the user's "notifications"
     * switch of the settings screen, kept in the default preferences.
     */
    public SharedPreferences getNotificationSettings() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Null unless a subclass overrides it.
     */
    public String getDebugTag() {
        return null;
    }

    /**
     * These defaults match the literal entries of premiumSkus, which onCreate hands to the billing
     * manager. A subclass that changes one of these getters changes matching in onPurchasesUpdate
     * but not that list.
     */
    public String getFullSku() { return "full"; }

    public String getFullFullSku() { return "full_full"; }

    public String getFullPromoSku() { return "full_promo"; }

}
