/* Stand-in for the Google Mobile Ads SDK (not served on Maven Central); only the members this app calls. There is no ad server: loads end in their failure callback ("no fill") unless a test calls MobileAds.fillNextLoadForTest(). */
package com.google.android.gms.ads.internal;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.LoadAdError;

/** Shared state of the stand-in: the one-shot fill flag and main-thread delivery. */
public final class StandInAds {
    public static final String DOMAIN = "com.google.android.gms.ads";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static boolean fillNextLoad;
    private static boolean failNextShow;

    private StandInAds() {
    }

    public static synchronized void setFillNextLoad(boolean fill) {
        fillNextLoad = fill;
    }

    /** Returns whether this load succeeds, and uses up the test hook. */
    public static synchronized boolean takeFill() {
        boolean fill = fillNextLoad;
        fillNextLoad = false;
        return fill;
    }

    public static synchronized void setFailNextShow(boolean fail) {
        failNextShow = fail;
    }

    /** Returns whether this show fails, and uses up the test hook. */
    public static synchronized boolean takeShowFailure() {
        boolean fail = failNextShow;
        failNextShow = false;
        return fail;
    }

    public static LoadAdError noFill() {
        return new LoadAdError(3, "No fill.", DOMAIN);
    }

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
