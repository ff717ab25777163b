/*
 * Stores and reads the user's storage choice as the boolean "storage_allowed" in PreferenceStore,
 * making a new store on each call, so the two methods share only the key.
 */
package com.obrara.smileyapplibrary.utils;

import android.content.Context;

import core.lib.utils.PreferenceStore;

/**
 * Remembers whether the user allowed the app to use the storage.
 */
public class PermissionHelper {

    public static void setStorageAllowed(Context context, boolean allowed) {
        new PreferenceStore(context).putBoolean("storage_allowed", allowed);
    }

    public static boolean isStorageAllowed(Context context) {
        return new PreferenceStore(context).getBoolean("storage_allowed");
    }
}
