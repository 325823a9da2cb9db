/*
 * Holds the build switches as mutable static fields and a lazily created singleton for per-process
 * values. The delegate, channel, device id and session start time are plain fields set and read
 * here. The application, connection listener, client info, operator name, network state and debug
 * state live in CommonBusinessModule and are reached through it. createModule must run before the
 * forwarding calls, since they read that module's state.
 */
package unnamed;

import android.app.Application;

/**
 * The app's build switches and the common business module as the app sees it: createModule sets
 * up CommonBusinessModule, and the network / client-info calls hand on to it.
 */
public class AppConfig {
    public static boolean debug = false;
    public static boolean debugMode = false;
    public static boolean bindOnly = false;
    public static boolean isBindOnly = false;
    public static boolean disableAccountSwitch = false;
    public static boolean enableTalkingData = false;
    public static boolean isXiaomiBuild = false;
    /**
     * This field and umengPushEnabled are copied from DebugConfig when AppConfig is first loaded,
     * so later changes to DebugConfig are not seen here.
     */
    public static boolean isZixunEdition = DebugConfig.isZixun;
    public static boolean pushEnabled = true;
    public static boolean umengPushEnabled = DebugConfig.enableUmengPush;
    public static boolean skipDefaultSplash = false;
    public static boolean useNewsBrand = false;
    public static boolean xiaomiOnlyMode = false;
    /** A partner's customized edition (its own splash and deep links). */
    public static boolean customizedBuild = false;
    /** The "flash news" edition. */
    public static boolean flashNewsApp = false;

    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * built object.
     */
    private static volatile AppConfig instance;

    private CommonBusDelegate delegate;
    private String appChannel;
    private String deviceId;
    private boolean limitedMode = false;
    private long sessionStartTime;

    private AppConfig() {
    }

    /**
     * The instance is checked once without the lock and again inside it, so concurrent first calls
     * still build only one.
     */
    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Returns this so setup can chain, as in getInstance().createModule(app,
     * true).setAppChannel(channel).
     */
    public AppConfig createModule(Application application, boolean sdkEnabled) {
        CommonBusinessModule.getInstance().init(application, sdkEnabled);
        return this;
    }

    public Application getApplication() {
        return CommonBusinessModule.getInstance().getApplication();
    }

    public void setDelegate(CommonBusDelegate delegate) {
        this.delegate = delegate;
    }

    public CommonBusDelegate getDelegate() {
        return delegate;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setAccountListener(ConnectionHelper.ConnectionListener listener) {
        CommonBusinessModule.getInstance().setConnectionListener(listener);
    }

    /**
     * Limited mode: the app runs without network, push, download and logging startup.
     */
    public boolean isLimitedMode() {
        return limitedMode;
    }

    public long getSessionStartTime() {
        return sessionStartTime;
    }

    public void setSessionStartTime(long time) {
        sessionStartTime = time;
    }

    public String getClientInfo() {
        return CommonBusinessModule.getInstance().getClientInfo();
    }

    /**
     * With no argument this returns the same string as getClientInfo; the overload below has the
     * module build the info from refreshParam instead.
     */
    public String getClientInfoJson() {
        return CommonBusinessModule.getInstance().getClientInfo();
    }

    public String getClientInfoJson(String refreshParam) {
        return CommonBusinessModule.getInstance().buildClientInfo(refreshParam);
    }

    public String getOperatorName() {
        return CommonBusinessModule.getInstance().getServiceProvider();
    }

    /**
     * refreshNetworkType, setNetworkType and onNetworkDisconnected all change the module's service
     * provider value, so getOperatorName reflects whichever of them ran last.
     */
    public void refreshNetworkType() {
        CommonBusinessModule.getInstance().updateServiceProvider();
    }

    public void setNetworkType(String type) {
        CommonBusinessModule.getInstance().setServiceProvider(type);
    }

    public void onNetworkDisconnected() {
        CommonBusinessModule.getInstance().resetServiceProvider();
    }

    public void setNetworkWarning(boolean hideWarning) {
        CommonBusinessModule.getInstance().setNetworkWarning(hideWarning);
    }

    public void setTestUiEnabled(boolean enabled) {
        CommonBusinessModule.getInstance().setTestUiEnabled(enabled);
    }

    public boolean isUsingTestServer() {
        return CommonBusinessModule.getInstance().isUsingTestServer();
    }

    /**
     * This reads the module's debuggable state, not the static debug or debugMode switches above.
     */
    public boolean isDebugMode() {
        return CommonBusinessModule.getInstance().isDebuggable();
    }
}
