/*
 * A process-wide, mutable override; null leaves the calendar on the real date.
 */
package com.obrara.smileyapplibrary.advent;

import java.util.Date;

/**
 * Advent calendar helpers. debugDate, when set, replaces today's date for the calendar.
 */
public class StickerUtils {

    public static Date debugDate = null;
}
