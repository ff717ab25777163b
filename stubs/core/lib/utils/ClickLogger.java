/* Part of the app maker's utility library (not published), written from its callers in this app. */
/* Logs which view was clicked. */
package core.lib.utils;

import android.content.res.Resources;
import android.view.View;

public final class ClickLogger {

    private static final String TAG = "TAG_CLICK";

    private ClickLogger() {
    }

    public static void logClick(View v) {
        if (v == null) {
            AppLog.debug(TAG, "null view");
            return;
        }
        String name = null;
        int id = v.getId();
        if (id != View.NO_ID) {
            try {
                name = v.getResources().getResourceEntryName(id);
            } catch (Resources.NotFoundException e) {
                name = null;
            }
        }
        if (name == null) {
            name = v.getClass().getName();
        }
        AppLog.debug(TAG, name);
    }
}
