/*
 * Keeps opening and dialog counters in preferences and, on each onAppOpened, picks at most one
 * dialog in a fixed order of priority: greeting, then rating, then premium. The chosen dialog is
 * posted, not shown. markSpecialDialogShown uses the year saved by the last onAppOpened, so it
 * belongs after that call.
 */
package com.obrara.smileyapplibrary.components.dialogs;

import android.app.Activity;
import android.content.Context;

import com.obrara.smileyapplibrary.SmileyApplication;
import com.obrara.smileyapplibrary.activities.SmileyAppActivity;

import core.lib.utils.PreferenceStore;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;

/**
 * Decides which dialog the main screen shows when the app is opened, and keeps what was shown.
 * A decided dialog is posted on EventBus as a DialogEvent.
 */
public class DialogManager {

    private static final DialogManager instance = new DialogManager();

    /** The rating dialog comes at this opening, the premium dialog every PREMIUM_EVERY openings. */
    static final int RATING_OPENING = 5;
    static final int PREMIUM_EVERY = 7;

    /** The year of the opening being decided. */
    private int openingYear = Calendar.getInstance().get(Calendar.YEAR);

    public static DialogManager getInstance() {
        return instance;
    }

    /** A premium the app granted itself (not a purchase). */
    public boolean isPremiumGranted(Context context) {
        return new PreferenceStore(context).getBoolean("premium_granted");
    }

    /** When the app was opened before this opening, 0 if never. */
    public long getLastAppOpenTime(SmileyAppActivity activity) {
        return new PreferenceStore(activity).getLong("last_app_open_time", 0);
    }

    /**
     * Counts an opening of the app and posts the dialog it calls for, if any: the Christmas and
     * New Year greetings on their days once a year, the rating dialog at the fifth opening, the
     * premium dialog every seventh opening without the full version.
     */
    public void onAppOpened(SmileyAppActivity activity, Calendar now) {
        PreferenceStore preferences = new PreferenceStore(activity);
        // Counted before the choice, so the first opening is 1 and the rating dialog comes on the
        // fifth call.
        int openings = preferences.getInt("app_openings", 0) + 1;
        preferences.putInt("app_openings", openings);
        preferences.putInt("opening_count_a", preferences.getInt("opening_count_a", 0) + 1);
        // Overwritten before returning, so getLastAppOpenTime gives the previous opening only when
        // called before this method.
        preferences.putLong("last_app_open_time", now.getTimeInMillis());

        DialogType type = null;
        int year = now.get(Calendar.YEAR);
        // Saved for markSpecialDialogShown, so the flag it sets matches the key read below; before
        // any opening this field holds the year the manager was created.
        openingYear = year;
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);
        // The flag is set only by markSpecialDialogShown, so until then the greeting is posted on
        // every opening on these days. A greeting outranks the rating: if the fifth opening falls
        // on 24 December, no rating dialog is ever posted, since openings passes 5 only once.
        if (month == Calendar.DECEMBER && (day == 24 || day == 25) && !preferences.getBoolean("special_" + DialogType.SHOW_MERRY_CHRISTMAS + "_" + year)) {
            type = DialogType.SHOW_MERRY_CHRISTMAS;
        } else if (month == Calendar.JANUARY && day == 1 && !preferences.getBoolean("special_" + DialogType.SHOW_HAPPY_NEW_YEAR + "_" + year)) {
            type = DialogType.SHOW_HAPPY_NEW_YEAR;
        } else if (openings == RATING_OPENING) {
            type = DialogType.SHOW_RATE_DIALOG;
        } else if (!SmileyApplication.isFullVersion && openings % PREMIUM_EVERY == 0) {
            type = DialogType.SHOW_REGULAR_PREMIUM_DIALOG;
        }
        if (type != null) {
            EventBus.getDefault().post(new DialogEvent(type));
        }
    }

    /** A dialog of that type is about to be shown. */
    public void prepareDialog(Activity activity, DialogType type) {
        PreferenceStore preferences = new PreferenceStore(activity);
        // One counter per type, keyed by the type's string form.
        preferences.putInt("dialog_count_" + type, preferences.getInt("dialog_count_" + type, 0) + 1);
    }

    /** The premium dialog is shown once more. */
    public void showPremiumFlow(Activity activity) {
        PreferenceStore preferences = new PreferenceStore(activity);
        preferences.putInt("premium_dialog_count", preferences.getInt("premium_dialog_count", 0) + 1);
    }

    /** The greeting of this year is shown; it is not shown again before next year. */
    public void markSpecialDialogShown(Activity activity, DialogType type) {
        new PreferenceStore(activity).putBoolean("special_" + type + "_" + openingYear, true);
    }
}
