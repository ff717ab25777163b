/*
 * Wraps a GoogleApiClient whose callbacks are this object. A successful connection calls
 * onStartSession, while a suspension, a failed connection, a declined sign-in screen or a sign-out
 * calls onRefreshSession. The signed-in state is simply the client's connected state; nothing is
 * stored apart from it.
 */
package com.obrara.smileyapplibrary.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Signs the player in to Play Games and tells the screen when a session starts (onStartSession)
 * or when the sign-in state changed without one (onRefreshSession).
 */
public class GameSignInHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public interface Listener {
        void onStartSession();

        void onRefreshSession();
    }

    private final GoogleApiClient apiClient;
    private final Listener listener;

    public GameSignInHelper(Context context, Listener listener) {
        this.listener = listener;
        apiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    public void beginUserInitiatedSignIn() {
        // Does nothing when already connected; the outcome arrives later through onConnected or
        // onConnectionFailed.
        if (!apiClient.isConnected()) {
            apiClient.connect();
        }
    }

    public void signOut() {
        if (apiClient.isConnected()) {
            apiClient.disconnect();
        }
        // Notifies even when no connection existed, so the screen refreshes its state either way.
        listener.onRefreshSession();
    }

    public boolean isSignedIn() {
        return apiClient.isConnected();
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    /** A sign-in screen came back: an accepted sign-in connects again. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code decides; requestCode and data are not read.
        if (resultCode == Activity.RESULT_OK) {
            beginUserInitiatedSignIn();
        } else {
            listener.onRefreshSession();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        listener.onStartSession();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        listener.onRefreshSession();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        listener.onRefreshSession();
    }
}
