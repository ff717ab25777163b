/*
 * Builds an AlertDialog from a Bundle that the factories fill: the type name, string ids for the
 * title and message, int message arguments, an optional price and flags for the optional buttons.
 * Each button that gets a label dismisses the dialog and reports its ClickType, with the dialog
 * type, to the hosting SmileyActivity. Buttons without a label are hidden, but the premium button
 * is always shown.
 */
package com.obrara.smileyapplibrary.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.obrara.smileyapplibrary.R;
import com.obrara.smileyapplibrary.activities.SmileyActivity;
import com.obrara.smileyapplibrary.components.dialogs.DialogType;
import com.obrara.smileyapplibrary.enums.ClickType;

/**
 * A dialog of the main screen with up to four actions (premium, free try, rewarded ad, share);
 * each tap comes back to the main screen as onDialogClick, the close button as onDialogDismiss.
 */
public class ActionDialogFragment extends DialogFragment {

    static final String TYPE = "type";
    static final String TITLE = "title";
    static final String MESSAGE = "message";
    static final String MESSAGE_ARGS = "message_args";
    static final String PRICE = "price";
    static final String FREE_TRY = "free_try";
    static final String REWARDED = "rewarded";
    static final String SHARE = "share";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // The type travels as its enum name; valueOf throws IllegalArgumentException for a name
        // that is not a DialogType constant.
        DialogType type = DialogType.valueOf(args.getString(TYPE));
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_action, null);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(args.getInt(TITLE));
        // Both factories always store this array, empty when the message has no placeholders.
        // getString needs boxed objects, because an int[] passed directly would count as a single
        // format argument.
        int[] messageArgs = args.getIntArray(MESSAGE_ARGS);
        Object[] formatArgs = new Object[messageArgs.length];
        for (int i = 0; i < messageArgs.length; i++) {
            formatArgs[i] = messageArgs[i];
        }
        ((TextView) view.findViewById(R.id.dialog_message)).setText(getString(args.getInt(MESSAGE), formatArgs));
        String price = args.getString(PRICE);
        // Without a price the premium button falls back to the generic premium label.
        bind(view.findViewById(R.id.button_premium), price != null ? getString(R.string.unlock_for_price, price) : getString(R.string.go_premium), type, ClickType.PREMIUM_CLICK);
        // FREE_TRY holds a string id, and Bundle.getInt returns 0 when the key is absent, so 0
        // means no free-try button.
        bind(view.findViewById(R.id.button_free_try), args.getInt(FREE_TRY) != 0 ? getString(args.getInt(FREE_TRY)) : null, type, ClickType.FREE_TRY_CLICK);
        bind(view.findViewById(R.id.button_rewarded), args.getBoolean(REWARDED) ? getString(R.string.watch_ad_to_unlock) : null, type, ClickType.FREE_TRY_REWARDED_INTERSTITIAL);
        bind(view.findViewById(R.id.button_share), args.getBoolean(SHARE) ? getString(R.string.share_to_unlock) : null, type, ClickType.SHARE_CLICK);
        view.findViewById(R.id.button_close).setOnClickListener(v -> {
            dismiss();
            if (getActivity() instanceof SmileyActivity) {
                ((SmileyActivity) getActivity()).onDialogDismiss(type, null);
            }
        });
        return new AlertDialog.Builder(requireContext()).setView(view).create();
    }

    /**
     * A null label hides the button and sets no listener; otherwise a tap dismisses the dialog and
     * forwards the type and click type, with no package id.
     */
    private void bind(Button button, String text, DialogType type, ClickType clickType) {
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(v -> {
            // The activity is fetched before dismiss(), so the reference used for the callback is
            // taken while the fragment is still shown.
            SmileyActivity activity = (SmileyActivity) getActivity();
            dismiss();
            if (activity != null) {
                activity.onDialogClick(type, clickType, null);
            }
        });
    }
}
