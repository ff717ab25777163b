/* Part of the app maker's utility library (not published), written from its callers in this app. */
/* dp to px conversion. */
package core.lib.utils;

import android.content.Context;

public final class DensityUtils {

    private DensityUtils() {
    }

    public static int dpToPx(Context ctx, int dp) {
        float density = ctx.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
