/*
 * Turns the lock state of one premium feature into the argument Bundle of ActionDialogFragment,
 * choosing the title, the message and which optional buttons appear. The locked category follows
 * its own rules: its message takes no counts, and its free-try and share buttons are decided
 * differently.
 */
package com.obrara.smileyapplibrary.fragments;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.obrara.smileyapplibrary.R;
import com.obrara.smileyapplibrary.components.dialogs.DialogType;

/**
 * The lock dialogs of the premium features. The counts are, in order: free tries allowed, free
 * tries used, share rewards allowed, share rewards used (for the locked category: 1 when the
 * share offer was drawn), and the shares of the app so far.
 */
public class PopupFragmentFactory {

    public static DialogFragment newInstance(DialogType type, String price, boolean hasFreeTry, boolean interstitialReady,
                                             boolean rewardedReady, int freeTries, int freeTriesUsed, int shareRewards,
                                             int shareRewardsUsed, int sharesCount) {
        Bundle args = new Bundle();
        args.putString(ActionDialogFragment.TYPE, type.name());
        boolean category = type == DialogType.SHOW_LOCK_CATEGORY;
        // Clamped at zero, so using more tries than allowed never gives a negative count; 3
        // allowed with 1 used leaves 2.
        int triesLeft = Math.max(0, freeTries - freeTriesUsed);
        args.putInt(ActionDialogFragment.TITLE, getTitle(type));
        if (category) {
            args.putInt(ActionDialogFragment.MESSAGE, R.string.lock_message_category);
            // An empty array rather than none, because ActionDialogFragment reads the array's
            // length.
            args.putIntArray(ActionDialogFragment.MESSAGE_ARGS, new int[0]);
        } else {
            args.putInt(ActionDialogFragment.MESSAGE, R.string.lock_message);
            args.putIntArray(ActionDialogFragment.MESSAGE_ARGS, new int[]{triesLeft, Math.max(0, shareRewards - shareRewardsUsed), sharesCount});
        }
        args.putString(ActionDialogFragment.PRICE, price);
        // Outside the category the button needs a try left. When an interstitial is ready, its
        // label announces the ad.
        if (hasFreeTry && (category || triesLeft > 0)) {
            args.putInt(ActionDialogFragment.FREE_TRY, interstitialReady ? R.string.free_try_with_ad : R.string.free_try);
        }
        args.putBoolean(ActionDialogFragment.REWARDED, rewardedReady);
        // For the category the share button shows only when the offer was drawn (used is 1). For
        // the others it shows while used is below allowed, so 2 allowed with 2 used hides it.
        args.putBoolean(ActionDialogFragment.SHARE, category ? shareRewardsUsed == 1 : shareRewardsUsed < shareRewards);
        DialogFragment fragment = new ActionDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private static int getTitle(DialogType type) {
        switch (type) {
            case SHOW_LOCK_WHATSAPP:
                return R.string.lock_title_whatsapp;
            case SHOW_LOCK_CATEGORY:
                return R.string.lock_title_category;
            case SHOW_LOCK_MULTIPLE_SELECTION:
                return R.string.multiple_selection;
            // Save to gallery, and any other type, gets this title.
            default:
                return R.string.save_to_gallery;
        }
    }
}
