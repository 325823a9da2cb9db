/*
 * Handles one method of a proxied system service. The proxy passes in the call, intercept(proxy,
 * method, args) forwards it to target by reflection, and intercept(…, result) may then swap the
 * value returned. setTarget must run before any call reaches an instance method, since invoking on
 * a null target fails.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Handles one hooked method of a system service proxy. The default passes the call on to the
 * original object unchanged; a hook rewrites the arguments first and then calls super. The second
 * intercept sees the result afterwards and may replace it.
 */
public class InvocationHook {
    /**
     * The real service object that calls are forwarded to; subclasses can read it as well.
     */
    protected Object target;

    public void setTarget(Object target) {
        this.target = target;
    }

    public Object intercept(Object proxy, Method method, Object[] args) {
        try {
            // args are passed as they are, so a subclass that changes them before calling super
            // changes what the real service receives.
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // The original's own exception (a RemoteException, say) goes to the caller as it is.
            throw InvocationHook.<RuntimeException>rethrow(e.getCause());
        } catch (IllegalAccessException e) {
            // Wrapped as unchecked because intercept declares no checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The default returns the original result, so a hook that overrides only the first intercept
     * leaves results alone.
     */
    public Object intercept(Object proxy, Method method, Object[] args, Object result) {
        return result;
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> T rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
