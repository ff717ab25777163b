/*
 * Robolectric tests for the game screen. They cover opening it from the main navigation, its
 * signed-out layout, signing in through a GoogleApiClient prepared by the test, the score display
 * that ends at the number of sent stickers, the achievement and leaderboard requests, and the ways
 * back to the signed-out state. Every test gets its activity from game(), so assertions run only
 * after the work queued during setup. The tests share state through the app's PreferenceStore and
 * the static SmileyApplication.isFullVersion, so each test seeds the values it reads before
 * building the activity.
 */
package com.obrara.smileyapplibrary.activities;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.obrara.smileyapplibrary.R;
import com.obrara.smileyapplibrary.SmileyApplication;
import com.obrara.smileyapplibrary.analytics.AnalyticsHelper;
import com.obrara.smileyapplibrary.components.preferences.AppPreferences;
import com.obrara.whatslov.app.AppTest;

import core.lib.utils.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GameTest extends AppTest {

    /**
     * Builds and fully sets up a fresh GameActivity, then calls the inherited idle() before
     * returning. The tests make the same call after each click that changes the layout.
     */
    private GameActivity game() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * A missing id makes findViewById return null and the call throw, so a view absent from the
     * layout fails the test rather than passing silently.
     */
    private static int visibility(GameActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * The signed-out layout is these six views: sign-in button, start-playing title and unsigned
     * image shown; sign-out button, score layout and game buttons gone. It is checked after a
     * failed sign in, after a sign-out result from the leaderboard, and after the sign-out button.
     */
    private static void assertSignedOut(GameActivity activity) {
        assertEquals(View.VISIBLE, visibility(activity, R.id.button_sign_in));
        assertEquals(View.VISIBLE, visibility(activity, R.id.text_start_playing_title));
        assertEquals(View.VISIBLE, visibility(activity, R.id.image_ghost_unsigned));
        assertEquals(View.GONE, visibility(activity, R.id.button_sign_out));
        assertEquals(View.GONE, visibility(activity, R.id.layout_score));
        assertEquals(View.GONE, visibility(activity, R.id.layout_game_buttons));
    }

    /**
     * Compares the displayed text as a string, so the expected score is written as "7", not 7.
     */
    private static String score(GameActivity activity) {
        return ((TextView) activity.findViewById(R.id.text_score)).getText().toString();
    }

    @Test
    public void theScreenOpensSignedOutWithTheNewToWinHint() {
        SmileyActivity main = Robolectric.buildActivity(SmileyActivity.class).setup().get();
        // Opening the navigation item only records the started intent in the shadow; it does not
        // create the activity. That is why a GameActivity is built separately just after.
        main.openNavigationItem(R.id.nav_game);
        assertEquals(GameActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        GameActivity activity = game();
        assertSignedOut(activity);
        assertEquals(View.VISIBLE, visibility(activity, R.id.text_new_to_win_title));

        // Once the dismissal is stored, the hint text is gone. Removing the "new_to_win_dismissed"
        // key then leaves the full-version flag as the only reason the title is hidden on the next
        // build. The static flag stays true after this test.
        AppPreferences.getInstance().setDismissedNewToWin(app());
        assertEquals(View.GONE, visibility(game(), R.id.text_new_to_win_text));
        new PreferenceStore(app()).remove("new_to_win_dismissed");
        SmileyApplication.isFullVersion = true;
        assertEquals(View.GONE, visibility(game(), R.id.text_new_to_win_title));
    }

    @Test
    public void signInFailsWithoutAPlayGamesService() {
        GameActivity activity = game();
        // No sign-in was prepared on the client, so the click must leave the screen exactly as it
        // was.
        activity.findViewById(R.id.button_sign_in).performClick();
        idle();
        assertSignedOut(activity);
    }

    @Test
    public void aSignedInPlayerSeesTheScoreCountUpAndTheGameScreens() {
        new PreferenceStore(app()).putInt("stickers_sent_count", 7);
        // The shown score is seeded at 2 and the sent count at 7. After the delay, the text reads
        // "7" and "score_shown" has been raised to 7.
        new PreferenceStore(app()).putInt("score_shown", 2);
        GameActivity activity = game();
        // Prepares the client so the next connect, started by the sign-in click, succeeds.
        GoogleApiClient.signInNextConnectForTest();
        activity.findViewById(R.id.button_sign_in).performClick();
        idle();
        assertEquals(View.GONE, visibility(activity, R.id.button_sign_in));
        assertEquals(View.VISIBLE, visibility(activity, R.id.layout_score));
        assertEquals(View.VISIBLE, visibility(activity, R.id.layout_game_buttons));
        // Advances the main looper clock by three seconds so that delayed score updates run.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals("7", score(activity));
        assertEquals(7, new PreferenceStore(app()).getInt("score_shown", 0));
        assertEquals("true", AnalyticsHelper.getUserProperties().get("gamer"));

        activity.findViewById(R.id.button_achievements).performClick();
        ShadowActivity.IntentForResult achievements = shadowOf(activity).getNextStartedActivityForResult();
        // The achievements screen uses request code 0 and the players button uses 1. The
        // leaderboard intent carries the id from the leaderboard_ranking string resource.
        assertEquals(0, achievements.requestCode);
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", achievements.intent.getAction());
        activity.findViewById(R.id.button_players).performClick();
        ShadowActivity.IntentForResult leaderboard = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, leaderboard.requestCode);
        assertEquals(activity.getString(R.string.leaderboard_ranking), leaderboard.intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));

        // signed out from the leaderboard screen
        shadowOf(activity).receiveResult(leaderboard.intent, 10001, null);
        // Result code 10001, delivered for the leaderboard request, brings the screen back to
        // signed out once the looper drains.
        idle();
        assertSignedOut(activity);
    }

    @Test
    public void tappingTheScoreReplaysItAndTheSignOutButtonSignsOut() {
        new PreferenceStore(app()).putInt("stickers_sent_count", 3);
        GameActivity activity = game();
        GoogleApiClient.signInNextConnectForTest();
        activity.findViewById(R.id.button_sign_in).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        // Resetting "score_shown" to 0 makes the tap replay the count. The click stores 3 right
        // away, before the animation is idled, while the text reaches "3" only after two more
        // seconds.
        new PreferenceStore(app()).putInt("score_shown", 0);
        activity.findViewById(R.id.text_score).performClick();
        assertEquals(3, new PreferenceStore(app()).getInt("score_shown", 0));
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals("3", score(activity));

        activity.findViewById(R.id.button_sign_out).performClick();
        idle();
        assertSignedOut(activity);
        // After signing out, the sign-in button is enabled again, so the player can retry.
        assertTrue(activity.findViewById(R.id.button_sign_in).isEnabled());
    }
}
