package com.obrara.smileyapplibrary.callbacks;

import com.obrara.smileyapplibrary.analytics.ConsentFormError;

/**
 * Answer of the consent form.
 */
public interface ConsentCallback {

    void onError(String error);

    void onConsentResult(ConsentFormError error);
}
