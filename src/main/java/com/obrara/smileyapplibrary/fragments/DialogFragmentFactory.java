/*
 * Fills the argument Bundle of ActionDialogFragment for the premium offer. No free-try, rewarded
 * or share flag is set, so only the premium and close buttons show.
 */
package com.obrara.smileyapplibrary.fragments;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.obrara.smileyapplibrary.R;
import com.obrara.smileyapplibrary.components.dialogs.DialogType;

/**
 * The premium dialogs: the offer with its price, and what the user already earned.
 */
public class DialogFragmentFactory {

    public static DialogFragment newInstance(DialogType type, boolean promo, String price, int rewardsCount, int sharesCount) {
        Bundle args = new Bundle();
        args.putString(ActionDialogFragment.TYPE, type.name());
        // promo only changes the title. The message gets the rewards and shares counts as its two
        // format arguments: 3 rewards and 1 share give {3, 1}.
        args.putInt(ActionDialogFragment.TITLE, promo ? R.string.premium_promo_title : R.string.premium_version);
        args.putInt(ActionDialogFragment.MESSAGE, R.string.premium_dialog_message);
        args.putIntArray(ActionDialogFragment.MESSAGE_ARGS, new int[]{rewardsCount, sharesCount});
        args.putString(ActionDialogFragment.PRICE, price);
        DialogFragment fragment = new ActionDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
