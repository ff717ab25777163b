/*
 * Holds no state of its own: each call opens a PreferenceStore on the given context, and the
 * dismissal flag, once set, is never cleared here.
 */
package com.obrara.smileyapplibrary.components.preferences;

import android.content.Context;

import core.lib.utils.PreferenceStore;

/**
 * Preferences about the game screen.
 */
public class AppPreferences {

    private static final AppPreferences instance = new AppPreferences();

    public static AppPreferences getInstance() {
        return instance;
    }

    public boolean hasDismissedNewToWin(Context context) {
        return new PreferenceStore(context).getBoolean("new_to_win_dismissed");
    }

    public void setDismissedNewToWin(Context context) {
        new PreferenceStore(context).putBoolean("new_to_win_dismissed", true);
    }
}
