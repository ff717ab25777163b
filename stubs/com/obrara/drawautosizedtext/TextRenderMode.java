/* Part of the app maker's auto-sized text library (not published), written from its callers in this app. */
/* How TextDrawer paints text: plain fill (optional shadow/stroke) or fill with an outline. */
package com.obrara.drawautosizedtext;

public enum TextRenderMode {
    /** Fills the text, with a shadow when shadowRadius > 0 and a stroke when strokeWidth > 0. */
    STANDARD,
    /** Fills the text and strokes it with outlineColor (2 px per 100 px of text size, at least 1). */
    OUTLINE
}
