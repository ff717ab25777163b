/* Stand-in for the Google Mobile Ads SDK (not served on Maven Central); only the members this app calls. There is no ad server: loads end in their failure callback ("no fill") unless a test calls MobileAds.fillNextLoadForTest(). */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int widthDp, int heightDp) {
        this.width = widthDp;
        this.height = heightDp;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        // The height comes from fixed width bands and ignores the device, unlike the SDK. For
        // example, 360 gives 50 and 600 gives 60.
        int height = widthDp < 400 ? 50 : widthDp < 720 ? 60 : 90;
        return new AdSize(widthDp, height);
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
