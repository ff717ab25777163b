/*
 * A base broadcast receiver for share rewards. A subclass only names its reward flag and an
 * optional counter key. onReceive sets the flag, bumps the shared counters and logs which app the
 * chooser picked. Every value is read from and written to preferences on each receive, so the
 * counts carry over from one broadcast to the next.
 */
package com.obrara.smileyapplibrary.services;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.obrara.smileyapplibrary.analytics.AnalyticsHelper;

import core.lib.utils.PreferenceStore;

/**
 * Receives the app the user chose to share the app with, and grants the reward of the lock dialog
 * that asked for the share.
 */
public abstract class ShareRewardReceiver extends BroadcastReceiver {

    /** The preference flag the reward sets. */
    protected abstract String getRewardKey();

    /** The counter of the shares for that reward, or null. */
    protected abstract String getShareCounterKey();

    @Override
    public void onReceive(Context context, Intent intent) {
        PreferenceStore preferences = new PreferenceStore(context);
        preferences.putBoolean(getRewardKey(), true);
        increment(preferences, "share_rewards_count");
        // Every reward bumps both shared counters. After one locked category share and one gallery
        // share, each shared counter reads 2 while the gallery counter reads 1.
        increment(preferences, "share_rewards_multiple_count");
        if (getShareCounterKey() != null) {
            increment(preferences, getShareCounterKey());
        }
        // The chosen component is absent when the chooser doesn't report it, and the event then
        // logs "unknown".
        ComponentName chosen = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        AnalyticsHelper.logEvent(context, "reward", getRewardKey(), chosen != null ? chosen.getPackageName() : "unknown", null);
    }

    private static void increment(PreferenceStore preferences, String key) {
        // A key that was never stored starts from 0, so the first share stores 1.
        preferences.putInt(key, preferences.getInt(key, 0) + 1);
    }
}
