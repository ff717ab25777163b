/* Part of the app maker's utility library (not published), written from its callers in this app. */
/* Keeps the app's chosen Locale and applies it to the default Locale and resources. */
package core.lib.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public final class LanguageHelper {

    private static volatile Locale locale;

    private LanguageHelper() {
    }

    /** Safe to call from an Activity constructor: does not touch the context. */
    public static void init(Context ctx) {
        Locale current = locale;
        if (current != null) {
            Locale.setDefault(current);
        }
    }

    /**
     * The language code as Android gives it, with the legacy codes of Hebrew ("iw"), Yiddish
     * ("ji") and Indonesian ("in") whatever Java version runs.
     */
    public static String getLanguage() {
        Locale current = locale != null ? locale : Locale.getDefault();
        switch (current.getLanguage()) {
            case "he":
                return "iw";
            case "yi":
                return "ji";
            case "id":
                return "in";
            default:
                return current.getLanguage();
        }
    }

    public static void setLocale(Locale newLocale) {
        locale = newLocale;
    }

    @SuppressWarnings("deprecation")
    public static void updateConfiguration(Context ctx, Configuration cfg) {
        Locale current = locale;
        if (current == null) {
            return;
        }
        cfg.setLocale(current);
        Locale.setDefault(current);
        ctx.getResources().updateConfiguration(cfg, ctx.getResources().getDisplayMetrics());
    }
}
