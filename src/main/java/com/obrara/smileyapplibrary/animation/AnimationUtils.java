/*
 * Runs a repeating fade on a view.
 */
package com.obrara.smileyapplibrary.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Small view animations.
 */
public class AnimationUtils {

    /** Fades the view out and in, each blink lasting blinkDuration ms, for about totalDuration ms. */
    public static void blink(View view, int blinkDuration, int totalDuration) {
        AlphaAnimation animation = new AlphaAnimation(1f, 0.1f);
        animation.setDuration(blinkDuration / 2);
        animation.setRepeatMode(Animation.REVERSE);
        // Each run is half a blink. For example, blinkDuration 500 and totalDuration 2000 give
        // runs of 250 ms and 2*2000/500-1 = 7 repeats, which is 8 runs and 2000 ms in all; the
        // inner max avoids a division by zero.
        animation.setRepeatCount(Math.max(1, 2 * totalDuration / Math.max(1, blinkDuration)) - 1);
        view.startAnimation(animation);
    }
}
