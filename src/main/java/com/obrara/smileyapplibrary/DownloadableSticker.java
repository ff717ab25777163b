package com.obrara.smileyapplibrary;

/**
 * A sticker of the app that also belongs to a downloadable package, at an index of that package.
 */
public class DownloadableSticker {

    private final int drawableResId;
    private final int index;
    private final String packageId;

    public DownloadableSticker(int drawableResId, int index, String packageId) {
        this.drawableResId = drawableResId;
        this.index = index;
        this.packageId = packageId;
    }

    public int getDrawableResId() {
        return drawableResId;
    }

    public int getIndex() {
        return index;
    }

    public String getPackageId() {
        return packageId;
    }
}
