/*
 * getMethod looks up a method declared on the given class, opens its access and turns every
 * failure into a null return.
 */
package unnamed;

import java.lang.reflect.Method;

/**
 * Reflection on hidden framework methods for ResourcePatcher.
 */
public class MethodHelper {

    /**
     * The method declared by exactly this class with these parameter types, made accessible; null
     * when the class declares none.
     */
    public static Method getMethod(Class<?> cls, String name, Class<?>[] parameterTypes) {
        try {
            Method method = cls.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Throwable e) {
            return null;
        }
    }
}
