/*
 * A static sink for user messages and error context. The show methods log through AppLog and show
 * a toast, long for errors and short for info. setKey and logException fill process-wide state
 * that getKeys and getLastException read back.
 */
package com.obrara.smileyapplibrary.util;

import android.content.Context;
import android.widget.Toast;

import core.lib.utils.AppLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows messages to the user and keeps the keys and exceptions an error report would carry
 * (there is no crash-report server).
 */
public class ErrorLogger {

    /**
     * Shared by the whole process for as long as it runs; setKey with an existing key replaces its
     * value.
     */
    private static final Map<String, String> keys = new HashMap<>();
    private static Exception lastException;

    public static void showErrorRes(Context context, int resId, String where) {
        showErrorText(context, context.getString(resId), where);
    }

    public static void showErrorText(Context context, String message, String where) {
        AppLog.error(context, where, message);
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showMessageRes(Context context, int resId, String where) {
        showMessage(context, context.getString(resId), where);
    }

    public static void showMessage(Context context, String message, String where) {
        AppLog.info(where, message);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void setKey(String key, String value) {
        keys.put(key, value);
    }

    public static Map<String, String> getKeys() {
        // Callers get a read-only view, so later setKey calls show through it.
        return Collections.unmodifiableMap(keys);
    }

    public static void logException(Context context, Exception e) {
        // Only the most recent exception is kept; each call overwrites the one before.
        lastException = e;
        AppLog.logException(context, "ErrorLogger", e, true);
    }

    public static Exception getLastException() {
        return lastException;
    }
}
