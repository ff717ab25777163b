/*
 * Runs a games screen that switches between a signed-out view (sign-in button, start text and
 * ghost image) and a signed-in view (score, achievements and leaderboard buttons, and sign-out).
 * updateSignInViews is the one place that sets those visibilities. It runs on resume, on session
 * start and refresh, after sign-out, and after a reconnect-required result. It remembers the state
 * it last built in lastSignedIn, so a change can be faded in. When a session starts, the current
 * score is shown and, if it differs from the best score, counted up to the best score a second
 * later.
 */
package com.obrara.smileyapplibrary.activities;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.SignInButton;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.obrara.smileyapplibrary.R;
import com.obrara.smileyapplibrary.components.preferences.AppPreferences;
import com.obrara.smileyapplibrary.game.GameScores;

public class GameActivity extends NavigationDrawerActivity {

    private SignInButton signInButton;
    private TextView startTitleText, startDescText;
    private Button signOutButton;
    private TextView scoreText;
    private LinearLayout scoreLayout, gameButtonsLayout;
    private ImageView ghostImage;

    /**
     * Null until updateSignInViews first runs, so the first run never animates; after that it
     * holds the sign-in state the views were last built for.
     */
    private Boolean lastSignedIn = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.initActivity(savedInstanceState, !isFullScreen());
        setContentLayout(R.layout.activity_game_layout, R.string.play);

        signInButton = findViewById(R.id.button_sign_in);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-in is attempted only from Gingerbread on; older devices get a toast and no
                // sign-in call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    signIn();
                } else {
                    Toast.makeText(GameActivity.this, "Sorry, too old device, incompatible with Google Play Services ;-)", Toast.LENGTH_LONG).show();
                }
            }
        });

        signOutButton = findViewById(R.id.button_sign_out);
        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signOut();
                // Rebuilds the views right after signing out so the layout follows the new state.
                updateSignInViews();
            }
        });

        startTitleText = findViewById(R.id.text_start_playing_title);
        startDescText = findViewById(R.id.text_start_playing_desc);

        scoreText = findViewById(R.id.text_score);
        scoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the score replays the count from 0 up to the best score.
                animateScore(0, GameScores.getBestScore());
            }
        });
        scoreLayout = findViewById(R.id.layout_score);

        gameButtonsLayout = findViewById(R.id.layout_game_buttons);

        findViewById(R.id.button_achievements).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 marks the achievements screen; onActivityResult matches on it.
                startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), 0);
            }
        });

        findViewById(R.id.button_players).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 marks the leaderboard screen; onActivityResult matches on it.
                startActivityForResult(
                        Games.Leaderboards.getLeaderboardIntent(
                                getApiClient(),
                                getString(R.string.leaderboard_ranking)),
                        1);
            }
        });

        ghostImage = findViewById(R.id.image_ghost_unsigned);

        // new to win
        TextView title = findViewById(R.id.text_new_to_win_title);
        TextView text = findViewById(R.id.text_new_to_win_text);

        // The "new to win" title and text share one rule: hidden for premium users or once the
        // user has dismissed it, visible otherwise.
        title.setVisibility(premium || AppPreferences.getInstance().hasDismissedNewToWin(this) ? View.GONE : View.VISIBLE);
        text.setVisibility(premium || AppPreferences.getInstance().hasDismissedNewToWin(this) ? View.GONE : View.VISIBLE);
    }


    @Override
    protected int getNavigationId() {
        return R.id.nav_game;
    }

    /**
     * Shows the current score at once; if it differs from the best, the count runs from score to
     * best after 1000 ms, e.g. score 12 and best 40 counts 12 up to 40, otherwise the best is
     * written directly.
     */
    private void updateScoreText() {
        scoreText.setText("" + GameScores.getScore());

        if (GameScores.getScore() != GameScores.getBestScore()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateScore(GameScores.getScore(), GameScores.getBestScore());
                }
            }, 1000);

        } else {
            scoreText.setText("" + GameScores.getBestScore());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateSignInViews();
    }

    @Override
    public void onStartSession() {
        super.onStartSession();
        updateSignInViews();
        updateScoreText();

        sendScreenView();
        analytics.set("gamer", "true");
    }

    private void updateSignInViews() {
        if (lastSignedIn != null) {
            // A state change since the last run hides the content on Lollipop and later, so the
            // swapped layout can be faded in below rather than popping.
            if (isSignedIn() != lastSignedIn) {
                // animate!
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    contentView.setVisibility(View.INVISIBLE);
                }
            }
        }

        signInButton.setVisibility(isSignedIn() ? View.GONE : View.VISIBLE);
        signOutButton.setVisibility(isSignedIn() ? View.VISIBLE : View.GONE);

        startTitleText.setVisibility(isSignedIn() ? View.GONE : View.VISIBLE);
        startDescText.setVisibility(isSignedIn() ? View.GONE : View.VISIBLE);

        scoreLayout.setVisibility(isSignedIn() ? View.VISIBLE : View.GONE);
        gameButtonsLayout.setVisibility(isSignedIn() ? View.VISIBLE : View.GONE);

        ghostImage.setVisibility(isSignedIn() ? View.GONE : View.VISIBLE);

        // Same condition as the hiding step above, so the fade-in runs only where the content was
        // made invisible; post delays it until after the visibility changes are applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && lastSignedIn != null && lastSignedIn != isSignedIn()) {
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        fadeIn(contentView, 1000);
                    } catch (Exception e) { // in case we have some issue on showing the animation
                        // If the fade fails, the content is made visible directly so it cannot
                        // stay invisible.
                        contentView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        // Recorded after the views are built so the next call compares against the state now
        // shown.
        lastSignedIn = isSignedIn();
    }

    @Override
    protected boolean isSignedIn() {
        return super.isSignedIn();
    }

    @Override
    public void onRefreshSession() {
        updateSignInViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // signed out from the achievements or leaderboard screen
        if ((requestCode == 0 ||
                requestCode == 1)
                && resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {

            signInHelper.signOut();
            updateSignInViews();
        } else {
            // Any result other than a reconnect-required from request codes 0 or 1 is passed to
            // the sign-in helper.
            signInHelper.handleActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Counts the score text from one value to another over 1000 ms with a decelerating curve,
     * writing the animated value on each frame.
     */
    private void animateScore(int from, int to) {
        ValueAnimator animator = new ValueAnimator();
        animator.setInterpolator(new DecelerateInterpolator(1f));
        animator.setObjectValues(from, to);
        animator.setDuration(1000);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The cast relies on the animated values being the two Integer objects given to
                // setObjectValues.
                scoreText.setText("" + (int) animation.getAnimatedValue());
            }
        });
        animator.start();
        // The score is marked shown as soon as the animation starts, not when it ends.
        GameScores.markScoreShown(this);
    }
}
