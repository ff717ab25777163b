/*
 * Grants the multiple selection reward and counts its shares under
 * "share_rewards_multiple_selection_count", besides the two counters every share reward
 * increments.
 */
package com.obrara.smileyapplibrary.services;

/**
 * Share reward of multiple selection.
 */
public class ChooserIntentShareAppLinkMultipleSelectionReceiver extends ShareRewardReceiver {

    @Override
    protected String getRewardKey() {
        return "reward_share_app_multiple_selection";
    }

    @Override
    protected String getShareCounterKey() {
        return "share_rewards_multiple_selection_count";
    }
}
