/* Part of the app maker's utility library (not published), written from its callers in this app. */
/* Persists the status of named downloads; an in-progress status left by a dead process reads as FAILED. */
package core.lib.utils;

import android.content.Context;
import android.os.Process;

public final class DownloadTracker {

    public enum Status { NONE, IN_PROGRESS, DONE, FAILED }

    private static final String PID_SUFFIX = "_pid";

    private DownloadTracker() {
    }

    public static Status getStatus(Context ctx, PreferenceStore prefs, String key) {
        if (prefs == null || key == null || !prefs.contains(key)) {
            return Status.NONE;
        }
        Status status;
        try {
            status = Status.valueOf(prefs.getString(key));
        } catch (IllegalArgumentException e) {
            return Status.NONE;
        }
        if (status == Status.IN_PROGRESS && prefs.getInt(key + PID_SUFFIX, -1) != Process.myPid()) {
            // Saved by a previous process that did not finish the download.
            return Status.FAILED;
        }
        return status;
    }

    public static void setStatus(PreferenceStore prefs, String key, Status status) {
        if (status == null || status == Status.NONE) {
            prefs.remove(key);
            prefs.remove(key + PID_SUFFIX);
            return;
        }
        prefs.putString(key, status.name());
        if (status == Status.IN_PROGRESS) {
            prefs.putInt(key + PID_SUFFIX, Process.myPid());
        } else {
            prefs.remove(key + PID_SUFFIX);
        }
    }
}
