/* Part of the app maker's utility library (not published), written from its callers in this app. */
/* Time arithmetic helpers. */
package core.lib.utils;

public final class TimeUtils {

    private static final long HOUR_MS = 60L * 60L * 1000L;

    private TimeUtils() {
    }

    public static int hoursBetween(long timeA, long timeB) {
        long hours = Math.abs(timeA - timeB) / HOUR_MS;
        return hours > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) hours;
    }
}
