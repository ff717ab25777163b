/* Stand-in for the Facebook Audience Network SDK (not served on Maven Central); only the members this app calls. There is no ad server: loads end in onError ("No fill", 1001) unless a test calls AudienceNetworkAds.fillNextLoadForTest(). */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {
    public NativeAdLayout(Context context) {
        super(context);
    }

    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
