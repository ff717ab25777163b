/*
 * Lists the files in the app's folder under the public Pictures directory, a folder named by the
 * app name string, and keeps those whose extension matches the requested type.
 */
package com.obrara.smileyapplibrary.util;

import android.content.Context;
import android.os.Environment;

import com.obrara.smileyapplibrary.MediaItem;
import com.obrara.smileyapplibrary.R;
import com.obrara.smileyapplibrary.types.MediaType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures the app saved to the device's Pictures folder.
 */
public class MediaUtils {

    /** The app's folder in Pictures. */
    public static File getMediaFolder(Context context) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name));
    }

    /** The saved pictures of a type (IMAGE: PNG and JPEG, GIF: GIF); the report is not read. */
    public static List<MediaItem> listMedia(Context context, MediaType type, String report) {
        List<MediaItem> items = new ArrayList<>();
        // listFiles is null when the folder is missing or unreadable, which yields an empty list.
        File[] files = getMediaFolder(context).listFiles();
        if (files != null) {
            for (File file : files) {
                // Lower-casing makes the check case-insensitive, so "A.PNG" counts as an image.
                String name = file.getName().toLowerCase();
                boolean gif = name.endsWith(".gif");
                boolean image = name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg");
                // Any type other than GIF takes the image branch.
                if (type == MediaType.GIF ? gif : image) {
                    items.add(new MediaItem(file));
                }
            }
        }
        return items;
    }
}
