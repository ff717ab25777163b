/* Part of the app maker's utility library (not published), written from its callers in this app. */
/* Activity state checks (finishing/destroyed, state saved). */
package core.lib.utils;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.lang.reflect.Method;

public final class ActivityUtils {

    private ActivityUtils() {
    }

    public static boolean isActivityInvalid(Activity a) {
        return a == null || a.isFinishing() || a.isDestroyed();
    }

    public static boolean isActivityValid(Activity a) {
        return !isActivityInvalid(a);
    }

    public static boolean isDialogBlocked(Activity a) {
        if (isActivityInvalid(a)) {
            return true;
        }
        if (a instanceof FragmentActivity) {
            FragmentManager manager = supportFragmentManager(a);
            return manager != null && manager.isStateSaved();
        }
        return false;
    }

    /**
     * FragmentActivity.getSupportFragmentManager(), called reflectively: a direct call does not compile
     * without the lifecycle-viewmodel / savedstate classes of FragmentActivity's hierarchy on the
     * classpath. The method is found by its no-argument FragmentManager return type, so a renamed
     * (minified) method is still found.
     */
    private static FragmentManager supportFragmentManager(Activity a) {
        try {
            Method method = null;
            for (Method candidate : FragmentActivity.class.getMethods()) {
                if (candidate.getParameterTypes().length == 0
                        && FragmentManager.class.isAssignableFrom(candidate.getReturnType())) {
                    method = candidate;
                    if ("getSupportFragmentManager".equals(candidate.getName())) {
                        break;
                    }
                }
            }
            if (method == null) {
                return null;
            }
            Object manager = method.invoke(a);
            return manager instanceof FragmentManager ? (FragmentManager) manager : null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
