/*
 * Reads the stored full-version flag into a new MigrationResult, giving false when it was never
 * stored. The preferences are only read here; nothing is written or cleared.
 */
package com.obrara.smileyapplibrary.migration;

import android.content.Context;

import core.lib.utils.PreferenceStore;

/**
 * Runs once on the first start of a version that has the migration: the full-version flag that
 * an earlier version stored ("key_w_f") is carried over until billing reports the purchases.
 */
public class MigrationHelper {

    public MigrationResult migrate(Context context) {
        MigrationResult result = new MigrationResult();
        result.fullVersion = new PreferenceStore(context).getBoolean("key_w_f", false);
        return result;
    }
}
