package com.obrara.whatslov.app;

import com.obrara.smileyapplibrary.service.BaseAccessibilityService;

/**
 * App-specific service; all of its behaviour comes from BaseAccessibilityService.
 */
public class WhatsLovAccessibilityService extends BaseAccessibilityService {

    // Class name of this service, relative to the app package
    public static String getServiceClassName() {

        return ".WhatsLovAccessibilityService";
    }
}
