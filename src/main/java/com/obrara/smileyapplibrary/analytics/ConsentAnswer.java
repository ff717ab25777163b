/*
 * Reported by ConsentManager's form; AnalyticsHelper stops counting events only on REFUSAL_SURELY.
 */
package com.obrara.smileyapplibrary.analytics;

/**
 * The answer of the consent form: no answer yet, a clear refusal or a clear approval.
 */
public enum ConsentAnswer {
    NO_ANSWER,
    REFUSAL_SURELY,
    APPROVAL_SURELY
}
