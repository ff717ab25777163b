/* Stand-in for the Facebook Audience Network SDK (not served on Maven Central); only the members this app calls. There is no ad server: loads end in onError ("No fill", 1001) unless a test calls AudienceNetworkAds.fillNextLoadForTest(). */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeAdBase implements Ad {
    private final String placementId;
    private NativeAdListener listener;
    private boolean loaded;
    private boolean destroyed;
    private final List<View> registeredViews = new ArrayList<>();

    public enum MediaCacheFlag {
        NONE,
        ALL
    }

    public interface NativeLoadAdConfig {
    }

    public interface NativeAdLoadConfigBuilder {
        NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener);

        NativeAdLoadConfigBuilder withMediaCacheFlag(MediaCacheFlag flag);

        NativeLoadAdConfig build();
    }

    public NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public boolean isAdInvalidated() {
        // Only destroy() invalidates the ad here, while the SDK also invalidates an ad once it has
        // expired.
        return destroyed;
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new ConfigBuilder();
    }

    /** Fails with onError(1001 "No fill") unless a test called AudienceNetworkAds.fillNextLoadForTest(). */
    public void loadAd(NativeLoadAdConfig config) {
        NativeAdListener l = config instanceof Config ? ((Config) config).listener : null;
        listener = l;
        boolean fill = AudienceNetworkAds.takeFill();
        AudienceNetworkAds.post(() -> {
            if (destroyed) {
                return;
            }
            if (fill) {
                loaded = true;
                if (l != null) {
                    l.onAdLoaded(this);
                    l.onMediaDownloaded(this);
                }
            } else if (l != null) {
                l.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void unregisterView() {
        for (View view : registeredViews) {
            view.setOnClickListener(null);
        }
        registeredViews.clear();
    }

    /**
     * The assets are fixed text rather than server content, and the advertiser name is the
     * placement id.
     */
    public String getAdvertiserName() {
        return loaded ? placementId : null;
    }

    public String getAdBodyText() {
        return loaded ? "Stand-in native ad" : null;
    }

    public boolean hasCallToAction() {
        return loaded;
    }

    public String getAdCallToAction() {
        return loaded ? "Open" : null;
    }

    /**
     * Always the English word, whereas the SDK gives a localized label.
     */
    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    @Override
    public void destroy() {
        unregisterView();
        destroyed = true;
        loaded = false;
        listener = null;
    }

    /** Remembers the views; a click on one reports onAdClicked. */
    void registerClickViews(List<View> views) {
        unregisterView();
        for (View view : views) {
            if (view == null) {
                continue;
            }
            registeredViews.add(view);
            view.setOnClickListener(v -> AudienceNetworkAds.post(() -> {
                NativeAdListener l = listener;
                if (l != null && !destroyed) {
                    l.onAdClicked(this);
                }
            }));
        }
    }

    private static final class Config implements NativeLoadAdConfig {
        private final NativeAdListener listener;

        private Config(NativeAdListener listener) {
            this.listener = listener;
        }
    }

    private static final class ConfigBuilder implements NativeAdLoadConfigBuilder {
        private NativeAdListener listener;

        @Override
        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public NativeAdLoadConfigBuilder withMediaCacheFlag(MediaCacheFlag flag) {
            return this;
        }

        @Override
        public NativeLoadAdConfig build() {
            return new Config(listener);
        }
    }
}
