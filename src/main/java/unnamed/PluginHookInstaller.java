/*
 * Rewrites activity-manager binder calls so that requests for plugin components go to stub
 * components of the host app instead, with the real target carried in intent extras. The static
 * block registers one InvocationHook per activity-manager method name in the inherited hooks map.
 * install() then swaps the cached activity-manager instance inside ActivityManagerNative.gDefault
 * for a proxy built from this object. Most hooks rewrite args in place and then delegate to super.
 * Some load a plugin on AsyncTask's thread pool and return at once without forwarding the call.
 * Service binding shares the static connectionListeners map, which is keyed by the substitute
 * connection and holds a weak reference to the caller's connection.
 */
package unnamed;

import android.app.IServiceConnection;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.wellatro.frameworks.plugin.am.PluginActivityManagerNative;
import com.wellatro.frameworks.plugin.pm.PluginPackageManagerNative;
import com.wellatro.frameworks.plugin.stub.RedirectActivity;
import com.wellatro.frameworks.plugin.stub.RedirectService;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hooks the activity manager so that calls for plugin components are routed through stub components.
 */
public class PluginHookInstaller extends ServiceCallback {
    // Maps the locally created connection to a weak reference of the caller's original connection.
    static final HashMap<Object, WeakReference<Object>> connectionListeners = new HashMap();

    /**
     * Reads an integer sender type from args[0] and swaps a plugin package name in args[1] for the
     * host package name. It then takes the first Intent[] found from index 2 onward. When the type
     * is 2 and the first intent matches plugin activities, it is sent to RedirectActivity. When
     * the type is 4 and it matches plugin services, it is sent to RedirectService.
     */
    static class IntentSenderHook extends InvocationHook {
        IntentSenderHook() {
        }

        @Override
        public Object intercept(Object proxy, Method method, Object[] args) {
            // If args[0] is not an Integer the type stays 0, so neither redirect branch runs and
            // only the package-name swap can apply.
            int type = 0;
            if (args != null && args.length > 0 && (args[0] instanceof Integer)) {
                type = ((Integer) args[0]).intValue();
            }
            if (args != null && args.length > 1 && (args[1] instanceof String) && PackageNameMapper.isPluginPackage((String) args[1])) {
                args[1] = AppContext.getContext().getPackageName();
            }
            Intent[] intents = null;
            int index = -1;
            // The search starts at index 2 because indexes 0 and 1 were already handled as the
            // type and the package name.
            for (int i = 2; args != null && i < args.length; i++) {
                if (args[i] != null && (args[i] instanceof Intent[])) {
                    intents = (Intent[]) args[i];
                    index = i;
                    break;
                }
            }
            Intent intent = null;
            if (intents != null && intents.length > 0) {
                intent = intents[0];
            }
            // Only the first intent of the array is resolved. On a match the whole array is
            // replaced by a one-element array holding the redirect intent, so any further intents
            // are not forwarded.
            if (intent != null && index >= 0) {
                if (type == 2) {
                    List<ResolveInfo> activities = PackageNameMapper.queryActivities(intent, 0);
                    if (activities != null && activities.size() > 0) {
                        // The copy keeps the original action, data and extras, but its class is
                        // replaced by the host's redirect component. The untouched original is
                        // nested under target_intent for that component to read.
                        Intent redirectIntent = new Intent(intent);
                        redirectIntent.setClassName(AppContext.getContext().getPackageName(), RedirectActivity.class.getName());
                        redirectIntent.putExtra("target_intent", intent);
                        args[index] = new Intent[]{redirectIntent};
                    }
                } else if (type == 4) {
                    List<ResolveInfo> service = PackageNameMapper.queryServices(intent, 0);
                    if (service != null && service.size() > 0) {
                        Intent redirectIntent = new Intent(intent);
                        redirectIntent.setClassName(AppContext.getContext().getPackageName(), RedirectService.class.getName());
                        redirectIntent.putExtra("target_intent", intent);
                        args[index] = new Intent[]{redirectIntent};
                    }
                }
            }
            return super.intercept(proxy, method, args);
        }
    }

    /**
     * Works in two phases around one binder call. Before the call, the requested plugin authority
     * is swapped for a stub authority. After the call, the provider in the returned holder is
     * wrapped so that the stub authority is mapped back to the plugin's. threadProviderInfos links
     * the two phases by the calling thread.
     */
    static class ContentProviderHook extends InvocationHook {
        /**
         * An entry is put in the pre-call phase and removed in the post-call phase only when the
         * returned authority matches. An entry whose result never matches stays until the same
         * thread overwrites it.
         */
        private ConcurrentHashMap<Thread, ProviderInfoPair> threadProviderInfos = new ConcurrentHashMap();

        ContentProviderHook() {
        }

        @Override
        public Object intercept(Object proxy, Method method, Object[] args) {
            // The first String argument is taken as the requested authority. If there is none,
            // uriString stays null and index stays 0.
            String uriString = null;
            int index = 0;
            for (int i = 0; args != null && i < args.length; i++) {
                if (args[i] != null && (args[i] instanceof String)) {
                    uriString = (String) args[i];
                    index = i;
                    break;
                }
            }
            // Calls for the authorities of the framework's own activity-manager and
            // package-manager providers are forwarded untouched, so those channels are never
            // redirected to a stub.
            if (TextUtils.equals(uriString, Uri.parse(PluginActivityManagerNative.callUri).getAuthority()) || TextUtils.equals(uriString, Uri.parse(PluginPackageManagerNative.packageUri).getAuthority())) {
                return super.intercept(proxy, method, args);
            }
            // When no loaded plugin owns the authority, the registered authorities are scanned.
            // The first non-empty one that is a prefix of the request triggers loadPlugin and one
            // retry of the lookup. For example, a request for "a.b.files" matches a registered
            // "a.b".
            ProviderInfo providerInfo = PackageNameMapper.getProviderInfo(uriString, 0);
            if (providerInfo == null) {
                List<String> authorities = PackageNameMapper.getProviderAuthorities();
                if (authorities != null && authorities.size() > 0) {
                    Iterator it = authorities.iterator();
                    while (it.hasNext()) {
                        String authority = (String) it.next();
                        // The double negative means: the authority is non-empty and the requested
                        // string starts with it.
                        if (!(TextUtils.isEmpty(authority) || !uriString.startsWith(authority))) {
                            PackageNameMapper.loadPlugin(authority);
                            providerInfo = PackageNameMapper.getProviderInfo(uriString, 0);
                            break;
                        }
                    }
                }
            }
            if (providerInfo != null) {
                // If resolveProvider gives no stub, the call is forwarded with the plugin
                // authority unchanged and nothing is recorded for the post-call phase.
                ProviderInfo stubInfo = PluginActivityManagerHelper.resolveProvider(providerInfo);
                if (stubInfo != null) {
                    PackageNameMapper.markInUse(providerInfo.packageName);
                    args[index] = stubInfo.authority;
                    // The pair is stored under the current thread, because the post-call overload
                    // runs on the same thread and needs both authorities to build the wrapper.
                    this.threadProviderInfos.put(Thread.currentThread(), new ProviderInfoPair(stubInfo, providerInfo));
                }
            }
            return super.intercept(proxy, method, args);
        }

        /**
         * Reads the holder's info and provider fields by reflection. The provider is replaced only
         * when info.authority equals the stub authority recorded for this thread. The replacement
         * is a proxy whose ProviderAuthorityProxy maps the stub authority to the target authority,
         * with the original provider set as its delegate.
         */
        @Override
        public Object intercept(Object proxy, Method method, Object[] args, Object result) {
            if (result != null) {
                try {
                    Object info = ReflectionUtils.getField(result, "info");
                    if (info != null && (info instanceof ProviderInfo)) {
                        ProviderInfo providerInfo = (ProviderInfo) info;
                        ProviderInfoPair pair = this.threadProviderInfos.get(Thread.currentThread());
                        if (pair != null && TextUtils.equals(pair.stubInfo.authority, providerInfo.authority)) {
                            Object provider = ReflectionUtils.getField(result, "provider");
                            if (provider != null) {
                                ProviderAuthorityProxy authorityProxy = new ProviderAuthorityProxy(pair.stubInfo.authority, pair.targetInfo.authority);
                                authorityProxy.setOriginal(provider);
                                ReflectionUtils.setField(result, "provider", ProxyFactory.create(provider, authorityProxy));
                            }
                            // The thread's entry is cleared only after a matching result, whether
                            // or not a provider object was present to wrap.
                            this.threadProviderInfos.remove(Thread.currentThread());
                        }
                    }
                } catch (Exception e) {
                    // the holder is returned unchanged if it cannot be wrapped
                }
            }
            return result;
        }
    }

    /**
     * Holds the stub ProviderInfo chosen for a call alongside the plugin's own ProviderInfo, so
     * the post-call phase knows both authorities.
     */
    static class ProviderInfoPair {
        public ProviderInfo stubInfo;
        public ProviderInfo targetInfo;

        public ProviderInfoPair() {
        }

        public ProviderInfoPair(ProviderInfo stubInfo, ProviderInfo targetInfo) {
            this.stubInfo = stubInfo;
            this.targetInfo = targetInfo;
        }
    }

    /**
     * Replaces the first String argument with the host package name unconditionally, whether or
     * not it names a plugin. Later strings are left alone.
     */
    static class OverridePendingTransitionHook extends InvocationHook {
        OverridePendingTransitionHook() {
        }

        @Override
        public Object intercept(Object proxy, Method method, Object[] args) {
            for (int i = 0; args != null && i < args.length; i++) {
                if (args[i] != null && (args[i] instanceof String)) {
                    args[i] = AppContext.getContext().getPackageName();
                    break;
                }
            }
            return super.intercept(proxy, method, args);
        }
    }

    /**
     * Looks only at the first String argument and stops there either way. It is replaced by the
     * host package name only when it names a plugin package.
     */
    static class RegisterReceiverHook extends InvocationHook {
        RegisterReceiverHook() {
        }

        @Override
        public Object intercept(Object proxy, Method method, Object[] args) {
            for (int i = 0; args != null && i < args.length; i++) {
                if (args[i] != null && (args[i] instanceof String)) {
                    if (PackageNameMapper.isPluginPackage((String) args[i])) {
                        args[i] = AppContext.getContext().getPackageName();
                    }
                    break;
                }
            }
            return super.intercept(proxy, method, args);
        }
    }

    /**
     * When args[0] is a binder token, ActivityThreadHook is told about it before the call is
     * forwarded unchanged.
     */
    static class FinishReceiverHook extends InvocationHook {
        FinishReceiverHook() {
        }

        @Override
        public Object intercept(Object proxy, Method method, Object[] args) {
            if (!(args == null || args.length <= 0 || args[0] == null || !(args[0] instanceof IBinder))) {
                ActivityThreadHook.getInstance().onActivityFinished((IBinder) args[0]);
            }
            return super.intercept(proxy, method, args);
        }
    }

    /**
     * The original broadcast is always forwarded synchronously through super. A background task
     * also finds the plugin receivers that match the first Intent argument and sends a separate
     * broadcast to the stub of each one.
     */
    static class BroadcastIntentHook extends InvocationHook {
        BroadcastIntentHook() {
        }

        @Override
        public Object intercept(final Object proxy, final Method method, final Object[] args) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    Intent intent = null;
                    for (int i = 0; args != null && i < args.length; i++) {
                        if (args[i] != null && (args[i] instanceof Intent)) {
                            intent = (Intent) args[i];
                            break;
                        }
                    }
                    if (intent != null) {
                        // Initialisation and plugin loading happen on the worker thread, so the
                        // caller of broadcastIntent does not wait for them.
                        if (!PackageNameMapper.isInitialized()) {
                            PackageNameMapper.initialize();
                        }
                        // The package is taken from the plugin_package_name extra first, then from
                        // the explicit component, then from the intent's package.
                        String packageName = intent.getStringExtra("plugin_package_name");
                        if (TextUtils.isEmpty(packageName)) {
                            if (intent.getComponent() != null) {
                                packageName = intent.getComponent().getPackageName();
                            } else {
                                packageName = intent.getPackage();
                            }
                        }
                        if (!TextUtils.isEmpty(packageName) && PackageNameMapper.isPluginPackage(packageName)) {
                            PackageNameMapper.loadPlugin(packageName);
                        }
                        // Receivers are queried after loadPlugin, so receivers of a plugin loaded
                        // just above are included.
                        List<ResolveInfo> receivers = PackageNameMapper.queryReceivers(intent, 0);
                        if (receivers != null && receivers.size() > 0) {
                            for (ResolveInfo info : receivers) {
                                ActivityInfo activityInfo = info.activityInfo;
                                if (activityInfo != null) {
                                    ActivityInfo stubInfo = PluginActivityManagerHelper.resolveReceiver(activityInfo);
                                    if (stubInfo != null) {
                                        PackageNameMapper.markInUse(activityInfo.packageName);
                                        // The stub broadcast carries only the stub class and the
                                        // original flags. The original action and extras travel
                                        // nested in target_intent.
                                        Intent stubIntent = new Intent();
                                        stubIntent.setClassName(stubInfo.packageName, stubInfo.name);
                                        stubIntent.setFlags(intent.getFlags());
                                        // When the stub's class name equals the receiver's own, no
                                        // extras are added and the stub intent has only its class
                                        // and flags.
                                        if (!TextUtils.equals(activityInfo.name, stubInfo.name)) {
                                            Intent targetIntent = new Intent(intent);
                                            targetIntent.putExtra("target_activityinfo", activityInfo);
                                            targetIntent.putExtra("stub_activityinfo", stubInfo);
                                            stubIntent.putExtra("target_intent", targetIntent);
                                            stubIntent.putExtra("target_activityinfo", activityInfo);
                                            stubIntent.putExtra("stub_activityinfo", stubInfo);
                                        }
                                        // One broadcast is sent per matched receiver that has a
                                        // stub. For example, three matching receivers give three
                                        // broadcasts.
                                        AppContext.getContext().sendBroadcast(stubIntent);
                                    }
                                }
                            }
                        }
                    }
                }
            });
            return super.intercept(proxy, method, args);
        }
    }

    /**
     * Calls restoreArgsForReceiver on the whole args array once for each ServiceToken found,
     * because the loop does not break, then forwards the call.
     */
    static class UnbindFinishedHook extends InvocationHook {
        UnbindFinishedHook() {
        }

        @Override
        public Object intercept(Object proxy, Method method, Object[] args) {
            for (int i = 0; args != null && i < args.length; i++) {
                if (args[i] != null && (args[i] instanceof ActivityThreadHook.ServiceToken)) {
                    ActivityThreadHook.getInstance().restoreArgsForReceiver(args);
                }
            }
            return super.intercept(proxy, method, args);
        }
    }

    /**
     * Calls restoreArgs once for each ServiceToken argument found, then forwards the possibly
     * rewritten args.
     */
    static class PublishServiceHook extends InvocationHook {
        PublishServiceHook() {
        }

        @Override
        public Object intercept(Object proxy, Method method, Object[] args) {
            for (int i = 0; args != null && i < args.length; i++) {
                if (args[i] != null && (args[i] instanceof ActivityThreadHook.ServiceToken)) {
                    ActivityThreadHook.getInstance().restoreArgs(args);
                }
            }
            return super.intercept(proxy, method, args);
        }
    }

    /**
     * Calls restoreToken once for each ServiceToken argument found before forwarding.
     */
    static class ServiceDoneExecutingHook extends InvocationHook {
        ServiceDoneExecutingHook() {
        }

        @Override
        public Object intercept(Object proxy, Method method, Object[] args) {
            for (int i = 0; args != null && i < args.length; i++) {
                if (args[i] != null && (args[i] instanceof ActivityThreadHook.ServiceToken)) {
                    ActivityThreadHook.getInstance().restoreToken(args);
                }
            }
            return super.intercept(proxy, method, args);
        }
    }

    /**
     * Takes the first ComponentName argument. If it names a plugin service that has a stub, the
     * component is replaced by the stub component and ActivityThreadHook.replaceBinderArg adjusts
     * the remaining args.
     */
    static class SetServiceForegroundHook extends InvocationHook {
        SetServiceForegroundHook() {
        }

        @Override
        public Object intercept(Object proxy, Method method, Object[] args) {
            int i = 0;
            ComponentName name = null;
            while (args != null && i < args.length) {
                if (args[i] == null || !(args[i] instanceof ComponentName)) {
                    i++;
                } else {
                    name = (ComponentName) args[i];
                    break;
                }
            }
            if (name != null) {
                ServiceInfo targetServiceInfo = PackageNameMapper.getServiceInfo(name, 0);
                if (!(targetServiceInfo == null || TextUtils.isEmpty(targetServiceInfo.name))) {
                    ServiceInfo serviceInfo = PluginActivityManagerHelper.resolveService(targetServiceInfo);
                    if (serviceInfo != null) {
                        args[i] = new ComponentName(serviceInfo.packageName, serviceInfo.name);
                        ActivityThreadHook.getInstance().replaceBinderArg(args);
                    }
                }
            }
            return super.intercept(proxy, method, args);
        }
    }

    /**
     * Finds the caller's connection as the first argument whose class's superclass name contains
     * "IServiceConnection". It then looks for connectionListeners entries whose weak value is that
     * same object.
     */
    static class UnbindServiceHook extends InvocationHook {
        UnbindServiceHook() {
        }

        @Override
        public Object intercept(Object proxy, Method method, Object[] args) {
            int i = 0;
            Object listener = null;
            int index = -1;
            while (args != null && i < args.length) {
                if (args[i] == null || args[i].getClass().getSuperclass() == null || !args[i].getClass().getSuperclass().getName().contains("IServiceConnection")) {
                    i++;
                } else {
                    listener = args[i];
                    index = i;
                    break;
                }
            }
            if (!(listener == null || index == -1)) {
                synchronized (PluginHookInstaller.connectionListeners) {
                    for (Map.Entry<Object, WeakReference<Object>> entry : PluginHookInstaller.connectionListeners.entrySet()) {
                        // The match is by object identity. Entries whose weak reference has
                        // already been cleared are skipped.
                        if (entry.getValue() != null && entry.getValue().get() != null && ((WeakReference) entry.getValue()).get() == listener) {
                            Object localListener = entry.getKey();
                            if (localListener != null && (localListener instanceof ServiceConnectionProxy)) {
                                // A proxy made by BindServiceHook is what the activity manager
                                // holds, so it is put in the caller's place and the unbind reaches
                                // that binding. The scan continues, so a later matching entry can
                                // overwrite this slot.
                                args[index] = localListener;
                            } else if (localListener != null && (localListener instanceof LocalServiceConnection)) {
                                // A background bind was made through the host context, so it is
                                // undone there. The call is then not forwarded, and false is
                                // returned to the caller.
                                AppContext.getContext().unbindService((LocalServiceConnection) localListener);
                                return Boolean.valueOf(false);
                            }
                        }
                    }
                }
            }
            return super.intercept(proxy, method, args);
        }
    }

    /**
     * Has three outcomes for the last Intent argument. If it already resolves to a plugin service,
     * args are rewritten in place and forwarded. If it names a plugin package that does not
     * resolve yet, loading and binding move to a background task and the call is not forwarded.
     * Otherwise the call is forwarded unchanged.
     */
    static class BindServiceHook extends InvocationHook {
        BindServiceHook() {
        }

        @Override
        public Object intercept(Object proxy, Method method, Object[] args) {
            Intent intent = null;
            Object listener = null;
            int intentIndex = -1;
            int listenerIndex = -1;
            // The loop does not break, so when several arguments qualify, the last Intent and the
            // last connection-like argument are used.
            for (int i = 0; args != null && i < args.length; i++) {
                if (args[i] != null && (args[i] instanceof Intent)) {
                    intent = (Intent) args[i];
                    intentIndex = i;
                } else if (args[i] != null && args[i].getClass().getSuperclass() != null && args[i].getClass().getSuperclass().getName().contains("IServiceConnection")) {
                    listener = args[i];
                    listenerIndex = i;
                }
            }
            if (intent != null) {
                List<ResolveInfo> services = PackageNameMapper.queryServices(intent, 0);
                if (services != null && services.size() > 0 && services.get(0) != null && services.get(0).serviceInfo != null) {
                    // redirectBind can still leave args untouched when no stub is resolved, in
                    // which case the original intent and connection are forwarded.
                    redirectBind(args, intent, intentIndex, listener, listenerIndex, false);
                    return super.intercept(proxy, method, args);
                }
                String packageName = intent.getStringExtra("plugin_package_name");
                if (TextUtils.isEmpty(packageName)) {
                    if (intent.getComponent() != null) {
                        packageName = intent.getComponent().getPackageName();
                    } else {
                        packageName = intent.getPackage();
                    }
                }
                if (PackageNameMapper.isPluginPackage(packageName)) {
                    return startBindInBackground(intent, listener, packageName);
                }
            }
            return super.intercept(proxy, method, args);
        }

        /**
         * Returns Integer 32 at once, without waiting for the bind. The worker loads the plugin
         * and then calls redirectBind in background mode.
         */
        private Object startBindInBackground(final Intent intent, final Object listener, final String packageName) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (!PackageNameMapper.isInitialized()) {
                        PackageNameMapper.initialize();
                    }
                    if (!TextUtils.isEmpty(packageName)) {
                        PackageNameMapper.loadPlugin(packageName);
                    }
                    // args is null and both indexes are 0 because the background branch of
                    // redirectBind never writes into args.
                    BindServiceHook.this.redirectBind(null, intent, 0, listener, 0, true);
                }
            });
            return Integer.valueOf(32);
        }

        /**
         * Resolves the first matching service and its stub. It builds a stub intent, then either
         * binds it through the host context (backgroundBind) or writes it and a
         * ServiceConnectionProxy into args. Either way, the new connection is registered in
         * connectionListeners against a weak reference to the caller's connection.
         */
        private void redirectBind(Object[] args, Intent intent, int intentIndex, Object listener, int listenerIndex, boolean backgroundBind) {
            if (intent != null) {
                List<ResolveInfo> services = PackageNameMapper.queryServices(intent, 0);
                if (services != null && services.size() > 0) {
                    ServiceInfo targetServiceInfo = services.get(0).serviceInfo;
                    if (targetServiceInfo != null) {
                        ServiceInfo serviceInfo = PluginActivityManagerHelper.resolveService(targetServiceInfo);
                        if (serviceInfo != null) {
                            PackageNameMapper.markInUse(targetServiceInfo.packageName);
                            Intent stubIntent = new Intent();
                            stubIntent.setClassName(serviceInfo.packageName, serviceInfo.name);
                            if (!TextUtils.equals(targetServiceInfo.name, serviceInfo.name)) {
                                stubIntent.setFlags(intent.getFlags());
                                // The action is the stub name, a dash and a random int, for
                                // example "host.Stub1-12345". This gives each stub intent its own
                                // action, so two binds to the same stub do not compare as equal
                                // intents.
                                stubIntent.setAction(String.format("%s-%d", new Object[]{serviceInfo.name, Integer.valueOf(new Random().nextInt())}));
                                // These extras are added to the caller's own intent object, which
                                // is then nested in the stub intent under target_intent.
                                intent.putExtra("target_serviceinfo", targetServiceInfo);
                                intent.putExtra("stub_serviceinfo", serviceInfo);
                                stubIntent.putExtra("target_intent", intent);
                                stubIntent.putExtra("target_serviceinfo", targetServiceInfo);
                                stubIntent.putExtra("stub_serviceinfo", serviceInfo);
                                // The caller's connection is identified to the stub by its hash
                                // code.
                                stubIntent.putExtra("connection_id", listener.hashCode());
                            }
                            // Connection callbacks report the plugin's target component, not the
                            // stub, so the caller sees the service it asked for.
                            ComponentName componentName = new ComponentName(targetServiceInfo.packageName, targetServiceInfo.name);
                            if (backgroundBind) {
                                // In the background case there is no binder call whose args could
                                // be rewritten, so a host-side ServiceConnection is bound instead
                                // and its callbacks are relayed.
                                LocalServiceConnection localConnection = new LocalServiceConnection(componentName);
                                synchronized (PluginHookInstaller.connectionListeners) {
                                    PluginHookInstaller.connectionListeners.put(localConnection, new WeakReference(listener));
                                }
                                AppContext.getContext().bindService(stubIntent, localConnection, Context.BIND_AUTO_CREATE);
                                return;
                            }
                            ServiceConnectionProxy connectionProxy = new ServiceConnectionProxy(componentName);
                            // Rewriting args in place makes the super call forward the stub intent
                            // and the proxy in place of the caller's intent and connection.
                            args[intentIndex] = stubIntent;
                            args[listenerIndex] = connectionProxy;
                            synchronized (PluginHookInstaller.connectionListeners) {
                                PluginHookInstaller.connectionListeners.put(connectionProxy, new WeakReference(listener));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes the first ComponentName argument that names a plugin service with a stub. If the
     * stub's class differs from the service's, the stop is sent as a startService to the target
     * with stop_service set, and false is returned without forwarding. If the class names are
     * equal, the stub component is substituted and the call is forwarded.
     */
    static class StopServiceTokenHook extends InvocationHook {
        StopServiceTokenHook() {
        }

        @Override
        public Object intercept(Object proxy, Method method, Object[] args) {
            int i = 0;
            ComponentName name = null;
            int componentPos = -1;
            while (args != null && i < args.length) {
                if (args[i] == null || !(args[i] instanceof ComponentName)) {
                    i++;
                } else {
                    name = (ComponentName) args[i];
                    componentPos = i;
                    break;
                }
            }
            if (name != null) {
                ServiceInfo targetServiceInfo = PackageNameMapper.getServiceInfo(name, 0);
                if (!(targetServiceInfo == null || TextUtils.isEmpty(targetServiceInfo.name))) {
                    ServiceInfo serviceInfo = PluginActivityManagerHelper.resolveService(targetServiceInfo);
                    if (serviceInfo != null) {
                        // componentPos is always set when name is found, so in practice the branch
                        // is chosen by whether the stub and target class names differ.
                        if (!TextUtils.equals(targetServiceInfo.name, serviceInfo.name) || componentPos == -1) {
                            Intent intent = new Intent();
                            intent.setClassName(targetServiceInfo.packageName, targetServiceInfo.name);
                            intent.putExtra("stop_service", true);
                            AppContext.getContext().startService(intent);
                            return Boolean.valueOf(false);
                        }
                        args[componentPos] = new ComponentName(serviceInfo.packageName, serviceInfo.name);
                    }
                }
            }
            return super.intercept(proxy, method, args);
        }
    }

    /**
     * Takes the first Intent argument that resolves to a plugin service with a stub. If the stub's
     * class equals the service's, it is replaced by a bare stub intent and forwarded. If they
     * differ, the stop becomes a startService flagged stop_service and Integer 32 is returned
     * without forwarding.
     */
    static class StopServiceHook extends InvocationHook {
        StopServiceHook() {
        }

        @Override
        public Object intercept(Object proxy, Method method, Object[] args) {
            int i = 0;
            Intent intent = null;
            int index = -1;
            while (args != null && i < args.length) {
                if (args[i] == null || !(args[i] instanceof Intent)) {
                    i++;
                } else {
                    intent = (Intent) args[i];
                    index = i;
                    break;
                }
            }
            if (intent != null) {
                List<ResolveInfo> services = PackageNameMapper.queryServices(intent, 0);
                if (services != null && services.size() > 0) {
                    ServiceInfo targetServiceInfo = services.get(0).serviceInfo;
                    if (targetServiceInfo != null) {
                        ServiceInfo serviceInfo = PluginActivityManagerHelper.resolveService(targetServiceInfo);
                        if (serviceInfo != null) {
                            // The forwarded replacement keeps only the stub class and the original
                            // flags; the original's action and extras are dropped.
                            if (TextUtils.equals(targetServiceInfo.name, serviceInfo.name) && index != -1) {
                                Intent newIntent = new Intent();
                                newIntent.setClassName(serviceInfo.packageName, serviceInfo.name);
                                newIntent.setFlags(intent.getFlags());
                                args[index] = newIntent;
                            } else {
                                // The flag is set on the caller's own intent, which is then passed
                                // to startService as the request.
                                intent.putExtra("stop_service", true);
                                AppContext.getContext().startService(intent);
                                return Integer.valueOf(32);
                            }
                        }
                    }
                }
            }
            return super.intercept(proxy, method, args);
        }
    }

    /**
     * Host-side connection used for background binds. It relays connect and disconnect to the
     * caller's original connection, looked up in connectionListeners, by reflectively invoking its
     * "connected" method with the plugin component.
     */
    static class LocalServiceConnection implements ServiceConnection {
        private ComponentName component;

        public LocalServiceConnection(ComponentName component) {
            this.component = component;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            notifyConnected(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A disconnect is passed on as a "connected" call with a null binder.
            notifyConnected(null);
        }

        public void notifyConnected(IBinder service) {
            Object listener = null;
            synchronized (PluginHookInstaller.connectionListeners) {
                // If the weak reference has been cleared, no listener is found. Nothing is
                // delivered and the map entry is left in place.
                if (PluginHookInstaller.connectionListeners.get(this) != null) {
                    listener = ((WeakReference) PluginHookInstaller.connectionListeners.get(this)).get();
                }
            }
            if (listener != null) {
                // A null binder means disconnection. The entry is removed before the listener is
                // notified, so later callbacks on this connection find no listener.
                if (service == null) {
                    synchronized (PluginHookInstaller.connectionListeners) {
                        PluginHookInstaller.connectionListeners.remove(this);
                    }
                }
                try {
                    // The dead argument is always false here. The component passed is the plugin
                    // target given at construction, not the name in the callback.
                    MethodInvoker.invoke(listener, "connected", this.component, service, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Binder connection handed to the activity manager in place of the caller's. Each connected
     * callback goes to the caller's connection with the plugin component and the dead flag passed
     * through. A null binder removes the map entry first, as in LocalServiceConnection.
     */
    static class ServiceConnectionProxy extends IServiceConnection.Stub {
        private ComponentName component;

        public ServiceConnectionProxy(ComponentName component) {
            this.component = component;
        }

        @Override
        public void connected(ComponentName name, IBinder service, boolean dead) throws RemoteException {
            Object listener = null;
            synchronized (PluginHookInstaller.connectionListeners) {
                if (PluginHookInstaller.connectionListeners.get(this) != null) {
                    listener = ((WeakReference) PluginHookInstaller.connectionListeners.get(this)).get();
                }
            }
            if (listener != null) {
                if (service == null) {
                    synchronized (PluginHookInstaller.connectionListeners) {
                        PluginHookInstaller.connectionListeners.remove(this);
                    }
                }
                try {
                    MethodInvoker.invoke(listener, "connected", this.component, service, dead);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Works on the first Intent argument. If it resolves to a plugin service with a stub, it is
     * replaced by the stub intent and forwarded. If it names a plugin package that does not
     * resolve yet, loading and starting move to a background task and a fixed ComponentName is
     * returned without forwarding. Otherwise the call is forwarded unchanged.
     */
    static class StartServiceHook extends InvocationHook {
        StartServiceHook() {
        }

        @Override
        public Object intercept(Object proxy, Method method, Object[] args) {
            Intent intent = null;
            int index = -1;
            for (int i = 0; args != null && i < args.length; i++) {
                if (args[i] != null && (args[i] instanceof Intent)) {
                    intent = (Intent) args[i];
                    index = i;
                    break;
                }
            }
            if (intent != null) {
                List<ResolveInfo> services = PackageNameMapper.queryServices(intent, 0);
                // resolveStubIntent is called here and may be called up to twice more below. Each
                // call repeats the query, marks the package in use and puts the same extras on the
                // caller's intent again.
                if (services == null || services.size() <= 0 || services.get(0) == null || services.get(0).serviceInfo == null || resolveStubIntent(intent) == null) {
                    String packageName = intent.getStringExtra("plugin_package_name");
                    if (TextUtils.isEmpty(packageName)) {
                        if (intent.getComponent() != null) {
                            packageName = intent.getComponent().getPackageName();
                        } else {
                            packageName = intent.getPackage();
                        }
                    }
                    if (PackageNameMapper.isPluginPackage(packageName)) {
                        return startInBackground(intent, packageName);
                    }
                } else {
                    if (resolveStubIntent(intent) != null) {
                        intent = resolveStubIntent(intent);
                    }
                    args[index] = intent;
                }
            }
            return super.intercept(proxy, method, args);
        }

        /**
         * Returns a stub intent for the first plugin service that matches, or null when there is
         * no match or no stub. For example, for target "p.MyService" with stub "host.Stub1", it
         * returns an intent for host.Stub1 with start_service set and the caller's intent nested.
         * When the stub name equals the target name, it returns only the class and flags.
         */
        private Intent resolveStubIntent(Intent intent) {
            if (intent != null) {
                List<ResolveInfo> services = PackageNameMapper.queryServices(intent, 0);
                if (services != null && services.size() > 0) {
                    ServiceInfo targetServiceInfo = services.get(0).serviceInfo;
                    if (targetServiceInfo != null) {
                        ServiceInfo serviceInfo = PluginActivityManagerHelper.resolveService(targetServiceInfo);
                        if (serviceInfo != null) {
                            PackageNameMapper.markInUse(targetServiceInfo.packageName);
                            Intent newIntent = new Intent();
                            newIntent.setClassName(serviceInfo.packageName, serviceInfo.name);
                            newIntent.setFlags(intent.getFlags());
                            if (!TextUtils.equals(targetServiceInfo.name, serviceInfo.name)) {
                                intent.putExtra("target_serviceinfo", targetServiceInfo);
                                intent.putExtra("stub_serviceinfo", serviceInfo);
                                // A stop request arriving through startService carries
                                // stop_service. That flag is passed on to the stub instead of
                                // start_service, so the stub receives a stop rather than a start.
                                if (intent.getBooleanExtra("stop_service", false)) {
                                    newIntent.putExtra("stop_service", true);
                                } else {
                                    newIntent.putExtra("start_service", true);
                                }
                                newIntent.putExtra("target_intent", intent);
                                newIntent.putExtra("target_serviceinfo", targetServiceInfo);
                                newIntent.putExtra("stub_serviceinfo", serviceInfo);
                            }
                            return newIntent;
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Returns to the caller at once with a fixed ComponentName, not the component that is
         * eventually started. The worker loads the plugin and then starts the resolved stub
         * intent.
         */
        private Object startInBackground(final Intent intent, final String packageName) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (!PackageNameMapper.isInitialized()) {
                        PackageNameMapper.initialize();
                    }
                    if (!TextUtils.isEmpty(packageName)) {
                        PackageNameMapper.loadPlugin(packageName);
                    }
                    Intent tmpIntent = StartServiceHook.this.resolveStubIntent(intent);
                    // If the plugin still has no stub after loading, nothing is started and the
                    // caller is not told.
                    if (tmpIntent != null) {
                        AppContext.getContext().startService(tmpIntent);
                    }
                }
            });
            return new ComponentName("com.wellatro.frameworks.plugin", "com.wellatro.frameworks.plugin.Service");
        }
    }

    /**
     * Redirects the first Intent argument to a stub activity, unless its extras set
     * start_only_for_android. The plugin activity that matches first gets a stub. The caller's
     * intent, with both ActivityInfos added, is nested in a new intent aimed at that stub.
     */
    static class StartActivityHook extends InvocationHook {
        StartActivityHook() {
        }

        @Override
        public Object intercept(Object proxy, Method method, Object[] args) {
            Intent intent = null;
            int index = 0;
            for (int i = 0; args != null && i < args.length; i++) {
                if (args[i] != null && (args[i] instanceof Intent)) {
                    intent = (Intent) args[i];
                    index = i;
                    break;
                }
            }
            Bundle bundle = intent.getExtras();
            boolean startOnlyForAndroid = false;
            if (bundle != null) {
                // The class loader is set before the boolean is read, because reading unparcels
                // the whole bundle, and any Parcelable extras must be resolvable through this
                // loader.
                bundle.setClassLoader(getClass().getClassLoader());
                startOnlyForAndroid = bundle.getBoolean("start_only_for_android", false);
            }
            if (intent != null && !startOnlyForAndroid) {
                List<ResolveInfo> activities = PackageNameMapper.queryActivities(intent, 0);
                if (activities != null && activities.size() > 0) {
                    ActivityInfo targetActivityInfo = activities.get(0).activityInfo;
                    if (targetActivityInfo != null) {
                        ActivityInfo stubActivityInfo = PluginActivityManagerHelper.resolveActivity(targetActivityInfo);
                        if (stubActivityInfo != null) {
                            PackageNameMapper.markInUse(targetActivityInfo.packageName);
                            intent.putExtra("target_activityinfo", targetActivityInfo);
                            intent.putExtra("stub_activityinfo", stubActivityInfo);
                            Intent proxyIntent = new Intent();
                            proxyIntent.setClassName(stubActivityInfo.packageName, stubActivityInfo.name);
                            // Flags are copied so that launch flags such as new-task apply to the
                            // stub activity that actually starts.
                            proxyIntent.setFlags(intent.getFlags());
                            proxyIntent.putExtra("target_intent", intent);
                            proxyIntent.putExtra("target_activityinfo", targetActivityInfo);
                            proxyIntent.putExtra("stub_activityinfo", stubActivityInfo);
                            args[index] = proxyIntent;
                            // On API 18 and later, the second argument is overwritten with the
                            // stub's package name in addition to the intent.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                args[1] = stubActivityInfo.packageName;
                            }
                        }
                    }
                }
            }
            return super.intercept(proxy, method, args);
        }
    }

    static {
        // Runs once at class initialisation, registering one hook per activity-manager method name
        // in the inherited hooks map.
        hooks.put("startActivity", new StartActivityHook());
        hooks.put("startService", new StartServiceHook());
        hooks.put("stopService", new StopServiceHook());
        hooks.put("stopServiceToken", new StopServiceTokenHook());
        hooks.put("bindService", new BindServiceHook());
        hooks.put("unbindService", new UnbindServiceHook());
        hooks.put("setServiceForeground", new SetServiceForegroundHook());
        hooks.put("serviceDoneExecuting", new ServiceDoneExecutingHook());
        hooks.put("publishService", new PublishServiceHook());
        hooks.put("unbindFinished", new UnbindFinishedHook());
        hooks.put("broadcastIntent", new BroadcastIntentHook());
        hooks.put("finishReceiver", new FinishReceiverHook());
        hooks.put("registerReceiver", new RegisterReceiverHook());
        hooks.put("overridePendingTransition", new OverridePendingTransitionHook());
        hooks.put("getContentProvider", new ContentProviderHook());
        hooks.put("getIntentSender", new IntentSenderHook());
    }

    /**
     * Replaces the activity-manager instance cached in ActivityManagerNative.gDefault with a proxy
     * that routes calls through this class. Any reflection failure is printed and swallowed,
     * leaving the activity manager unhooked.
     */
    @Override
    public void install() {
        try {
            Object gDefault = ReflectionUtils.getStaticField(Class.forName("android.app.ActivityManagerNative"), "gDefault");
            // Only a gDefault of type android.util.Singleton is handled; otherwise install does
            // nothing.
            if (Class.forName("android.util.Singleton").isInstance(gDefault)) {
                Object mInstance = ReflectionUtils.getField(gDefault, "mInstance");
                // The singleton fills mInstance lazily, so get() is invoked once to create it
                // before it is read again.
                if (mInstance == null) {
                    MethodInvoker.invoke(gDefault, "get", new Object[0]);
                    mInstance = ReflectionUtils.getField(gDefault, "mInstance");
                }
                // Skips reinstalling when the singleton already holds installedObject. Otherwise
                // the current instance becomes the original, and the proxy wrapping it is written
                // back into the singleton.
                if (this.installedObject == null || mInstance != this.installedObject) {
                    setOriginal(mInstance);
                    Object proxy = ProxyFactory.create(mInstance, this);
                    setProxy(proxy);
                    ReflectionUtils.setField(gDefault, "mInstance", proxy);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
