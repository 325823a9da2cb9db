/*
 * An invocation handler placed in front of a provider binder object. Before every call it replaces
 * stub authorities in the arguments with the target authority, then invokes the same method on the
 * original object. setOriginal must be called before the first call through the proxy.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Wraps the provider binder the system returned for a stub provider: uris and authorities naming
 * the stub's authority are rewritten to the plug-in provider's own before each call goes on.
 */
public class ProviderAuthorityProxy implements InvocationHandler {
    private final String stubAuthority;
    private final String targetAuthority;
    private Object original;

    public ProviderAuthorityProxy(String stubAuthority, String targetAuthority) {
        this.stubAuthority = stubAuthority;
        this.targetAuthority = targetAuthority;
    }

    public void setOriginal(Object original) {
        this.original = original;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        for (int i = 0; args != null && i < args.length; i++) {
            if (args[i] instanceof Uri) {
                Uri uri = (Uri) args[i];
                if (TextUtils.equals(uri.getAuthority(), stubAuthority)) {
                    args[i] = uri.buildUpon().authority(targetAuthority).build();
                }
            } else if (args[i] instanceof String && TextUtils.equals((String) args[i], stubAuthority)) {
                args[i] = targetAuthority;
            }
        }
        try {
            return method.invoke(original, args);
        } catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper so the caller sees the provider's own exception.
            throw e.getCause() != null ? e.getCause() : e;
        }
    }
}
