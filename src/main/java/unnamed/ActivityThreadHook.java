/*
 * Intercepts the main-thread message handler of the current ActivityThread so that stub activities
 * and services are swapped for the plugin components described in the message's intent extras.
 * install() puts this object in place of the handler's callback and keeps the old callback as
 * delegate. handleMessage routes each message by its code. Some handlers rewrite the framework's
 * record in place; others drive plugin service lifecycles themselves by building ActivityThread
 * data objects and calling its private handle methods. The activities and services maps record
 * what is running, keyed by activity token and by target component. The token and intent fields
 * carry values from those handlers to the later restore and replace calls, each of which consumes
 * them.
 */
package unnamed;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.wellatro.frameworks.plugin.stub.ShortcutProxyActivity;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * ActivityThread代理
 */
public class ActivityThreadHook extends HookBase implements Handler.Callback {
    /**
     * Set by every constructor call, so the hook built last is the one returned; null until one is
     * built.
     */
    private static ActivityThreadHook instance;

    public ActivityThreadHook() {
        instance = this;
    }

    public static ActivityThreadHook getInstance() {
        return instance;
    }

    @Override
    public void install() {
        try {
            // The old callback is read before this object is written in, so messages not taken
            // here can still be forwarded to it; any reflection failure is rethrown as a
            // RuntimeException.
            Handler mH = (Handler) ReflectionUtils.readField(ActivityThreadUtils.currentActivityThread(), "mH");
            setDelegate(ReflectionUtils.readField(mH, "mCallback"));
            ReflectionUtils.writeField(mH, "mCallback", this);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returning true stops the framework handler's own handleMessage from running, as
     * Handler.dispatchMessage does for its callback. Codes with a dedicated handler return that
     * result directly. The saved delegate therefore sees only 114 when it is not consumed, 116,
     * and unlisted codes.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean willHandle = false;
        if (msg.what == 100) {
            return handleStartActivity(msg);
        } else if (msg.what == 113) {
            return handleLaunchActivity(msg);
        } else if (msg.what == 114) {
            // Consumed only when the record's info names a service the helper already tracks;
            // otherwise, including on a reflection failure, the message falls through to the
            // delegate.
            if (msg.obj != null) {
                try {
                    ServiceInfo info = (ServiceInfo) ReflectionUtils.readField(msg.obj, "info");
                    return info != null && PluginActivityManagerHelper.hasService(info);
                } catch (Exception e) {
                }
            }
        } else if (msg.what == 115) {
            return handleServiceCommand(msg);
        } else if (msg.what == 116) {
            // Stops every plugin service started for this client token: those with a ServiceToken
            // go through handleStopService, the rest are only unregistered. The branch does not
            // return, so the stop message still reaches the delegate afterwards.
            IBinder token = (IBinder) msg.obj;
            Iterator<Map.Entry<ComponentName, ServiceRecord>> it = services.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<ComponentName, ServiceRecord> entry = it.next();
                ServiceRecord record = entry.getValue();
                if (record != null && record.clientToken == token && record.token != null) {
                    try {
                        // Set before each stop so that restoreToken can hand back this client
                        // token.
                        currentToken = token;
                        stopProxyServiceByToken(record.token, record.stubServiceInfo, record.targetServiceInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    it.remove();
                } else if (record != null && record.clientToken == token && record.token == null) {
                    PluginActivityManagerHelper.removeService(record.stubServiceInfo, record.targetServiceInfo);
                    it.remove();
                }
            }
        } else if (msg.what == 121) {
            return handleBindMessage(msg);
        } else if (msg.what == 122) {
            return handleUnbindMessage(msg);
        } else if (msg.what == 134 || msg.what == 131) {
            // These two codes are swallowed: neither the delegate nor the framework handler sees
            // them.
            return true;
        }

        // With no delegate, false is returned and the framework handler runs.
        if (delegate != null && delegate instanceof Handler.Callback)
            willHandle = ((Handler.Callback) delegate).handleMessage(msg);
        return willHandle;
    }

    /**
     * 启动activity
     */
    private boolean handleStartActivity(Message msg) {
        // Rewrites the record's intent and activityInfo to the plugin target carried in the stub
        // intent's extras, then returns false so the framework launches the rewritten record.
        // Records lacking either extra, and shortcut-proxy targets, are left as they are; any
        // exception is ignored and the message still proceeds.
        try {
            Intent targetIntent;
            ActivityInfo targetActivityInfo;
            Object clientRecord = msg.obj;
            Intent intent = (Intent) ReflectionUtils.readField(clientRecord, "intent");
            // Extras are unparcelled with this class's loader before the parcelable reads below.
            intent.setExtrasClassLoader(getClass().getClassLoader());
            targetIntent = intent.getParcelableExtra("target_intent");
            targetActivityInfo = intent.getParcelableExtra("target_activityinfo");
            if (targetIntent != null && targetActivityInfo != null && !isShortcutProxy(targetIntent, targetActivityInfo)) {
                // The plugin is loaded before the framework resolves the target class.
                ActivityThreadUtils.ensurePluginLoaded(targetActivityInfo.applicationInfo, targetActivityInfo);
                // The class name is set under the mapped package name rather than
                // targetActivityInfo.packageName itself.
                String ownerPkg = PackageNameMapper.mapPackageName(targetActivityInfo.packageName);
                targetIntent.setClassName(ownerPkg, targetActivityInfo.name);
                ReflectionUtils.writeField(clientRecord, "intent", targetIntent);
                ReflectionUtils.writeField(clientRecord, "activityInfo", targetActivityInfo);
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Stub and target activity info, kept per activity token for onActivityFinished.
     */
    static final class ActivityRecord {
        public ActivityInfo stubInfo;
        public ActivityInfo targetInfo;
    }

    /**
     * 生命周期通知
     */
    private boolean handleLaunchActivity(Message msg) {
        // Like handleStartActivity, but it also needs the stub info and writes the target into
        // info together with a default compatInfo. It keeps the target's own package name. When
        // the record has an mToken, the stub/target pair is stored under that token so
        // onActivityFinished can report it later.
        try {
            Intent targetIntent;
            ActivityInfo targetActivityInfo, stubActivityInfo;
            Object clientRecord = msg.obj;
            Intent intent = (Intent) ReflectionUtils.readField(clientRecord, "intent");
            intent.setExtrasClassLoader(getClass().getClassLoader());
            targetIntent = intent.getParcelableExtra("target_intent");
            targetActivityInfo = intent.getParcelableExtra("target_activityinfo");
            stubActivityInfo = intent.getParcelableExtra("stub_activityinfo");
            if (targetIntent != null && targetActivityInfo != null && stubActivityInfo != null) {
                ActivityThreadUtils.ensurePluginLoaded(targetActivityInfo.applicationInfo, targetActivityInfo);
                targetIntent.setClassName(targetActivityInfo.packageName, targetActivityInfo.name);
                ReflectionUtils.writeField(clientRecord, "intent", targetIntent);
                ReflectionUtils.writeField(clientRecord, "info", targetActivityInfo);
                ReflectionUtils.writeField(clientRecord, "compatInfo", CompatInfoUtils.getDefaultCompatInfo());
                IBinder token = (IBinder) ReflectionUtils.readField(clientRecord, "mToken");
                if (token != null) {
                    ActivityRecord record = new ActivityRecord();
                    record.stubInfo = stubActivityInfo;
                    record.targetInfo = targetActivityInfo;
                    activities.put(token, record);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 启动/停止service
     */
    private boolean handleServiceCommand(Message msg) {
        // Handles three cases by extra, checked in order: start_service, then stop_service,
        // otherwise a plain args message for a plugin target. A plain args message is consumed.
        // When its taskRemoved field is true, args are resent to the running plugin service with
        // taskRemoved set, using the intent saved at creation. Messages without args, token or
        // target extras return false and reach the framework handler.
        try {
            Object serviceArgsData = msg.obj;
            Intent args = (Intent) ReflectionUtils.readField(serviceArgsData, "args");
            IBinder token = (IBinder) ReflectionUtils.readField(serviceArgsData, "token");
            if (args != null && token != null) {
                args.setExtrasClassLoader(getClass().getClassLoader());
                if (args.getBooleanExtra("start_service", false)) {
                    return startProxyService(args, token);
                } else if (args.getBooleanExtra("stop_service", false)) {
                    return stopProxyService(args, token);
                } else {
                    Intent targetIntent = args.getParcelableExtra("target_intent");
                    ServiceInfo targetServiceInfo = args.getParcelableExtra("target_serviceinfo");
                    if (targetIntent != null && targetServiceInfo != null) {
                        Object o = ReflectionUtils.readField(serviceArgsData, "taskRemoved");
                        if (o != null && o instanceof Boolean && (Boolean) o) {
                            ComponentName targetCn = new ComponentName(targetServiceInfo.packageName, targetServiceInfo.name);
                            ActivityThreadHook.ServiceRecord record = services.get(targetCn);
                            if (record != null) {
                                currentToken = token;
                                sendServiceArgs(record.intent, record.targetServiceInfo, true);
                            }
                        }
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Creates the plugin service on its first start only, keyed by target component, then always
     * delivers the args to it. Returns true even when extras are missing, so the stub's own start
     * is always consumed here.
     */
    private boolean startProxyService(Intent args, IBinder token) throws Exception {
        Intent targetIntent;
        ServiceInfo targetServiceInfo, stubServiceInfo;
        targetIntent = args.getParcelableExtra("target_intent");
        targetServiceInfo = args.getParcelableExtra("target_serviceinfo");
        stubServiceInfo = args.getParcelableExtra("stub_serviceinfo");
        if (targetIntent != null && targetServiceInfo != null && stubServiceInfo != null) {
            ComponentName targetCn = new ComponentName(targetServiceInfo.packageName, targetServiceInfo.name);
            ActivityThreadHook.ServiceRecord record = services.get(targetCn);
            if (record == null) {
                createService(targetIntent, stubServiceInfo, targetServiceInfo, token);
                PluginActivityManagerHelper.recordService(stubServiceInfo, targetServiceInfo);
            }
            // Set again because restoreToken may have cleared it while createService ran.
            currentToken = token;
            sendServiceArgs(targetIntent, targetServiceInfo, false);
        }
        return true;
    }

    /**
     * Stops the plugin service only while no bound connection remains. For example, with
     * connections {5, 7} the stop is ignored until both are unbound. Always returns true, so the
     * stub's own stop is consumed either way.
     */
    private boolean stopProxyService(Intent args, IBinder token) throws Exception {
        Intent targetIntent;
        ServiceInfo targetServiceInfo, stubServiceInfo;
        targetIntent = args.getParcelableExtra("target_intent");
        targetServiceInfo = args.getParcelableExtra("target_serviceinfo");
        stubServiceInfo = args.getParcelableExtra("stub_serviceinfo");
        if (targetIntent != null && targetServiceInfo != null && stubServiceInfo != null) {
            ComponentName targetCn = new ComponentName(targetServiceInfo.packageName, targetServiceInfo.name);
            ActivityThreadHook.ServiceRecord record = services.get(targetCn);
            if (record != null && record.connectionIds.size() == 0) {
                currentToken = token;
                stopProxyServiceByToken(record.token, stubServiceInfo, targetServiceInfo);
                services.remove(targetCn);
            }
        }
        return true;
    }

    /**
     * Saves the incoming intent and token for restoreArgs even when the bind is not for a plugin.
     * A plugin bind needs all three extras and a non-zero connection_id, and a missing id reads as
     * 0. Such a bind creates the service if needed, binds it and is consumed. Anything else
     * returns false and goes to the framework handler.
     */
    private boolean handleBindMessage(Message msg) {
        try {
            int cid;
            Intent targetIntent;
            ServiceInfo targetServiceInfo, stubServiceInfo;
            Object bindServiceData = msg.obj;
            Intent args = (Intent) ReflectionUtils.readField(bindServiceData, "intent");
            IBinder token = (IBinder) ReflectionUtils.readField(bindServiceData, "token");
            if (args != null && token != null) {
                lastIntent = args;
                lastToken = token;
            } else {
                return false;
            }
            args.setExtrasClassLoader(getClass().getClassLoader());
            targetIntent = args.getParcelableExtra("target_intent");
            targetServiceInfo = args.getParcelableExtra("target_serviceinfo");
            stubServiceInfo = args.getParcelableExtra("stub_serviceinfo");
            cid = args.getIntExtra("connection_id", 0);
            if (targetIntent != null && targetServiceInfo != null && stubServiceInfo != null && cid != 0) {
                ComponentName targetCn = new ComponentName(targetServiceInfo.packageName, targetServiceInfo.name);
                ActivityThreadHook.ServiceRecord record = services.get(targetCn);
                if (record == null) {
                    createService(targetIntent, stubServiceInfo, targetServiceInfo, token);
                    PluginActivityManagerHelper.recordService(stubServiceInfo, targetServiceInfo);
                }
                currentToken = token;
                bindProxyService(targetIntent, targetServiceInfo, cid);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Mirrors handleBindMessage but never creates a service: the unbind takes effect only if a
     * record for the target exists. Exceptions are ignored and false is returned.
     */
    private boolean handleUnbindMessage(Message msg) {
        try {
            int cid;
            Intent targetIntent;
            ServiceInfo targetServiceInfo, stubServiceInfo;
            Object bindServiceData = msg.obj;
            Intent args = (Intent) ReflectionUtils.readField(bindServiceData, "intent");
            IBinder token = (IBinder) ReflectionUtils.readField(bindServiceData, "token");
            if (args != null && token != null) {
                lastIntent = args;
                lastToken = token;
            } else {
                return false;
            }
            args.setExtrasClassLoader(getClass().getClassLoader());
            targetIntent = args.getParcelableExtra("target_intent");
            targetServiceInfo = args.getParcelableExtra("target_serviceinfo");
            stubServiceInfo = args.getParcelableExtra("stub_serviceinfo");
            cid = args.getIntExtra("connection_id", 0);
            if (targetIntent != null && targetServiceInfo != null && stubServiceInfo != null && cid != 0) {
                currentToken = token;
                unbindProxyService(targetIntent, targetServiceInfo, cid);
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * One running plugin service, stored in services under its target component. token is the
     * ServiceToken it was created under in ActivityThread, clientToken is the token from the
     * stub's message, and connectionIds holds the ids of its current binds.
     */
    static final class ServiceRecord {
        public ServiceInfo stubServiceInfo;
        public ServiceInfo targetServiceInfo;
        public Intent intent;

        public Binder token;
        public IBinder clientToken;
        public boolean rebind;

        public HashSet<Integer> connectionIds = new HashSet<Integer>();
    }

    /**
     * 启动service
     */
    private void createService(Intent targetIntent, ServiceInfo stubServiceInfo,
                               ServiceInfo targetServiceInfo, IBinder clientToken) throws Exception {
        // Builds a CreateServiceData by reflection and calls ActivityThread.handleCreateService
        // with a fresh ServiceToken, so the plugin instance lands in mServices under that token.
        ActivityThreadUtils.ensurePluginLoaded(targetServiceInfo.applicationInfo, targetServiceInfo);
        Object at = ActivityThreadUtils.currentActivityThread();
        Class<?> cls = Class.forName("android.app.ActivityThread$CreateServiceData");
        Constructor<?> constructor = cls.getDeclaredConstructor();
        if (!constructor.isAccessible())
            constructor.setAccessible(true);
        currentToken = clientToken;
        ServiceToken token = new ServiceToken();

        ServiceRecord record = new ServiceRecord();
        record.stubServiceInfo = stubServiceInfo;
        record.targetServiceInfo = targetServiceInfo;
        record.intent = targetIntent;
        record.token = token;
        record.clientToken = clientToken;

        // The record is stored before the create call, so replaceBinderArg and the later lookups
        // can already resolve the new token while that call runs.
        services.put(new ComponentName(targetServiceInfo.packageName, targetServiceInfo.name), record);

        Object csd = constructor.newInstance();
        ReflectionUtils.writeField(csd, "token", token);
        ReflectionUtils.writeField(csd, "info", targetServiceInfo);
        ReflectionUtils.writeField(csd, "compatInfo", CompatInfoUtils.getDefaultCompatInfo());
        ReflectionUtils.writeField(csd, "intent", targetIntent);
        MethodInvoker.invokeMethod(at, "handleCreateService", csd);
        @SuppressWarnings("unchecked")
        Map<Object, Service> map = (Map<Object, Service>) ReflectionUtils.readField(at, "mServices");
        Service service = map.get(token);
        if (service != null) {
            // Only a service from a package other than the host's gets its base context hooked.
            if (!TextUtils.equals(service.getPackageName(), AppContext.getContext().getPackageName()))
                ContextHooker.hookContext(service.getBaseContext());
        }
    }

    /**
     * 启动service
     */
    private void sendServiceArgs(Intent targetIntent, ServiceInfo serviceInfo, boolean taskRemoved) throws Exception {
        // Delivers targetIntent to the already created plugin service through handleServiceArgs.
        // Requires a record for serviceInfo in services, whose token identifies the instance.
        Object at = ActivityThreadUtils.currentActivityThread();
        Class<?> cls = Class.forName("android.app.ActivityThread$ServiceArgsData");
        Constructor<?> constructor = cls.getDeclaredConstructor();
        if (!constructor.isAccessible())
            constructor.setAccessible(true);
        Object ssd = constructor.newInstance();
        ServiceRecord record = services.get(new ComponentName(serviceInfo.packageName, serviceInfo.name));
        ReflectionUtils.writeField(ssd, "token", record.token);
        ReflectionUtils.writeField(ssd, "taskRemoved", taskRemoved);
        ReflectionUtils.writeField(ssd, "args", targetIntent);
        MethodInvoker.invokeMethod(at, "handleServiceArgs", ssd);
    }

    /**
     * 绑定service
     */
    private void bindProxyService(Intent targetIntent, ServiceInfo serviceInfo, int connectionId) throws Exception {
        // Binds under the record's token and then remembers connectionId; with no record nothing
        // happens and the id is not stored.
        Object at = ActivityThreadUtils.currentActivityThread();
        Class<?> cls = Class.forName("android.app.ActivityThread$BindServiceData");
        Constructor<?> constructor = cls.getDeclaredConstructor();
        if (!constructor.isAccessible())
            constructor.setAccessible(true);
        Object bsd = constructor.newInstance();
        ServiceRecord record = services.get(new ComponentName(serviceInfo.packageName, serviceInfo.name));
        if (record != null) {
            ReflectionUtils.writeField(bsd, "token", record.token);
            ReflectionUtils.writeField(bsd, "intent", targetIntent);
            ReflectionUtils.writeField(bsd, "rebind", record.rebind);
            MethodInvoker.invokeMethod(at, "handleBindService", bsd);
            record.connectionIds.add(connectionId);
        }
    }

    /**
     * 方法调用参数回溯
     */
    public void restoreArgs(Object[] args) {
        // Puts the token and intent saved by the last bind or unbind message back into args[0] and
        // args[1], but only where those slots already hold an IBinder or an Intent. Each saved
        // value is cleared once used, so a second call writes null into a matching slot.
        if (args != null && args.length > 0) {
            if (args.length > 0 && args[0] != null && args[0] instanceof IBinder) {
                args[0] = lastToken;
                lastToken = null;
            }
            if (args.length > 1 && args[1] != null && args[1] instanceof Intent) {
                args[1] = lastIntent;
                lastIntent = null;
            }
        }
    }

    public void restoreToken(Object[] args) {
        if (args != null && args.length > 0) {
            // The same single-use swap, for args[0] only, using currentToken.
            if (args.length > 0 && args[0] != null && args[0] instanceof IBinder) {
                args[0] = currentToken;
                currentToken = null;
            }
        }
    }

    public void restoreArgsForReceiver(Object[] args) {
        if (args != null && args.length > 0) {
            // The same swap as restoreArgs, consuming the same saved fields.
            if (args.length > 0 && args[0] != null && args[0] instanceof IBinder) {
                args[0] = lastToken;
                lastToken = null;
            }
            if (args.length > 1 && args[1] != null && args[1] instanceof Intent) {
                args[1] = lastIntent;
                lastIntent = null;
            }
        }
    }

    /**
     * activities maps an activity token to its stub/target pair; services maps a target component
     * to its running record.
     */
    private final HashMap<IBinder, ActivityRecord> activities = new HashMap<IBinder, ActivityRecord>();
    private final HashMap<ComponentName, ServiceRecord> services = new HashMap<ComponentName, ServiceRecord>();

    /**
     * Forgets the activity's record and hands the stub/target pair to recordReceiver through the
     * current thread's looper. On a thread with no looper, one is prepared and run until the
     * posted task quits it, so this call blocks until the report is made.
     */
    public void onActivityFinished(IBinder token) {
        if (token != null) {
            final ActivityRecord record = activities.get(token);
            if (record != null) {
                activities.remove(token);
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            PluginActivityManagerHelper.recordReceiver(record.stubInfo, record.targetInfo);
                            Looper.myLooper().quit();

                        }
                    });
                    Looper.loop();
                } else {
                    boolean posted = new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            PluginActivityManagerHelper.recordReceiver(record.stubInfo, record.targetInfo);
                        }
                    });
                    // A looper left by an earlier call has quit and rejects posts, so report
                    // directly.
                    if (!posted) {
                        PluginActivityManagerHelper.recordReceiver(record.stubInfo, record.targetInfo);
                    }
                }
            }
        }
    }

    /**
     * Swaps the first ServiceToken in args for the client token of the record that was created
     * with it. The scan stops at that first ServiceToken whether or not a record matches, leaving
     * the token in place when none does.
     */
    public void replaceBinderArg(Object[] args) {
        if (args != null && args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                if (args[i] != null && args[i] instanceof ServiceToken) {
                    ServiceToken token = (ServiceToken) args[i];
                    Iterator<ServiceRecord> it = services.values().iterator();
                    while (it.hasNext()) {
                        ServiceRecord record = it.next();
                        if (record != null && record.token == token) {
                            args[i] = record.clientToken;
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Unbinds under the record's token and drops connectionId, which lets stopProxyService proceed
     * once the set is empty.
     */
    private void unbindProxyService(Intent targetIntent, ServiceInfo serviceInfo, int connectionId) throws Exception {
        Object at = ActivityThreadUtils.currentActivityThread();
        Class<?> cls = Class.forName("android.app.ActivityThread$BindServiceData");
        Constructor<?> constructor = cls.getDeclaredConstructor();
        if (!constructor.isAccessible())
            constructor.setAccessible(true);
        Object bsd = constructor.newInstance();
        ServiceRecord record = services.get(new ComponentName(serviceInfo.packageName, serviceInfo.name));
        if (record != null) {
            ReflectionUtils.writeField(bsd, "token", record.token);
            ReflectionUtils.writeField(bsd, "intent", targetIntent);
            MethodInvoker.invokeMethod(at, "handleUnbindService", bsd);
            record.connectionIds.remove(connectionId);
        }
    }

    /**
     * lastToken and lastIntent come from bind and unbind messages; currentToken is set before each
     * reflective service call. Each is cleared by the restore method that reads it.
     */
    private IBinder lastToken;
    private IBinder currentToken;
    private Intent lastIntent;

    /**
     * Binder type that lets replaceBinderArg recognise plugin service tokens by their class.
     */
    public static final class ServiceToken extends Binder {
    }

    /**
     * Stops the instance through handleStopService and unregisters it from the helper; callers
     * remove the services entry themselves.
     */
    private void stopProxyServiceByToken(IBinder token,
                                         ServiceInfo stubServiceInfo, ServiceInfo targetServiceInfo) throws Exception {
        Object at = ActivityThreadUtils.currentActivityThread();
        MethodInvoker.invokeMethod(at, "handleStopService", token);
        PluginActivityManagerHelper.removeService(stubServiceInfo, targetServiceInfo);
    }

    /**
     * True for the shortcut-proxy action, compared ignoring case, or for the shortcut proxy
     * activity itself.
     */
    private boolean isShortcutProxy(Intent intent, ActivityInfo ai) {
        if ("com.wellatro.frameworks.plugin.ACTION_SHORTCUT_PROXY".equalsIgnoreCase(intent.getAction())) {
            return true;
        }
        if (ShortcutProxyActivity.class.getName().equals(ai.name)) {
            return true;
        }
        return false;
    }
}
