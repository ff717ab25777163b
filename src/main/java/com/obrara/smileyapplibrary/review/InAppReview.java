/*
 * Wraps the Play in-app review flow in a process-wide singleton that keeps the ReviewManager and a
 * prefetched ReviewInfo. requestReviewInfo must finish successfully before launchReviewFlow can
 * show anything; otherwise the callback gets false right away. shouldAskForReview decides from the
 * launch count and a stored flag that launchReviewFlow sets after the flow ends.
 */
package com.obrara.smileyapplibrary.review;

import android.app.Activity;
import android.content.Context;

import core.lib.utils.PreferenceStore;
import core.lib.utils.AdCallback;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

public class InAppReview {
    private static InAppReview instance;
    private ReviewManager reviewManager = null;
    private ReviewInfo reviewInfo = null;

    public static synchronized InAppReview getInstance() {
        if (instance == null) {
            instance = new InAppReview();
        }
        return instance;
    }

    public void requestReviewInfo(Context context) {
        reviewManager = ReviewManagerFactory.create(context);
        // reviewInfo stays null if this request fails, which makes launchReviewFlow report false.
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                reviewInfo = task.getResult();
            }
        });
    }

    public boolean shouldAskForReview(Context context, int launchCount) {
        PreferenceStore preferences = new PreferenceStore(context);
        // Before the flag is set, any count of 6 or more qualifies. After that, only multiples of
        // 21 do, such as 21 or 42. A count of 0 also qualifies, since 0 % 21 is 0.
        return (!preferences.getBoolean("first_in_app_review_done") && launchCount >= 6)
                || launchCount % 21 == 0;
    }

    public void launchReviewFlow(final Activity context, final AdCallback callback) {
        if (reviewManager == null || reviewInfo == null) {
            if (callback != null) callback.onComplete(false);
            return;
        }

        Task<Void> flow = reviewManager.launchReviewFlow(context, reviewInfo);
        // This runs whether the flow succeeded or not, so the flag is stored and the callback gets
        // true in both cases.
        flow.addOnCompleteListener(task -> {
            PreferenceStore preferences = new PreferenceStore(context);
            preferences.putBoolean("first_in_app_review_done", true);

            if (callback != null) callback.onComplete(true);
        });
    }
}
