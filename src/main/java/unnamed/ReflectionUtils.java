/*
 * Reads and writes fields by name, whatever their access modifier. findField walks from the given
 * class up through its superclasses and makes the first match accessible. The read and write
 * helpers wrap every failure, including a missing field or a null target, in an
 * IllegalStateException. getField, setField and getStaticField only forward to these helpers.
 */
package unnamed;

import java.lang.reflect.Field;

/**
 * Field access by name for the plug-in hooks, searching the class and its superclasses and
 * ignoring access modifiers. Failures come back as unchecked exceptions.
 */
public class ReflectionUtils {

    static Field findField(Class<?> cls, String name) throws NoSuchFieldException {
        // The search stops at the first class that declares the name, so a subclass field hides a
        // superclass field of the same name.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignore) {
            }
        }
        // The message names the class the search started from, not the class where it ended.
        throw new NoSuchFieldException(cls.getName() + "." + name);
    }

    public static Object readField(Object target, String name) {
        try {
            // A null target fails in getClass; that exception is caught below and rethrown wrapped
            // like any lookup failure.
            return findField(target.getClass(), name).get(target);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void writeField(Object target, String name, Object value) {
        try {
            findField(target.getClass(), name).set(target, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static Object readStaticField(Class<?> cls, String name) {
        try {
            // With a null instance only a static field can be read; an instance field throws, and
            // the error comes back wrapped.
            return findField(cls, name).get(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static Object getField(Object target, String name) {
        return readField(target, name);
    }

    public static void setField(Object target, String name, Object value) {
        writeField(target, name, value);
    }

    public static Object getStaticField(Class<?> cls, String name) {
        return readStaticField(cls, name);
    }
}
