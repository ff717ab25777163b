/*
 * Reads and writes the purchased flag under the key "store_premium_purchased". Each call opens its
 * own PreferenceStore, so load and save share nothing but that key.
 */
package com.obrara.smileyapplibrary.premium;

import android.content.Context;

import core.lib.utils.PreferenceStore;

/**
 * Keeps the store screen's premium state between two starts.
 */
public class PremiumStore {

    public static class State {
        public boolean purchased;
    }

    public State load(Context context) {
        State state = new State();
        state.purchased = new PreferenceStore(context).getBoolean("store_premium_purchased");
        return state;
    }

    public void save(Context context, State state) {
        new PreferenceStore(context).putBoolean("store_premium_purchased", state.purchased);
    }
}
