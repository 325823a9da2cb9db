/*
 * Builds a java.lang.reflect.Proxy that implements every interface declared by the target's class
 * and its superclasses, routing all calls to the handler.
 */
package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes a dynamic proxy for all the interfaces of an object, with the given handler.
 */
public class ProxyFactory {

    public static Object create(Object target, InvocationHandler handler) {
        List<Class<?>> interfaces = new ArrayList<Class<?>>();
        // Walks up the class chain because getInterfaces lists only the interfaces a class
        // declares directly.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                // Duplicates are skipped, since Proxy.newProxyInstance rejects an interface listed
                // twice.
                if (!interfaces.contains(i)) {
                    interfaces.add(i);
                }
            }
        }
        // The interfaces must be visible from the target's class loader.
        return Proxy.newProxyInstance(target.getClass().getClassLoader(), interfaces.toArray(new Class<?>[0]), handler);
    }

    public static Object createProxy(Object target, InvocationHandler handler) {
        return create(target, handler);
    }
}
