/* Part of the app maker's auto-sized text library (not published), written from its callers in this app. */
/* Result of TextDrawer: the rendered bitmap and how the text was placed in it. */
package com.obrara.drawautosizedtext;

import android.graphics.Bitmap;
import android.graphics.RectF;

public class TextBitmapResult {

    private final Bitmap bitmap;
    private final float textSize;
    private final int lineCount;
    private final RectF textBounds;

    public TextBitmapResult(Bitmap bitmap, float textSize, int lineCount, RectF textBounds) {
        this.bitmap = bitmap;
        this.textSize = textSize;
        this.lineCount = lineCount;
        this.textBounds = textBounds;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The text size (px) chosen for the main text area. */
    public float getTextSize() {
        return textSize;
    }

    public int getLineCount() {
        return lineCount;
    }

    /** Where the text was drawn in the main text area, in bitmap pixels. */
    public RectF getTextBounds() {
        return textBounds;
    }
}
