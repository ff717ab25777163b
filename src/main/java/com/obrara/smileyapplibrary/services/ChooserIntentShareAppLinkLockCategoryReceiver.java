/*
 * Grants the locked category reward by setting "locked_category_unlocked". It has no counter of
 * its own, so only the two shared counters grow.
 */
package com.obrara.smileyapplibrary.services;

/**
 * Share reward of the locked category.
 */
public class ChooserIntentShareAppLinkLockCategoryReceiver extends ShareRewardReceiver {

    @Override
    protected String getRewardKey() {
        return "locked_category_unlocked";
    }

    @Override
    protected String getShareCounterKey() {
        return null;
    }
}
