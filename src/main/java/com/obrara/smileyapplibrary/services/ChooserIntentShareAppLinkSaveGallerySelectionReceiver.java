/*
 * Grants the save to gallery reward and counts its shares under
 * "share_rewards_save_gallery_count", besides the two counters every share reward increments.
 */
package com.obrara.smileyapplibrary.services;

/**
 * Share reward of save to gallery.
 */
public class ChooserIntentShareAppLinkSaveGallerySelectionReceiver extends ShareRewardReceiver {

    @Override
    protected String getRewardKey() {
        return "reward_share_app_save_gallery";
    }

    @Override
    protected String getShareCounterKey() {
        return "share_rewards_save_gallery_count";
    }
}
