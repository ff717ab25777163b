/*
 * Adds the strike-through paint flag with a bitwise OR, so flags already set on the TextView are
 * kept.
 */
package com.obrara.smileyapplibrary.utils;

import android.graphics.Paint;
import android.widget.TextView;

/**
 * Text effects: the regular price shown above a promotion is struck through.
 */
public class ViewEffects {

    public static void strikeThrough(TextView textView) {
        textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
