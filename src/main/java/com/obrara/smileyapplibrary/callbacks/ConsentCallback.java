/*
 * onError comes only when the activity cannot show the form; a cancel reports NO_ANSWER.
 */
package com.obrara.smileyapplibrary.callbacks;

import com.obrara.smileyapplibrary.analytics.ConsentAnswer;

/**
 * Answer of the consent form.
 */
public interface ConsentCallback {

    void onError(String error);

    void onConsentResult(ConsentAnswer answer);
}
