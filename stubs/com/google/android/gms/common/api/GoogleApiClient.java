/* Stand-in for Google Play Games sign-in (Google Play services, not served on Maven Central); only the members this app calls. There is no Play Games service: connect() fails with SERVICE_MISSING unless a test calls GoogleApiClient.signInNextConnectForTest(). */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static boolean signInNextConnect;

    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        this.callbacks = new ArrayList<>(builder.callbacks);
        this.failedListeners = new ArrayList<>(builder.failedListeners);
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        /**
         * The context is ignored; the real builder keeps it to bind to Google Play services.
         */
        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    /** Fails with SERVICE_MISSING unless a test called signInNextConnectForTest(). */
    public void connect() {
        // Unlike the real client, which does nothing while already connected or connecting, every
        // call here posts a fresh result to every listener.
        boolean signIn = takeSignIn();
        MAIN.post(() -> {
            if (signIn) {
                connected = true;
                for (ConnectionCallbacks c : callbacks) {
                    c.onConnected(null);
                }
            } else {
                ConnectionResult result = new ConnectionResult(ConnectionResult.SERVICE_MISSING);
                for (OnConnectionFailedListener l : failedListeners) {
                    l.onConnectionFailed(result);
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Test only: the next connect() (one call, any client) signs in and connects. */
    public static synchronized void signInNextConnectForTest() {
        signInNextConnect = true;
    }

    /** Test only: clears the hook set by {@link #signInNextConnectForTest()}. */
    public static synchronized void resetForTest() {
        signInNextConnect = false;
    }

    private static synchronized boolean takeSignIn() {
        boolean signIn = signInNextConnect;
        signInNextConnect = false;
        return signIn;
    }
}
