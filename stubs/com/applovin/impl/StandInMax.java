/* Stand-in for the AppLovin MAX SDK (not served on Maven Central); only the members this app calls. There is no ad server: loads end in onAdLoadFailed (code 204, no fill) unless a test calls AppLovinSdk.fillNextLoadForTest(). */
package com.applovin.impl;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;

/** Shared state of the stand-in: the one-shot fill flag, main-thread delivery, ad and error values. */
public final class StandInMax {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static boolean fillNextLoad;

    private StandInMax() {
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

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static MaxError noFill() {
        return new Error(204, "No fill");
    }

    public static MaxAd ad(String adUnitId, MaxAdFormat format) {
        return new Ad(adUnitId, format);
    }

    private static final class Error implements MaxError {
        private final int code;
        private final String message;

        Error(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public int getCode() {
            return code;
        }

        @Override
        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return "MaxError{code=" + code + ", message=" + message + "}";
        }
    }

    private static final class Ad implements MaxAd {
        private final String adUnitId;
        private final MaxAdFormat format;

        Ad(String adUnitId, MaxAdFormat format) {
            this.adUnitId = adUnitId;
            this.format = format;
        }

        @Override
        public String getAdUnitId() {
            return adUnitId;
        }

        @Override
        public MaxAdFormat getFormat() {
            return format;
        }

        @Override
        public String toString() {
            return "MaxAd{" + adUnitId + ", " + format + "}";
        }
    }
}
