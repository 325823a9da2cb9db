/*
 * Handles calls made on a proxied service object. invoke looks up a hook by method name in a map
 * shared by all instances and gives it the call; any other call is forwarded by reflection to
 * original. setOriginal must run before calls arrive, because it sets the forwarding target and
 * also points every registered hook at that object.
 */
package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Invocation handler of a hooked system service: calls of a method that has a hook in "hooks" go
 * to that hook, all others straight to the original object. install() is for subclasses that put
 * the proxy in place themselves.
 */
public class ServiceCallback extends HookBase implements InvocationHandler {
    /**
     * The map is static and keyed only by method name, so overloads share one hook and every
     * instance sees the same hooks. Every read and iteration locks the map.
     */
    protected static final Map<String, InvocationHook> hooks = new HashMap<String, InvocationHook>();
    protected Object original;
    protected Object installedObject;

    public void setTarget(Object target) {
        setOriginal(target);
    }

    public void setOriginal(Object original) {
        this.original = original;
        setDelegate(original);
        synchronized (hooks) {
            for (InvocationHook hook : hooks.values()) {
                hook.setTarget(original);
            }
        }
    }

    public void setProxy(Object proxy) {
        this.installedObject = proxy;
    }

    @Override
    public void install() {
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        InvocationHook hook;
        synchronized (hooks) {
            hook = hooks.get(method.getName());
        }
        if (hook != null) {
            return hook.intercept(proxy, method, args, hook.intercept(proxy, method, args));
        }
        try {
            return method.invoke(original, args);
        } catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper so callers see the exception the real method threw.
            throw e.getCause() != null ? e.getCause() : e;
        }
    }
}
