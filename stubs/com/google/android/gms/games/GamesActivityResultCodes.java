/* Stand-in for Google Play Games sign-in (Google Play services, not served on Maven Central); only the members this app calls. There is no Play Games service: connect() fails with SERVICE_MISSING unless a test calls GoogleApiClient.signInNextConnectForTest(). */
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    public static final int RESULT_RECONNECT_REQUIRED = 10001;

    private GamesActivityResultCodes() {
    }
}
