/*
 * Grants the WA pack reward and counts its shares under its own counter key, besides the two
 * counters every share reward increments.
 */
package com.obrara.smileyapplibrary.services;

/**
 * Share reward of the lock of a WhatsApp pack.
 */
public class ChooserIntentShareAppLinkWAPackReceiver extends ShareRewardReceiver {

    @Override
    protected String getRewardKey() {
        return "reward_share_app_wa_pack";
    }

    @Override
    protected String getShareCounterKey() {
        return "share_rewards_add_whatsapp_count";
    }
}
