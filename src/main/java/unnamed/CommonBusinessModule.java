/*
 * Holds one process-wide instance that stores the Application, debug and feature flags, shared
 * listeners and session values for the business modules. Callers get the object through
 * getInstance and must call init with the Application before they use getApplication, getContext,
 * updateServiceProvider or runOnMainThread, because those throw IllegalStateException until then.
 * init reads two persisted flags and then starts the helper modules in a fixed sequence.
 * buildClientInfo assembles a JSON description of device, user and location data, and
 * getClientInfo caches that string until clearClientInfo empties it.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bugsnag.android.Bugsnag;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that keeps the application context and common configuration,
 * and holds shared listeners and common values used by the business modules.
 */
@NBSInstrumented
public class CommonBusinessModule {
    /**
     * Tag passed to LogUtils for the errors logged by buildClientInfo.
     */
    private static final String logTag = CommonBusinessModule.class.getSimpleName();

    // Must only use the application context to avoid memory leak
    @SuppressLint("StaticFieldLeak")
    private static volatile CommonBusinessModule instance = null;

    private Application application;
    /**
     * True when the application's manifest flags mark it debuggable; set once in init.
     */
    private boolean debuggable;

    /**
     * Forced to true at init in a debuggable build, whatever the stored preference says.
     */
    private boolean testUiEnabled;
    /**
     * While true, canRun returns false; the value is persisted so it survives restarts.
     */
    private boolean networkWarning;
    /**
     * Stays true until init overwrites it with the caller's value.
     */
    private boolean sdkEnabled = true;
    private ConnectionHelper.ConnectionListener connectionListener;
    private Permission.DataListener dataListener;

    /**
     * Private so that getInstance is the only way to obtain an object.
     */
    private CommonBusinessModule() {
    }

    /**
     * Called on the object from getInstance, which is the only instance, so the writes through
     * instance land on this same object. Debuggability comes from masking FLAG_DEBUGGABLE out of
     * the ApplicationInfo flags, and both stored flags default to false when absent.
     */
    public CommonBusinessModule init(Application application, boolean isSdkEnabled) {
        instance.application = application;
        instance.debuggable = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        instance.sdkEnabled = isSdkEnabled;
        instance.networkWarning = PrefsStore.getBoolean("Network_Connection_Warning", Boolean.valueOf(false));
        instance.testUiEnabled = PrefsStore.getBoolean("enableTestUI", Boolean.valueOf(false)) || instance.debuggable;

        // Starts the helper modules in this sequence and returns the singleton so that calls can
        // be chained.
        ViewAnimHelper.init();
        ScreenUtil.init();
        NetworkUtils.init(application);
        PermissionUtils.init();
        PrefsStore.init();
        ConnectionHelper.init();
        UserInfo.init();
        CityDatabase.init();
        GlobalPreference.init();
        UserPreference.init();
        DeviceIdentity.init();
        ToastUtils.initContext();
        AppChannelUtil.init();
        LocationUtils.init();
        FontScaleUtil.initFontScale();

        return instance;
    }

    /**
     * The unsynchronized first check skips locking once the instance exists, and the second check
     * inside the lock stops two threads that both saw null from creating two objects.
     */
    public static CommonBusinessModule getInstance() {
        if (instance == null) {
            synchronized (CommonBusinessModule.class) {
                if (instance == null) {
                    instance = new CommonBusinessModule();
                }
            }
        }
        return instance;
    }

    public Application getApplication() {
        if (instance.application == null) {
            throw new IllegalStateException(
                    "Initialization error. CommonBusinessModule should call init method first!");
        }

        return instance.application;
    }

    /**
     * Throws the same IllegalStateException as getApplication when init has not run, and otherwise
     * returns the application-level context.
     */
    public Context getContext() {
        if (instance.application == null) {
            throw new IllegalStateException(
                    "Initialization error. CommonBusinessModule should call init method first!");
        }
        return instance.application.getApplicationContext();
    }

    public boolean isDebuggable() {
        return instance.debuggable;
    }

    public ConnectionHelper.ConnectionListener getConnectionListener() {
        return instance.connectionListener;
    }

    public void setConnectionListener(ConnectionHelper.ConnectionListener listener) {
        instance.connectionListener = listener;
    }

    public Permission.DataListener getDataListener() {
        return instance.dataListener;
    }

    public void setDataListener(Permission.DataListener listener) {
        instance.dataListener = listener;
    }

    /**
     * Holds the result of buildClientInfo(null); null or empty means it must be rebuilt.
     */
    private String cachedClientInfo;
    public String deviceToken = null;
    public String pushToken = null;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public String getClientInfo() {
        // An empty cache triggers a rebuild, which covers the first call, a call after
        // clearClientInfo, and a previous build that failed and returned an empty string.
        if (TextUtils.isEmpty(instance.cachedClientInfo)) {
            instance.cachedClientInfo = buildClientInfo(null);
        }

        return instance.cachedClientInfo;
    }

    /**
     * Builds a string of the form {clientInfo:{deviceInfo:{...},userInfo:{...}}} plus an optional
     * refresh_param object. It reads the cache but never writes it, so only getClientInfo stores a
     * result.
     */
    public String buildClientInfo(String refreshParam) {
        try {
            JSONObject root = new JSONObject();
            JSONObject clientInfo = new JSONObject();
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("model", Build.MODEL);
            deviceInfo.put("device", Build.DEVICE);
            deviceInfo.put("androidVersion", Build.VERSION.RELEASE);
            deviceInfo.put("screenWidth", ScreenUtil.getScreenWidth());
            deviceInfo.put("screenHeight", ScreenUtil.getScreenHeight());
            // The incremental build string is reported as miuiVersion only when the brand matches
            // xiaomi, ignoring case.
            if ("xiaomi".equalsIgnoreCase(Build.BRAND)) {
                deviceInfo.put("miuiVersion", Build.VERSION.INCREMENTAL);
            }
            if (MiuiStorageUtils.isMiui()) {
                deviceInfo.put("userSpace", MiuiStorageUtils.getUserId());
            }

            JSONObject userInfo = new JSONObject();
            // The IMEI goes through CryptoUtils.encrypt before it is stored, while the MAC address
            // and Android ID are stored as returned.
            userInfo.put("imei", CryptoUtils.encrypt(DeviceIdentity.getImei()));
            userInfo.put("mac", DeviceIdentity.getMacAddress());
            userInfo.put("language", Locale.getDefault().getLanguage());
            userInfo.put("country", Locale.getDefault().getCountry());
            // Uses the value last set by updateServiceProvider or setServiceProvider, and a null
            // value leaves the key out. A later update does not reach an already cached string
            // until clearClientInfo runs.
            userInfo.put("serviceProvider", instance.serviceProvider);
            userInfo.put("appVersion", AppChannelUtil.getAppVersion());
            userInfo.put("androidId", DeviceIdentity.getAndroidId());

            String oldGeoInfo = LocationUtils.getAddressForReport();
            // region is added only when a non-empty address is available.
            if (!TextUtils.isEmpty(oldGeoInfo)) {
                userInfo.put("region", oldGeoInfo);
            }
            userInfo.put("cityCode", LocationUtils.getCityCode());

            clientInfo.put("deviceInfo", deviceInfo);
            clientInfo.put("userInfo", userInfo);

            root.put("clientInfo", clientInfo);

            // For example, a refreshParam of {"page":2} is attached as a nested object. Plain text
            // that fails to parse is logged and left out, and the rest of the payload is still
            // returned.
            if (!TextUtils.isEmpty(refreshParam)) {

                // Do not relay refresh_param if it is not a valid JSONObject
                try {
                    root.put("refresh_param", NBSJSONObjectInstrumentation.init(refreshParam));
                } catch (Exception e) {
                    LogUtils.e(logTag, "Cannot parse refresh_param: " + refreshParam);
                }
            }

            // root is always a JSONObject here, so serialization goes through the NBS
            // instrumentation wrapper.
            return root instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(root) : root.toString();
        } catch (JSONException jex) {
            Bugsnag.notify(new RuntimeException("getClientInfoError", jex));
            LogUtils.e(logTag, "Generate client info error. Error:" + jex.getLocalizedMessage());
            return "";
        }
    }

    /**
     * Setting the cache to empty makes the next getClientInfo rebuild, which picks up changed
     * provider, location or identity values.
     */
    public void clearClientInfo() {
        instance.cachedClientInfo = "";
    }

    /**
     * Starts as lowercase unknown, while the getter and resetServiceProvider use Unknown;
     * buildClientInfo reads the field directly.
     */
    public String serviceProvider = "unknown";

    /**
     * Return the telecom service provider or WIFI, or "Unknown" if it is null.
     * @return telecom service provider, or "WIFI", or "Unknown"
     */
    public String getServiceProvider() {
        return instance.serviceProvider != null ? instance.serviceProvider : "Unknown";
    }

    /**
     * Get the telecom service provider, or "WIFI" when connected over Wi-Fi.
     * Set to "Unknown" if it cannot be retrieved.
     */
    public void updateServiceProvider() {
        // Retrieve the service provider and cache it
        if (NetworkUtils.getType() == ConnectivityManager.TYPE_WIFI) {
            instance.serviceProvider = "WIFI";
        } else {
            // getApplication throws if init has not run, and a missing TelephonyManager falls back
            // to Unknown.
            TelephonyManager telephonyManager = (TelephonyManager) getApplication()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                instance.serviceProvider = telephonyManager.getNetworkOperatorName();
            } else {
                instance.serviceProvider = "Unknown";
            }
        }
    }

    public void resetServiceProvider() {
        instance.serviceProvider = "Unknown";
    }

    public void setServiceProvider(String serviceProvider) {
        instance.serviceProvider = serviceProvider;
    }

    /**
     * Both flags must be permissive: with sdkEnabled true and networkWarning true, for example,
     * this returns false.
     */
    public boolean canRun() {
        return instance.sdkEnabled && !instance.networkWarning;
    }

    /**
     * Updates memory and the stored preference together, so init restores the same value on the
     * next launch.
     */
    public void setNetworkWarning(boolean hideWarning) {
        instance.networkWarning = hideWarning;
        PrefsStore.setBoolean("Network_Connection_Warning", hideWarning);
    }

    public boolean isTestUiEnabled() {
        return instance.testUiEnabled;
    }

    /**
     * The stored flag is written, but init ORs it with debuggability, so a debuggable build comes
     * back enabled after a restart.
     */
    public void setTestUiEnabled(boolean testUiEnabled) {
        instance.testUiEnabled = testUiEnabled;
        PrefsStore.setBoolean("enableTestUI", testUiEnabled);
    }

    /**
     * Debug mode always counts as using the testing server
     */
    public boolean isUsingTestServer() {
        // The base URL is compared by exact string match against one fixed test address. Any other
        // value, including null, counts as not testing unless the build is debuggable.
        return debuggable || "http://a3.test-server.example/Website/".equals(BaseRequest.getPrimaryBaseUrl());
    }

    /**
     * These session values live only in memory and return to their defaults (0, empty, -1) when
     * the process restarts.
     */
    private long timestamp = 0;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    private String sessionToken = "";

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    private int retryCount = -1;

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    private String lastError = "";

    public void setLastError(String lastError) {
        this.lastError = lastError;
    }

    public String getLastError() {
        return lastError;
    }

    /**
     * Builds a new Handler on the main looper on each call and posts r to run there later, even
     * from the main thread. It needs init first because it goes through getApplication.
     */
    public void runOnMainThread(Runnable r) {
        Handler mainHandler = new Handler(getApplication().getMainLooper());
        if (mainHandler != null) {
            mainHandler.post(r);
        }
    }
}
