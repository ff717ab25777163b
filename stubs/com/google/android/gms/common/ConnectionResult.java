/* Stand-in for Google Play Games sign-in (Google Play services, not served on Maven Central); only the members this app calls. There is no Play Games service: connect() fails with SERVICE_MISSING unless a test calls GoogleApiClient.signInNextConnectForTest(). */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SERVICE_MISSING = 1;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** Always false: there is nothing that could resolve the error. */
    public boolean hasResolution() {
        return false;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
