/*
 * Keeps one process-wide banner view with a validity flag, plus a separate exit banner. Ad
 * managers store the banner with setBanner, mark it valid with setBannerValid once it loads, and
 * drop it with clearBanner when it fails. A screen calls isAttachedTo and detachBanner before
 * moving the view into its own container.
 */
package com.obrara.smileyapplibrary.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Keeps the banner view between screens so a loaded banner is moved rather than loaded again,
 * and the exit banner once it has loaded.
 */
public class AdBannerCache {

    private static final AdBannerCache instance = new AdBannerCache();

    private View banner;
    private boolean bannerValid;
    private View exitBanner;

    public static AdBannerCache getInstance() {
        return instance;
    }

    public View getBanner() {
        return banner;
    }

    /** Caches a banner; it is valid once it has loaded. */
    public void setBanner(View banner, boolean valid) {
        this.banner = banner;
        this.bannerValid = valid;
    }

    public void setBannerValid(boolean valid) {
        this.bannerValid = valid;
    }

    public boolean isBannerValid() {
        // Valid needs both a stored view and the flag; the flag alone, set while no banner is
        // stored, still reads false.
        return banner != null && bannerValid;
    }

    public boolean isAttachedTo(ViewGroup container) {
        return banner != null && banner.getParent() == container;
    }

    public void detachBanner() {
        // Only unhooks the view from its parent; the reference and the flag stay, so the same view
        // can go into another container.
        if (banner != null) {
            ViewParent parent = banner.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(banner);
            }
        }
    }

    public void clearBanner() {
        detachBanner();
        banner = null;
        bannerValid = false;
    }

    public View getExitBanner() {
        return exitBanner;
    }

    public void setExitBanner(View exitBanner) {
        this.exitBanner = exitBanner;
    }
}
