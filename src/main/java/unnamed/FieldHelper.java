/*
 * Wraps java.lang.reflect so callers can get or set a field by name without catching lookup
 * failures. getField looks only at fields declared by the given class, not inherited ones.
 * writeField builds on it, so a name declared only in a superclass is skipped.
 */
package unnamed;

import java.lang.reflect.Field;

/**
 * Reflection on hidden framework fields for ResourcePatcher.
 */
public class FieldHelper {

    /**
     * The field declared by exactly this class, made accessible; null when the class declares
     * none by that name.
     */
    public static Field getField(Class<?> cls, String name) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Sets the field declared by the target's own class; does nothing when that class declares
     * none by that name.
     */
    public static void writeField(Object target, String name, Object value) throws IllegalAccessException {
        Field field = getField(target.getClass(), name);
        if (field != null) {
            field.set(target, value);
        }
    }
}
