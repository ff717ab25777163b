/* Part of the app maker's auto-sized text library (not published), written from its callers in this app. */
/* Immutable set of options describing how TextDrawer renders text. */
package com.obrara.drawautosizedtext;

import android.graphics.Typeface;
import android.text.Layout;

public class TextOptions {

    public final int textColor;
    public final int outlineColor;
    /** Font file in the assets, may be null. */
    public final String fontAssetPath;
    /** When non-null it wins over fontAssetPath. */
    public final Typeface typeface;
    /** Maximum number of lines (<= 0: no limit). */
    public final int maxLines;
    public final Layout.Alignment alignment;
    /** Extra line spacing in px, may be negative. */
    public final int lineSpacingExtra;
    public final float lineSpacingMultiplier;
    public final boolean allCaps;
    public final boolean bold;
    public final TextRenderMode renderMode;
    public final int shadowColor;
    public final int shadowRadius;
    public final int strokeColor;
    public final int strokeWidth;
    public final float shadowDx;
    public final float shadowDy;
    public final float textScaleX;
    /** Opacity, 0..1. */
    public final float alpha;

    public TextOptions(
            int textColor,
            int outlineColor,
            String fontAssetPath,
            Typeface typeface,
            int maxLines,
            Layout.Alignment alignment,
            int lineSpacingExtra,
            float lineSpacingMultiplier,
            boolean allCaps,
            boolean bold,
            TextRenderMode renderMode,
            int shadowColor,
            int shadowRadius,
            int strokeColor,
            int strokeWidth,
            float shadowDx,
            float shadowDy,
            float textScaleX,
            float alpha) {
        this.textColor = textColor;
        this.outlineColor = outlineColor;
        this.fontAssetPath = fontAssetPath;
        this.typeface = typeface;
        this.maxLines = maxLines;
        this.alignment = alignment;
        this.lineSpacingExtra = lineSpacingExtra;
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        this.allCaps = allCaps;
        this.bold = bold;
        this.renderMode = renderMode;
        this.shadowColor = shadowColor;
        this.shadowRadius = shadowRadius;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        this.shadowDx = shadowDx;
        this.shadowDy = shadowDy;
        this.textScaleX = textScaleX;
        this.alpha = alpha;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getOutlineColor() {
        return outlineColor;
    }

    public String getFontAssetPath() {
        return fontAssetPath;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public int getMaxLines() {
        return maxLines;
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public int getLineSpacingExtra() {
        return lineSpacingExtra;
    }

    public float getLineSpacingMultiplier() {
        return lineSpacingMultiplier;
    }

    public boolean isAllCaps() {
        return allCaps;
    }

    public boolean isBold() {
        return bold;
    }

    public TextRenderMode getRenderMode() {
        return renderMode;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public float getShadowDx() {
        return shadowDx;
    }

    public float getShadowDy() {
        return shadowDy;
    }

    public float getTextScaleX() {
        return textScaleX;
    }

    public float getAlpha() {
        return alpha;
    }
}
