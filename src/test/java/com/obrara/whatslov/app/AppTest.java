/*
 * Base class for the app's Robolectric tests. Before each test it marks this year's holiday
 * greetings as already shown. After each test it clears the static state that Robolectric keeps
 * across the tests of one JVM run. Subclasses use app() to reach the Application and idle() to run
 * posted work. restartApplication() drops the default EventBus and calls onCreate() again, as a
 * fresh process would. Without the @After reset, a value set by one test (consent, full version,
 * cached packs) would carry into the next test.
 */
package com.obrara.whatslov.app;

import android.os.Looper;

import androidx.core.content.FileProvider;

import com.android.billingclient.api.BillingClient;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obrara.smileyapplibrary.SmileyApplication;
import com.obrara.smileyapplibrary.ads.AdsManager;
import com.obrara.smileyapplibrary.ads.AppOpenAdsManager;
import com.obrara.smileyapplibrary.components.dialogs.DialogType;
import com.obrara.smileyapplibrary.analytics.AnalyticsHelper;
import com.obrara.smileyapplibrary.analytics.ConsentAnswer;
import com.obrara.smileyapplibrary.dialog.AdBannerCache;
import com.obrara.smileyapplibrary.dialog.AdState;
import com.obrara.smileyapplibrary.remoteconfig.AdConfig;

import core.lib.utils.LanguageHelper;
import core.lib.utils.PreferenceStore;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the Robolectric tests. Robolectric keeps the static state of the libraries between
 * tests of a run (with the data folder of an earlier test), while Android starts each process
 * fresh: that state is reset after each test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    /**
     * The cast throws ClassCastException if the manifest names another Application class.
     */
    protected WhatsLovApplication app() {
        return (WhatsLovApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main-looper tasks that are due now, so callbacks posted by the code under test have
     * run before an assertion; tasks delayed into the future stay queued.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * This year's greetings count as shown, so that a run on Christmas or New Year's Day starts no
     * greeting screen in tests about something else.
     */
    @Before
    public void markGreetingsShown() {
        // The year is read at run time, so the keys special_<type>_<year> match the ones looked up
        // in the same calendar year; the string form of each DialogType constant is part of the
        // key.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        PreferenceStore preferences = new PreferenceStore(app());
        preferences.putBoolean("special_" + DialogType.SHOW_MERRY_CHRISTMAS + "_" + year, true);
        preferences.putBoolean("special_" + DialogType.SHOW_HAPPY_NEW_YEAR + "_" + year, true);
    }

    /** The application starts again, as in a new process. */
    protected void restartApplication() throws Exception {
        // The bus is dropped first so that subscribers registered during the earlier start get no
        // events from the second one.
        resetEventBus();
        app().onCreate();
        // Drains the looper so that the work posted by onCreate() has run when this method
        // returns.
        idle();
    }

    private static void resetEventBus() throws Exception {
        // EventBus.getDefault() builds a new bus when this static field is null, so clearing it
        // forgets every registration made so far.
        Field defaultBus = EventBus.class.getDeclaredField("defaultInstance");
        defaultBus.setAccessible(true);
        defaultBus.set(null, null);
    }

    /** Every static field that is not final goes back to false, 0 or null. */
    private static void resetStatics(Class<?> type) throws Exception {
        // getDeclaredFields() covers only this class, not its superclasses; a static int becomes
        // 0, a static boolean false, and any reference field null.
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                field.setAccessible(true);
                Class<?> kind = field.getType();
                Object value = null;
                if (kind == boolean.class) {
                    value = false;
                } else if (kind == int.class) {
                    value = 0;
                } else if (kind == long.class) {
                    value = 0L;
                }
                field.set(null, value);
            }
        }
    }

    @After
    public void resetProcessState() throws Exception {
        resetEventBus();
        // FileProvider caches its path roots per authority in this static map, and those roots
        // point into the data folder of the earlier test.
        Field providerRoots = FileProvider.class.getDeclaredField("sCache");
        providerRoots.setAccessible(true);
        ((Map<?, ?>) providerRoots.get(null)).clear();
        // These pack caches are cleared by field name through reflection; a misspelled name throws
        // NoSuchFieldException and fails every test in teardown.
        for (String list : new String[]{"basePackages", "localizedPackages", "mergedPackages", "familyPackages", "emojiPackages", "stickerPackages", "animatedPackages"}) {
            Field cache = SmileyApplication.class.getDeclaredField(list);
            cache.setAccessible(true);
            cache.set(null, null);
        }
        resetStatics(AdsManager.class);
        resetStatics(AdConfig.class);
        resetStatics(AdState.class);
        resetStatics(AppOpenAdsManager.class);
        // resetStatics(AdsManager) has just set this field to null, so it must be given its start
        // value afterwards.
        AdsManager.consentStatus = ConsentAnswer.NO_ANSWER;
        AdBannerCache.getInstance().clearBanner();
        AdBannerCache.getInstance().setExitBanner(null);
        AnalyticsHelper.updateConsent(null, ConsentAnswer.NO_ANSWER);
        AnalyticsHelper.deleteUserData(null);
        LanguageHelper.setLocale(null);
        // Locale.setDefault changes the JVM-wide default, which would otherwise outlive the test.
        Locale.setDefault(Locale.US);
        SmileyApplication.isFullVersion = false;
        SmileyApplication.billingReady = false;
        SmileyApplication.billingDisconnected = false;
        SmileyApplication.purchasesChecked = false;
        SmileyApplication.debugMode = false;
        // The resetForTest() hooks return these classes to their start state; for example,
        // BillingClient empties its product catalogue and owned purchases and marks its clients
        // not ready.
        BillingClient.resetForTest();
        MobileAds.resetForTest();
        AudienceNetworkAds.resetForTest();
        AppLovinSdk.resetForTest();
        GoogleApiClient.resetForTest();
    }
}
