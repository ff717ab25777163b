/*
 * Subclasses load banners and call back here. onBannerLoaded marks the cached banner valid and
 * resets the request count; onBannerFailed clears the cache and puts the premium view in the
 * container. Both end loading and report to the callback. Event tracking goes through the
 * activity, and every step that needs the activity is skipped when it is null.
 */
package com.obrara.smileyapplibrary.monetization.core;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.obrara.smileyapplibrary.activities.SmileyAppActivity;
import com.obrara.smileyapplibrary.ads.AdsManager;
import com.obrara.smileyapplibrary.analytics.AdEvent;
import com.obrara.smileyapplibrary.dialog.AdBannerCache;

import core.lib.utils.AdCallback;

/**
 * Shared part of the banner managers: the loading state, what happens when a banner loads or
 * fails, the in-house banner (the premium offer) and the event tracking.
 */
public abstract class BaseAdManager {

    protected SmileyAppActivity activity;
    protected boolean loading;
    protected long loadStartedAt;

    public BaseAdManager(SmileyAppActivity activity) {
        this.activity = activity;
    }

    public abstract void displayOrLoadBanner(SmileyAppActivity activity, ViewGroup bannerTarget, boolean load, AdCallback callback);

    /**
     * Only clears the loading flag; the activity reference is kept.
     */
    public void onDestroy() {
        loading = false;
    }

    /** The cached banner is valid from now on; requests count again from zero. */
    protected void onBannerLoaded(boolean adaptive, AdCallback callback) {
        loading = false;
        AdBannerCache.getInstance().setBannerValid(true);
        AdsManager.resetRequestCount();
        trackBannerEvent(AdEvent.AD_LOADED, adaptive);
        if (callback != null) {
            callback.onComplete(true);
        }
    }

    /**
     * A failed banner is dropped from the cache and counted as a monetization failure (the 21st
     * switches the SDK); the in-house banner takes its place.
     */
    protected void onBannerFailed(ViewGroup container, boolean adaptive, AdCallback callback) {
        loading = false;
        // Clearing also detaches the failed view from its parent before forgetting it, so it
        // cannot be reused as valid.
        AdBannerCache.getInstance().clearBanner();
        trackBannerEvent(AdEvent.AD_FAILED, adaptive);
        if (activity != null) {
            AdsManager.onMonetizationFailure(activity);
            showInHouseBanner(container);
        }
        if (callback != null) {
            // As in onBannerLoaded, the callback receives true, so its argument does not tell a
            // failure from a load.
            callback.onComplete(true);
        }
    }

    protected void onBannerDisplayed() {
        // Always tracked with adaptive set to false, whatever banner is shown.
        trackBannerEvent(AdEvent.AD_DISPLAYED, false);
    }

    protected void trackBannerEvent(AdEvent event, boolean adaptive) {
        if (activity != null) {
            // The adaptive flag picks which banner type AdsManager reports with the event.
            activity.trackAdEvent(event, AdsManager.getBannerType(adaptive));
        }
    }

    protected void trackExitBannerEvent(AdEvent event) {
        if (activity != null) {
            activity.trackAdEvent(event, AdsManager.getExitBannerType());
        }
    }

    /** The app's own banner: the premium offer. */
    protected void showInHouseBanner(ViewGroup container) {
        if (container == null || activity == null) {
            return;
        }
        loading = false;
        addBannerView(container, activity.createPremiumAdView());
    }

    protected void prepareBannerContainer(ViewGroup container) {
        container.removeAllViews();
        container.setVisibility(View.VISIBLE);
    }

    protected void addBannerView(ViewGroup container, View view) {
        // A view can have only one parent: Android throws IllegalStateException when a view that
        // still has one is added elsewhere, so it is detached first.
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        // Emptying the container first leaves the new view as its only child.
        container.removeAllViews();
        container.addView(view);
        container.setVisibility(View.VISIBLE);
    }
}
