/*
 * Asks each WhatsApp package's whitelist-check provider whether this app's pack is added, and
 * returns true as soon as one of them answers a result of 1.
 */
package com.obrara.smileyapplibrary.wastickerapps;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.obrara.smileyapplibrary.R;

/**
 * Asks WhatsApp (consumer and business) whether a sticker pack of this app was added to it.
 */
public class WhatsAppChecker {

    private static final String[] WHATSAPP_PACKAGES = {"com.whatsapp", "com.whatsapp.w4b"};

    public static boolean isPackInstalled(Context context, String packId) {
        for (String whatsApp : WHATSAPP_PACKAGES) {
            Uri uri = new Uri.Builder().scheme("content").authority(whatsApp + ".provider.sticker_whitelist_check")
                    .appendPath("is_whitelisted")
                    .appendQueryParameter("authority", context.getString(R.string.CONTENT_PROVIDER_AUTHORITY))
                    .appendQueryParameter("identifier", packId).build();
            // A null cursor, as when that provider is absent, moves on to the next package, and
            // try-with-resources skips close on null. A RuntimeException from the query is caught
            // so the other package is still asked.
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow("result")) == 1) {
                    return true;
                }
            } catch (RuntimeException ignored) {
                // WhatsApp is missing or refuses the question
            }
        }
        return false;
    }
}
