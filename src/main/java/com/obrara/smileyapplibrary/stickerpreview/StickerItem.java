/*
 * Each of the four factories fixes which source field is set and builds the key from a prefix plus
 * the name, page or path. getName derives the output file name back from that key.
 */
package com.obrara.smileyapplibrary.stickerpreview;

import android.graphics.Bitmap;

/**
 * One sticker of a page: a drawable of the app, a generated text picture (alone, or drawn over a
 * drawable), or a picture file of an installed package. Its key names it in the recent stickers.
 */
public class StickerItem {

    /** The drawable, 0 when the sticker is no drawable of the app. */
    public final int resId;
    /** The generated text picture, or null. */
    public final Bitmap bitmap;
    /** The picture file, or null. */
    public final String path;
    /** "res:<name>", "file:<path>" or "page:<page>". */
    public final String key;

    private StickerItem(int resId, Bitmap bitmap, String path, String key) {
        this.resId = resId;
        this.bitmap = bitmap;
        this.path = path;
        this.key = key;
    }

    public static StickerItem ofDrawable(int resId, String name) {
        return new StickerItem(resId, null, null, "res:" + name);
    }

    /**
     * Keeps the drawable id next to the bitmap and uses the same res: key as ofDrawable, so a
     * custom sticker and the plain drawable of the same name have equal keys.
     */
    public static StickerItem ofCustom(int resId, String name, Bitmap bitmap) {
        return new StickerItem(resId, bitmap, null, "res:" + name);
    }

    public static StickerItem ofPage(int page, Bitmap bitmap) {
        return new StickerItem(0, bitmap, null, "page:" + page);
    }

    public static StickerItem ofFile(String path) {
        return new StickerItem(0, null, path, "file:" + path);
    }

    /** The file name the sticker is sent or saved under, without extension. */
    public String getName() {
        // Cuts up to the first colon only, so colons later in a path survive.
        String name = key.substring(key.indexOf(':') + 1);
        if (key.startsWith("page:")) {
            return "page_" + name;
        }
        // For res and file keys, keeps the part after the last slash and drops the last extension:
        // "file:/a/b/smile.v2.png" gives "smile.v2", while "page:3" returned "page_3" above.
        name = name.substring(name.lastIndexOf('/') + 1);
        return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
    }
}
