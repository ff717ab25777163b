package com.obrara.smileyapplibrary.stickerpreview;

import android.graphics.Bitmap;

/**
 * One sticker of a page: a drawable of the app, a generated text picture (alone, or drawn over a
 * drawable), or a picture file of an installed package.
 */
public class StickerItem {

    /** The drawable, 0 when the sticker is no drawable of the app. */
    public final int resId;
    /** The generated text picture, or null. */
    public final Bitmap bitmap;
    /** The picture file, or null. */
    public final String path;

    private StickerItem(int resId, Bitmap bitmap, String path) {
        this.resId = resId;
        this.bitmap = bitmap;
        this.path = path;
    }

    public static StickerItem ofDrawable(int resId) {
        return new StickerItem(resId, null, null);
    }

    public static StickerItem ofCustom(int resId, Bitmap bitmap) {
        return new StickerItem(resId, bitmap, null);
    }

    public static StickerItem ofBitmap(Bitmap bitmap) {
        return new StickerItem(0, bitmap, null);
    }

    public static StickerItem ofFile(String path) {
        return new StickerItem(0, null, path);
    }
}
