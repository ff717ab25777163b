/*
 * Unrelated static helpers for the clipboard, notification channels and files. They share no
 * state, and each call stands alone in any order.
 */
package com.obrara.smileyapplibrary.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * File, clipboard and notification helpers of the app.
 */
public class ClipboardUtils {

    public static void copyToClipboard(Context context, String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
    }

    /** Creates the notification channel once (API 26+); silent channels make no sound. */
    public static void createNotificationChannel(Context context, String id, String name, String description, boolean withSound) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // Importance sets the sound: DEFAULT makes sound and LOW is silent. The silent case also
        // clears the channel sound.
        NotificationChannel channel = new NotificationChannel(id, name, withSound ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW);
        channel.setDescription(description);
        if (!withSound) {
            channel.setSound(null, null);
        }
        // Android keeps one channel per id, so repeated calls create it only once, and later calls
        // can't change its importance or sound.
        context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return PackageUtils.isInstalledOn(context, packageName);
    }

    /** Deletes a file or a folder with everything in it; true when nothing is left. */
    public static boolean deleteRecursive(File file) {
        // listFiles is null for a plain file or an unreadable folder, so such a path goes straight
        // to delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        // The children's results are ignored; this final check counts a path that is already gone
        // as success. A folder still holding a file that couldn't be deleted fails to delete and
        // returns false.
        return file.delete() || !file.exists();
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static String readFile(String path) throws IOException {
        // Reads the whole file into memory and decodes it as UTF-8; a missing file throws an
        // IOException.
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }
}
