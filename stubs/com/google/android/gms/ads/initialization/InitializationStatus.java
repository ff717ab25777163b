/* Stand-in for the Google Mobile Ads SDK (not served on Maven Central); only the members this app calls. There is no ad server: loads end in their failure callback ("no fill") unless a test calls MobileAds.fillNextLoadForTest(). */
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
