/* Stand-in for the Google Mobile Ads SDK (not served on Maven Central); only the members this app calls. There is no ad server: loads end in their failure callback ("no fill") unless a test calls MobileAds.fillNextLoadForTest(). */
package com.google.ads.mediation.admob;

/** Only used as the key for AdRequest network extras. */
public final class AdMobAdapter {
}
