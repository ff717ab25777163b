/*
 * Stores the answer as a ConsentStatus name in preferences and reports it as a ConsentAnswer:
 * agree gives YES and APPROVAL_SURELY, disagree gives NO and REFUSAL_SURELY. A cancelled dialog
 * stores nothing, so the earlier status stays.
 */
package com.obrara.smileyapplibrary.consent;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.obrara.smileyapplibrary.R;
import com.obrara.smileyapplibrary.analytics.ConsentAnswer;
import com.obrara.smileyapplibrary.callbacks.ConsentCallback;

import core.lib.utils.ActivityUtils;
import core.lib.utils.PreferenceStore;

/**
 * The user's consent to personalised ads and analytics, asked with a plain agree / disagree
 * dialog.
 */
public class ConsentManager {

    public enum ConsentStatus {
        UNKNOWN,
        YES,
        NO
    }

    public static ConsentStatus getConsentStatus(Context context) {
        String status = new PreferenceStore(context).getString("consent_status");
        try {
            // An empty value, or a name that matches no constant such as one stored before a
            // rename, reads as UNKNOWN.
            return status.isEmpty() ? ConsentStatus.UNKNOWN : ConsentStatus.valueOf(status);
        } catch (IllegalArgumentException e) {
            return ConsentStatus.UNKNOWN;
        }
    }

    public static void setConsentStatus(Context context, ConsentStatus status) {
        // Stored by name so that valueOf reads it back; renaming a constant turns stored answers
        // into UNKNOWN.
        new PreferenceStore(context).putString("consent_status", status.name());
    }

    public static boolean hasUserConsent(Context context) {
        // UNKNOWN counts as no consent.
        return getConsentStatus(context) == ConsentStatus.YES;
    }

    /** Asks the user; the answer is kept and reported, a closed form reports no answer. */
    public static void showConsentForm(Activity activity, ConsentCallback callback, boolean fromSettings) {
        // Nothing is stored when the form cannot be shown.
        if (ActivityUtils.isActivityInvalid(activity)) {
            callback.onError("The consent form cannot be shown now.");
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.consent_title)
                .setMessage(R.string.consent_message)
                .setPositiveButton(R.string.consent_agree, (dialog, which) -> {
                    // Stored before the callback, so the callback already sees the new status.
                    setConsentStatus(activity, ConsentStatus.YES);
                    callback.onConsentResult(ConsentAnswer.APPROVAL_SURELY);
                })
                .setNegativeButton(R.string.consent_disagree, (dialog, which) -> {
                    setConsentStatus(activity, ConsentStatus.NO);
                    callback.onConsentResult(ConsentAnswer.REFUSAL_SURELY);
                })
                .setOnCancelListener(dialog -> callback.onConsentResult(ConsentAnswer.NO_ANSWER))
                .show();
    }
}
