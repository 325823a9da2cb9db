/*
 * Walks an object's own declared fields by reflection and fails on the first @Expose field that is
 * null or unreadable. Inherited fields are not checked, since getDeclaredFields covers only the
 * object's class. With deep set, it recurses into every element of a Collection and into any other
 * value that is not a String, Number or Boolean. A null element inside a list therefore fails the
 * whole check.
 */
package unnamed;

import com.google.gson.annotations.Expose;

import java.lang.reflect.Field;
import java.util.Collection;

/**
 * Checks an object parsed from the server before a screen uses it: every field marked @Expose
 * must be set. With deep, objects held in such fields (and in their collections) are checked too.
 */
public class FieldValidator {

    public static boolean isValid(Object object, boolean deep) {
        if (object == null) {
            return false;
        }
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.getAnnotation(Expose.class) == null) {
                continue;
            }
            field.setAccessible(true);
            Object value;
            try {
                value = field.get(object);
            } catch (IllegalAccessException e) {
                return false;
            }
            if (value == null) {
                return false;
            }
            if (deep && value instanceof Collection) {
                for (Object item : (Collection<?>) value) {
                    if (!isValid(item, true)) {
                        return false;
                    }
                }
            } else if (deep && !(value instanceof String) && !(value instanceof Number)
                    && !(value instanceof Boolean) && !field.getType().isPrimitive()) {
                if (!isValid(value, true)) {
                    return false;
                }
            }
        }
        return true;
    }
}
