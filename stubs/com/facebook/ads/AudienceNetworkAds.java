/* Stand-in for the Facebook Audience Network SDK (not served on Maven Central); only the members this app calls. There is no ad server: loads end in onError ("No fill", 1001) unless a test calls AudienceNetworkAds.fillNextLoadForTest(). */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AudienceNetworkAds {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static boolean initialized;
    private static boolean fillNextLoad;

    private AudienceNetworkAds() {
    }

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public interface InitResult {
        boolean isSuccess();

        String getMessage();
    }

    public static synchronized boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    public static final class InitSettingsBuilder {
        private InitListener listener;

        private InitSettingsBuilder() {
        }

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Marks the SDK initialized at once and always reports success on the main thread. The SDK
         * initializes asynchronously and can report failure.
         */
        public void initialize() {
            synchronized (AudienceNetworkAds.class) {
                initialized = true;
            }
            InitListener l = listener;
            if (l != null) {
                post(() -> l.onInitialized(new InitResult() {
                    @Override
                    public boolean isSuccess() {
                        return true;
                    }

                    @Override
                    public String getMessage() {
                        return "stand-in, no ad server";
                    }
                }));
            }
        }
    }

    /** Test only: the next NativeAd load (one load) succeeds. */
    public static synchronized void fillNextLoadForTest() {
        fillNextLoad = true;
    }

    /** Test only: clears the hook set by {@link #fillNextLoadForTest()}. */
    public static synchronized void resetForTest() {
        fillNextLoad = false;
    }

    static synchronized boolean takeFill() {
        boolean fill = fillNextLoad;
        fillNextLoad = false;
        return fill;
    }

    static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
