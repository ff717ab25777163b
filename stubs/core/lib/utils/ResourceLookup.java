/* Part of the app maker's utility library (not published), written from its callers in this app. */
/* Looks up generated resource ids (public static int fields) by name via reflection. */
package core.lib.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class ResourceLookup {

    private ResourceLookup() {
    }

    public static int getId(Class<?> holder, String name) {
        if (holder == null || name == null) {
            return 0;
        }
        try {
            Field field = holder.getField(name);
            int mod = field.getModifiers();
            if (!Modifier.isStatic(mod) || field.getType() != int.class) {
                return 0;
            }
            return field.getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException | SecurityException e) {
            return 0;
        }
    }
}
