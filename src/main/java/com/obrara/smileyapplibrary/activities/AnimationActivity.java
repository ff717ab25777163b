package com.obrara.smileyapplibrary.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.ScaleAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.obrara.smileyapplibrary.AnimationKind;
import com.obrara.smileyapplibrary.R;

/**
 * A full-screen greeting (Christmas, New Year), chosen by the "animationType" extra (the ordinal
 * of AnimationKind.Animation). It closes when tapped or after a few seconds.
 */
public class AnimationActivity extends BaseActivity {

    static final long DURATION_MS = 4000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initActivity(savedInstanceState, false);
        setContentLayout(R.layout.activity_animation, R.string.app_name);
        AnimationKind.Animation[] animations = AnimationKind.Animation.values();
        int type = getIntent().getIntExtra("animationType", 0);
        AnimationKind.Animation animation = animations[type >= 0 && type < animations.length ? type : 0];

        TextView text = findViewById(R.id.text_animation);
        text.setText(animation == AnimationKind.Animation.HAPPY_NEW_YEAR ? R.string.happy_new_year : R.string.merry_christmas);
        ScaleAnimation scale = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(1000);
        text.startAnimation(scale);
        findViewById(R.id.layout_animation).setOnClickListener(v -> finish());
        handler.postDelayed(this::finish, DURATION_MS);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
