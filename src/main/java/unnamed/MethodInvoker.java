/*
 * findMethod walks the class chain by name and argument count; invoke and invokeStaticMethod pair
 * it with Method.invoke and wrap every failure in IllegalStateException. invokeMethod is only an
 * alias of invoke.
 */
package unnamed;

import java.lang.reflect.Method;

/**
 * Calls a method by name for the plug-in hooks: the first method of that name and argument count
 * on the class or its superclasses, whatever its access. Failures come back as unchecked
 * exceptions.
 */
public class MethodInvoker {

    static Method findMethod(Class<?> cls, String name, int argCount) throws NoSuchMethodException {
        // The search runs from cls up to Object; argument types are not compared, so among
        // same-count overloads the first one getDeclaredMethods lists wins, an order Java does not
        // fix.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == argCount) {
                    // Lets private and protected methods be called too.
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + name);
    }

    public static Object invoke(Object target, String name, Object... args) {
        try {
            // A null args array counts as no arguments. An exception thrown by the target method
            // arrives wrapped twice: InvocationTargetException inside IllegalStateException.
            return findMethod(target.getClass(), name, args == null ? 0 : args.length).invoke(target, args);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static Object invokeMethod(Object target, String name, Object... args) {
        return invoke(target, name, args);
    }

    public static Object invokeStaticMethod(Class<?> cls, String name, Object... args) {
        try {
            // The null receiver suits a static method; for an instance method Method.invoke
            // throws, and that is wrapped as well.
            return findMethod(cls, name, args == null ? 0 : args.length).invoke(null, args);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
