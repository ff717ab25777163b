/* Stand-in for Google Play Games sign-in (Google Play services, not served on Maven Central); only the members this app calls. There is no Play Games service: connect() fails with SERVICE_MISSING unless a test calls GoogleApiClient.signInNextConnectForTest(). */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
    public static final Achievements Achievements = client -> {
        requireConnected(client);
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    };

    public static final Leaderboards Leaderboards = (client, leaderboardId) -> {
        requireConnected(client);
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                .putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
    };

    private Games() {
    }

    public interface Achievements {
        /** Throws IllegalStateException if the client is not connected. */
        Intent getAchievementsIntent(GoogleApiClient client);
    }

    public interface Leaderboards {
        /** Throws IllegalStateException if the client is not connected. */
        Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId);
    }

    private static void requireConnected(GoogleApiClient client) {
        if (client == null || !client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }
}
