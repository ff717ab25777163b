/*
 * Holds static score state that load fills from preferences; load must run first, or both values
 * read 0. The shown score is capped at the best score, so a stored 120 with 100 stickers sent
 * reads 100.
 */
package com.obrara.smileyapplibrary.game;

import android.content.Context;

import core.lib.utils.PreferenceStore;

/**
 * The player's score: the best score is the number of stickers sent; the score is the value
 * shown last time, from which the screen counts up to the best score.
 */
public class GameScores {

    private static int score;
    private static int bestScore;

    public static void load(Context context) {
        PreferenceStore preferences = new PreferenceStore(context);
        bestScore = preferences.getInt("stickers_sent_count", 0);
        score = Math.min(preferences.getInt("score_shown", 0), bestScore);
    }

    public static int getScore() {
        return score;
    }

    public static int getBestScore() {
        return bestScore;
    }

    /** The best score was shown: next time the count starts from it. */
    public static void markScoreShown(Context context) {
        // Memory and storage get the same value, so the next load starts the count at the best
        // score.
        score = bestScore;
        new PreferenceStore(context).putInt("score_shown", bestScore);
    }
}
