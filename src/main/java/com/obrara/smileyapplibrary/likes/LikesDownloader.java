/*
 * Gets the likes URL from the application, downloads it with DownloadTask and parses the body with
 * LoganSquare. The callback runs at most once, and only with a parsed file whose packagesLikes map
 * is present. A missing URL, a failed download or bad JSON only writes an error log.
 */
package com.obrara.smileyapplibrary.likes;

import android.content.Context;

import com.bluelinelabs.logansquare.LoganSquare;
import com.obrara.smileyapplibrary.SmileyApplication;
import com.obrara.smileyapplibrary.model.DownloadablePackageLikesDictionary;

import core.lib.utils.AppLog;
import core.lib.utils.DownloadTask;

/**
 * Downloads the likes file and hands it over; failures are only logged.
 */
public class LikesDownloader {

    public interface Callback {
        void onLikes(DownloadablePackageLikesDictionary likes);
    }

    public static void download(Context context, Callback callback) {
        String url;
        try {
            // The cast and the URL getter sit inside the try, so a context whose application is
            // not a SmileyApplication, or a getter exception, ends here without a download.
            url = ((SmileyApplication) context.getApplicationContext()).getLikesJSONFileURL();
        } catch (Exception e) {
            AppLog.error(context, "TAG_LIKES", "No likes URL: " + e.getMessage());
            return;
        }
        new DownloadTask((success, result) -> {
            if (!success) {
                AppLog.error(context, "TAG_LIKES", "Likes retrieving failure.");
                return;
            }
            try {
                DownloadablePackageLikesDictionary likes = LoganSquare.parse(result, DownloadablePackageLikesDictionary.class);
                if (likes != null && likes.packagesLikes != null) {
                    callback.onLikes(likes);
                }
            } catch (Exception e) {
                AppLog.error(context, "TAG_LIKES", "Bad likes JSON file format: " + result);
            }
        }).execute(url);
    }
}
