package com.obrara.smileyapplibrary;

import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * Starts the services the application uses (Firebase, for the remote configuration).
 */
public class ApplicationSetup {

    public static void initialize(Context context, boolean debug) {
        FirebaseApp.initializeApp(context);
        if (debug) {
            SmileyApplication.debugMode = true;
        }
    }
}
