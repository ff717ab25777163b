/* Stand-in for Firebase (not served on Maven Central); only the members this app calls. */
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {
    private static FirebaseApp instance;

    private volatile Context applicationContext;

    private FirebaseApp() {
    }

    /** Stores the application context (a later call replaces it) and returns the one instance. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        Context app = context.getApplicationContext();
        instance.applicationContext = app != null ? app : context;
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                    + "Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
