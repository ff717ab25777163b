/* Part of the app maker's utility library (not published), written from its callers in this app. */
/* Static logging helpers over android.util.Log, with an in-memory list of reported exceptions. */
package core.lib.utils;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AppLog {

    private static final int MAX_REPORTED = 50;
    private static final List<String> REPORTED = new ArrayList<>();

    public static String appName = "app";

    private AppLog() {
    }

    public static void debug(String msg) {
        debug(appName, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(safeTag(tag), String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(safeTag(tag), String.valueOf(msg));
    }

    public static void error(Context ctx, String msg) {
        error(ctx, appName, msg);
    }

    public static void error(Context ctx, String tag, String msg) {
        Log.e(safeTag(tag), String.valueOf(msg));
    }

    public static void logException(Context ctx, String where, Exception e) {
        logException(ctx, where, e, false);
    }

    public static void logException(Context ctx, String where, Exception e, boolean report) {
        String message = e == null ? "null" : String.valueOf(e.getMessage());
        Log.e(safeTag(appName), where + ": " + message, e);
        if (report) {
            synchronized (REPORTED) {
                if (REPORTED.size() >= MAX_REPORTED) {
                    REPORTED.remove(0);
                }
                REPORTED.add(where + ": " + message);
            }
        }
    }

    public static List<String> reportedExceptions() {
        synchronized (REPORTED) {
            return Collections.unmodifiableList(new ArrayList<>(REPORTED));
        }
    }

    private static String safeTag(String tag) {
        if (tag != null) {
            return tag;
        }
        return appName != null ? appName : "app";
    }
}
